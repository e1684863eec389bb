/*
 * Holds one pull's parsed server data: per-type lists filled through the setters, and a change log
 * keyed by global id that merges audit records and timetables into ExtendedChangeEntity objects.
 * Each lookup method scans its list linearly, compares ids ignoring case and returns null when
 * nothing matches. The updater reads only the change log, while the typed lists serve the lookups
 * and log().
 */
package deluxe.core.sync;

import android.util.Log;

import deluxe.core.EntityType;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.entity.Grade;
import deluxe.timetable.database.AuditTrail;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.database.ExamType;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.LessonType;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.database.Timetable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Intermediate keeper of changed entries received from server
 *
 */
public class ReceivedChanges {

	private String LOG_TAG = "Changes";
	
	private ArrayList<ExamType> examTypes;
	private ArrayList<ExamGroup> examGroups;
	private ArrayList<Teacher> teachers;
	private ArrayList<LessonType> lessonType;
	private ArrayList<Location> locations;
	private ArrayList<Holiday> holidays;
	private ArrayList<Subject> subjects;
	/**
	 * Tasks, exams and lessons are only read back as IScheduleEntity in log(), and no typed lookup
	 * exists for them.
	 */
	private Collection<? extends IScheduleEntity> tasks;
	private Collection<? extends IScheduleEntity> exams;
	private Collection<? extends IScheduleEntity> lessons;
	private ArrayList<Grade> grades;
	/**
	 * Holds one entry per global id, shared by setChangeLog, addChangeAudit and setTimetables.
	 */
	private Map<String, ExtendedChangeEntity> changeLog;
	
	public ReceivedChanges() {
		changeLog = new HashMap<String, ExtendedChangeEntity>();
	}
	
	/**
	 * Feeds each audit through addChangeAudit in list order, which also sets each entry's deleted
	 * flag from its last audit. The map is added to, not replaced.
	 */
	public void setChangeLog(ArrayList<AuditTrail> changes) {
		for(AuditTrail a: changes){
			addChangeAudit(a);
		}
	}

	/**
	 * Insert Audit extended change entry into changes data structure.
	 * 
	 * @param audit
	 */
	public void addChangeAudit(AuditTrail audit) {
		// Audits with the same global id merge into one entry: two audits for id A give one map
		// entry whose trail holds both.
		ExtendedChangeEntity changeEntity = changeLog.get(audit.getGlobalId()); 
		if(changeEntity != null)
			changeEntity.addAudit(audit);
		else{
			// no audits available so far; create new ExtendedChangeEntity
			ExtendedChangeEntity newChangeEntity = 
					new ExtendedChangeEntity(audit.getGlobalId());
			
			// The audit is added before the put, so an entry created on this path never sits in
			// the map with an empty trail.
			newChangeEntity.addAudit(audit);
			changeLog.put(audit.getGlobalId(), newChangeEntity);
		}
	}
	
	public Map<String, ExtendedChangeEntity> getChanges(){
		return changeLog;
	}
	
	public void setSubjects(ArrayList<Subject> subjects) {
		this.subjects = subjects;
		
	}

	/**
	 * Concatenates ten of the lists (grades are left out) and logs the class name and name of each
	 * entity at verbose level. Every one of those ten lists must have been set beforehand.
	 */
	public void log() {
		Log.d(LOG_TAG, "##### changes log #####");
		
		ArrayList<IScheduleEntity> entities = new ArrayList<IScheduleEntity>();
		
		entities.addAll(examGroups);
		entities.addAll(examTypes);
		entities.addAll(exams);
		entities.addAll(holidays);
		entities.addAll(lessonType);
		entities.addAll(lessons);
		entities.addAll(locations);
		entities.addAll(subjects);
		entities.addAll(tasks);
		entities.addAll(teachers);
		
		for (IScheduleEntity e : entities) {
			Log.v(LOG_TAG, e.getClass().getSimpleName() + "| x: " + e.getName());
		}
	}

	public void setExamGroups(ArrayList<ExamGroup> examGroups) {
		this.examGroups = examGroups;		
	}

	public void setExamTypes(ArrayList<ExamType> examTypes) {
		this.examTypes = examTypes;
	}
	
	public void setLocations(ArrayList<Location> locations) {
		this.locations = locations;
	}

	public void setTeachers(ArrayList<Teacher> teachers) {
		this.teachers = teachers;
	}

	public void setLessonTypes(ArrayList<LessonType> lessontype) {
		this.lessonType = lessontype;
	}

	/**
	 * Get-or-create per timetable id, so this may run before or after setChangeLog. An entry
	 * created here has no audits, and its type is forced to Timetable, so the updater needs no
	 * type lookup for it.
	 */
	public void setTimetables(ArrayList<Timetable> timetables) {
		for(Timetable t : timetables){
			String id = t.getGlobalId();
			ExtendedChangeEntity changeEntity = changeLog.get(id);
			
			if(changeEntity == null){
				changeEntity = new ExtendedChangeEntity(id);
				changeLog.put(id, changeEntity);
			}
			
			changeEntity.setType(EntityType.Timetable);
			changeEntity.setEntity(t);
		}
	}

	public void setHolidays(ArrayList<Holiday> holidays) {
		this.holidays = holidays;
		
	}

	public void setExams(ArrayList<Exam> exams) {
		this.exams = exams;
	}
	
	/**
	 * Linear scan over the list given to setSubjects, matching ids ignoring case, so "ab" finds
	 * "AB". Returns null if nothing matches.
	 */
	public Subject getSubject(String subID) {
		for(Subject s: this.subjects){
			if(s.getGlobalId().equalsIgnoreCase(subID))
				return s;
		}
		return null;
	}
	
	public ExamType getExamType(String typeID) {
		for(ExamType et: this.examTypes){
			if(et.getGlobalId().equalsIgnoreCase(typeID))
				return et;
		}
		return null;
	}
	
	public ExamGroup getExamGroup(String id) {
		for(ExamGroup eg: this.examGroups){
			if(eg.getGlobalId().equalsIgnoreCase(id))
				return eg;
		}
		return null;
	}

	public void setGrades(ArrayList<Grade> grades) {
		this.grades = grades;
	}
	
	public Grade getGrade(String globalId) {
		for(Grade eg: this.grades){
			if(eg.getGlobalId().equalsIgnoreCase(globalId))
				return eg;
		}
		return null;
	}
	
	public void setLessons(ArrayList<Lesson> lessons) {
		this.lessons = lessons;
	}

	public Teacher getTeacher(String teacherId) {
		for(Teacher t : teachers){
			if(t.getGlobalId().equalsIgnoreCase(teacherId))
				return t;
		}
		return null;
	}

	public Location getLocation(String locationId) {
		for(Location l : locations){
			if(l.getGlobalId().equalsIgnoreCase(locationId))
				return l;
		}
		return null;
	}

	public LessonType getLessonType(String typeId) {
		for(LessonType l : lessonType){
			if(l.getGlobalId().equalsIgnoreCase(typeId))
				return l;
		}
		return null;
		
	}

	public void setTasks(ArrayList<Task> tasks) {
		this.tasks = tasks;
		
	}
	
	public Timetable getTimetable(String timetableID){
		// Unlike the other lookups, this reads the change log. The id must have an entry, and that
		// entry's entity must be a Timetable or the cast fails.
		return (Timetable) changeLog.get(timetableID).getEntity();
	}
}
