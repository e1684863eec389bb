package deluxe.core.dbmanager;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import deluxe.core.DayTime;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.TaskDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskManager extends DatabaseManager {

    public TaskManager(Context context) {
        super(context);
    }

    public TaskDao getDao() {
        return getSession().getTaskDao();
    }

    @Override
    public final void delete(long id) {
        getDao().deleteByKey(id);
    }

    @Override
    public Task fetch(long id) {
        return getDao().load(id);
    }

    @Override
    public List<Task> fetchAll() {
        return getDao().loadAll();
    }

    @Override
    public long save(IScheduleEntity entity) {
        Task task = (Task) entity;

        if (task.getGlobalId() == null) {
            task.setGlobalId(super.getCreateGlobalId());
        }
        return getDao().insertOrReplace(task);
    }

    /**
     * Get all subjects that are connected to at least one task.
     * <p/>
     * Subjects of completed (= is_done) tasks are only included if showClosedTasks is set.
     *
     * @return an arraylist of tasks' associated subjects
     */
    public List<Subject> fetchSubjects(boolean showClosedTasks) {
        List<Task> tasks = fetchAll();
        ArrayList<Subject> subjects = new ArrayList<Subject>();
        for (Task t : tasks) {
            // The same subject is added once, using Subject.equals. Tasks without a subject are
            // skipped, and done tasks count only when showClosedTasks is true.
            if ((!t.getIsDone() || showClosedTasks) && !subjects.contains(t.getSubject()) && t.getSubject() != null) {
                subjects.add(t.getSubject());
            }
        }
        return subjects;
    }

    /**
     * Return a query that answers with all tasks similar to a given object.
     * In this case: <br/>
     * - same name <br/>
     * - same description
     *
     * @param dbObj the object to check
     * @return the query or null if none was generated
     */
    @Override
    public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
        String s = null;
        try {
            Task t = (Task) dbObj;
            // The query needs an exact match on both name and description. A null value is
            // compared as the text "null".
            s = "SELECT * FROM " + getDao().getTablename() + " WHERE " +
                    TaskDao.Properties.Name.columnName + " = '" + escapeSql(t.getName()) + "' AND " +
                    TaskDao.Properties.Description.columnName + " = '" + escapeSql(t.getDescription()) + "'";
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * @param daysInAdvance Only show the ones X days ahead
     * @return an ArrayList with the task containing only upcoming tasks
     */
    public ArrayList<Task> getUpcomingTasks(int daysInAdvance) {
        Calendar today = DayTime.getToday();
        // There is no lower bound, so overdue undone tasks are included along with those due
        // within daysInAdvance days.
        today.add(Calendar.DAY_OF_MONTH, daysInAdvance);

        QueryBuilder<Task> qb = getDao().queryBuilder();
        qb.where(
                TaskDao.Properties.IsDone.eq(false),
                TaskDao.Properties.DueUntil.le(today.getTimeInMillis())
        );

        qb.orderAsc(TaskDao.Properties.DueUntil);
        return new ArrayList<Task>(qb.list());
    }

    /**
     * Fetch all tasks for a subjectId
     *
     * @param id The SubjectId, the tasks are associated with
     */
    public ArrayList<Task> fetchAll(Long id) {
        List<Task> tasks = fetchAll();
        ArrayList<Task> result = new ArrayList<Task>();
        for (Task t : tasks) {
            // A null id selects the tasks that have no subject.
            if (id == null ? t.getSubjectId() == null : id.equals(t.getSubjectId())) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Create a new Task object
     */
    public Task createNewTask(long timetableId) {
        Task task = new Task();
        task.setGlobalId(super.getCreateGlobalId());
        task.setIsDone(false);
        task.setDescription("");

        // The due date defaults to now. If a lesson is running, the task takes the first current
        // lesson's subject, and the due date comes from getNextOccurrenceOfLesson, which returns
        // seven days from now.
        Calendar cal = Calendar.getInstance();
        LessonManager lm = new LessonManager(getContext());
        ArrayList<Lesson> lessons = lm.getCurrentLessons(timetableId);
        if (lessons.size() > 0) {
            Lesson current = lessons.get(0);
            task.setSubjectId(current.getSubjectId());
            cal = lm.getNextOccurrenceOfLesson(current, timetableId);
        }

        task.setDueUntil(cal.getTimeInMillis());
        task.setPriority(1);

        task.__setDaoSession(getSession());
        return task;
    }

}
