/*
 * Manager for audit trail rows. Its generic save, fetch, fetchAll, delete and similar-query
 * methods do nothing and return null or zero. The only working query is getSince, which reads the
 * audit DAO of the shared session.
 */
package deluxe.core.dbmanager;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import deluxe.timetable.database.AuditTrail;
import deluxe.timetable.database.AuditTrailDao;

import java.util.ArrayList;
import java.util.List;

public class AuditTrailManager extends DatabaseManager {

	public AuditTrailManager(Context context) {
		super(context);
	}

	@Override
	public Object fetch(long id) {
		return null;
	}

	@Override
	public List fetchAll() {
		return null;
	}

	@Override
	public long save(IScheduleEntity entity) {
		return 0;
	}

	@Override
	public void delete(long id) {
		
	}

	@Override
	public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
		return null;
	}

	/**
	 * Get AuditTrail entries after given moment
	 * @param since
	 * @return
	 */
	public ArrayList<AuditTrail> getSince(long since) {
		
		QueryBuilder<AuditTrail> qb = getAuditDao().queryBuilder();
		// ge makes the bound inclusive, so an entry whose ChangeTime equals since is returned.
		qb.where(AuditTrailDao.Properties.ChangeTime.ge(since));
		
		return new ArrayList<AuditTrail>(qb.list());
	}
	
	
	
}
