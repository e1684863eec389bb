/*
 * Keeps timetables in the TimetableDao and tracks the active one. Its id lives both in the field
 * activeTimetableID and under Constants.KEY_ACTIVE_TIMETABLE in the default shared preferences.
 * setActiveTimeTableID writes both together. getActiveTimeTableID checks the id against the
 * database and, when it is invalid, falls back to the first timetable or creates one. save and
 * delete record audit entries through saveAudit.
 */
package deluxe.core.dbmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import deluxe.core.Constants;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.database.TimetableDao;

import java.util.Calendar;
import java.util.List;

public class TimetableManager extends DatabaseManager {

    private SharedPreferences preferences;
    /**
     * Cached copy of the stored id, read once in the constructor. -1 means no active timetable is
     * set.
     */
    private long activeTimetableID;

    public TimetableManager(Context context) {
        super(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        activeTimetableID = preferences.getLong(Constants.KEY_ACTIVE_TIMETABLE, -1);
    }

    TimetableDao getDao(){
        return super.getSession().getTimetableDao();
    }
    @Override
    public long save(IScheduleEntity newEntity) {
        audittrail action = audittrail.update;

        // Only an entity without a global id counts as a create. An entity that has a global id
        // but no id of at least 1 has its id cleared, so insertOrReplace inserts a new row instead
        // of writing under a zero or negative key.
        if (newEntity.getGlobalId() == null){
            newEntity.setGlobalId(super.getCreateGlobalId());
            action = audittrail.create;
        } else if(newEntity.getId()!=null && newEntity.getId()>=1){
            Log.d("TimetableManager", "Timetable already had ids => just changed.");
        } else {
            newEntity.setId(null);
        }

        long id = getDao().insertOrReplace((Timetable) newEntity);
        Log.d("Timetable Manager", action + " "+id);
        // The audit entry is written only when the returned key is positive.
        if (id>0) {
            saveAudit(newEntity, action);
        }
        return id;
    }

    @Override
    public void delete(long id) {
        // The row is loaded and audited before deleting, because it can no longer be loaded
        // afterwards.
        Timetable table = fetch(id);
        saveAudit(table, audittrail.delete);
        getDao().deleteByKey(id);
        // A deleted active timetable is forgotten, so every reader falls back to the same one.
        if (id == preferences.getLong(Constants.KEY_ACTIVE_TIMETABLE, -1))
            setActiveTimeTableID(-1);
    }

    @Override
    public Timetable fetch(long id) {
        return getDao().load(id);
    }

    @Override
    public List<Timetable> fetchAll() {
        return getDao().loadAll();
    }
	
	public final void setActiveTimeTableID(long scheduleId) {
		this.activeTimetableID = scheduleId;
		SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(Constants.KEY_ACTIVE_TIMETABLE, activeTimetableID);
        // commit writes the preference synchronously, so a manager constructed right afterwards
        // reads the new id.
        editor.commit();
	}
	
	public final long getActiveTimeTableID(Context context) {
        // An id with no matching row, such as one belonging to a deleted timetable, is reset to -1
        // so that the fallback below runs.
        if (getDao().load(activeTimetableID) == null) {
            setActiveTimeTableID(-1);
        }
		if (activeTimetableID < 0) {
			// no valid active timetable set, fall back to first one
			List<Timetable> timetables = getDao().loadAll();
			if (timetables.size() > 0) {
				Timetable t = timetables.get(0);
				setActiveTimeTableID(t.getId());
			} else {
				// no timetables in the database, create an initial one
                String newName = "Stundenplan " + Calendar.getInstance().get(Calendar.YEAR);
                Timetable t = new Timetable();
                t.setName(newName);
                // The new key is kept only in the field here, while the preferences still hold -1.
                // Another instance therefore falls back to the first timetable it loads.
                activeTimetableID = save(t);
			}
		}
		return activeTimetableID;
	}
	
	public Timetable getActiveTimeTable(Context context) {
		return getDao().load(getActiveTimeTableID(context));
	}
	
	/**
     * Return a query that answers with all timetables similar to a given object.
     * In this case: <br/>
     *      - same name <br />
     *
     * @param dbObj the object to check
     * @return the query or null if none was generated
     */
    @Override
    public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
        String s = null;
        try {
            Timetable tt = (Timetable) dbObj;
            // The name passes through escapeSql before it is placed inside the quotes. Any
            // exception, such as a failed cast, leaves the result null.
            s = "SELECT * FROM " + getDao().getTablename() + " WHERE " +
                    TimetableDao.Properties.Name.columnName + " = '" + escapeSql(tt.getName()) + "'";
        } catch (Exception e) {

        }
        return s;
    }
}
