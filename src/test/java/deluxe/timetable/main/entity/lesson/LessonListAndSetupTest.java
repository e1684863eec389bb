/*
 * Covers two screens around lessons. The first is the lesson list in TraManListFraAct, which shows
 * only the active timetable's lessons and opens the editor for a row or for a new lesson. The
 * second is the ScheduleSettings display setup, whose controls write straight into
 * TimetableConfiguration and redraw a LessonView preview. Its OK menu item marks the timetable as
 * set up and moves on to the week view.
 */
package deluxe.timetable.main.entity.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import deluxe.AppTestCase;
import deluxe.ListScreens;
import deluxe.TestData;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.settings.ScheduleSettings;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.views.LessonView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import tobi.tools.timetable.R;

public class LessonListAndSetupTest extends AppTestCase {

    @Test
    public void lessonListShowsTheActiveTimetableBySubjectAndEditsAddsAndDeletes() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        long art = TestData.subject("Art", 0xFFFFC107);
        long mathsLesson = TestData.lesson(timetable, maths, Calendar.MONDAY, 480, 525);
        long artLesson = TestData.lesson(timetable, art, Calendar.TUESDAY, 480, 525);
        // This lesson belongs to another timetable, so the list below leaves it out and counts 2.
        TestData.lesson(TestData.timetable("Other"), art, Calendar.MONDAY, 480, 525);

        TraManListFraAct host = ListScreens.open(TraManListFraAct.KEY_LESSON_LIST, false);
        ListView list = ListScreens.list(host);
        assertEquals(2, list.getAdapter().getCount());
        // The Art lesson comes first even though it was added after the Maths lesson.
        assertEquals(artLesson, list.getAdapter().getItemId(0));

        ListScreens.tap(host, 1);
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(LessonEditActivity.class.getName(), edit.getComponent().getClassName());
        // Tapping a row passes that lesson's id, so the editor opens it for editing.
        assertEquals(mathsLesson, edit.getLongExtra("lesson_id", -1));
        ListScreens.add(host);
        // The add action starts the editor without "lesson_id", which makes it create a new
        // lesson.
        assertFalse(shadowOf(host).getNextStartedActivity().hasExtra("lesson_id"));

        // Deleting row 0 removes the Art lesson from the database and refreshes the open list to
        // one row.
        ListScreens.longPress(host, ListScreens.DELETE, 0);
        assertEquals(1, new LessonManager(context()).fetchAll(timetable).size());
        assertEquals(1, ListScreens.list(host).getAdapter().getCount());

        TestData.lesson(timetable, art, Calendar.FRIDAY, 480, 525);
        // A newly opened list picks up a lesson added afterwards.
        assertEquals(2, ListScreens.list(ListScreens.open(TraManListFraAct.KEY_LESSON_LIST, false)).getAdapter().getCount());
    }

    @Test
    public void displaySetupChangesThePreviewAndItsOkOpensTheWeek() {
        ScheduleSettings setup = Robolectric.buildActivity(ScheduleSettings.class).setup().get();
        TimetableConfiguration settings = new TimetableConfiguration(context());
        float factor = settings.getStretchingFactor();
        setup.findViewById(R.id.bigger).performClick();
        // The "bigger" button raises the stretching factor by 0.1; the tolerance absorbs float
        // rounding.
        assertEquals(factor + 0.1f, settings.getStretchingFactor(), 0.001f);

        ((SeekBar) setup.findViewById(R.id.seekBar)).setProgress(11);
        // Seek bar progress 11 maps to a 60 minute default lesson, also shown as text.
        assertEquals(60, settings.getDefaultLessonLength());
        assertEquals("60 minutes", ((TextView) setup.findViewById(R.id.duration)).getText().toString());

        ((CheckBox) setup.findViewById(R.id.checkTeacher)).setChecked(true);
        assertTrue(settings.isTeacherEnabled());
        LessonView preview = all(setup.getWindow().getDecorView(), LessonView.class).get(0);
        // With teachers enabled the preview gains a "Teacher" line between location and end time.
        assertEquals("XYZ\n10:00\nLocation\nTeacher\n11:00", preview.getText().toString());

        // Menu item 0 is the OK action.
        shadowOf(setup).clickMenuItem(0);
        assertTrue(settings.isTimetableSetUp());
        assertEquals(TimetableActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }
}
