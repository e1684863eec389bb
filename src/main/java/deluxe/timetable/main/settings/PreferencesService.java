/*
 * Screen that lists the preference items defined in the pref_service XML resource, with no further
 * logic of its own.
 */
package deluxe.timetable.main.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import tobi.tools.timetable.R;

public class PreferencesService extends PreferenceActivity {


  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.pref_service);
  }

}
