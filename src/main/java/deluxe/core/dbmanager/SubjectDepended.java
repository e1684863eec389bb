package deluxe.core.dbmanager;

import deluxe.timetable.database.Subject;

/**
 * An entity that belongs to a subject: exams, lessons and tasks.
 */
public interface SubjectDepended {

	Subject getSubject();

	void setSubjectId(long subjectId);

}
