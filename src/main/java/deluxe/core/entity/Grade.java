/*
 * Grade entity that stores one float score under a local id and a global id. Its name is derived
 * from the score, and JSON export is not supported.
 */
package deluxe.core.entity;

import deluxe.core.dbmanager.IScheduleEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade implements IScheduleEntity {
    private float grade;
    /**
     * -1 stands for a grade that has no local id yet.
     */
    private Long id = Long.valueOf(-1);
    private String globalID;

    public Grade() {

    }

    public String getGlobalId() {
        return globalID;
    }

    public float getGrade() {
        return grade;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        // For example, a grade of 2.5f gives the name "2.5".
        return Float.toString(getGrade());
    }

    public void setGlobalId(String globalId) {
        this.globalID = globalId;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The name is always derived from the grade, so a given name is discarded.
     */
    public void setName(String name) {
    }

    @Override
    public JSONObject toJson() throws JSONException {
        throw new JSONException("not imlpemented");
    }


}
