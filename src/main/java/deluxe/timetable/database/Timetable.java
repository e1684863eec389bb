package deluxe.timetable.database;

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.jsonparser.Tags;
import deluxe.core.jsonparser.TagsOnline;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import deluxe.timetable.database.DaoSession;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table TIMETABLE.
 */
public class Timetable implements IScheduleEntity {

    private Long id;
    private String GlobalId;
    private String Name;
    private int defaultLength;
    private Long ValidFrom;
    private Long ValidUntil;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TimetableDao myDao;

    private List<Lesson> lessonList;
    private List<Exam> examList;

    public Timetable() {
    }

    public Timetable(Long id) {
        this.id = id;
    }

    public Timetable(Long id, String GlobalId, String Name, int defaultLength, Long ValidFrom, Long ValidUntil) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.Name = Name;
        this.defaultLength = defaultLength;
        this.ValidFrom = ValidFrom;
        this.ValidUntil = ValidUntil;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTimetableDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGlobalId() {
        return GlobalId;
    }

    public void setGlobalId(String GlobalId) {
        this.GlobalId = GlobalId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getDefaultLength() {
        return defaultLength;
    }

    public void setDefaultLength(int defaultLength) {
        this.defaultLength = defaultLength;
    }

    public Long getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(Long ValidFrom) {
        this.ValidFrom = ValidFrom;
    }

    public Long getValidUntil() {
        return ValidUntil;
    }

    public void setValidUntil(Long ValidUntil) {
        this.ValidUntil = ValidUntil;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Lesson> getLessonList() {
        if (lessonList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LessonDao targetDao = daoSession.getLessonDao();
            List<Lesson> lessonListNew = targetDao._queryTimetable_LessonList(id);
            synchronized (this) {
                if(lessonList == null) {
                    lessonList = lessonListNew;
                }
            }
        }
        return lessonList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLessonList() {
        lessonList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Exam> getExamList() {
        if (examList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExamDao targetDao = daoSession.getExamDao();
            List<Exam> examListNew = targetDao._queryTimetable_ExamList(id);
            synchronized (this) {
                if(examList == null) {
                    examList = examListNew;
                }
            }
        }
        return examList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetExamList() {
        examList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        return Name;
    }

    /** Starts empty lists, so that a parsed timetable that has no session can collect its lessons. */
    public void initLessonList() {
        lessonList = new ArrayList<Lesson>();
    }

    public void initExamList() {
        examList = new ArrayList<Exam>();
    }

    /** The timetable in the keys of the online format. */
    @Override
    public JSONObject toJson() throws JSONException {
        Tags tags = new TagsOnline();
        JSONObject json = new JSONObject();
        json.put(tags.get(Tags.ParseTags.globalId), GlobalId);
        json.put(tags.get(Tags.ParseTags.name), Name);
        json.put(tags.get(Tags.ParseTags.defaultLength), defaultLength);
        json.put(tags.get(Tags.ParseTags.validFrom), ValidFrom);
        json.put(tags.get(Tags.ParseTags.validUntil), ValidUntil);
        return json;
    }

}
