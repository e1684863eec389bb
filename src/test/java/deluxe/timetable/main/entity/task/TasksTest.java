/*
 * Tests the task screens. TaskActivity pages through several filtered task lists in which rows can
 * be sorted, toggled done, edited and deleted. TaskEditActivity builds a task from a subject, due
 * date, description and priority, and names it automatically from its text. Tasks are seeded
 * through the task helper and read back through TaskManager, and pager pages are found by their
 * FragmentPagerAdapter tag. The ViewPager creates only the current page and its neighbours, so the
 * test selects a page and idles the main looper before reading pages 2 and 3.
 */
package deluxe.timetable.main.entity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import deluxe.AppTestCase;
import deluxe.ListScreens;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.TaskManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Task;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.tool.DateSelectionActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tobi.tools.timetable.R;

public class TasksTest extends AppTestCase {

    /**
     * Creates a task in timetable 1 with the name also used as description, a due date dueInDays
     * from today, and returns the saved id.
     */
    private static long task(String name, int priority, int dueInDays, boolean done) {
        TaskManager tm = new TaskManager(context());
        Task t = tm.createNewTask(1);
        t.setName(name);
        t.setDescription(name);
        t.setPriority(priority);
        t.setDueUntil(DayTime.getToday(dueInDays).getTimeInMillis());
        t.setIsDone(done);
        return tm.save(t);
    }

    /**
     * Returns the list of the TaskListFragment at a pager position, using the FragmentPagerAdapter
     * tag.
     */
    private static ListView page(TaskActivity activity, int position) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return ((TaskListFragment) page).getListView();
    }

    /**
     * Joins the names of the list's tasks in row order with single spaces.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((Task) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void theListsFilterSortToggleEditAndDelete() {
        long b = task("Bio", 1, 1, false);
        task("Art", 2, 2, false);
        task("Cook", 0, 3, false);
        task("Done", 1, 1, true);
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.pager);
        // Page 0 shows the open tasks Bio and Art. Cook, due in three days with priority 0, and
        // the done task are left out.
        assertEquals("Bio Art", names(page(activity, 0)));
        assertEquals("Art", names(page(activity, 1)));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 lists every open task, and page 3 holds the done one.
        assertEquals("Bio Art Cook", names(page(activity, 2)));
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done", names(page(activity, 3)));

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        TaskListFragment open = (TaskListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        open.openSortDialog();
        // Choosing sort option 1 reorders page 0 to Art before Bio.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Art Bio", names(page(activity, 0)));

        // Clicking a row marks that task done; row 1 is Bio after the sort.
        shadowOf(page(activity, 0)).performItemClick(1);
        assertTrue(new TaskManager(context()).fetch(b).getIsDone());

        open.onContextItemSelected(rowItem(ListScreens.EDIT, 0, 0));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the task's id under "_id".
        assertTrue(edit.getLongExtra("_id", -1) > 0);
        open.onContextItemSelected(rowItem(ListScreens.DELETE, 0, 0));
        // Deleting row 0 leaves three of the four tasks.
        assertEquals(3, new TaskManager(context()).fetchAll().size());
    }

    @Test
    public void theEditorTakesSubjectDueDateDescriptionAndPriority() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        Calendar tomorrow = DayTime.getToday(1);
        // A Maths lesson tomorrow is the subject's next lesson, which becomes the due date once
        // Maths is picked.
        TestData.lesson(timetable, maths, tomorrow.get(Calendar.DAY_OF_WEEK), 480, 525);

        ActivityController<TaskEditActivity> controller = Robolectric.buildActivity(TaskEditActivity.class).setup();
        TaskEditActivity editor = controller.get();
        // Switches the title mode to take the name from the subject.
        editor.findViewById(R.id.note_title_sub).performClick();
        editor.findViewById(R.id.buttonSubjectSelect).performClick();
        ListScreens.pick(editor, 0);
        Task expected = new Task();
        expected.setDueUntil(tomorrow.getTimeInMillis());
        // The expected date text comes from Task's own formatting, so the check does not depend on
        // the date format.
        assertEquals(expected.getDueToDateString(), ((TextView) editor.findViewById(R.id.pickDate)).getText().toString());
        ((EditText) editor.findViewById(R.id.body)).setText("Exercises 1 to 4");
        ((SeekBar) editor.findViewById(R.id.prioritySeekBar)).setProgress(2);

        editor.findViewById(R.id.pickDate).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        assertEquals(DateSelectionActivity.class.getName(), request.getComponent().getClassName());
        long picked = DayTime.getToday(3).getTimeInMillis();
        // Feeds back a date three days ahead as the DateSelectionActivity result under
        // "date.start"; it replaces the due date taken from the lesson.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("date.start", picked));
        controller.pause().resume();

        // Menu item 7 saves the task and closes the editor.
        shadowOf(editor).clickMenuItem(7);
        assertTrue(editor.isFinishing());
        List<Task> tasks = new TaskManager(context()).fetchAll();
        Task saved = tasks.get(0);
        // In subject title mode the task is named after the subject.
        assertEquals("Maths", saved.getName());
        assertEquals("Exercises 1 to 4", saved.getDescription());
        assertEquals(2, saved.getPriority());
        assertEquals(picked, saved.getDueUntil());
    }

    @Test
    public void theEditorNamesATaskAfterItsFirstWordAndRefusesAnEmptyOne() {
        TaskEditActivity editor = Robolectric.buildActivity(TaskEditActivity.class).setup().get();
        // it opens in the automatic title mode, which it saves with
        assertTrue(((RadioButton) editor.findViewById(R.id.note_title_auto)).isChecked());
        // In automatic mode the title field is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.title).getVisibility());
        shadowOf(editor).clickMenuItem(7);
        // With an empty description the editor refuses to save and shows this toast.
        assertEquals(editor.getString(R.string.description_must_not_be_empty_), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.body)).setText("Read chapter 3");
        shadowOf(editor).clickMenuItem(7);
        // The automatic title is the first word of the description.
        assertEquals("Read", new TaskManager(context()).fetchAll().get(0).getName());

        // Once the configuration is marked expired, a new editor finishes right after opening.
        new TimetableConfiguration(context()).setExpired(true);
        assertTrue(Robolectric.buildActivity(TaskEditActivity.class).setup().get().isFinishing());
    }
}
