package deluxe.core.dbmanager;

import android.content.Context;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;

import deluxe.core.Constants;
import deluxe.core.DayTime;
import deluxe.core.entity.Week;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.LessonDao;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.SubjectDao;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for lessons; "active timetable" and the week count are read from
 * TimetableConfiguration.
 */
public class LessonManager extends DatabaseManager {

    public static String TAG = "LessonManager";
    private TimetableConfiguration settings;

    public LessonManager(Context context) {
        super(context);
        settings = new TimetableConfiguration(context);
    }

    /**
     * Creates a new lesson with a global id (not the internal database-id!), but not saved in the database yet.
     * It starts now (rounded down to 5 minutes) in the active timetable.
     *
     * @return a new lesson, not saved in the database, only with globalId
     */
    public Lesson createNewLesson() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Integer division rounds down to a multiple of 5, so 14:37 gives minute 35 and starttime
        // 14*60+35 = 875 minutes since midnight.
        minute = minute / 5 * 5;
        int starttime = hour * Constants.ONE_HOUR_IN_MINUTES + minute;
        // The database id is null so that saving inserts a new row. The day comes from
        // Calendar.DAY_OF_WEEK, and the end is the start plus the configured default length.
        Lesson lesson = new Lesson(
                null, super.getCreateGlobalId(), null, settings.getActiveTimetableID(),
                -1L, cal.get(Calendar.DAY_OF_WEEK),
                starttime, starttime + settings.getDefaultLessonLength(),
                -1L, -1L, 0, "", -1L, -1L, -1L
        );
        // Attaching the session lets relation getters and entity methods work before the lesson is
        // saved.
        lesson.__setDaoSession(getSession());
        return lesson;
    }

    @Override
    public void delete(long id) {
        getDao().deleteByKey(id);
    }

    @Override
    public Lesson fetch(long id) {
        return getDao().load(id);
    }

    @Override
    public List<Lesson> fetchAll() {
        return getDao().loadAll();
    }

    /**
     * Fetch all lessons for a timetable
     */
    public ArrayList<Lesson> fetchAll(long timetableId) {
        // This loads every lesson and filters in memory, which costs a full table read per call.
        List<Lesson> lessons = fetchAll();
        ArrayList<Lesson> result = new ArrayList<Lesson>();
        for (Lesson l : lessons) {
            if (l.getTimetableId() == timetableId) {
                result.add(l);
            }
        }
        return result;
    }

    /**
     * Fetch all lessons of a subject in a timetable, ordered by day and start time
     */
    public List<Lesson> fetchAllForSubject(long timetableId, long subjectId) {
        QueryBuilder<Lesson> query = getDao().queryBuilder()
                .where(
                        LessonDao.Properties.TimetableId.eq(timetableId),
                        LessonDao.Properties.SubjectId.eq(subjectId)
                )
                .orderAsc(LessonDao.Properties.DayId, LessonDao.Properties.StartTime);
        return query.list();
    }

    /**
     * Return all lessons, that are currently (=now) being part of the given timetable
     */
    public final ArrayList<Lesson> getCurrentLessons(long timetableID) {
        Calendar nowCal = Calendar.getInstance();
        ArrayList<Lesson> todaysLessons = getLessonsForDay(timetableID, DayTime.getToday());
        int nowMinutes = DayTime.getTime(nowCal);
        ArrayList<Lesson> current = new ArrayList<Lesson>();
        for (Lesson l : todaysLessons) {
            // Both bounds are inclusive, so at minute 600 a lesson ending at 600 and one starting
            // at 600 both count as current.
            if (nowMinutes >= l.getStartTime() && l.getEndTime() >= nowMinutes) {
                current.add(l);
            }
        }
        return current;
    }

    /**
     * get the DAO
     */
    private LessonDao getDao() {
        return super.getSession().getLessonDao();
    }

    /**
     * Return all lessons of the active timetable for a specific date.
     *
     * @return the lessons in order
     */
    public final ArrayList<Lesson> getLessonsForDate(Calendar mDate) {
        // A start time of 0 means no lesson of the day is excluded by time.
        return getLessonsForDay(settings.getActiveTimetableID(), mDate, settings.getCurrentWeek(mDate), 0);
    }

    /**
     * Returns all lessons for a timetable at a specific day that are relevant for the given week
     *
     * @param mDate Date to get lessons for
     */
    public final ArrayList<Lesson> getLessonsForDay(long timetableID, Calendar mDate) {
        return getLessonsForDay(timetableID, mDate, settings.getCurrentWeek(mDate), 0);
    }

    /**
     * Returns all lessons that are after a given start time for a timetable at a specific day that are relevant for the given week
     *
     * @param mDate Date to get lessons for
     */
    public List<Lesson> getNextLessonsForDay(long timetableID, Calendar mDate, int time) {
        return getLessonsForDay(timetableID, mDate, settings.getCurrentWeek(mDate), time);
    }

    /**
     * Return all lessons for a day of a specific week
     *
     * @param mDate       date representing the day to fetch lessons from
     * @param currentWeek The week for which to fetch the lessons
     * @param startTime   The startime (after which lessons should be searched
     * @return the lessons in order
     */
    public final ArrayList<Lesson> getLessonsForDay(long timetableID, Calendar mDate, Week currentWeek, int startTime) {
        QueryBuilder<Lesson> query = getDao().queryBuilder();
        // A lesson matches if the date's timestamp lies within ValidFrom..ValidTo, or if both
        // bounds are <= 0, which the query treats as valid on every date. The full timestamp of
        // mDate, time of day included, is compared.
        query.where(LessonDao.Properties.TimetableId.eq(timetableID),
                LessonDao.Properties.DayId.eq(mDate.get(Calendar.DAY_OF_WEEK)),
                LessonDao.Properties.StartTime.ge(startTime),
                query.or(
                        query.and(
                                LessonDao.Properties.ValidFrom.le(mDate.getTimeInMillis()),
                                LessonDao.Properties.ValidTo.ge(mDate.getTimeInMillis())
                        ),
                        query.and(
                                LessonDao.Properties.ValidFrom.le(0),
                                LessonDao.Properties.ValidTo.le(0)
                        )
                ));

        query.orderAsc(LessonDao.Properties.StartTime);

        ArrayList<Lesson> lessons = new ArrayList<Lesson>(query.list());

        Iterator<Lesson> i = lessons.iterator();

        while (i.hasNext()) {
            Lesson l = i.next();
            // Week filtering happens in memory after the query, against the week pattern built for
            // settings.getNumWeeks(). The list keeps its start-time order.
            if (!l.getWeek(settings.getNumWeeks()).agreesTo(currentWeek.getBool())) {
                Log.d(TAG, "wrong week, removed lesson");
                i.remove();
            }
        }
        return lessons;
    }

    /**
     * Gets the next lesson for a given timetable from now on and during the next 3 days
     *
     * @return the next lesson or <code>null</code> if no lesson was found
     */
    public Lesson getNextLesson(long timetableID) {
        Lesson lesson = null;
        Calendar cal = Calendar.getInstance();
        // Only today is cut at the current time. The following days are searched from their start
        // (start time 0).
        List<Lesson> nextLessons = getNextLessonsForDay(timetableID, cal, DayTime.getTime(cal));
        if (nextLessons.size() > 0) {
            lesson = nextLessons.get(0);
        } else {
            // search lessons for the next 3 days
            for (int i = 0; i < 3; i++) {
                // This advances the date by one day and rolls into the next week or month. The
                // time of day is kept and is used in the validity check.
                cal.add(Calendar.DAY_OF_WEEK, 1);
                nextLessons = getLessonsForDay(timetableID, cal);
                if (nextLessons.size() > 0) {
                    lesson = nextLessons.get(0);
                    break;
                }
            }
        }
        // This is null when nothing is found today after now or on the next 3 days.
        return lesson;
    }

    /**
     * Calculate next occurence of a lesson
     */
    @Deprecated
    public Calendar getNextOccurrenceOfLesson(Lesson current, long timeTableId) {
        Calendar cal = Calendar.getInstance();
        // TODO: actually calculate next occurence
        cal.add(Calendar.DAY_OF_MONTH, 7);
        return cal;
    }

    /**
     * Return a query that answers with all lessons similar to a given object.
     * In this case: <br/>
     * - same subject and same dayid and same start time<br/>
     *
     * @param dbObj the object to check
     * @return the query or null if none was generated
     */
    @Override
    public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
        String s = null;
        try {
            Lesson l = (Lesson) dbObj;
            // The query matches by subject name, not subject id, and has no timetable filter.
            // Single quotes are doubled to keep the literal intact. Any exception, such as a
            // failed cast or a missing subject, leaves the result null.
            s = "SELECT * FROM " + getDao().getTablename() + " AS A " +
                    " INNER JOIN SUBJECT AS B" +
                    " ON A." + LessonDao.Properties.SubjectId.columnName + " = B." + SubjectDao.Properties.Id.columnName +
                    " WHERE B." + SubjectDao.Properties.Name.columnName + " = '" + escapeSql(l.getSubject().getName()) + "'" +
                    " AND A." + LessonDao.Properties.DayId.columnName + " = " + l.getDayId() +
                    " AND A." + LessonDao.Properties.StartTime.columnName + " = " + l.getStartTime();
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Get the start time of the first lesson in the active timetable in minutes since midnight
     */
    public int getStartTimeOfFirstLesson() {
        List<Lesson> lessons = fetchAll(settings.getActiveTimetableID());
        // With no lessons this returns Integer.MAX_VALUE, so callers must handle that value.
        int min = Integer.MAX_VALUE;
        for (Lesson l : lessons) {
            if (l.getStartTime() < min) {
                min = l.getStartTime();
            }
        }
        return min;
    }

    @Deprecated
    public long insertLocation(Location location) {
        LocationManager lm = new LocationManager(getContext());
        return lm.save(location);
    }

    public long insertTeacher(Teacher teacher) {
        TeacherManager tm = new TeacherManager(getContext());
        return tm.save(teacher);
    }

    @Override
    public long save(IScheduleEntity entity) {
        Lesson lesson = (Lesson) entity;
        // The global id is assigned once. An entity that already has one keeps it across saves.
        if (lesson.getGlobalId() == null) {
            lesson.setGlobalId(super.getCreateGlobalId());
        }
        // insertOrReplace replaces the existing row when the lesson carries a database id.
        return getDao().insertOrReplace(lesson);
    }

    /**
     * Get the end time of the last lesson in the active timetable in minutes since midnight
     */
    public int getEndOfLastLesson() {
        List<Lesson> lessons = fetchAll(settings.getActiveTimetableID());
        // With no lessons this returns 0.
        int max = 0;
        for (Lesson l : lessons) {
            if (l.getEndTime() > max) {
                max = l.getEndTime();
            }
        }
        return max;
    }

    /**
     * Return all lessons of a timetable that are valid at the given date, ordered by start time.
     */
    public List<Lesson> getLessons(long timetable, Calendar cal) {
        // This is the same date and validity filter as getLessonsForDay, but without week
        // filtering or a start-time cut.
        long millis = cal.getTimeInMillis();
        QueryBuilder<Lesson> query = getDao().queryBuilder();
        query.where(LessonDao.Properties.TimetableId.eq(timetable),
                                    LessonDao.Properties.DayId.eq(cal.get(Calendar.DAY_OF_WEEK)),
                                    query.or(
                                        query.and(
                                            LessonDao.Properties.ValidFrom.le(millis),
                                            LessonDao.Properties.ValidTo.ge(millis)
                                        ),
                                        query.and(
                                            LessonDao.Properties.ValidFrom.le(0),
                                            LessonDao.Properties.ValidTo.le(0))
                                    )
                                );
        query.orderAsc(LessonDao.Properties.StartTime);
        return query.list();
    }


}
