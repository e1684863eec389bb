/*
 * Exercises the database managers against the app's storage. It covers the default active
 * timetable and the auditing of its changes, cascading subject deletion, and choosing a day's
 * lessons by validity window and A/B week. It also covers upcoming tasks, exams and holidays, and
 * resolving a lesson's teacher, location and subject. Rows are inserted through TestData or the
 * managers themselves, often through fresh manager instances. Dates are built relative to
 * DayTime.getToday, so the expectations hold whichever day the tests run.
 */
package deluxe.core.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import deluxe.AppTestCase;
import deluxe.TestData;
import deluxe.core.ColorDeluxe;
import deluxe.core.DayTime;
import deluxe.core.entity.Week;
import deluxe.timetable.database.AuditTrail;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class ManagersTest extends AppTestCase {

    private static long subject(String name, int color) {
        return TestData.subject(name, color);
    }

    /**
     * Every lesson from this helper lasts 45 minutes; a start of 480 ends at 525.
     */
    private static long lesson(long timetable, long subject, int day, int start, long from, long to, int week) {
        return TestData.lesson(timetable, subject, day, start, start + 45, from, to, week);
    }

    /**
     * Steps forward from today one day at a time, so today itself is returned when it already has
     * that weekday; it takes at most six steps.
     */
    private static Calendar next(int dayOfWeek) {
        Calendar c = DayTime.getToday();
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            c.add(Calendar.DATE, 1);
        }
        return c;
    }

    @Test
    public void activeTimetableIsCreatedWhenNoneExistsAndChangesAreAudited() {
        TimetableManager tm = new TimetableManager(context());
        long id = tm.getActiveTimeTableID(context());
        Timetable created = tm.fetch(id);
        assertEquals("Stundenplan " + Calendar.getInstance().get(Calendar.YEAR), created.getName());

        created.setName("Renamed");
        assertEquals(id, tm.save(created));
        tm.delete(id);
        assertNull(tm.fetch(id));

        List<AuditTrail> audit = new AuditTrailManager(context()).getSince(0);
        // The three rows are the implicit create, the save after the rename and the delete, in
        // that order. getSince(Long.MAX_VALUE) is expected to be empty, so the argument works as a
        // lower bound on what is returned.
        assertEquals(3, audit.size());
        assertEquals("create", audit.get(0).getName());
        assertEquals("update", audit.get(1).getName());
        assertEquals("delete", audit.get(2).getName());
        assertTrue(audit.get(2).getDeleted());
        assertEquals(created.getGlobalId(), audit.get(2).getGlobalId());
        assertTrue(new AuditTrailManager(context()).getSince(Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void storedActiveTimetableIsKeptAndAStaleOneFallsBackToTheFirst() {
        TimetableManager tm = new TimetableManager(context());
        Timetable first = new Timetable();
        first.setName("first");
        long firstId = tm.save(first);
        Timetable second = new Timetable();
        second.setName("second");
        long secondId = tm.save(second);

        tm.setActiveTimeTableID(secondId);
        assertEquals(secondId, new TimetableManager(context()).getActiveTimeTableID(context()));
        // 999 names no stored timetable, so getActiveTimeTableID is expected to fall back to the
        // first saved one and write its id back to the activetimetableid preference.
        tm.setActiveTimeTableID(999);
        assertEquals(firstId, new TimetableManager(context()).getActiveTimeTableID(context()));
        assertEquals(firstId, PreferenceManager.getDefaultSharedPreferences(context())
                .getLong("activetimetableid", -1));
    }

    @Test
    public void deletingASubjectRemovesItsLessonsExamsAndTasks() {
        long maths = subject("Maths", 0xFF336699);
        long art = subject("Art", 0xFF993366);
        // Each of the two subjects gets one lesson, one exam and one task, so the delete below can
        // be checked to remove only the Maths rows.
        lesson(1, maths, Calendar.MONDAY, 480, -1, -1, 0);
        lesson(1, art, Calendar.MONDAY, 540, -1, -1, 0);
        ExamManager em = new ExamManager(context());
        for (long s : new long[] {maths, art}) {
            Exam e = em.createNewExam(1);
            e.setSubjectId(s);
            em.save(e);
            Task t = new TaskManager(context()).createNewTask(1);
            t.setSubjectId(s);
            new TaskManager(context()).save(t);
        }
        SubjectManager sm = new SubjectManager(context());
        // Two audit rows are expected here, one per subject save, even though lessons, exams and
        // tasks were saved as well.
        assertEquals(2, new AuditTrailManager(context()).getSince(0).size());
        assertTrue(containsColor(sm.getAllColors(), 0xFF993366));

        sm.delete(maths);

        assertNull(sm.fetch(maths));
        assertEquals(1, new LessonManager(context()).fetchAll().size());
        assertEquals(art, new LessonManager(context()).fetchAll().get(0).getSubjectId());
        assertEquals(1, em.fetchAll().size());
        // The exam that remains reports the name Art, because exams take their name from their
        // subject.
        assertEquals("Art", em.fetchAll().get(0).getName());
        assertEquals(1, new TaskManager(context()).fetchAll(art).size());
        assertTrue(new TaskManager(context()).fetchAll(maths).isEmpty());
    }

    private static boolean containsColor(List<ColorDeluxe> colors, int color) {
        for (ColorDeluxe c : colors) {
            // Packed ARGB ints are compared, so the alpha byte has to match too.
            if (c.getInt() == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lessonsOfADayFollowTimetableValidityAndWeek() {
        long s = subject("Maths", 0xFF336699);
        // Anchoring on the next Monday makes the validity windows predictable. Lesson early is
        // valid from one second before that instant to one second after it. The 700 lesson only
        // becomes valid one second after it. So only early and the unrestricted late lesson match.
        Calendar monday = next(Calendar.MONDAY);
        long now = monday.getTimeInMillis();
        long late = lesson(1, s, Calendar.MONDAY, 600, -1, -1, 0);
        long early = lesson(1, s, Calendar.MONDAY, 480, now - 1000, now + 1000, 0);
        lesson(1, s, Calendar.MONDAY, 700, now + 1000, now + 5000, 0);
        lesson(1, s, Calendar.TUESDAY, 480, -1, -1, 0);
        lesson(2, s, Calendar.MONDAY, 480, -1, -1, 0);
        LessonManager lm = new LessonManager(context());

        // Only Monday lessons of timetable 1 count, so the Tuesday lesson and the timetable 2
        // lesson are left out. Results come back ordered by start, 480 before 600.
        ArrayList<Lesson> lessons = lm.getLessonsForDay(1, monday);
        assertEquals(2, lessons.size());
        assertEquals(early, (long) lessons.get(0).getId());
        assertEquals(late, (long) lessons.get(1).getId());

        // with A/B weeks only the lessons of the current week stay
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("ab_enabled", true).commit();
        // Which week Monday falls in depends on the calendar, so the expected lesson is chosen
        // from TimetableConfiguration instead of fixing A or B.
        boolean mondayIsA = new TimetableConfiguration(context())
                .getCurrentWeek(monday).agreesTo(Week.WeekA);
        long onlyA = lesson(1, s, Calendar.MONDAY, 800, -1, -1, Week.A);
        long onlyB = lesson(1, s, Calendar.MONDAY, 900, -1, -1, Week.B);
        List<Lesson> ab = lm.getLessonsForDay(1, monday);
        // Three lessons are expected: early, late and whichever of onlyA and onlyB matches the
        // week. The matching one sorts last, since 800 or 900 is the latest start still valid.
        assertEquals(3, ab.size());
        assertEquals(mondayIsA ? onlyA : onlyB, (long) ab.get(2).getId());

        // A lesson from minute 0 to 1439 on today's weekday covers the whole day, so it is current
        // whatever time the test runs.
        TestData.lesson(1, s, Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 0, 1439);
        assertEquals(1, lm.getCurrentLessons(1).size());
    }

    @Test
    public void theNextLessonThreeDaysAheadStartsInThreeDays() {
        long s = subject("Maths", 0xFF336699);
        TestData.lesson(3, s, DayTime.getToday(3).get(Calendar.DAY_OF_WEEK), 480, 525);
        Calendar now = Calendar.getInstance();
        // The expected wait is three days plus 480 minutes, minus the minutes already past today;
        // at 10:30 that is 4320 + 480 - 630 = 4170. One minute less is also accepted, in case the
        // clock turns between the two readings.
        int minutes = 3 * 1440 + 480 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        int startsIn = new LessonManager(context()).getNextLesson(3).startsIn();
        assertTrue(startsIn + " minutes", startsIn == minutes || startsIn == minutes - 1);
    }

    @Test
    public void aClosedManagersDatabaseOpensAgainAndASubjectWithoutIdIsInserted() throws Exception {
        subject("Maths", 0xFF336699);
        // the enabler's manager opens the shared database first, and closes it on its way
        resetDatabase();
        new deluxe.timetable.main.background.AuditTrailEnabler(context()).enable();
        deluxe.timetable.database.Subject art = new SubjectManager(context()).createNewSubject();
        // Clearing the id sends save down its insert path. The positive id and the two stored
        // subjects show that a row was inserted rather than the first subject updated.
        art.setId(null);
        art.setName("Art");
        art.setColor(0xFFFFC107);
        assertTrue(new SubjectManager(context()).save(art) > 0);
        assertEquals(2, new SubjectManager(context()).fetchAll().size());
    }

    @Test
    public void upcomingTasksAreUndoneAndDueWithinTheDays() {
        TaskManager tm = new TaskManager(context());
        // The tasks are undone and three days overdue, undone and due tomorrow, done and due
        // tomorrow, and undone and due in five days. With a two-day window only the first two are
        // expected, the overdue one first.
        long overdue = task(tm, DayTime.getToday(-3), false);
        long tomorrow = task(tm, DayTime.getToday(1), false);
        task(tm, DayTime.getToday(1), true);
        task(tm, DayTime.getToday(5), false);

        List<Task> upcoming = tm.getUpcomingTasks(2);
        assertEquals(2, upcoming.size());
        assertEquals(overdue, (long) upcoming.get(0).getId());
        assertEquals(tomorrow, (long) upcoming.get(1).getId());
    }

    private static long task(TaskManager tm, Calendar due, boolean done) {
        Task t = tm.createNewTask(1);
        t.setName("task");
        t.setDueUntil(due.getTimeInMillis());
        t.setIsDone(done);
        return tm.save(t);
    }

    @Test
    public void examsAreNamedAfterTheirSubjectAndFilteredByTimetableAndResult() {
        long s = subject("Physics", 0xFF336699);
        ExamManager em = new ExamManager(context());
        // The exams are: ungraded in three days on timetable 1, ungraded three days ago on
        // timetable 1, graded 2 in four days on timetable 0, and ungraded in five days on
        // timetable 2.
        long ahead = exam(em, s, 1, DayTime.getToday(3), -1f);
        exam(em, s, 1, DayTime.getToday(-3), -1f);
        long graded = exam(em, s, 0, DayTime.getToday(4), 2f);
        exam(em, s, 2, DayTime.getToday(5), -1f);

        Exam e = em.fetch(graded);
        assertEquals("Physics", e.getName());
        assertTrue(e.getPassed());
        assertFalse(em.fetch(ahead).getPassed());

        assertEquals(2, em.fetchAll(false, 1).size());
        assertEquals(1, em.fetchAll(true, 1).size());
        // Within five days only the future ungraded exam on timetable 1 qualifies. A null
        // timetable widens this to two by adding the timetable 2 exam, while the past exam and the
        // graded one stay out.
        List<Exam> upcoming = em.getUpcomingExams(5, 1L);
        assertEquals(1, upcoming.size());
        assertEquals(ahead, (long) upcoming.get(0).getId());
        assertEquals(2, em.getUpcomingExams(5, null).size());
    }

    private static long exam(ExamManager em, long subject, long timetable, Calendar day, float grade) {
        Exam e = em.createNewExam(timetable);
        e.setSubjectId(subject);
        // 8 * 3600 * 1000 puts the exam at 08:00 on that day; the product, 28,800,000, still fits
        // in an int before it is added to the long.
        e.setTimeMillis(day.getTimeInMillis() + 8 * 3600 * 1000);
        e.setGrade(grade);
        return em.save(e);
    }

    @Test
    public void holidaysCoverTheirDaysAndOldOnesAreNotUpcoming() {
        HolidayManager hm = new HolidayManager(context());
        // Summer runs from yesterday to two days ahead. Day 2 is expected to be inside and day 3
        // outside, so the end day counts as part of the holiday. Spring ended 50 days ago, so it
        // is not upcoming.
        long summer = TestData.holiday("Summer", DayTime.getToday(-1), DayTime.getToday(2));
        TestData.holiday("Spring", DayTime.getToday(-60), DayTime.getToday(-50));

        assertEquals(summer, (long) hm.isHoliday(DayTime.getToday(2)).getId());
        assertNull(hm.isHoliday(DayTime.getToday(3)));
        List<Holiday> upcoming = hm.getUpcoming();
        assertEquals(1, upcoming.size());
        assertEquals("Summer", upcoming.get(0).getName());
    }

    @Test
    public void lessonsResolveTheirTeacherAndLocation() {
        TeacherManager teachers = new TeacherManager(context());
        LocationManager locations = new LocationManager(context());
        Teacher teacher = new Teacher(null, null, "Mrs Smith", "smith@school.example");
        // Saving sets a global id on the object passed in. Saving it again after the rename
        // updates the same row instead of adding a second teacher.
        long teacherId = teachers.save(teacher);
        long roomId = locations.save(new Location(null, null, "Room 12"));
        assertNotNull(teacher.getGlobalId());
        teacher.setName("Mrs Jones");
        assertEquals(teacherId, teachers.save(teacher));
        assertEquals(1, teachers.fetchAll().size());

        long s = subject("Maths", 0xFF336699);
        LessonManager lm = new LessonManager(context());
        Lesson l = lm.createNewLesson();
        l.setSubjectId(s);
        l.setTeacherId(teacherId);
        l.setLocationId(roomId);
        long id = lm.save(l);
        // Clearing the greenDAO session's identity cache makes fetch load the lesson anew, so its
        // teacher, location and subject are resolved from their ids rather than taken from objects
        // still in memory.
        DatabaseManager.daoSession.clear();

        Lesson loaded = lm.fetch(id);
        assertEquals("Mrs Jones", loaded.getTeacher().getName());
        // The location is checked through toString, which is expected to give the stored name.
        assertEquals("Room 12", loaded.getLocation().toString());
        assertEquals("Maths", loaded.getSubject().getName());
    }
}
