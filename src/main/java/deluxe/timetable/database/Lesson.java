/*
 * Holds one lesson of a timetable as a persistent entity: its weekday, its start and end as
 * minutes of the day, its validity range and week, a note, and the ids of its timetable, subject,
 * teacher, location and type. Each to-one relation is loaded lazily through the attached
 * DaoSession and cached along with the key it was loaded for, so it is reloaded only when that id
 * no longer matches. __setDaoSession must be called first, or the relation getters and delete,
 * update and refresh throw DaoException. The time helpers combine the stored minutes with the
 * device clock to build display strings and countdowns.
 */
package deluxe.timetable.database;

import de.greenrobot.dao.DaoException;

import deluxe.core.Constants;
import deluxe.core.Useful;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.dbmanager.SubjectDepended;
import deluxe.core.entity.Week;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Lesson implements IScheduleEntity, SubjectDepended, Comparable<Lesson> {

    private Long id;
    private String GlobalId;
    private String Name;
    /**
     * TimetableId and SubjectId are primitive longs, so these two relations can never be empty;
     * for that reason setTimetable and setSubject reject null, while the teacher, location and
     * type ids are boxed and may be null.
     */
    private long TimetableId;
    private long SubjectId;
    /**
     * startsIn compares this with Calendar.DAY_OF_WEEK, so it has to use Calendar's numbering,
     * where Sunday is 1 and Saturday is 7.
     */
    private int DayId;
    private int StartTime;
    private int EndTime;
    private Long ValidFrom;
    private Long ValidTo;
    /**
     * getWeek unboxes this value, so it must be set before getWeek is called.
     */
    private Integer WeekId;
    private String Note;
    private Long TeacherId;
    private Long LocationId;
    private Long TypeId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient LessonDao myDao;

    private Timetable timetable;
    /**
     * Each *__resolvedKey field holds the foreign key its cached object was loaded for; the
     * matching getter compares it with the current id field and reloads when they differ.
     */
    private Long timetable__resolvedKey;

    private Subject subject;
    private Long subject__resolvedKey;

    private Teacher teacher;
    private Long teacher__resolvedKey;

    private Location location;
    private Long location__resolvedKey;

    private LessonType lessonType;
    private Long lessonType__resolvedKey;

    @SuppressWarnings("unused")
    public Lesson() {
    }

    public Lesson(Long id) {
        this.id = id;
    }

    /**
     * The full constructor stores StartTime and EndTime as given, so a value above 1439 is
     * corrected only later, by a getter or a setter.
     */
    public Lesson(Long id, String GlobalId, String Name, long TimetableId,
            long SubjectId, int DayId, int StartTime, int EndTime,
            Long ValidFrom, Long ValidTo, Integer WeekId, String Note,
            Long TeacherId, Long LocationId, Long TypeId) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.Name = Name;
        this.TimetableId = TimetableId;
        this.SubjectId = SubjectId;
        this.DayId = DayId;
        this.StartTime = StartTime;
        this.EndTime = EndTime;
        this.ValidFrom = ValidFrom;
        this.ValidTo = ValidTo;
        this.WeekId = WeekId;
        this.Note = Note;
        this.TeacherId = TeacherId;
        this.LocationId = LocationId;
        this.TypeId = TypeId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session, so passing null detaches the entity, and delete,
        // update and refresh throw afterwards.
        myDao = daoSession != null ? daoSession.getLessonDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getGlobalId() {
        return GlobalId;
    }

    @Override
    public void setGlobalId(String GlobalId) {
        this.GlobalId = GlobalId;
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public void setName(String Name) {
        this.Name = Name;
    }

    public long getTimetableId() {
        return TimetableId;
    }

    public void setTimetableId(long TimetableId) {
        this.TimetableId = TimetableId;
    }

    public long getSubjectId() {
        return SubjectId;
    }

    @Override
    public void setSubjectId(long SubjectId) {
        this.SubjectId = SubjectId;
    }

    public int getDayId() {
        return DayId;
    }

    public void setDayId(int DayId) {
        this.DayId = DayId;
    }

    // times are minutes of the day, clamped to the last minute (23:59)
    public int getStartTime() {
        // The clamped value is written back into the field, so a stored 1500 reads as 1439 now and
        // on every later call.
        if (StartTime > 1439)
            StartTime = 1439;
        return StartTime;
    }

    public void setStartTime(int StartTime) {
        // Only the upper bound is enforced: setStartTime(1500) stores 1439, and a negative value
        // is kept as given.
        this.StartTime = StartTime > 1439 ? 1439 : StartTime;
    }

    public int getEndTime() {
        if (EndTime > 1439)
            EndTime = 1439;
        return EndTime;
    }

    public void setEndTime(int EndTime) {
        this.EndTime = EndTime > 1439 ? 1439 : EndTime;
    }

    public Long getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(Long ValidFrom) {
        this.ValidFrom = ValidFrom;
    }

    public Long getValidTo() {
        return ValidTo;
    }

    public void setValidTo(Long ValidTo) {
        this.ValidTo = ValidTo;
    }

    public Week getWeek(int numWeek) {
        // A new Week is built from WeekId and the given number on every call; nothing is cached.
        return new Week(WeekId.intValue(), numWeek);
    }

    public Integer getWeekId() {
        return WeekId;
    }

    public void setWeekId(Integer WeekId) {
        this.WeekId = WeekId;
    }

    public String getNote() {
        // A null note is returned as "", so callers can display it without a null check.
        return Note != null ? Note : "";
    }

    public void setNote(String Note) {
        this.Note = Note;
    }

    public Long getTeacherId() {
        return TeacherId;
    }

    public void setTeacherId(Long TeacherId) {
        this.TeacherId = TeacherId;
    }

    public Long getLocationId() {
        return LocationId;
    }

    public void setLocationId(Long LocationId) {
        this.LocationId = LocationId;
    }

    public Long getTypeId() {
        return TypeId;
    }

    public void setTypeId(Long TypeId) {
        this.TypeId = TypeId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Timetable getTimetable() {
        // A load happens on the first call, and again whenever TimetableId was changed through
        // setTimetableId after the last load. The session check sits inside this branch, so a
        // cached object whose key still matches is returned even when the entity is detached.
        if (timetable__resolvedKey == null
                || !timetable__resolvedKey.equals(TimetableId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TimetableDao targetDao = daoSession.getTimetableDao();
            timetable = targetDao.load(TimetableId);
            timetable__resolvedKey = TimetableId;
        }
        return timetable;
    }

    public void setTimetable(Timetable timetable) {
        if (timetable == null) {
            throw new DaoException(
                    "To-one property 'TimetableId' has not-null constraint; cannot set to-one to null");
        }
        this.timetable = timetable;
        // The key and the resolved key are set together, so the next getTimetable returns this
        // very object without touching the database.
        TimetableId = timetable.getId();
        timetable__resolvedKey = TimetableId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Override
    public Subject getSubject() {
        if (subject__resolvedKey == null
                || !subject__resolvedKey.equals(SubjectId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SubjectDao targetDao = daoSession.getSubjectDao();
            subject = targetDao.load(SubjectId);
            subject__resolvedKey = SubjectId;
        }
        return subject;
    }

    public void setSubject(Subject subject) {
        if (subject == null) {
            throw new DaoException(
                    "To-one property 'SubjectId' has not-null constraint; cannot set to-one to null");
        }
        this.subject = subject;
        SubjectId = subject.getId();
        subject__resolvedKey = SubjectId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Teacher getTeacher() {
        // When TeacherId is null the resolved key stays null, so every call with no teacher goes
        // back to the DAO and needs an attached session.
        if (teacher__resolvedKey == null
                || !teacher__resolvedKey.equals(TeacherId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TeacherDao targetDao = daoSession.getTeacherDao();
            teacher = targetDao.load(TeacherId);
            teacher__resolvedKey = TeacherId;
        }
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
        // Null is accepted here and clears TeacherId, unlike setTimetable and setSubject, because
        // the teacher id is a nullable Long.
        TeacherId = teacher == null ? null : teacher.getId();
        teacher__resolvedKey = TeacherId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Location getLocation() {
        if (location__resolvedKey == null
                || !location__resolvedKey.equals(LocationId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LocationDao targetDao = daoSession.getLocationDao();
            location = targetDao.load(LocationId);
            location__resolvedKey = LocationId;
        }
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        LocationId = location == null ? null : location.getId();
        location__resolvedKey = LocationId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public LessonType getLessonType() {
        if (lessonType__resolvedKey == null
                || !lessonType__resolvedKey.equals(TypeId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LessonTypeDao targetDao = daoSession.getLessonTypeDao();
            lessonType = targetDao.load(TypeId);
            lessonType__resolvedKey = TypeId;
        }
        return lessonType;
    }

    public void setLessonType(LessonType lessonType) {
        this.lessonType = lessonType;
        TypeId = lessonType == null ? null : lessonType.getId();
        lessonType__resolvedKey = TypeId;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must
     * attached to an entity context.
     */
    public void delete() {
        // myDao is only set once __setDaoSession has received a non-null session; the same holds
        // for update and refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must
     * attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must
     * attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * @return String with the start time
     */
    public final String getStartTimeString() {
        // The getter is used so that the string shows the clamped value.
        return Useful.createTimeString(getStartTime());
    }

    public final String getEndTimeString() {
        return Useful.createTimeString(getEndTime());
    }

    /**
     * @return time from now on that the lessons remains, 0 if it is currently
     *         over
     */
    public final int timeleft() {
        final Calendar cnow = Calendar.getInstance();
        // The current time is taken from the local clock as minutes past midnight, in the same
        // unit as StartTime and EndTime.
        final int now = cnow.get(Calendar.HOUR_OF_DAY) * Constants.ONE_HOUR_IN_MINUTES
                + cnow.get(Calendar.MINUTE);
        // Only the time of day is used, not the lesson's weekday. Example: an end of 600 with now
        // at 570 gives 30, and any time after 600 gives 0.
        return Math.max(getEndTime() - now, 0);
    }

    /**
     * @return time that it takes until the event starts in minutes, at least 1
     */
    public int startsIn() {
        final Calendar cnow = Calendar.getInstance();
        final int now = cnow.get(Calendar.HOUR_OF_DAY) * Constants.ONE_HOUR_IN_MINUTES
                + cnow.get(Calendar.MINUTE);
        int timeleft;
        // If the start is still ahead today, the result is the plain difference. Otherwise,
        // including a start exactly at now, the count runs to that start time tomorrow, and the
        // calendar is moved one day ahead so that the weekday search begins from tomorrow.
        if (getStartTime() > now) {
            timeleft = getStartTime() - now;
        } else {
            timeleft = Constants.ONE_DAY_IN_MINUTES - now + StartTime;
            cnow.add(Calendar.DAY_OF_WEEK, 1);
        }

        // A full day is added for each day from there until the lesson's weekday, at most seven.
        for (int i = 0; i < Constants.ONE_WEEK; i++) {
            // Example: counting from a Saturday to a Monday lesson moves Saturday→Sunday→Monday
            // and adds two days. If DayId matches no Calendar weekday, the loop runs all ONE_WEEK
            // times.
            if (getDayId() == cnow.get(Calendar.DAY_OF_WEEK))
                break;
            cnow.add(Calendar.DAY_OF_WEEK, 1);
            timeleft += Constants.ONE_DAY_IN_MINUTES;
        }

        return Math.max(timeleft, 1);
    }

    /**
     * 
     * @return the Duration in minutes
     */
    public int getDuration() {
        // This reads the fields directly rather than through the clamping getters; for example,
        // 480 to 570 gives 90.
        return EndTime - StartTime;
    }

    /**
     * Compares the Subject names of lessons. If this lesson's Subject is null,
     * the lessons count as identical.
     */
    @Override
    public int compareTo(final Lesson another) {
        // Ordering uses case-sensitive String.compareTo on the subject names. getSubject may load
        // from the DAO for both lessons, so both need a session unless their subject is already
        // cached.
        return getSubject() == null ? 0 : getSubject().getName()
                .compareTo(another.getSubject().getName());
    }

    @Override
    public JSONObject toJson() throws JSONException {
        throw new JSONException("not imlpemented");
    }

}
