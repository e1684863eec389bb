/*
 * Holds one exam row (time, grade, weight, note, passed flag) with links to a subject, a
 * timetable, an exam type and an exam group, and decides whether the exam counts as over or
 * validly graded. The related subject, type and group are loaded lazily through the DaoSession
 * that __setDaoSession attaches, and the same session's exam DAO backs delete, update and refresh.
 * A cached related object is reused until its id field changes, so a detached entity throws
 * DaoException only when a load or a DAO call is needed.
 */
package deluxe.timetable.database;

import de.greenrobot.dao.DaoException;

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.dbmanager.SubjectDepended;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Exam implements IScheduleEntity, SubjectDepended
{

	private Long id;
    private String GlobalId;
    /**
     * Exam time in epoch milliseconds, compared with the current clock in isOver.
     */
    private Long TimeMillis;
    private long SubjectId;
    private long TimetableId;
    private String Name;
    /**
     * A grade above -1 makes isOver true; only grades above 0 pass hasValidGrade.
     */
    private Float Grade;
    private Float Weight;
    private String Note;
    private Boolean Passed;
    private long TypeId;
    private long GroupId;

    /**
     * Null until __setDaoSession is called; every lazy load needs it.
     */
    private transient DaoSession daoSession;

    private transient ExamDao myDao;

    private Subject subject;
    /**
     * Id that subject was loaded for; when it differs from SubjectId, the next getSubject loads
     * again.
     */
    private Long subject__resolvedKey;

    private ExamType examType;
    private Long examType__resolvedKey;

    private ExamGroup examGroup;
    private Long examGroup__resolvedKey;

    public Exam() {
    }

    public Exam(Long id) {
        this.id = id;
    }

    public Exam(Long id, String GlobalId, Long TimeMillis, long SubjectId, long TimetableId, String Name, Float Grade, Float Weight, String Note, Boolean Passed, long TypeId, long GroupId) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.TimeMillis = TimeMillis;
        this.SubjectId = SubjectId;
        this.TimetableId = TimetableId;
        this.Name = Name;
        this.Grade = Grade;
        this.Weight = Weight;
        this.Note = Note;
        this.Passed = Passed;
        this.TypeId = TypeId;
        this.GroupId = GroupId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getExamDao() : null;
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

    public Long getTimeMillis() {
        return TimeMillis;
    }

    public void setTimeMillis(Long TimeMillis) {
        this.TimeMillis = TimeMillis;
    }

    public long getSubjectId() {
        return SubjectId;
    }

    @Override
	public void setSubjectId(long SubjectId) {
        this.SubjectId = SubjectId;
    }

    public long getTimetableId() {
        return TimetableId;
    }

    public void setTimetableId(long TimetableId) {
        this.TimetableId = TimetableId;
    }

    @Override
	public String getName() {
        return Name;
    }

    @Override
	public void setName(String Name) {
        this.Name = Name;
    }

    public Float getGrade() {
        return Grade;
    }

    public void setGrade(Float Grade) {
        this.Grade = Grade;
    }

    public Float getWeight() {
        return Weight;
    }

    public void setWeight(Float Weight) {
        this.Weight = Weight;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }

    public Boolean getPassed() {
        return Passed;
    }

    public void setPassed(Boolean Passed) {
        this.Passed = Passed;
    }

    public long getTypeId() {
        return TypeId;
    }

    public void setTypeId(long TypeId) {
        this.TypeId = TypeId;
    }

    public long getGroupId() {
        return GroupId;
    }

    public void setGroupId(long GroupId) {
        this.GroupId = GroupId;
    }

    /** To-one relationship, resolved on first access. */
    public ExamType getExamType() {
        // Loads when nothing is cached or TypeId has changed since; for example, cached key 3 with
        // TypeId now 5 loads type 5.
        if (examType__resolvedKey == null || !examType__resolvedKey.equals(TypeId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExamTypeDao targetDao = daoSession.getExamTypeDao();
            // load gives null when no row has this id, and that null is cached under the key like
            // any result.
            examType = targetDao.load(TypeId);
            examType__resolvedKey = TypeId;
        }
        return examType;
    }

    public void setExamType(ExamType examType) {
        if (examType == null) {
            throw new DaoException("To-one property 'TypeId' has not-null constraint; cannot set to-one to null");
        }
        this.examType = examType;
        // The type's id is unboxed into the primitive TypeId, so the type must already have an id.
        TypeId = examType.getId();
        examType__resolvedKey = TypeId;
    }

    /** To-one relationship, resolved on first access. */
    public ExamGroup getExamGroup() {
        // Same rule as getExamType, keyed on GroupId.
        if (examGroup__resolvedKey == null || !examGroup__resolvedKey.equals(GroupId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExamGroupDao targetDao = daoSession.getExamGroupDao();
            examGroup = targetDao.load(GroupId);
            examGroup__resolvedKey = GroupId;
        }
        return examGroup;
    }

    public void setExamGroup(ExamGroup examGroup) {
        if (examGroup == null) {
            throw new DaoException("To-one property 'GroupId' has not-null constraint; cannot set to-one to null");
        }
        this.examGroup = examGroup;
        GroupId = examGroup.getId();
        examGroup__resolvedKey = GroupId;
    }

    /** To-one relationship, resolved on first access. */
	@Override
	public Subject getSubject() {
        // Same rule as getExamType, keyed on SubjectId.
        if (subject__resolvedKey == null || !subject__resolvedKey.equals(SubjectId)) {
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
            throw new DaoException("To-one property 'SubjectId' has not-null constraint; cannot set to-one to null");
        }
        this.subject = subject;
        // The subject's id is unboxed into SubjectId, so the subject must already have an id.
        SubjectId = subject.getId();
        subject__resolvedKey = SubjectId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session.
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
    
    /**
     * Checks if an exam has already been graded or if it can bet treated as graded. 
     */
    public boolean isOver()
    {
    	Calendar cal = Calendar.getInstance();
    	
    	// Over when any of three holds: passed, the exam time is in the past, or a grade above -1;
    	// for example, a future exam with passed false and grade -1 is not over. Passed,
    	// TimeMillis and Grade are unboxed here, so a null in any of them that gets evaluated
    	// throws NullPointerException.
    	return this.getPassed() || cal.getTimeInMillis() > this.getTimeMillis() || this.getGrade() > -1f;
    }
    
    /**
     * Checks if an exam has a valid grade. It is over and the grade is more than 0
     */
    public boolean hasValidGrade()
    {
    	// A grade of exactly 0 fails here even though isOver is true; for example, a past exam
    	// with grade 0 returns false.
    	return isOver() && this.getGrade() > 0;
    }
    
    @Override
    public String toString()
    {
    	// Returns null when no name is set.
    	return this.getName();
    }

	@Override
	public JSONObject toJson() throws JSONException {
		// Always throws.
		throw new JSONException("not imlpemented");
	}

	
}
