package deluxe.core.dbmanager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;

import deluxe.core.ColorDeluxe;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.SubjectDao;
import deluxe.timetable.database.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubjectManager extends DatabaseManager {

    public SubjectManager(Context context) {
            super(context);
    }

    SubjectDao getDao(){
        return super.getSession().getSubjectDao();
    }

    @Override
    public long save(IScheduleEntity entity) {
        Subject subject = (Subject) entity;
        if(subject.getGlobalId() == null){
            subject.setGlobalId(super.getCreateGlobalId());
        }
        // A negative id is cleared so that insertOrReplace inserts a new row with a fresh key; a
        // null id already does.
        if(subject.getId() != null && subject.getId()<0){
            subject.setId(null);
        }
        long id =  getDao().insertOrReplace(subject);
        // The audit is written only for a positive id, and it is always recorded as create, even
        // when an existing row was replaced.
        if (id>0) {
            saveAudit(subject, audittrail.create);
        }
        return id;
    }

    @Override
    public Subject fetch(long id) {
        return getDao().load(id);
    }

    @Override
    public void delete(long id) {
        Log.d("subject manager", "deleting " + id);
        // The subject row is deleted first. Lessons, exams and tasks are then loaded completely
        // and removed one by one when their subject id matches.
        getDao().deleteByKey(id);
        // delete associated lessons, exams and tasks
        List<Lesson> lessons = getSession().getLessonDao().loadAll();
        for(Lesson l : lessons){
            if(l.getSubjectId() == id){
                l.delete();
            }
        }
        List<Exam> exams = getSession().getExamDao().loadAll();
        for (Exam e : exams) {
            if (e.getSubjectId() == id) {
                e.delete();
            }
        }
        List<Task> tasks = getSession().getTaskDao().loadAll();
        for (Task t : tasks) {
            // A task's subject id may be null, so it is checked before the unboxed comparison.
            if (t.getSubjectId() != null && t.getSubjectId() == id) {
                t.delete();
            }
        }

    }

    @Override
    public List<Subject> fetchAll() {
        QueryBuilder<Subject> query = getDao().queryBuilder().orderAsc(SubjectDao.Properties.Name);
        return query.list();
    }
	
	/**
	 * The list holds ten base colors plus each distinct color stored on subjects, and may contain
	 * a base color twice. It is sorted by ColorDeluxe's ordering.
	 */
	public ArrayList<ColorDeluxe> getAllColors() {
		
		ArrayList<ColorDeluxe> allColors = new ArrayList<>();
		
		// base colors
		allColors.add(new ColorDeluxe("#33B5E5"));
		allColors.add(new ColorDeluxe("#0099CC"));
		allColors.add(new ColorDeluxe("#AA66CC"));
		allColors.add(new ColorDeluxe("#9933CC"));
		allColors.add(new ColorDeluxe("#99CC00"));
		allColors.add(new ColorDeluxe("#669900"));
        allColors.add(new ColorDeluxe("#FFBB33"));
        allColors.add(new ColorDeluxe("#FF8800"));
        allColors.add(new ColorDeluxe("#FF4444"));
        allColors.add(new ColorDeluxe("#CC0000"));
		
        // add all colors from the db
        Cursor c = getDao().getDatabase().query(true,"SUBJECT", new String[]{SubjectDao.Properties.Color.columnName}, null, null, null, null, null, null);
        // An empty table skips the loop, leaving only the base colors.
        if (c.moveToFirst()) {
            int idx = c.getColumnIndex(SubjectDao.Properties.Color.columnName);
            do {
                allColors.add(new ColorDeluxe(c.getInt(idx)));
            } while (c.moveToNext());
        }
        c.close();
		Collections.sort(allColors);
		
		return allColors;
	}

    /**
     * Return a query that answers with all subjects similar to a given object.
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
            Subject subject = (Subject) dbObj;
            // A null name is compared as the text "null". Quotes are doubled for
            // SQL. On exception the result is null.
            s = "SELECT * FROM " + getDao().getTablename() + " WHERE " +
                    SubjectDao.Properties.Name.columnName + " = '" + escapeSql(subject.getName()) + "'";
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * The subject has a global id and session but no database id, so the first save inserts it.
     */
    public Subject createNewSubject() {
        Subject s = new Subject();
        s.setGlobalId(getCreateGlobalId());
        s.__setDaoSession(getSession());
        return s;
    }
}
