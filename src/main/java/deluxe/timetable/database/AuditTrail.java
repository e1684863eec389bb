/*
 * Holds one change record, made of the changed object's global id, a name, a change time and a
 * deletion flag, and turns it into JSON. getJSON maps these fields to the keys object_id, action,
 * timestamp and deleted. The interface's toJson always throws, so getJSON is the way to serialise
 * this entity.
 */
package deluxe.timetable.database;

import deluxe.core.dbmanager.IScheduleEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AuditTrail is similar to a change log: it records a change of an object, e.g. its deletion.
 */
public class AuditTrail implements IScheduleEntity
{
	
	/**
	 * Local key; it is not part of getJSON, which writes GlobalId as object_id.
	 */
	private Long id;
    
    /** time of the change */
    private Long ChangeTime;
    
    private String GlobalId;
    
    private String Name;
    
    /** true if this changelog is about the deletion of an object */
    private Boolean Deleted = false;

    public AuditTrail() { }

    public AuditTrail(Long id) {
        this.id = id;
    }

    /**
     * Deleted can be set to null here, replacing the default of false.
     */
    public AuditTrail(Long id, Long ChangeTime, String GlobalId, String Name, Boolean Deleted) {
        this.id = id;
        this.ChangeTime = ChangeTime;
        this.GlobalId = GlobalId;
        this.Name = Name;
        this.Deleted = Deleted;
    }

    @Override
	public Long getId() {
        return id;
    }

    @Override
	public void setId(Long id) {
        this.id = id;
    }

    public Long getChangeTime() {
        return ChangeTime;
    }

    public void setChangeTime(Long ChangeTime) {
        this.ChangeTime = ChangeTime;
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

    public Boolean getDeleted() {
        return Deleted;
    }

    public void setDeleted(Boolean Deleted) {
        this.Deleted = Deleted;
    }

    public JSONObject getJSON() throws JSONException
    {
    	JSONObject jo = new JSONObject();
    	
    	// JSONObject.put removes the key when given null, so a null GlobalId, Name, ChangeTime or
    	// Deleted leaves that key out of the object.
    	jo.put("object_id", getGlobalId());
    	// The Name field is sent under the key action.
    	jo.put("action", getName());
    	jo.put("timestamp", getChangeTime());
    	jo.put("deleted", getDeleted());
    	
    	return jo;
    }

	@Override
	public JSONObject toJson() throws JSONException {
		// Always throws; use getJSON instead.
		throw new JSONException("not imlpemented");
	}
	
	
}
