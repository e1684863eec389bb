/*
 * Holds a subject entity: long and short name, colour, link, note and an optional teacher that is
 * loaded lazily through the DaoSession given to __setDaoSession. The getters supply fallbacks, so
 * callers get a usable name, short name and colour even when the stored fields are null. It keeps
 * no DAO of its own, so unlike Lesson and Task it has no delete, update or refresh.
 */
package deluxe.timetable.database;

import de.greenrobot.dao.DaoException;

import deluxe.core.ColorDeluxe;
import deluxe.core.dbmanager.IScheduleEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Subject implements IScheduleEntity {

    /**
     * Only the no-arg constructor keeps these defaults of -1 and 0; the full constructor
     * overwrites both, with null if null is passed.
     */
    private Long id = -1L;
    private String GlobalId;
    private String Name;
    private String ShortName;
    private Integer Color = 0;
    private Long TeacherID;
    private String url;
    private String Note;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Teacher teacher;
    private Long teacher__resolvedKey;

    @SuppressWarnings("unused")
    public Subject() {
    }

    public Subject(Long id) {
        this.id = id;
    }

    public Subject(Long id, String GlobalId, String Name, String ShortName,
            Integer Color, Long TeacherID, String url, String Note) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.Name = Name;
        this.ShortName = ShortName;
        this.Color = Color;
        this.TeacherID = TeacherID;
        this.url = url;
        this.Note = Note;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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
        // This never returns null, which both getShortName and toString rely on.
        return Name != null ? Name : "";
    }

    @Override
    public void setName(String Name) {
        this.Name = Name;
    }

    public String getShortName() {
        // An explicit, non-empty short name wins. Otherwise the first two characters of the name
        // are used, so "Mathematics" gives "Ma", and a name shorter than two characters gives "".
        return ShortName != null && ShortName.length() > 0 ? ShortName
                : getName() != null && getName().length() >= 2 ? getName()
                        .substring(0, 2) : "";
    }

    public void setShortName(String ShortName) {
        this.ShortName = ShortName;
    }

    public ColorDeluxe getColor() {
        // A null colour is replaced by 0 and stored before it is wrapped, so the ColorDeluxe is
        // never built from null.
        if (Color == null)
            Color = 0;
        return new ColorDeluxe(Color.intValue());
    }

    public void setColor(Integer Color) {
        this.Color = Color;
    }

    public Long getTeacherID() {
        return TeacherID;
    }

    public void setTeacherID(Long TeacherID) {
        this.TeacherID = TeacherID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }

    /** To-one relationship, resolved on first access. */
    public Teacher getTeacher() {
        // The teacher is cached together with the id it was loaded for. A null TeacherID keeps the
        // key null, so every such call reaches the DAO and needs a session.
        if (teacher__resolvedKey == null
                || !teacher__resolvedKey.equals(TeacherID)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TeacherDao targetDao = daoSession.getTeacherDao();
            teacher = targetDao.load(TeacherID);
            teacher__resolvedKey = TeacherID;
        }
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
        TeacherID = teacher == null ? null : teacher.getId();
        teacher__resolvedKey = TeacherID;
    }

    @Override
    public String toString() {
        // Returns the name, or "" when none is set.
        return getName();
    }

	@Override
	public JSONObject toJson() throws JSONException {
		throw new JSONException("not imlpemented");
	}
}
