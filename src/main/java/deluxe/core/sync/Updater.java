/*
 * Applies a ReceivedChanges change log to the local database entirely within its constructor. Each
 * entry is routed to a DatabaseManager by entity type, then either deleted by id or saved as a
 * whole entity. Entries with no type yet get one by searching the locally stored timetables.
 * Timetable is the only type with a manager, and every other entry is logged as a failure.
 */
package deluxe.core.sync;

import android.content.Context;
import android.util.Log;

import deluxe.core.EntityType;
import deluxe.core.dbmanager.DatabaseManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.AuditTrail;
import deluxe.timetable.database.Timetable;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Updater {
	
	// reference to the managers
	private TimetableManager timetableManager;
	
	private static final String TAG = Updater.class.getSimpleName();

	public Updater(Context context, ReceivedChanges changes) {
		timetableManager = new TimetableManager(context);
		
		Map<String, ExtendedChangeEntity> changeLog = changes.getChanges();
		Set<String> keys = changeLog.keySet();
		ExtendedChangeEntity changeEntity;
		DatabaseManager manager;
		// The map is a HashMap, so entries are applied in no fixed order.
		for(String key: keys){
			Log.d(TAG, key);
			changeEntity = changeLog.get(key);
			manager = getManager(changeEntity);
			
			if(manager != null){
				if(changeEntity.isDeleted()){
					manager.delete(changeEntity.getId());
				} else{
					for(AuditTrail a: changeEntity.getTrail()){
						Log.i(TAG, changeEntity.getType() + " " + a.getName());
						Log.i(TAG, "changed: " + a.getChangeTime());
					}
					// The audit loop only logs. The data saved is the entity attached to the
					// entry, not the audits.
					manager.save(changeEntity.getEntity());
				}
			} else{
				Log.e(TAG, "operation failed: unknown entity");
			}
			
		}
	}
	
	private DatabaseManager getManager(ExtendedChangeEntity changeEntity){
		
		if(changeEntity.getType() == EntityType.None){
			// The resolved type is written back into the entry, so findType runs at most once per
			// entry.
			changeEntity.setType(findType(changeEntity.getId()));
		}
		
		DatabaseManager manager = null;
		switch (changeEntity.getType()) {
		case Timetable:
			manager = timetableManager;
			break;
		
		default:
			manager = null;
			break;
		}
		
		return manager;
	}

	private EntityType findType(String id) {
		// Fetches all timetables on each call, so every untyped entry costs a full read of that
		// table.
		List<Timetable> timetables = timetableManager.fetchAll();
		for(Timetable t: timetables){
			if(t.getGlobalId().equalsIgnoreCase(id))
				return EntityType.Timetable;
		}
		return EntityType.None;
	}
}
