/*
 * Inserts timetables, subjects, lessons and holidays through the app's managers. Each helper
 * returns the id that the manager's save gives back, so tests can link rows by id. The context
 * comes from AppTestCase, so these helpers are called from inside a running AppTestCase test.
 */
package deluxe;

import android.content.Context;

import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Timetable;

import java.util.Calendar;

/**
 * Saves the rows a test starts from through the app's own managers.
 */
public final class TestData {

    private TestData() {
    }

    private static Context context() {
        return AppTestCase.context();
    }

    public static long timetable(String name) {
        Timetable t = new Timetable();
        t.setName(name);
        return new TimetableManager(context()).save(t);
    }

    public static long subject(String name, int color) {
        // The subject comes from createNewSubject rather than a constructor, so whatever defaults
        // that method sets are kept and only the name and color are overridden.
        Subject s = new SubjectManager(context()).createNewSubject();
        s.setName(name);
        s.setColor(color);
        return new SubjectManager(context()).save(s);
    }

    /** A lesson of every week, valid on every date. */
    public static long lesson(long timetable, long subject, int day, int start, int end) {
        // -1 for both validity bounds and week 0 are the values that stand for no date limit and
        // no A/B restriction; ManagersTest passes the same values for its unrestricted lessons.
        return lesson(timetable, subject, day, start, end, -1, -1, 0);
    }

    public static long lesson(long timetable, long subject, int day, int start, int end, long from, long to, int week) {
        return new LessonManager(context()).save(new Lesson(null, null, null, timetable, subject, day, start, end,
                from, to, week, null, null, null, null));
    }

    public static long holiday(String name, Calendar from, Calendar to) {
        // Only the millisecond instants of the two calendars are stored, so any time of day they
        // carry is kept as given.
        return new HolidayManager(context()).save(new Holiday(null, null, name, from.getTimeInMillis(),
                to.getTimeInMillis()));
    }
}
