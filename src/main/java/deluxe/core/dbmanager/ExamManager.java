/*
 * Stores and queries exams and exam groups through DAOs taken from the DaoSession shared by
 * DatabaseManager. save fills in a generated global id, copies the subject's name onto the exam
 * and marks graded exams passed before insertOrReplace. createNewExam builds an unsaved exam with
 * defaults that the later queries rely on. fetchAll and getUpcomingExams filter by passed flag,
 * timetable and time in SQL, while getExamsOfGroup and fetchExamsOfSubject load every exam and
 * filter in memory. getQueryForSimilar gives findSimilar a match on subject name and time.
 */
package deluxe.core.dbmanager;

import android.content.Context;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamDao;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.database.ExamGroupDao;
import deluxe.timetable.database.SubjectDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ExamManager extends DatabaseManager {

	ExamDao getDao() {
		return super.getSession().getExamDao();
	}

	public ExamManager(Context context) {
		super(context);
	}

	@Override
	public long save(IScheduleEntity schedule) {
		// Update the name of the exam

		Exam exam = (Exam) schedule;
		// A global id is generated only when missing, so an existing one survives re-saving.
		if (exam.getGlobalId() == null) {
			exam.setGlobalId(getCreateGlobalId());
		}
		if (exam.getSubject() != null) {
			exam.setName(exam.getSubject().getName());
		}
		// A grade above zero marks the exam passed; the default grade -1 leaves it unpassed. The
		// null check comes first so that a missing grade is never compared.
		if (exam.getPassed() == false && exam.getGrade() != null && exam.getGrade()>0) {
			exam.setPassed(true);
		}
		
		// insertOrReplace overwrites the row when the key already exists and inserts it otherwise,
		// returning the row id.
		return getDao().insertOrReplace(exam);
	}

	@Override
	public Exam fetch(long id) {
		return getDao().load(id);
	}

	@Override
	public void delete(long id) {
		getDao().deleteByKey(id);
	}

	@Override
	public List<Exam> fetchAll() {
		return getDao().loadAll();
	}

	public ExamGroup fetchExamGroup(long groupId) {
		return super.getSession().getExamGroupDao().load(groupId);
	}

	/**
	 * Returns list of all exam groups
	 * @return
	 */
	public List<ExamGroup> getExamGroups() {
		return super.getSession().getExamGroupDao().queryBuilder().orderAsc(ExamGroupDao.Properties.Name).list();
	}



	public void deleteExamGroup(long id) {
		super.getSession().getExamGroupDao().deleteByKey(id);

	}

	public long saveExamGroup(ExamGroup selectedExamGroup) {
		if (selectedExamGroup.getGlobalId() == null) {
			// Groups without one get a generated id, as other entities do.
			selectedExamGroup.setGlobalId(getCreateGlobalId());
		}
		return super.getSession().getExamGroupDao().insertOrReplace(selectedExamGroup);
	}

	public ArrayList<Exam> fetchAll(boolean examsWithoutResult,
			Property sortorder,
			long timetableID) {


		QueryBuilder<Exam> qb = getDao().queryBuilder();

		// With a timetable id above zero, exams of that timetable or with a timetable id of zero
		// or below are kept. Otherwise the timetable is not checked. The boolean argument is
		// compared directly with Passed.
		if (timetableID > 0) {
			qb.where(ExamDao.Properties.Passed.eq(examsWithoutResult),
					qb.or(ExamDao.Properties.TimetableId.eq(timetableID), 
							ExamDao.Properties.TimetableId.le(0))); 
		} else {
			qb.where(ExamDao.Properties.Passed.eq(examsWithoutResult));
		}

		qb.orderAsc(sortorder);

		return new ArrayList<Exam>(qb.list());
	}

	public ArrayList<Exam> fetchAll(boolean passed, long timetableId) {
		return fetchAll(passed, ExamDao.Properties.TimeMillis, timetableId);
	}

	/**
	 * Get exams of group
	 * @param groupId
	 */
	public Exam[] getExamsOfGroup(Long groupId) {
		List<Exam> exams = fetchAll();
		ArrayList<Exam> result = new ArrayList<Exam>();
		for (Exam e : exams) {
			// groupId is unboxed, so it must not be null.
			if (e.getGroupId() == groupId.longValue()) {
				result.add(e);
			}
		}

		return result.toArray(new Exam[result.size()]);
	}
	@Override
	public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {

		String s = null;
		try {
			Exam e = (Exam) dbObj;
			// Matches exams whose joined subject has the same escaped name and whose time equals
			// this exam's. A null subject or another entity type leaves s null through the catch,
			// and findSimilar then returns -1.
			s = 
					"SELECT * FROM " + getDao().getTablename()+" AS A " + 
					" INNER JOIN SUBJECT AS B ON A." +ExamDao.Properties.SubjectId.columnName+
					" = B."+SubjectDao.Properties.Id.columnName + " WHERE B."+SubjectDao.Properties.Name.columnName + " = '"+ escapeSql(e.getSubject().getName()) + "' AND A." + ExamDao.Properties.TimeMillis.columnName + " = " + e.getTimeMillis();
		} catch (Exception e) {
		}
		return s;
	}

	public ArrayList<Exam> getUpcomingExams(int limit, Long timetableId) {
		long now = Calendar.getInstance().getTimeInMillis();
		QueryBuilder<Exam> query = getDao().queryBuilder();
		query.where(ExamDao.Properties.TimeMillis.gt(now));


		// A null timetableId leaves the timetable unfiltered.
		if (timetableId != null) {
			query.where(ExamDao.Properties.TimetableId.eq(timetableId));
		}
		// Upcoming means later than now and either not passed or with a negative grade, such as
		// the -1 that createNewExam sets. Results are sorted by time and cut to limit.
		query.where(query.or(ExamDao.Properties.Passed.eq(false),
				ExamDao.Properties.Grade.lt(0)));
		query.orderAsc(ExamDao.Properties.TimeMillis);
		query.limit(limit);
		return new ArrayList<Exam>(query.list());
	}

	public HashMap<Long, ArrayList<Exam>> fetchExamsOfSubject(boolean passed,
			Long subjectId) {
		List<Exam> exams = fetchAll();

		HashMap<Long, ArrayList<Exam>> result = new HashMap<Long, ArrayList<Exam>>();

		for (Exam e : exams) {
			// Matching exams are grouped by timetable id. For example, two exams in timetable 3
			// and one in timetable 5 give {3: [e1, e2], 5: [e3]}.
			if (e.getSubjectId() == subjectId.longValue() && e.getPassed() == passed) {
				long timetableId = e.getTimetableId();
				if (result.containsKey(timetableId)) {
					result.get(timetableId).add(e); // add exam to existing list
					// (timetable/group)

				} else {
					ArrayList<Exam> newExams = new ArrayList<Exam>(); // create new
					// list of exams for this
					// timetable/group
					newExams.add(e); // add exam
					result.put(timetableId, newExams);
				}
			}
		}

		return result;
	}

	public Exam createNewExam(long timetableId) {
		Exam e = new Exam();
		e.setGlobalId(getCreateGlobalId());
		// Attaching the session lets the unsaved exam's relation getters reach the DAOs.
		e.__setDaoSession(getSession());
		e.setTimeMillis(Calendar.getInstance().getTimeInMillis());
		// Grade -1 means there is no result yet: save keeps the exam unpassed, and
		// getUpcomingExams finds it through Grade < 0.
		e.setGrade(-1f);
		e.setWeight(1f);
		e.setPassed(false);
		e.setTimetableId(timetableId);
		return e;

	}

	public List<ExamGroup> fetchAllGroups() {
		return super.getSession().getExamGroupDao().loadAll();
	}


}
