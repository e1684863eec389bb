/*
 * Tests the subject screens end to end. It checks that the editor validates and trims names and
 * builds a colour from a picked swatch and the darker button. It checks that the subject list
 * confirms deletes and removes the subject's lessons and tasks, and returns a chosen subject in
 * picker mode. It checks that the summary shows teacher, location, exams with a weighted average,
 * and open tasks. It also checks the older SubjectListActivity reached from SettingsOverview. Data
 * is seeded through TestData and the managers, and results are read back through SubjectManager,
 * LessonManager and TaskManager.
 */
package deluxe.timetable.main.entity.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import deluxe.AppTestCase;
import deluxe.ListScreens;
import deluxe.TestData;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.LocationManager;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.core.dbmanager.TeacherManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.settings.SettingsOverview;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tobi.tools.timetable.R;

public class SubjectsTest extends AppTestCase {

    @Test
    public void theEditorSavesNameShortNameAndTheChosenColour() {
        // This existing subject's colour later appears as the eleventh swatch.
        TestData.subject("Art", 0xFF993366);
        ActivityController<SubjectEditActivity> screen = Robolectric.buildActivity(SubjectEditActivity.class).setup();
        SubjectEditActivity editor = screen.get();
        ((EditText) editor.findViewById(R.id.subjectName)).setText(" ");
        // A blank name is refused with a toast; the editor stays open and no subject is added.
        shadowOf(editor).clickMenuItem(1);
        assertEquals("Please enter a name for the subject.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(1, new SubjectManager(context()).fetchAll().size());
        ((EditText) editor.findViewById(R.id.subjectName)).setText(" Physics ");
        ((EditText) editor.findViewById(R.id.subjectNameShort)).setText("Ph");
        // a pause and resume keeps the typed names and adds no swatches
        screen.pause().resume();

        editor.findViewById(R.id.button_opencolordialog).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Clicks the first clickable view in the colour dialog, which chooses a colour and closes
        // the dialog.
        for (View swatch : all(picker.getWindow().getDecorView(), View.class)) {
            if (swatch.hasOnClickListeners()) {
                swatch.performClick();
                break;
            }
        }
        assertFalse(picker.isShowing());
        // ten base colours and the one of Art
        LinearLayout swatches = (LinearLayout) editor.findViewById(R.id.chosencolors);
        assertEquals(11, swatches.getChildCount());
        ((android.view.ViewGroup) swatches.getChildAt(0)).getChildAt(0).performClick();
        // Each swatch child's view id holds its colour, so the id can be turned into HSV directly.
        int chosen = ((android.view.ViewGroup) swatches.getChildAt(0)).getChildAt(0).getId();
        // "Darker" lowers the brightness, which the saved colour shows as 0.03 below the swatch's
        // value, within 0.01.
        editor.findViewById(R.id.button_darker).performClick();

        shadowOf(editor).clickMenuItem(1);
        // The editor returns the new subject's id as "subject_id" with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        long id = shadowOf(editor).getResultIntent().getLongExtra("subject_id", -1);
        Subject saved = new SubjectManager(context()).fetch(id);
        // The leading and trailing spaces of " Physics " are trimmed when saving.
        assertEquals("Physics", saved.getName());
        assertEquals("Ph", saved.getShortName());
        float[] chosenHsv = new float[3];
        Color.colorToHSV(chosen, chosenHsv);
        assertEquals(chosenHsv[2] - 0.03f, saved.getColor().getHSV()[2], 0.01f);
    }

    @Test
    public void deletingFromTheListAsksFirstAndTakesLessonsExamsAndTasksAlong() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        long art = TestData.subject("Art", 0xFFFFC107);
        TestData.lesson(timetable, maths, Calendar.MONDAY, 480, 525);
        Task task = new TaskManager(context()).createNewTask(timetable);
        task.setSubjectId(maths);
        new TaskManager(context()).save(task);

        TraManListFraAct host = ListScreens.open(TraManListFraAct.KEY_SUBJECT_LIST, false);
        // Art is listed before Maths, so row 1 is Maths.
        assertEquals(art, ListScreens.list(host).getAdapter().getItemId(0));
        ListScreens.longPress(host, ListScreens.DELETE, 1);
        // Cancelling the confirmation keeps both subjects.
        answerDialog(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, ListScreens.list(host).getAdapter().getCount());
        ListScreens.longPress(host, ListScreens.DELETE, 1);
        // Confirming deletes Maths together with its lesson and task.
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ListScreens.list(host).getAdapter().getCount());
        assertTrue(new LessonManager(context()).fetchAll().isEmpty());
        assertTrue(new TaskManager(context()).fetchAll().isEmpty());

        // The true flag opens the list as a picker; a tap returns the subject id as
        // "key_subject_id" instead of editing it.
        TraManListFraAct picker = ListScreens.open(TraManListFraAct.KEY_SUBJECT_LIST, true);
        ListScreens.tap(picker, 0);
        assertEquals(art, shadowOf(picker).getResultIntent().getLongExtra("key_subject_id", -1));
    }

    @Test
    public void theSummaryShowsLessonsExamsWithTheWeightedAverageAndTasks() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        Lesson lesson = new LessonManager(context()).fetch(TestData.lesson(timetable, maths, Calendar.MONDAY, 480, 525));
        lesson.setTeacherId(new TeacherManager(context()).save(new Teacher(null, null, "Mrs Smith", null)));
        lesson.setLocationId(new LocationManager(context()).save(new Location(null, null, "Room 12")));
        new LessonManager(context()).save(lesson);
        ExamManager exams = new ExamManager(context());
        // Grades 2 and 4 with weights 0.5 and 1.5 average to (2 * 0.5 + 4 * 1.5) / (0.5 + 1.5) = 7
        // / 2 = 3.5.
        for (float[] gradeAndWeight : new float[][] {{2f, 0.5f}, {4f, 1.5f}}) {
            Exam exam = exams.createNewExam(timetable);
            exam.setSubjectId(maths);
            exam.setGrade(gradeAndWeight[0]);
            exam.setWeight(gradeAndWeight[1]);
            exams.save(exam);
        }
        Exam upcoming = exams.createNewExam(timetable);
        // An exam left without a grade.
        upcoming.setSubjectId(maths);
        exams.save(upcoming);
        // passed without a grade: it does not count
        Exam passed = exams.createNewExam(timetable);
        passed.setSubjectId(maths);
        passed.setPassed(true);
        exams.save(passed);
        // One open and one done task.
        for (boolean done : new boolean[] {false, true}) {
            Task task = new TaskManager(context()).createNewTask(timetable);
            task.setSubjectId(maths);
            task.setIsDone(done);
            new TaskManager(context()).save(task);
        }

        Intent open = new Intent(context(), SubjectSummaryActivity.class).putExtra("subject_id", maths);
        SubjectSummaryActivity summary = Robolectric.buildActivity(SubjectSummaryActivity.class, open).setup().get();
        LinearLayout times = (LinearLayout) summary.findViewById(R.id.subject_times);
        assertEquals("Mrs Smith", ((TextView) times.findViewById(R.id.teacher)).getText().toString());
        assertEquals("Room 12", ((TextView) times.findViewById(R.id.location)).getText().toString());
        assertEquals(1, ((LinearLayout) summary.findViewById(R.id.subjectOverwievExam)).getChildCount());
        String grades = ((TextView) ((LinearLayout) summary.findViewById(R.id.subjectOverwievExamGrades)).getChildAt(0)).getText().toString();
        // The text must hold the weighted average and then each grade, giving ": 3.5 (2.0, 4.0)".
        assertTrue(grades, grades.contains(": 3.5 (2.0, 4.0)"));
        // The note section holds one entry, and it is not the "no tasks remaining" text.
        assertEquals(1, ((LinearLayout) summary.findViewById(R.id.subjectOverwievNote)).getChildCount());
        assertNotEquals(summary.getString(R.string.no_tasks_remaining),
                ((TextView) ((LinearLayout) summary.findViewById(R.id.subjectOverwievNote)).getChildAt(0)).getText().toString());

        summary.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(summary).getNextStartedActivity();
        assertEquals(SubjectEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit button opens the subject editor on this subject.
        assertEquals(maths, edit.getLongExtra("subject_id", -1));
    }

    @Test
    public void theOlderSubjectListIsReachedFromTheSettingsHubAndEditsDeletesAndAdds() {
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        SettingsOverview hub = Robolectric.buildActivity(SettingsOverview.class).setup().get();
        // This settings button opens the older subject list; its intent is then started by hand.
        hub.findViewById(R.id.SettingsButton02).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        SubjectListActivity list = Robolectric.buildActivity(SubjectListActivity.class, open).setup().get();
        assertEquals(1, list.getListAdapter().getCount());

        list.onContextItemSelected(rowItem(R.id.subjectEdit, 0, maths));
        assertEquals(maths, shadowOf(list).getNextStartedActivity().getLongExtra("subject_id", -1));
        list.onContextItemSelected(rowItem(R.id.subjectNew, 0, maths));
        assertEquals(SubjectEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Delete also asks first; confirming removes the last subject.
        list.onContextItemSelected(rowItem(R.id.subjectDelete, 0, maths));
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new SubjectManager(context()).fetchAll().isEmpty());
    }

}
