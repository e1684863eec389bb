/*
 * Holds one exam group: a local id, a GlobalId string and a display name, filled in through the
 * constructors or the setters. toString returns only the name, which is what a view that renders
 * its items as text will show.
 */
package deluxe.timetable.database;

import deluxe.core.dbmanager.IScheduleEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table EXAM_GROUP.
 */
public class ExamGroup implements IScheduleEntity {

    /**
     * A boxed Long, so an exam group built with the no-argument constructor has a null id until
     * one is set.
     */
    private Long id;
    private String GlobalId;
    private String Name;

    public ExamGroup() {
    }

    public ExamGroup(Long id) {
        this.id = id;
    }

    public ExamGroup(Long id, String GlobalId, String Name) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.Name = Name;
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

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        throw new JSONException("not implemented");
    }

}
