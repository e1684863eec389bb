/*
 * Holds one teacher: a local id, a GlobalId string, a name and a Mail string, filled by the
 * constructors or setters. The full constructor takes all four in that order. toString returns
 * only the name, so the mail never shows where teachers are listed through toString.
 */
package deluxe.timetable.database;

import deluxe.core.dbmanager.IScheduleEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table TEACHER.
 */
public class Teacher implements IScheduleEntity {

    /**
     * A boxed Long, so a teacher made with the empty constructor has a null id until one is set.
     */
    private Long id;
    private String GlobalId;
    private String Name;
    /**
     * Kept as a free-form string; nothing here checks its shape.
     */
    private String Mail;

    public Teacher() {
    }

    public Teacher(Long id) {
        this.id = id;
    }

    public Teacher(Long id, String GlobalId, String Name, String Mail) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.Name = Name;
        this.Mail = Mail;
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

    public String getMail() {
        return Mail;
    }

    public void setMail(String Mail) {
        this.Mail = Mail;
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        throw new JSONException("not implemented");
    }

}
