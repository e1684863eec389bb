/*
 * Holds a task entity: name, description, done flag, priority, due time and an optional subject.
 * The subject is loaded lazily, and delete, update and refresh go through the DaoSession passed to
 * __setDaoSession. The subject is cached with the key it was loaded for and reloaded when
 * SubjectId changes. The helper methods check whether the required fields are filled in and format
 * the due time for display.
 */
package deluxe.timetable.database;

import android.annotation.SuppressLint;

import de.greenrobot.dao.DaoException;

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.dbmanager.SubjectDepended;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Task implements IScheduleEntity, SubjectDepended {

    private Long id;
    private String GlobalId;
    private String Name;
    private Boolean isDone;
    private String Description;
    /**
     * The id is boxed so that a task can exist without a subject; setSubject(null) clears it.
     */
    private Long SubjectId;
    private int Priority;
    /**
     * This is passed to new Date(long), so it is read as milliseconds since the epoch.
     */
    private long DueUntil;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TaskDao myDao;

    private Subject subject;
    private Long subject__resolvedKey;

    @SuppressWarnings("unused")
    public Task() {
    }

    public Task(Long id) {
        this.id = id;
    }

    public Task(Long id, String GlobalId, String Name, Boolean isDone,
            String Description, Long SubjectId, int Priority, long DueUntil) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.Name = Name;
        this.isDone = isDone;
        this.Description = Description;
        this.SubjectId = SubjectId;
        this.Priority = Priority;
        this.DueUntil = DueUntil;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao stays null, and delete, update and refresh then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getTaskDao() : null;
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

    public Boolean getIsDone() {
        return isDone;
    }

    public void setIsDone(Boolean isDone) {
        this.isDone = isDone;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Long getSubjectId() {
        return SubjectId;
    }

    public void setSubjectId(Long SubjectId) {
        this.SubjectId = SubjectId;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int Priority) {
        this.Priority = Priority;
    }

    public long getDueUntil() {
        return DueUntil;
    }

    public void setDueUntil(long DueUntil) {
        this.DueUntil = DueUntil;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Subject getSubject() {
        // With SubjectId null the cached key stays null as well, so each call goes to the DAO and
        // requires an attached session.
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
        this.subject = subject;
        SubjectId = subject == null ? null : subject.getId();
        subject__resolvedKey = SubjectId;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must
     * attached to an entity context.
     */
    public void delete() {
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

    @Override
    public void setSubjectId(long SubjectId) {
        this.SubjectId = SubjectId;
    }

    public boolean isTaskSetUp() {
        // The name and GlobalId only need to be non-null, while the description must also be
        // non-empty.
        return this.getName() != null && this.getDescription() != null && this.getDescription().length() > 0
                && this.getGlobalId() != null;
    }

    @SuppressLint("SimpleDateFormat")
    public CharSequence getDueToDateString() {
        Date d = new Date(DueUntil);
        // Both the short date and the weekday pattern "EEEE", which gives the full weekday name,
        // use the default locale, so the result reads "<weekday>, <short date>".
        DateFormat dateFormat = DateFormat
                .getDateInstance(DateFormat.SHORT);
        String date = dateFormat.format(d);
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        String dayname = formatter.format(d);
        return dayname + ", " + date;

    }

    @Override
    public String toString() {
        // This goes through getSubject, so it can throw DaoException when the entity is detached
        // and no subject is cached. A subject without a name yields "" rather than "unnamed",
        // because Subject.getName never returns null.
        return getSubject() != null ? getSubject().getName() : "unnamed";
    }

	@Override
	public JSONObject toJson() throws JSONException {
		throw new JSONException("not imlpemented");
	}
}
