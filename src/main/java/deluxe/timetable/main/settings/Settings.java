package deluxe.timetable.main.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;

import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.main.entity.lesson.LessonDayViewActivity;
import deluxe.timetable.main.entity.lesson.TimetableActivity;
import deluxe.timetable.main.widget.Widget;

import java.io.File;

import tobi.tools.timetable.R;

/**
 * If you need anything related to the configuration, this is the one to go.
 */
public class Settings extends TimetableConfiguration {


  /**
   * Per-widget keys are this prefix plus the widget id, e.g. "single_widget_object_config_7".
   */
  static String KEY_WIDGET_CONFIG = "single_widget_object_config_";

  /**
   * Initializes the settings for the application.
   *
   * @param context a context of the application
   */
  public Settings(final Context context) {
    super(context);
  }


  /**
   * Which view (weekly timetable, daily view or main page) should be opened from the widget
   *
   * @return intent to open the chosen view
   */
  public Intent getWidgetIntent(Context context) {
    Intent open;
    // Weekly wins when both are set. With neither, the main page opens. Both default to false.
    boolean weekly = getPreferences().getBoolean("checkBoxWeeklyView", false);
    boolean daily = getPreferences().getBoolean("checkBoxDailyView", false);
    if (weekly) {
      open = new Intent(context, TimetableActivity.class);
    } else if (daily) {
      open = new Intent(context, LessonDayViewActivity.class);
    } else {
      open = new Intent(context, MainpageActivity.class);
    }
    return open;
  }


  /**
   * Gets the directory where to store the data to
   *
   * @return directory
   */
  public final File getDirectory() {
    // A folder on external storage named by a string resource, so its name follows the locale.
    return new File(Environment.getExternalStorageDirectory(), getContext().getString(R.string.timetable));
  }


  /**
   * saves a single Widget object to preferences
   *
   * @param widget to save
   */
  public void saveWidgetConfig(Widget widget) {
    final Gson gson = new Gson();
    final String json = gson.toJson(widget);
    final SharedPreferences.Editor editor = this.getPreferences().edit();
    // Saving again for the same id overwrites the earlier JSON.
    editor.putString(KEY_WIDGET_CONFIG + widget.getAppwidgetID(), json);
    editor.commit();

  }

  /**
   * gets the saved configuration of the requested widget
   *
   * @param appwidgetID id of the widget
   * @return deserialized Widget object
   */
  public Widget loadWidgetConfig(int appwidgetID) {
    final String json = getPreferences().getString(KEY_WIDGET_CONFIG + appwidgetID, "");
    final Gson gson = new Gson();
    return gson.fromJson(json, Widget.class);
  }
}
