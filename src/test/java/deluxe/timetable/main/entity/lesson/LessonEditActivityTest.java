/*
 * Drives the lesson editor through Robolectric and checks what it writes through LessonManager. It
 * covers creating a lesson with a subject, weekday, start time and a teacher picked from
 * TraManListFraAct. It also covers editing a lesson and copying it with the "lesson_create_new"
 * extra. Finally it covers the editor's behaviour when no subject exists. Each test starts from
 * the empty data AppTestCase provides, so lesson counts begin at zero.
 */
package deluxe.timetable.main.entity.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ListView;

import deluxe.AppTestCase;
import deluxe.TestData;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.TeacherManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.subject.SubjectEditActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tobi.tools.timetable.R;

public class LessonEditActivityTest extends AppTestCase {

    /**
     * setup() runs the activity through create, start and resume, so its views and options menu
     * exist before the test touches them.
     */
    private static ActivityController<LessonEditActivity> editor(Intent intent) {
        return Robolectric.buildActivity(LessonEditActivity.class, intent).setup();
    }

    @Test
    public void aNewLessonGetsItsSubjectDayTimesAndTeacher() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        // Art is created first so the selection below must move off index 0 to reach Maths.
        TestData.subject("Art", 0xFFFFC107);
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        long teacher = new TeacherManager(context()).save(new Teacher(null, null, "Mrs Smith", null));
        ActivityController<LessonEditActivity> controller = editor(new Intent(context(), LessonEditActivity.class));
        LessonEditActivity activity = controller.get();

        // it starts on a subject, not on the add tile
        assertNotEquals(-1, ((Gallery) activity.findViewById(R.id.lesson_subjects)).getSelectedItemId());
        ((Gallery) activity.findViewById(R.id.lesson_subjects)).setSelection(1);
        ((Gallery) activity.findViewById(R.id.lesson_weekdays)).setSelection(9);
        activity.findViewById(R.id.lesson_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 8:15 becomes 8 * 60 + 15 = 495 minutes, the value stored as the start time.
        picker.updateTime(8, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work from the dialog run before the next step.
        shadowOf(Looper.getMainLooper()).idle();

        // the teacher comes back from the selectable teacher list
        activity.findViewById(R.id.Teacher).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(TraManListFraAct.class.getName(), pick.getComponent().getClassName());
        // The teacher list is started by hand from the recorded intent, since Robolectric does not
        // launch the next activity itself.
        TraManListFraAct list = Robolectric.buildActivity(TraManListFraAct.class, pick).setup().get();
        shadowOf(all(list.getWindow().getDecorView(), ListView.class).get(0)).performItemClick(0);
        assertTrue(list.isFinishing());
        // No result is delivered to the editor here; the teacher id asserted below shows the pick
        // reaches it across this pause and resume.
        controller.pause().resume();

        // Menu item 1 saves and closes the editor.
        shadowOf(activity).clickMenuItem(1);
        assertTrue(activity.isFinishing());
        List<Lesson> lessons = new LessonManager(context()).fetchAll();
        assertEquals(1, lessons.size());
        Lesson lesson = lessons.get(0);
        assertEquals(maths, lesson.getSubjectId());
        assertEquals(timetable, lesson.getTimetableId());
        assertEquals(Calendar.TUESDAY, lesson.getDayId());
        assertEquals(8 * 60 + 15, lesson.getStartTime());
        // No end time was set, yet it lands 45 minutes after the 495 start, at 540.
        assertEquals(8 * 60 + 15 + 45, lesson.getEndTime());
        assertEquals(teacher, (long) lesson.getTeacherId());
    }

    @Test
    public void editChangesTheLessonAndNewFromThisCopiesIt() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        long id = TestData.lesson(timetable, maths, Calendar.MONDAY, 480, 525);

        Intent edit = new Intent(context(), LessonEditActivity.class).putExtra("lesson_id", id);
        // With a "lesson_id" extra the editor loads and overwrites that lesson instead of creating
        // one.
        LessonEditActivity activity = editor(edit).get();
        ((Gallery) activity.findViewById(R.id.lesson_weekdays)).setSelection(11);
        shadowOf(activity).clickMenuItem(1);
        assertEquals(Calendar.THURSDAY, new LessonManager(context()).fetch(id).getDayId());

        // Adds "lesson_create_new" to the same edit intent. The editor then saves a new row with a
        // fresh id, taking the Thursday day and 480 start over from the original.
        Intent copy = new Intent(edit).putExtra("lesson_create_new", true);
        shadowOf(editor(copy).get()).clickMenuItem(1);
        List<Lesson> lessons = new LessonManager(context()).fetchAll();
        assertEquals(2, lessons.size());
        Lesson copied = lessons.get(1);
        assertNotEquals(id, (long) copied.getId());
        assertEquals(Calendar.THURSDAY, copied.getDayId());
        assertEquals(480, copied.getStartTime());
    }

    @Test
    public void withoutSubjectsTheSubjectEditorOpens() {
        LessonEditActivity activity = editor(new Intent(context(), LessonEditActivity.class)).get();
        // With no subjects, the editor sends the user straight to the subject editor on opening.
        assertEquals(SubjectEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(1);
        assertTrue(new LessonManager(context()).fetchAll().isEmpty());
        // Saving without a subject stores nothing, shows this toast and keeps the editor open.
        assertEquals("Choose a subject", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
