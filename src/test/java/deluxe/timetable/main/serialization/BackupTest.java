/*
 * Drives the backup screens end to end. createData fills two timetables with linked lessons,
 * teachers, rooms, an exam, a task, a holiday, preferences and a profile status, and content()
 * flattens all of that into one sorted string. Each test exports through the export button and the
 * selector, switches device, imports the file again and compares the strings. Import is reached in
 * two ways: through the import button and its file list, or through a view intent that names the
 * file and asks for confirmation first. The second test also imports a file that has been deleted
 * and expects a failure.
 */
package deluxe.timetable.main.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import deluxe.AppTestCase;
import deluxe.Devices;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.LocationManager;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.core.dbmanager.TeacherManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.settings.Settings;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import tobi.tools.timetable.R;

public class BackupTest extends AppTestCase {

    /** The backups go to external storage, which this device has. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Two timetables with lessons, subjects, an exam, a holiday, a task, settings and a profile. */
    private static void createData() {
        long year7 = TestData.timetable("Year 7");
        long year8 = TestData.timetable("Year 8");
        new TimetableManager(context()).setActiveTimeTableID(year7);
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        long art = TestData.subject("Art", 0xFFFFC107);
        LessonManager lessons = new LessonManager(context());
        // TestData.lesson returns an id, so the lesson is fetched before a teacher and a room are
        // set and saved. This gives content() one lesson with both fields filled. Times are
        // minutes after midnight, so 480 to 525 is 8:00 to 8:45.
        Lesson lesson = lessons.fetch(TestData.lesson(year7, maths, Calendar.MONDAY, 480, 525));
        lesson.setTeacherId(new TeacherManager(context()).save(new Teacher(null, null, "Mrs Smith", "smith@school.example")));
        lesson.setLocationId(new LocationManager(context()).save(new Location(null, null, "Room 12")));
        lessons.save(lesson);
        // The year 8 lesson gets no teacher or location, so its line in content() ends in two
        // empty fields.
        TestData.lesson(year8, art, Calendar.TUESDAY, 600, 690);
        ExamManager exams = new ExamManager(context());
        ExamGroup term = new ExamGroup();
        term.setName("Term 1");
        Exam exam = exams.createNewExam(year7);
        exam.setSubjectId(maths);
        exam.setGrade(2f);
        exam.setGroupId(exams.saveExamGroup(term));
        exams.save(exam);
        TestData.holiday("Summer", DayTime.getToday(10), DayTime.getToday(20));
        Task task = new TaskManager(context()).createNewTask(year7);
        task.setName("Read");
        task.setDescription("chapter 3");
        task.setSubjectId(art);
        new TaskManager(context()).save(task);
        // content() reads these three keys back through TimetableConfiguration, so a restored
        // backup must carry them: saturday on, lesson length 50 and refresh time 7.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("saturday", true)
                .putString("settings.lesson.length", "50").putString("widget.refresh.time", "7").commit();
        User profile = new UserManager(context()).getProfile();
        profile.setStatus(UserStatus.student);
        new UserManager(context()).saveProfile(profile);
    }

    /**
     * Renders everything the backup should restore as one string: a line per lesson and per exam,
     * each prefixed with its timetable's name, then the subject and holiday lists, a line per
     * task, and the settings with the profile status.
     */
    private static String content() {
        List<String> lines = new ArrayList<String>();
        for (Timetable t : new TimetableManager(context()).fetchAll()) {
            for (Lesson l : t.getLessonList()) {
                // Teacher and location may be null on a lesson. An empty field keeps the line's
                // shape the same in both cases.
                lines.add(t.getName() + ": " + l.getSubject().getName() + " " + l.getDayId() + " " + l.getStartTimeString()
                        + " " + (l.getTeacher() == null ? "" : l.getTeacher().getName())
                        + " " + (l.getLocation() == null ? "" : l.getLocation().getName()));
            }
            for (Exam e : t.getExamList()) {
                lines.add(t.getName() + ": exam " + e.getSubject().getName() + " " + e.getGrade() + " " + e.getExamGroup());
            }
        }
        lines.add("subjects " + new SubjectManager(context()).fetchAll());
        lines.add("holidays " + new HolidayManager(context()).fetchAll());
        for (Task t : new TaskManager(context()).fetchAll()) {
            lines.add("task " + t.getName() + " " + t.getDescription() + " " + t.getSubject());
        }
        TimetableConfiguration settings = new TimetableConfiguration(context());
        lines.add("settings " + settings.isSaturdayEnabled() + " " + settings.getDefaultLessonLength() + " "
                + settings.getRefreshTime() + " " + new UserManager(context()).reloadUser().getStatus());
        // Sorting makes the string independent of the order in which fetchAll returns rows, so two
        // databases holding the same data compare equal.
        Collections.sort(lines);
        return lines.toString();
    }

    /**
     * Exports everything to a file with the given name and returns that file. The export button
     * opens a name dialog, and confirming it starts the selector. Clicking menu item 1 gives the
     * selector a result, which is handed back to the screen through receiveResult. The export ends
     * asynchronously, so the method waits until the log list holds one entry and checks that the
     * entry is the path of name.json in the settings directory.
     */
    private static File export(String name) throws Exception {
        ImportExportActvity screen = Robolectric.buildActivity(ImportExportActvity.class).setup().get();
        screen.findViewById(R.id.exportbutton).performClick();
        answerDialog(name, DialogInterface.BUTTON_POSITIVE);
        Intent choose = shadowOf(screen).getNextStartedActivity();
        ExportSelector selector = Robolectric.buildActivity(ExportSelector.class, choose).setup().get();
        shadowOf(selector).clickMenuItem(1);
        shadowOf(screen).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        final File file = new File(new Settings(context()).getDirectory(), name + ".json");
        final ListView log = (ListView) screen.findViewById(R.id.loglist);
        waitFor(() -> log.getAdapter().getCount() == 1);
        assertEquals(file.getPath(), log.getAdapter().getItem(0));
        return file;
    }

    /**
     * Waits until the log shows a single line and checks that it is the import-successful string.
     * Any other first line, such as the failure text, fails the test.
     */
    private static void waitForImport(ImportExportActvity screen) throws Exception {
        final ListView log = (ListView) screen.findViewById(R.id.loglist);
        waitFor(() -> log.getAdapter().getCount() == 1);
        assertEquals(screen.getString(R.string.backup_import_successful), log.getAdapter().getItem(0));
    }

    @Test
    public void anExportImportsBesideTheDevicesOwnDataAndASecondImportDoublesNothing() throws Exception {
        createData();
        // The snapshot is taken before the export, so the later comparisons show that the import
        // restored exactly this data.
        String before = content();
        File backup = export("mybackup");

        // The rest of the test runs as device new and imports the file that device old wrote.
        new Devices().switchDevice("old", "new");
        // a holiday of this device's own, under the id that the file's holiday has
        long extraDay = TestData.holiday("Extra day", DayTime.getToday(3), DayTime.getToday(3));
        ImportExportActvity screen = Robolectric.buildActivity(ImportExportActvity.class).setup().get();
        screen.findViewById(R.id.importbutton).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivity();
        ImportSelection selection = Robolectric.buildActivity(ImportSelection.class, choose).setup().get();
        // Clicking row 0 of the import list and feeding the selection's result back to the screen
        // starts the import.
        shadowOf((ListView) selection.findViewById(R.id.importlist)).performItemClick(0);
        shadowOf(screen).receiveResult(choose, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        waitForImport(screen);
        // The device's own holiday must still exist under its id after the import, with its own
        // name.
        assertEquals("Extra day", new HolidayManager(context()).fetch(extraDay).getName());
        new HolidayManager(context()).delete(extraDay);
        // The extra holiday is deleted first because content() lists every holiday, and the
        // snapshot holds only Summer.
        assertEquals(before, content());
        // This count is compared after the second import to show that the second import adds no
        // timetables.
        int timetables = new TimetableManager(context()).fetchAll().size();

        // a file opened from outside imports once confirmed; what is already here is found, not doubled
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup));
        screen = Robolectric.buildActivity(ImportExportActvity.class, view).setup().get();
        // A null text with the positive button confirms the dialog that the view intent raises
        // before the import starts.
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        waitForImport(screen);
        assertEquals(before, content());
        assertEquals(timetables, new TimetableManager(context()).fetchAll().size());
    }

    @Test
    public void aFileWithoutSettingsStillImportsItsTimetables() throws Exception {
        TestData.timetable("Year 9");
        ImportExportActvity screen = Robolectric.buildActivity(ImportExportActvity.class).setup().get();
        screen.findViewById(R.id.exportbutton).performClick();
        answerDialog("nosettings", DialogInterface.BUTTON_POSITIVE);
        Intent choose = shadowOf(screen).getNextStartedActivity();
        ExportSelector selector = Robolectric.buildActivity(ExportSelector.class, choose).setup().get();
        // The selector's first ListView is found through the decor view. Its row 0 is unchecked
        // before confirming, so that entry is left out of the written file.
        ListView items = all(selector.getWindow().getDecorView(), ListView.class).get(0);
        items.setItemChecked(0, false);
        shadowOf(selector).clickMenuItem(1);
        // Here the result code is passed as RESULT_OK instead of being read from the selector.
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        final ListView log = (ListView) screen.findViewById(R.id.loglist);
        waitFor(() -> log.getAdapter().getCount() == 1);

        new Devices().switchDevice("old", "new");
        // The file is located by name in the settings directory, the same place where export
        // writes.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(new Settings(context()).getDirectory(), "nosettings.json")));
        screen = Robolectric.buildActivity(ImportExportActvity.class, view).setup().get();
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        waitForImport(screen);
        // The imported timetable must come first in fetchAll on the new device.
        assertEquals("Year 9", new TimetableManager(context()).fetchAll().get(0).getName());
        // Deleting the file cleans up, and it also sets up the next case, which reuses the same
        // view intent.
        assertTrue(new File(new Settings(context()).getDirectory(), "nosettings.json").delete());

        // a file that is gone ends as a failed import, and its progress dialog closes
        screen = Robolectric.buildActivity(ImportExportActvity.class, view).setup().get();
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        final ListView failed = (ListView) screen.findViewById(R.id.loglist);
        // A failed import still ends with exactly one log line, so the same wait used for success
        // applies here.
        waitFor(() -> failed.getAdapter().getCount() == 1);
        assertEquals(screen.getString(R.string.backup_import_failed), failed.getAdapter().getItem(0));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
