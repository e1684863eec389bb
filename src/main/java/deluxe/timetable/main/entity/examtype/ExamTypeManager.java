/*
 * Stores and loads exam types through the session's ExamType DAO, giving each one a global id on
 * its first save.
 */
package deluxe.timetable.main.entity.examtype;

import android.content.Context;

import deluxe.core.dbmanager.DatabaseManager;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.database.ExamType;
import deluxe.timetable.database.ExamTypeDao;

import java.util.List;

public class ExamTypeManager extends DatabaseManager {

	public ExamTypeManager(Context context) {
		super(context);
	}

	ExamTypeDao getDao() {
		return super.getSession().getExamTypeDao();
	}

	@Override
	public ExamType fetch(long id) {
		return getDao().load(id);
	}

	@Override
	public long save(IScheduleEntity entity) {
		ExamType type = (ExamType) entity;
		// A global id is assigned only when none is set, so saving an edited type keeps its
		// existing one; insertOrReplace then returns the row id.
		if (type.getGlobalId() == null) {
			type.setGlobalId(super.getCreateGlobalId());
		}
		return getDao().insertOrReplace(type);
	}

	@Override
	public void delete(long id) {
		getDao().deleteByKey(id);
	}

	@Override
	public List<ExamType> fetchAll() {
		return getDao().loadAll();
	}

	@Override
	public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
		return null;
	}

}
