/*
 * Stores, loads and deletes Teacher rows through the TeacherDao of the session that
 * DatabaseManager provides, and gives each saved teacher a global id if it lacks one.
 * getQueryForSimilar always returns null, so similar teachers are never looked up.
 */
package deluxe.core.dbmanager;

import android.content.Context;

import deluxe.timetable.database.Teacher;
import deluxe.timetable.database.TeacherDao;

import java.util.List;

public class TeacherManager extends DatabaseManager {
    public TeacherManager(Context context) {
        super(context);
    }

    public TeacherDao getDao(){
        return super.getSession().getTeacherDao();
    }
    @Override
    public Teacher fetch(long id) {
        return getDao().load(id);
    }

    @Override
    public long save(IScheduleEntity entity) {
        Teacher teacher = (Teacher) entity;
        // The global id is only filled in when it is null. An existing one is kept, so repeated
        // saves of the same object keep one global id.
        if(teacher.getGlobalId() == null){
            teacher.setGlobalId(super.getCreateGlobalId());
        }
        return getDao().insertOrReplace(teacher);
    }

    @Override
    public void delete(long id) {
        getDao().deleteByKey(id);
    }

    /**
     * BE CAREFUL, not using cursors => might be slow
     */
    @Override
    public List<Teacher> fetchAll() {
        return getDao().loadAll();
    }

    @Override
    public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
        return null;
    }
}
