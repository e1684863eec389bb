/*
 * Persists LessonType rows through the session's LessonTypeDao and gives each one a global id on
 * its first save.
 */
package deluxe.timetable.main.entity.lessontype;

import android.content.Context;

import deluxe.core.dbmanager.DatabaseManager;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.database.LessonType;
import deluxe.timetable.database.LessonTypeDao;

import java.util.List;

public class LessonTypeManager extends DatabaseManager {

	public LessonTypeManager(Context context) {
		super(context);
	}

	LessonTypeDao getDao() {
		return super.getSession().getLessonTypeDao();
	}

	@Override
	public LessonType fetch(long id) {
		return getDao().load(id);
	}

	@Override
	public long save(IScheduleEntity entity) {
		final LessonType type = (LessonType) entity;
		// Only entities without a global id get a new one, so re-saving an edited type keeps its
		// existing global id.
		if (type.getGlobalId() == null) {
			type.setGlobalId(super.getCreateGlobalId());
		}
		// Inserts a new row or overwrites the row with the same key, and returns the row id.
		return getDao().insertOrReplace(type);
	}

	@Override
	public void delete(long id) {
		getDao().deleteByKey(id);
	}

	@Override
	public List<LessonType> fetchAll() {
		return getDao().loadAll();
	}

	@Override
	public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
		return null;
	}

}
