/*
 * Checks that the preference screens write the keys that Settings and TimetableConfiguration read.
 * It also checks that the weekly and daily view boxes exclude each other and steer the widget's
 * intent, and that the general screen links to the settings hub, whose four buttons each open
 * their own screen. Values are set on the preference objects directly and read back through new
 * Settings instances.
 */
package deluxe.timetable.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import deluxe.AppTestCase;
import deluxe.ListScreens;
import deluxe.TestData;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.lesson.LessonDayViewActivity;
import deluxe.timetable.main.entity.lesson.TimetableActivity;
import deluxe.timetable.main.entity.subject.SubjectListActivity;
import deluxe.timetable.main.serialization.ImportExportActvity;

import org.junit.Test;
import org.robolectric.Robolectric;

import tobi.tools.timetable.R;

public class SettingsScreensTest extends AppTestCase {

    @Test
    public void generalPreferencesHoldTheKeysTheAppReadsAndTheViewBoxesExcludeEachOther() throws Exception {
        PreferencesGeneral general = Robolectric.buildActivity(PreferencesGeneral.class).setup().get();
        ((EditTextPreference) general.findPreference("widget.refresh.time")).setText("7");
        ((EditTextPreference) general.findPreference("settings.lesson.length")).setText("50");
        ((CheckBoxPreference) general.findPreference("sunday")).setChecked(true);
        Settings settings = new Settings(context());
        // The text preferences store strings, and Settings returns them as ints, so "7" reads back
        // as 7 and "50" as 50.
        assertEquals(7, settings.getRefreshTime());
        assertEquals(50, settings.getDefaultLessonLength());
        assertTrue(settings.isSundayEnabled());

        CheckBoxPreference weekly = (CheckBoxPreference) general.findPreference("checkBoxWeeklyView");
        CheckBoxPreference daily = (CheckBoxPreference) general.findPreference("checkBoxDailyView");
        weekly.setChecked(true);
        // With weekly checked, the widget intent opens TimetableActivity.
        assertEquals(TimetableActivity.class.getName(), settings.getWidgetIntent(context()).getComponent().getClassName());
        // The pause puts just over a second between the two box changes.
        Thread.sleep(1100);
        daily.setChecked(true);
        // Checking daily unchecks weekly, and the widget intent then opens LessonDayViewActivity.
        assertFalse(weekly.isChecked());
        assertEquals(LessonDayViewActivity.class.getName(), settings.getWidgetIntent(context()).getComponent().getClassName());
    }

    @Test
    public void theGeneralPreferencesLeadToTheSettingsHubAndItToTheServicePreferences() {
        PreferencesGeneral general = Robolectric.buildActivity(PreferencesGeneral.class).setup().get();
        PreferenceScreen root = general.getPreferenceScreen();
        Intent hub = null;
        // Scans every root entry and keeps the last one that has an intent. That intent must point
        // at SettingsOverview in this app's own package.
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference entry = root.getPreference(i);
            if (entry.getIntent() != null) {
                hub = entry.getIntent();
            }
        }
        assertEquals(SettingsOverview.class.getName(), hub.getComponent().getClassName());
        assertEquals(context().getPackageName(), hub.getComponent().getPackageName());

        SettingsOverview overview = Robolectric.buildActivity(SettingsOverview.class, hub).setup().get();
        // buttons and screens are parallel arrays: clicking buttons[i] must start screens[i].
        // Index 1 is the timetable list, whose intent is kept for the tap below.
        int[] buttons = {R.id.SettingsButton02, R.id.SettingsButtonTT, R.id.ExportImportButton, R.id.SettingsServiceButton};
        Class<?>[] screens = {SubjectListActivity.class, TraManListFraAct.class, ImportExportActvity.class, PreferencesService.class};
        Intent timetables = null;
        for (int i = 0; i < buttons.length; i++) {
            overview.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(overview).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            timetables = i == 1 ? started : timetables;
        }
        // a tap in the hub's timetable list makes that timetable the active one
        TestData.timetable("Year 8");
        long latest = TestData.timetable("Year 9");
        TraManListFraAct list = Robolectric.buildActivity(TraManListFraAct.class, timetables).setup().get();
        // Taps the last row of the list, and the active timetable must then be Year 9, the
        // timetable created last.
        ListScreens.tap(list, ListScreens.list(list).getCount() - 1);
        assertEquals(latest, new TimetableConfiguration(context()).getActiveTimetableID());

        PreferencesService service = Robolectric.buildActivity(PreferencesService.class).setup().get();
        ((CheckBoxPreference) service.findPreference("ser_notify_tasks")).setChecked(true);
        ((EditTextPreference) service.findPreference("ser_time_bevore_lesson_end")).setText("5");
        // The service screen's values are read raw from the shared preferences, so "5" stays a
        // string.
        assertTrue(new Settings(context()).getPreferences().getBoolean("ser_notify_tasks", false));
        assertEquals("5", new Settings(context()).getPreferences().getString("ser_time_bevore_lesson_end", ""));
    }
}
