package deluxe.core.dbmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;

import deluxe.timetable.database.AuditTrail;
import deluxe.timetable.database.AuditTrailDao;
import deluxe.timetable.database.DaoMaster;
import deluxe.timetable.database.DaoSession;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Generic database manager class with capabilities to open and close
 * connections, read and write data base objects.
 * 
 */
public abstract class DatabaseManager {


	/**
	 * saveAudit stores these names as the entry name, so renaming a constant changes what gets
	 * written.
	 */
	public enum audittrail{create, update, delete};

	private final static String LOG_TAG = "Database";
	private DaoMaster.DevOpenHelper helper = null;
	/**
	 * Shared by every manager instance; the first open creates them and later instances reuse
	 * them.
	 */
	public static DaoSession daoSession = null;
	private static DaoMaster daoMaster = null;
	private AuditTrailDao auditDao;
	private boolean open = false;
	private Context context;
	
	public DatabaseManager(Context context) {
		// Every manager opens the same "schedule-db" file.
		helper = new DaoMaster.DevOpenHelper(context, "schedule-db",
				null);
		this.context = context;
	}
	

	public Context getContext() {
		return context;
	}

	public void open() {
		
		// A database that a manager's close has closed is opened again, with a new session.
		if (daoMaster == null || !daoMaster.getDatabase().isOpen()) {
			SQLiteDatabase db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			setDaoSession(null);
		}
		if (daoSession == null) {
			setDaoSession(daoMaster.newSession());
		}

		open = true;
	}

	public void close() {
		helper.close();
		open = false;
	}

	/**
	 * Create a connection if not exists already.
	 * 
	 * @return
	 */
	public DaoSession getSession() {
		// Opens on first use, so callers never have to call open themselves.
		if (!open || daoSession == null || !daoSession.getDatabase().isOpen()) {
			open();
		}
		return daoSession;
	}

	public abstract long save(IScheduleEntity entity);

	public abstract Object fetch(long id);
	
	public abstract void delete(long id);

	public abstract List fetchAll();
	
	
	public boolean hasAuditTrail(IScheduleEntity entity) {
		// True as soon as one audit entry carries this entity's global id.
		return getAuditTrail(entity).size() > 0;
	}

	/**
	 * Fetch audit
	 */
	List<AuditTrail> getAuditTrail(IScheduleEntity entity) {
		Log.d(LOG_TAG, "audit:" + entity.getName());
		QueryBuilder<AuditTrail> query = getAuditDao().queryBuilder();
		return query.where(AuditTrailDao.Properties.GlobalId.eq(entity.getGlobalId())).list();
	}

	AuditTrailDao getAuditDao() {
		// Cached per manager instance after the first lookup, until its database is closed.
		if (auditDao == null || !auditDao.getDatabase().isOpen()) {
			auditDao = getSession().getAuditTrailDao();
		}
		return auditDao;
	}
	private void setDaoSession(DaoSession daoSession) {
		DatabaseManager.daoSession = daoSession;
	}

	public long saveAudit(IScheduleEntity entity, audittrail createupdatedelete) {
		AuditTrail at = new AuditTrail();
		
		at.setName(createupdatedelete.name());
		// Only delete entries are flagged as deleted.
		if (createupdatedelete.name().equalsIgnoreCase(audittrail.delete.name())) {
			at.setDeleted(true);
		} else {
			at.setDeleted(false);
		}
		// Wall-clock milliseconds, the same scale that AuditTrailManager.getSince compares
		// against.
		at.setChangeTime(Calendar.getInstance().getTimeInMillis());
		at.setGlobalId(entity.getGlobalId());
		return getAuditDao().insert(at);
	}




	public abstract <T extends IScheduleEntity> String getQueryForSimilar(T dbObj);


	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal.
	 */
	static String escapeSql(String value) {
		// "O'Brien" becomes "O''Brien"; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Creates unique ID 
	 * @return
	 */
	public String getCreateGlobalId() {
		UUID uuid = UUID.randomUUID();
		 Log.i("UUID", "created: " + uuid.toString());
		return  uuid.toString();
	}




	public <T extends IScheduleEntity> long findSimilar(T dbObj) {

		String rawQuery = getQueryForSimilar(dbObj);

		try {
			// Any exception here gives -1, the same as finding no match. The query is a whole
			// SELECT on the entity's table, so it runs as it is and its first column is the row id.
			Cursor similarObjs = getSession().getDao(dbObj.getClass()).getDatabase().rawQuery(rawQuery, null);
			try {
				// When several rows match, the id of the first one is returned.
				return similarObjs.moveToFirst() ? similarObjs.getLong(0) : -1;
			} finally {
				similarObjs.close();
			}
		} catch (Exception e) {
		}
		return  -1;
	}


	/**
	 * delete entity with globalid
	 * @param id 
	 */
	public void delete(String id) {
		// Loads every row in order to find one global id.
		List<IScheduleEntity> entities = fetchAll();

		long localId = -1;
		for(IScheduleEntity ie : entities) {
			// Comparison ignores case, and the first match wins.
			if (ie.getGlobalId().equalsIgnoreCase(id)) {
				localId = ie.getId();
				break;
			}
		}

		// A local id of 0 or below counts as not found.
		if (localId > 0) {
			delete(localId);
			Log.d(LOG_TAG, "id " + id + " found and deleted");
		} else {
			Log.d(LOG_TAG, "id " + id + " not found");
		}
	}
	

}
