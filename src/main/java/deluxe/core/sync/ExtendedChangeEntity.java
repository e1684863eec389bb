/*
 * Collects the audit records received for one global id, together with the entity type, the
 * deleted flag and the entity object that the updater later saves or deletes. Audits are appended
 * in arrival order, and getLatestChange then scans them by change time.
 */
package deluxe.core.sync;

import android.util.Log;

import deluxe.core.EntityType;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.database.AuditTrail;

import java.util.ArrayList;

public class ExtendedChangeEntity {
	private String id = null;
	private EntityType type = EntityType.None;
	private boolean deleted = false;
	private ArrayList<AuditTrail> trail;
	private IScheduleEntity entity;
	
	public ExtendedChangeEntity(String globalId) {
		trail = new ArrayList<AuditTrail>();
		setId(globalId);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public EntityType getType() {
		return type;
	}

	public void setType(EntityType newType) {
		this.type = newType;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public ArrayList<AuditTrail> getTrail() {
		return trail;
	}
	
	public IScheduleEntity getEntity() {
		return entity;
	}

	public void setEntity(IScheduleEntity entity) {
		this.entity = entity;
	}

	public void addAudit(AuditTrail audit){
		// An id that does not match is only logged, and the audit is still stored.
		if(!audit.getGlobalId().equalsIgnoreCase(this.getId()))
			Log.e("ERROR", "ids differ!!!");
		
		// The flag follows the audit added last, not the one with the newest change time, so
		// arrival order decides it.
		this.setDeleted(audit.getDeleted());
		this.trail.add(audit);
	}
	
	public AuditTrail getLatestChange() {
		// At least one audit must have been added, since get(0) seeds the scan. The strict > keeps
		// the earlier entry on ties: with change times 5, 9, 9 the second audit is returned.
		AuditTrail last = trail.get(0);
		for(AuditTrail at : trail) {
			if(at.getChangeTime() > last.getChangeTime()){
				last = at;
			}
		}
		return last;
	}
}
