/*
 * Drives the app's home-screen widgets under Robolectric: the small widget's configuration screen,
 * and the views both widget providers render after an update. Widgets are created through
 * Robolectric's AppWidgetManager shadow. The providers and MainReceiver are called directly
 * through update. Each test then reads back the rendered text and click targets, the stored widget
 * settings and the scheduled alarm.
 */
package deluxe.timetable.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import deluxe.AppTestCase;
import deluxe.Screens;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.main.PlusInfo;
import deluxe.timetable.main.entity.lesson.TimetableActivity;
import deluxe.timetable.main.service.MainReceiver;
import deluxe.timetable.main.settings.Settings;
import deluxe.timetable.main.widget.provider.AppwidgetProviderBig;
import deluxe.timetable.main.widget.provider.AppwidgetProviderSmall;
import deluxe.timetable.main.widget.setup.AppwidgetConfigSmall;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import tobi.tools.timetable.R;

public class WidgetsTest extends AppTestCase {

    /**
     * Robolectric's shadow of the app-wide AppWidgetManager: createWidget registers a widget for a
     * provider class, and getViewFor returns the views last sent to that widget.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    @Test
    public void settingUpAWidgetKeepsTheActiveTimetableInTheFreeAppAndArmsTheCycle() {
        // Read before Year 8 is added, so it holds the timetable that is active when the test
        // starts.
        long active = new TimetableManager(context()).getActiveTimeTableID(context());
        long year8 = TestData.timetable("Year 8");
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        AppwidgetConfigSmall setup = Robolectric.buildActivity(AppwidgetConfigSmall.class, configure).setup().get();
        Screens.layout(setup);
        Spinner timetables = (Spinner) setup.findViewById(R.id.widget_timetablespinner);
        // Three entries once Year 8 exists. In the free app, choosing the one at position 2 is
        // refused with a toast.
        assertEquals(3, timetables.getCount());
        timetables.setSelection(2);
        // Android delivers a spinner's selection to its listener during layout, through a callback
        // posted to the main looper. The toast can only be read after both the layout and the
        // idle.
        Screens.layout(setup);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup.getString(R.string.widget_timetable_selection_only_plus), ShadowToast.getTextOfLatestToast());
        // A second layout and idle let the spinner report its selection again after the refusal,
        // so the first entry is selected afterwards.
        Screens.layout(setup);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, timetables.getSelectedItemPosition());
        ((ToggleButton) setup.findViewById(R.id.toggleWidgetColor)).setChecked(false);

        // With the colour toggle off, the stored config is expected to be dark. A configuration
        // activity must return RESULT_OK with the same widget id for the launcher to keep the
        // widget.
        setup.findViewById(R.id.widgetokconfig).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(7, shadowOf(setup).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        Widget widget = new Settings(context()).loadWidgetConfig(7);
        assertFalse(widget.isBigWidget());
        assertFalse(widget.isLight());
        // The widget's timetable is resolved through Settings and the context each time it is
        // asked for, not kept as a fixed id. The check after the switch relies on this.
        assertEquals(active, widget.getTimetableID(new Settings(context()), context()));
        // the "current timetable" entry follows a later switch in the app
        new TimetableManager(context()).setActiveTimeTableID(year8);
        assertEquals(year8, new Settings(context()).loadWidgetConfig(7).getTimetableID(new Settings(context()), context()));
        // Saving the widget is expected to schedule the cycle alarm, so an alarm must be pending
        // in Robolectric's AlarmManager shadow.
        assertNotNull(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The launcher's update broadcast, and the cycle alarm it arms. */
    private static void update(Class<?> provider) {
        // The intent carries no widget ids. Both receivers are invoked directly, so each onReceive
        // runs on the test thread before the caller reads the widget views.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        if (provider == AppwidgetProviderSmall.class) {
            new AppwidgetProviderSmall().onReceive(context(), update);
        } else {
            new AppwidgetProviderBig().onReceive(context(), update);
        }
        new MainReceiver().onReceive(context(), new Intent(context(), MainReceiver.class));
    }

    @Test
    public void theSmallWidgetShowsTheNextTwoLessonsOrTheHolidayAndOpensThePickedView() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, for example 14:30 gives 870.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // lessons later today, or tomorrow when the day is nearly over
        Calendar day = minute < 1430 ? DayTime.getToday() : DayTime.getToday(1);
        // Lessons start one minute from now, or tomorrow at 08:00 (minute 480). The 1430 cut keeps
        // all three inside the day: at minute 1429 the starts are 1430, 1431 and 1432, and the
        // last lesson ends at 1437, before midnight at 1440.
        int start = minute < 1430 ? minute + 1 : 480;
        String[] names = {"Maths", "Art", "Music"};
        for (int i = 0; i < names.length; i++) {
            // Three lessons one minute apart, each five minutes long, all in one colour. The
            // widget is expected to list only the first two.
            TestData.lesson(timetable, TestData.subject(names[i], 0xFF1E88E5), day.get(Calendar.DAY_OF_WEEK), start + i, start + i + 5);
        }
        // Tomorrow's lesson at minutes 500 to 545, and a holiday ten to twenty days away, both
        // come after the three lessons, so neither should change the lines shown.
        TestData.lesson(timetable, TestData.subject("Sport", 0xFF1E88E5), DayTime.getToday(1).get(Calendar.DAY_OF_WEEK), 500, 545);
        TestData.holiday("Summer", DayTime.getToday(10), DayTime.getToday(20));
        // With the weekly-view preference on, a tap on the lessons is expected to open
        // TimetableActivity.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("checkBoxWeeklyView", true).commit();

        int id = widgets().createWidget(AppwidgetProviderSmall.class, R.layout.appwidget_new_41_light);
        update(AppwidgetProviderSmall.class);
        View widget = widgets().getViewFor(id);
        String lessons = text(widget, R.id.widget_line1);
        assertTrue(lessons, lessons.contains("Maths") && lessons.contains("Art") && !lessons.contains("Music"));
        widget.findViewById(R.id.widget_lessons).performClick();
        assertEquals(TimetableActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A holiday covering only today replaces the lessons on the first line at the next update.
        TestData.holiday("Bridge day", DayTime.getToday(), DayTime.getToday());
        update(AppwidgetProviderSmall.class);
        assertTrue(text(widgets().getViewFor(id), R.id.widget_line1).startsWith("Bridge day\nHolidays until"));
    }

    @Test
    public void theBigWidgetShowsThePlusMessageInTheFreeAppAndOpensPlusInfo() {
        // In the free app the big widget shows the plus-only notice instead of lessons.
        int id = widgets().createWidget(AppwidgetProviderBig.class, R.layout.appwidget_new_42_light);
        update(AppwidgetProviderBig.class);
        View widget = widgets().getViewFor(id);
        assertEquals(context().getString(R.string.widget_info_only_plus), text(widget, R.id.widget_current_lesson_details));
        widget.findViewById(R.id.widget_lessons).performClick();
        assertEquals(PlusInfo.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
