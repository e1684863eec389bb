package deluxe.timetable.main.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.Calendar;

import tobi.tools.timetable.R;

/**
 * Activity displaying the general preferences.
 */
public class PreferencesGeneral extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


  private static final String TAG = "TT_editSettings";

   /**
    * Time of the last handled change. It is null until the first one.
    */
   Calendar old;

  /**
   * Called on Activity creation
   */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");

    // Load the preferences from the XML resource
    addPreferencesFromResource(R.xml.pref_general);

    this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Selecting daily view AND weekly view does not make any sense,
    // so checking one unchecks the other.
    Calendar cal = Calendar.getInstance();
    Log.d(TAG, "key:" + key);
    // Unchecking the other box fires this listener again. Changes within one second are ignored so
    // that this echo does not undo the user's choice. A genuine second change inside that second
    // is ignored as well.
    if (old == null  || cal.getTimeInMillis() - old.getTimeInMillis() > 1000){
      // Set before the other box changes, so that the echo of that change is ignored.
      old = cal;
      if (key.equals("checkBoxWeeklyView")) {
        CheckBoxPreference p = (CheckBoxPreference) findPreference("checkBoxDailyView");
        p.setChecked(false);
      } else {
        if (key.equals("checkBoxDailyView")) {
          CheckBoxPreference p = (CheckBoxPreference) findPreference("checkBoxWeeklyView");
          p.setChecked(false);
        }
      }
    }
    
  }
}
