/*
 * Exercises the day-by-day lesson pager against an in-memory set of lessons, breaks and holidays.
 * It seeds data through TestData, builds the activity with Robolectric and reads each pager page's
 * ListView. The order matters: each data change is followed by building a new activity, because
 * the assertions only hold for a screen built after that change. Later steps depend on earlier
 * ones: the delete leaves one lesson today, and the A/B check counts that remaining lesson.
 */
package deluxe.timetable.main.entity.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import deluxe.AppTestCase;
import deluxe.Screens;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.entity.Week;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import tobi.tools.timetable.R;

public class LessonDayViewActivityTest extends AppTestCase {

    /**
     * Looks up the fragment for a pager page by the tag FragmentPagerAdapter gives it,
     * "android:switcher:<pager id>:<position>". It returns null for a page the pager has not
     * created yet.
     */
    private static View page(LessonDayViewActivity activity, int position) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return page.getView();
    }

    @Test
    public void eachDayListsItsLessonsAndBreaksOrItsHoliday() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Two lessons today, 480–525 and 540–585 in minutes of the day, leave a 540 - 525 = 15
        // minute gap between them.
        long first = TestData.lesson(timetable, maths, today, 480, 525);
        TestData.lesson(timetable, maths, today, 540, 585);
        // The holiday falls one day after today, so page 1 of the pager, not today's page, shows
        // it.
        TestData.holiday("Bridge day", DayTime.getToday(1), DayTime.getToday(1));

        LessonDayViewActivity activity = Robolectric.buildActivity(LessonDayViewActivity.class).setup().get();
        Screens.layout(activity);
        ListView lessons = all(page(activity, 0), ListView.class).get(0);
        // Three rows: the first lesson, the 15 minute break row and the second lesson.
        assertEquals(3, lessons.getAdapter().getCount());
        assertEquals(first, lessons.getAdapter().getItemId(0));
        assertEquals("15 minutes break", ((TextView) lessons.getAdapter().getView(1, null, lessons)).getText().toString());
        // a row of a lesson with a type, reused for one without, shows no type
        LessonManager lm = new LessonManager(context());
        deluxe.timetable.database.Lesson typed = lm.fetch(first);
        typed.setTypeId(new deluxe.timetable.main.entity.lessontype.LessonTypeManager(context())
                .save(new deluxe.timetable.database.LessonType(null, null, "Lab")));
        lm.save(typed);
        // The type only appears after a fresh activity reloads the lessons.
        activity = Robolectric.buildActivity(LessonDayViewActivity.class).setup().get();
        lessons = all(page(activity, 0), ListView.class).get(0);
        View row = lessons.getAdapter().getView(0, null, lessons);
        assertEquals("[Lab]", ((TextView) row.findViewById(R.id.type)).getText().toString());
        // Passing the typed row back in as the recycled view makes the adapter reset the type text
        // instead of leaving "[Lab]" behind.
        row = lessons.getAdapter().getView(2, row, lessons);
        assertEquals("", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals("Bridge day", all(page(activity, 1), TextView.class).get(0).getText().toString());

        shadowOf(activity).clickMenuItem(1);
        assertEquals(LessonEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Deletes the first lesson, so only the 540–585 lesson is left today.
        activity.onContextItemSelected(rowItem(R.id.opt_delete, 0, first));
        assertNull(new LessonManager(context()).fetch(first));

        // Switching the A/B week shows the other week's lessons and name at once.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("ab_enabled", true).commit();
        boolean todayIsA = new TimetableConfiguration(context()).getCurrentWeek(DayTime.getToday()).agreesTo(Week.WeekA);
        // This lesson belongs to the week that today currently falls in. With the remaining
        // 540–585 lesson, today shows lesson, 15 minute break, lesson: 3 rows.
        TestData.lesson(timetable, maths, today, 600, 645, -1, -1, todayIsA ? Week.A : Week.B);
        activity = Robolectric.buildActivity(LessonDayViewActivity.class).setup().get();
        assertEquals(3, all(page(activity, 0), ListView.class).get(0).getAdapter().getCount());
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        // Menu item 2 switches to the other week, where only the lesson without a week is left, so
        // 1 row.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(1, all(page(activity, 0), ListView.class).get(0).getAdapter().getCount());
        assertNotEquals(subtitle, activity.getSupportActionBar().getSubtitle());
    }
}
