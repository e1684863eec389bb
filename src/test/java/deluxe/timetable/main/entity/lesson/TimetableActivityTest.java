/*
 * Tests the weekly grid in TimetableActivity. LessonViews must be placed by day column and start
 * time, filtered by timetable, A/B week and holidays, and the day labels must follow the Saturday
 * and Sunday settings. The tests also drive the menu and context menu. setUpWeek fills the shared
 * timetable and maths fields and seeds lessons that the tests rely on. week() must be called after
 * preferences or data change, since each call builds and lays out a new activity that reads them.
 */
package deluxe.timetable.main.entity.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import deluxe.AppTestCase;
import deluxe.Screens;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.entity.Week;
import deluxe.timetable.main.PlusInfo;
import deluxe.timetable.main.entity.subject.SubjectSummaryActivity;
import deluxe.timetable.main.settings.ScheduleSettings;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.views.LessonView;
import deluxe.timetable.main.views.TimetableBackgroundView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import tobi.tools.timetable.R;

public class TimetableActivityTest extends AppTestCase {

    /**
     * Id of the active timetable, set by setUpWeek.
     */
    private long timetable;
    /**
     * Id of the Maths subject, set by setUpWeek and checked against the subject_id extras sent
     * from the week.
     */
    private long maths;

    private TimetableActivity week() {
        TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
        // Lays the activity out so the LessonViews get real positions for the left and top checks.
        Screens.layout(activity);
        return activity;
    }

    private void setUpWeek() {
        timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        maths = TestData.subject("Maths", 0xFF1E88E5);
        TestData.lesson(timetable, maths, Calendar.MONDAY, 480, 525);
        TestData.lesson(timetable, maths, Calendar.SUNDAY, 600, 645);
        // A lesson in another timetable; it must never appear in the active week.
        TestData.lesson(TestData.timetable("Other"), maths, Calendar.TUESDAY, 480, 525);
    }

    @Test
    public void lessonsStandOnTheirDaysTimesAndWeeksAndHolidaysHaveNone() {
        setUpWeek();
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("saturday", true)
                .putBoolean("sunday", true).putBoolean("ab_enabled", true).commit();
        Calendar wednesday = DayTime.getToday();
        wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        boolean wednesdayIsA = new TimetableConfiguration(context()).getCurrentWeek(wednesday).agreesTo(Week.WeekA);
        // The 480 lesson belongs to the week Wednesday currently falls in and is shown; the 600
        // lesson is in the other week and is hidden.
        TestData.lesson(timetable, maths, Calendar.WEDNESDAY, 480, 525, -1, -1, wednesdayIsA ? Week.A : Week.B);
        TestData.lesson(timetable, maths, Calendar.WEDNESDAY, 600, 645, -1, -1, wednesdayIsA ? Week.B : Week.A);
        Calendar thursday = DayTime.getToday();
        thursday.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        TestData.lesson(timetable, maths, Calendar.THURSDAY, 480, 525);
        // Thursday's lesson falls on a holiday, so it gets no view. That leaves three views:
        // Monday, the shown Wednesday lesson and Sunday.
        TestData.holiday("Bridge day", thursday, thursday);

        TimetableActivity activity = week();
        List<LessonView> views = all(activity.getWindow().getDecorView(), LessonView.class);
        assertEquals(3, views.size());
        // Width of one day column: the 480 pixel screen minus a 40dp strip, split into 7 days. At
        // density 1.0 that is (480 - 40) / 7 = 62 pixels.
        int column = (480 - Math.round(40 * context().getResources().getDisplayMetrics().density)) / 7;
        LessonView monday = views.get(0);
        LessonView wednesdayA = views.get(1);
        LessonView sunday = views.get(2);
        assertEquals(Calendar.MONDAY, monday.getDay());
        // With Saturday on, Sunday is the seventh column, six to the right of Monday, so more than
        // five column widths away.
        assertTrue(sunday.getLeft() > monday.getLeft() + 5 * column);
        assertEquals(480, wednesdayA.getLesson().getStartTime());
        assertTrue(wednesdayA.getLeft() > monday.getLeft() + column);
        // Lessons are placed by start time: 600 sits lower than 480, and equal starts share a top.
        assertTrue(sunday.getTop() > monday.getTop());
        assertEquals(monday.getTop(), wednesdayA.getTop());

        monday.performClick();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(maths, summary.getLongExtra("subject_id", -1));

        // Without Saturday, Sunday takes the sixth column, under its own label.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("saturday", false).commit();
        activity = week();
        sunday = all(activity.getWindow().getDecorView(), LessonView.class).get(2);
        // With six columns Sunday is more than four widths right of Monday and still ends inside
        // the 480 pixel screen.
        assertTrue(sunday.getLeft() > monday.getLeft() + 4 * column && sunday.getRight() <= 480);
        final List<String> labels = new ArrayList<String>();
        all(activity.getWindow().getDecorView(), TimetableBackgroundView.class).get(0)
                .draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        labels.add(text);
                    }
                });
        assertTrue(labels.contains("Su") && !labels.contains("Sa"));
    }

    @Test
    public void menuAddsLessonsOpensSettingsSwitchesWeeksAndSendsTheFreeAppToPlus() {
        setUpWeek();
        TimetableActivity activity = week();
        // Menu item 3 opens the lesson editor and finishes the week screen, so a fresh week is
        // built for the next checks.
        shadowOf(activity).clickMenuItem(3);
        assertEquals(LessonEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = week();
        shadowOf(activity).clickMenuItem(1);
        assertEquals(ScheduleSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Menu item 4 leads the free app to PlusInfo.
        shadowOf(activity).clickMenuItem(4);
        assertEquals(PlusInfo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TimetableConfiguration settings = new TimetableConfiguration(context());
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("ab_enabled", true).commit();
        activity = week();
        // With A/B weeks on, menu item 2 switches the week, after which the configuration reports
        // isAeven.
        shadowOf(activity).clickMenuItem(2);
        assertTrue(settings.isAeven());
    }

    @Test
    public void contextMenuOpensTheLessonsScreensAndDeletes() {
        setUpWeek();
        TimetableActivity activity = week();
        // Builds the context-menu info by hand for the first LessonView, the Monday lesson.
        LessonView.LessonViewContextInfo info = new LessonView.LessonViewContextInfo();
        info.lesson = all(activity.getWindow().getDecorView(), LessonView.class).get(0).getLesson();

        activity.onContextItemSelected(contextItem(R.id.opt_subject_info, info));
        assertEquals(maths, shadowOf(activity).getNextStartedActivity().getLongExtra("subject_id", -1));
        activity.onContextItemSelected(contextItem(R.id.opt_new, info));
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals((long) info.lesson.getId(), copy.getLongExtra("lesson_id", -1));
        assertTrue(copy.getBooleanExtra("lesson_create_new", false));
        activity.onContextItemSelected(contextItem(R.id.opt_edit, info));
        // The default of true would come back if the extra were missing, so false proves the edit
        // intent carries "lesson_create_new" as false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("lesson_create_new", true));
        activity.onContextItemSelected(contextItem(R.id.opt_delete, info));
        assertNull(new LessonManager(context()).fetch(info.lesson.getId()));
    }
}
