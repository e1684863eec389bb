/*
 * Robolectric tests for the exam screens: the tabbed overview with its upcoming and written lists,
 * grade means and exam groups; the exam editor with its pickers, save checks and calendar
 * hand-off; and the date selection screen. Exams are seeded straight through ExamManager and
 * TestData. Screens are then built with Robolectric and driven by clicks and results fed back,
 * with the main looper idled wherever pager pages or dialogs appear later. Outcomes are read back
 * from the database, the next started intent, the latest toast or dialog, and the activity's
 * finishing state.
 */
package deluxe.timetable.main.entity.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.ListView;
import android.widget.TextView;

import deluxe.AppTestCase;
import deluxe.ListScreens;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.main.tool.DateSelectionActivity;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tobi.tools.timetable.R;

public class ExamsTest extends AppTestCase {

    /**
     * Saves an exam dated inDays days from today, negative for the past, in the given timetable
     * and returns the id that save gives back; these tests pass a grade of -1 for an exam without
     * a grade and a group of 0 for an exam in no group.
     */
    private static long exam(long subject, long timetable, int inDays, float grade, float weight, long group) {
        ExamManager em = new ExamManager(context());
        Exam e = em.createNewExam(timetable);
        e.setSubjectId(subject);
        e.setTimeMillis(DayTime.getToday(inDays).getTimeInMillis());
        e.setGrade(grade);
        e.setWeight(weight);
        e.setGroupId(group);
        return em.save(e);
    }

    /**
     * Selects a pager page and idles the main looper so its fragment gets created, then looks it
     * up under the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
     * id>:<position>"; the lookup yields null if the page was never built.
     */
    private static Fragment page(ExamActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    @Test
    public void listsShowUpcomingAndWrittenExamsAndTheAveragesByGroup() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long physics = TestData.subject("Physics", 0xFF1E88E5);
        long chemistry = TestData.subject("Chemistry", 0xFFFFC107);
        ExamGroup term = new ExamGroup();
        term.setName("Term 1");
        long group = new ExamManager(context()).saveExamGroup(term);
        // One exam ahead and three written ones. Physics grade 2 weight 1 and chemistry grade 4
        // weight 2 give an arithmetic mean of (2+4)/2 = 3.00 and a weighted mean of (2·1+4·2)/3 =
        // 10/3 = 3.33, and their weights add up to the 3.0 credit points checked below.
        long upcoming = exam(physics, timetable, 5, -1f, 1f, 0);
        exam(physics, timetable, -5, 2f, 1f, group);
        exam(chemistry, timetable, -4, 4f, 2f, group);
        // a subject whose written exam has no grade yet counts in neither mean
        ExamManager exams = new ExamManager(context());
        Exam ungraded = exams.fetch(exam(TestData.subject("Biology", 0xFF43A047), timetable, -3, -1f, 1f, group));
        // Marked passed with grade -1: it is counted among the three written exams on page 1, but
        // leaves both means and the credit points unchanged.
        ungraded.setPassed(true);
        exams.save(ungraded);
        User profile = new UserManager(context()).getProfile();
        profile.setStatus(UserStatus.student);
        new UserManager(context()).saveProfile(profile);

        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class).setup().get();
        // Page 0 must list only the exam five days ahead, page 1 the three past ones, including
        // the ungraded one.
        ListView ahead = ((ExamListFragment) page(activity, 0)).getListView();
        assertEquals(1, ahead.getAdapter().getCount());
        assertEquals(upcoming, ahead.getAdapter().getItemId(0));
        assertEquals(3, ((ExamListFragment) page(activity, 1)).getListView().getAdapter().getCount());

        // Page 2 shows the means by subject and page 3 the exam groups; only Term 1 exists, so
        // there is one group.
        TextView bySubject = (TextView) page(activity, 2).getView().findViewById(R.id.mean);
        assertEquals("Arithmetic mean: 3.00\nWeighted mean: 3.33", bySubject.getText().toString());
        TextView credits = (TextView) page(activity, 2).getView().findViewById(R.id.info);
        assertEquals("(credit points: 3.0)", credits.getText().toString());
        android.widget.ExpandableListView groups = (android.widget.ExpandableListView) page(activity, 3).getView()
                .findViewById(R.id.expandableGradeView);
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());

        ExamListFragment list = (ExamListFragment) page(activity, 0);
        // Context menu choices on the upcoming list: EDIT must start an activity carrying the exam
        // id under KEY_EXAMID, and DELETE must remove that exam, leaving three of the four.
        list.onContextItemSelected(rowItem(ListScreens.EDIT, 0, upcoming));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(upcoming, edit.getLongExtra(ExamEditActivity.KEY_EXAMID, -1));
        list.onContextItemSelected(rowItem(ListScreens.DELETE, 0, upcoming));
        assertEquals(3, new ExamManager(context()).fetchAll().size());
    }

    @Test
    public void theEditorPicksSubjectTypeTimetableGroupDateAndTimeAndOffersTheCalendar() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        TestData.subject("Maths", 0xFF1E88E5);
        // Only one subject exists and the active timetable is the only timetable, so picking row 0
        // below selects exactly those.
        ExamEditActivity editor = Robolectric.buildActivity(ExamEditActivity.class).setup().get();
        // a pupil's weight field is labelled as a weighting
        TableRow weightRow = (TableRow) editor.findViewById(R.id.examWeight).getParent();
        assertEquals(editor.getString(R.string.exam_weighting_label_), ((TextView) weightRow.getChildAt(0)).getText().toString());
        // The menu click here tries to save; with no subject chosen it is refused with a toast and
        // nothing is stored.
        shadowOf(editor).clickMenuItem(7);
        assertEquals(editor.getString(R.string.new_exam_not_complete), ShadowToast.getTextOfLatestToast());

        // Each picker button opens a list that ListScreens picks a row from; addAndPick first
        // creates the entry, so the exam type and group need no seed data.
        editor.findViewById(R.id.buttonSubjectSelect).performClick();
        ListScreens.pick(editor, 0);
        editor.findViewById(R.id.buttonExamType).performClick();
        ListScreens.addAndPick(editor, "Oral");
        editor.findViewById(R.id.buttonSchedule).performClick();
        ListScreens.pick(editor, 0);
        ((CheckBox) editor.findViewById(R.id.checkBoxGroupEnabled)).performClick();
        editor.findViewById(R.id.buttonEditExamGroup).performClick();
        ListScreens.addAndPick(editor, "Term 1");

        // The day button must start DateSelectionActivity; its answer is fed back as a RESULT_OK
        // carrying date.start ten days from today.
        editor.findViewById(R.id.examDayPicker).performClick();
        Intent dateRequest = shadowOf(editor).getNextStartedActivity();
        assertEquals(DateSelectionActivity.class.getName(), dateRequest.getComponent().getClassName());
        Calendar day = DayTime.getToday(10);
        shadowOf(editor).receiveResult(dateRequest, Activity.RESULT_OK, new Intent().putExtra("date.start", day.getTimeInMillis()));
        // The time dialog appears only after the looper runs, so it is idled before the dialog is
        // read, and again after the positive button so 9:30 is applied to the form.
        editor.findViewById(R.id.examTimePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.examGrade)).setText("");
        ((EditText) editor.findViewById(R.id.examWeight)).setText("2");

        // With the grade left empty, saving first shows an alert; its positive button leads to an
        // ACTION_EDIT calendar intent titled "<type>: <subject>", here "Oral: Maths", and the
        // editor finishes.
        shadowOf(editor).clickMenuItem(7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent calendar = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Oral: Maths", calendar.getStringExtra("title"));
        assertTrue(editor.isFinishing());

        Exam saved = new ExamManager(context()).fetchAll().get(0);
        assertEquals("Maths", saved.getName());
        assertEquals("Oral", saved.getExamType().getName());
        assertEquals("Term 1", saved.getExamGroup().getName());
        assertEquals(timetable, saved.getTimetableId());
        assertEquals(2f, saved.getWeight(), 0f);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 30);
        // Compared after integer division by 60000, so only the whole minutes must match: the
        // picked day with 9:30 set, ignoring seconds and milliseconds.
        assertEquals(day.getTimeInMillis() / 60000, saved.getTimeMillis() / 60000);
    }

    @Test
    public void aGradeWithACommaIsWrittenAndTheDatePickerReturnsItsDates() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        // A written exam two days back with no grade and weight 1, opened in the editor by id.
        long id = exam(maths, timetable, -2, -1f, 1f, 0);
        Intent open = new Intent(context(), ExamEditActivity.class).putExtra(ExamEditActivity.KEY_EXAMID, id);
        org.robolectric.android.controller.ActivityController<ExamEditActivity> screen =
                Robolectric.buildActivity(ExamEditActivity.class, open).setup();
        ExamEditActivity editor = screen.get();
        ((EditText) editor.findViewById(R.id.examGrade)).setText("2,5");
        ((EditText) editor.findViewById(R.id.examWeight)).setText("1,5");
        // what was typed stays through a pause, as when a picker is opened and left
        screen.pause().resume();
        // Grade and weight were typed with a comma as the decimal mark and must be stored as 2.5
        // and 1.5; the saved exam must also report passed.
        shadowOf(editor).clickMenuItem(7);
        assertTrue(editor.isFinishing());
        Exam saved = new ExamManager(context()).fetch(id);
        assertEquals(2.5f, saved.getGrade(), 0f);
        assertEquals(1.5f, saved.getWeight(), 0f);
        assertTrue(saved.getPassed());

        // an editor left without saving does not hand its exam to the next new one
        Robolectric.buildActivity(ExamEditActivity.class, open).setup().get().finish();
        ExamEditActivity fresh = Robolectric.buildActivity(ExamEditActivity.class).setup().get();
        fresh.findViewById(R.id.buttonSubjectSelect).performClick();
        ListScreens.pick(fresh, 0);
        shadowOf(fresh).clickMenuItem(7);
        assertEquals(2, new ExamManager(context()).fetchAll().size());

        // A range request (date.single false) confirmed with done, without touching the picker,
        // must return the start and end it was given.
        long start = DayTime.getToday(2).getTimeInMillis();
        long end = DayTime.getToday(4).getTimeInMillis();
        Intent range = new Intent(context(), DateSelectionActivity.class).putExtra("date.start", start)
                .putExtra("date.end", end).putExtra("date.single", false);
        DateSelectionActivity picker = Robolectric.buildActivity(DateSelectionActivity.class, range).setup().get();
        picker.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(start, shadowOf(picker).getResultIntent().getLongExtra("date.start", 0));
        assertEquals(end, shadowOf(picker).getResultIntent().getLongExtra("date.end", 0));

        // a single date more than a year back comes back as it was given
        long old = DayTime.getToday(-500).getTimeInMillis();
        Intent single = new Intent(context(), DateSelectionActivity.class).putExtra("date.start", old);
        picker = Robolectric.buildActivity(DateSelectionActivity.class, single).setup().get();
        picker.findViewById(R.id.done_button).performClick();
        assertEquals(old, shadowOf(picker).getResultIntent().getLongExtra("date.start", 0));
    }
}
