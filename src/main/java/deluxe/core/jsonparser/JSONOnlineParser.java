/*
 * Turns JSON from the online service into entity objects: country and state lists, schools with
 * their public holidays, and a full pull response gathered into a ReceivedChanges. Every key is
 * looked up through the inherited tags map, which the constructor fills with TagsOnline, so each
 * parse method depends on that assignment. List methods walk a JSONArray, hand each element to a
 * single-object parser and skip the nulls it returns. parsePull fills the subject, timetable,
 * teacher, location, type, group and grade lists into the ReceivedChanges first, because exams,
 * lessons and tasks resolve their references by id against that same object.
 */
package deluxe.core.jsonparser;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import deluxe.core.Constants;
import deluxe.core.entity.Country;
import deluxe.core.entity.Grade;
import deluxe.core.entity.School;
import deluxe.core.entity.State;
import deluxe.core.jsonparser.Tags.ParseTags;
import deluxe.core.sync.ReceivedChanges;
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

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the online JSON format; JSON access goes through the superclass fields tags and TAG.
 */
public class JSONOnlineParser extends JSONParser {
	
	public JSONOnlineParser(Context context, ArrayAdapter<String> logAdapter) {
		super(context, logAdapter);
		// Replaces whatever tag set the superclass chose, so every tags.get(...) below resolves to
		// the online key names.
		tags = new TagsOnline();
	}
	
	/**
	 * A non-object element throws JSONException, which discards the states gathered so far and
	 * returns an empty list; a null array throws NullPointerException, which is not caught.
	 */
	public ArrayList<State> parseStates(JSONArray jStates) {
		
		ArrayList<State> states;
		try {
			states = new ArrayList<State>(jStates.length());
			for(int i = 0; i<jStates.length(); i++) {
				State s = parseState(jStates.getJSONObject(i));
				// States with a missing field come back as null and are skipped, so the result can
				// be shorter than the input.
				if(s != null) states.add(s);
			}
		} catch (JSONException e) {
			Log.w(TAG, "Fault on parsing 'states' !");
			states = new ArrayList<State>();
		}
		return states;
	}

	/**
	 * All three fields are required: if any key is absent the whole state becomes null.
	 */
	private State parseState(JSONObject jState) {
		State s = new State();
		
		try {
			s.setCode(jState.getString(tags.get(ParseTags.code)));
			s.setName(jState.getString(tags.get(ParseTags.name)));
			s.setCountryCode(jState.getString(tags.get(ParseTags.country_char3code)));
		} catch (JSONException e) {
			s = null;
		}
	
		return s;
	}

	/**
	 * Same pattern as parseStates: bad entries are skipped, and a non-object element empties the
	 * whole result.
	 */
	public ArrayList<Country> parseCountries(JSONArray jCountries) {
		ArrayList<Country> countries;
		try {
			countries = new ArrayList<Country>(jCountries.length());
			for(int i = 0; i<jCountries.length(); i++) {
				Country c = parseCountry(jCountries.getJSONObject(i));
				if(c != null) countries.add(c);
			}
		} catch (JSONException e) {
			Log.w(TAG, "Fault on parsing 'countries' !");
			countries = new ArrayList<Country>();
		}
		return countries;
	}
	
	/**
	 * Returns null only when no name can be read; every code field falls back to an empty string,
	 * and alternate names may stay unset.
	 */
	protected Country parseCountry(JSONObject jCountry) {
		Country c = new Country();
		
		try {
			c.setName(jCountry.getString(tags.get(ParseTags.fips_name)));
			// The FIPS name is preferred, and the plain name is used only when it is present but
			// empty; if the FIPS key is missing the method returns null without trying the plain
			// name.
			if(c.getName().length() == 0) c.setName(jCountry.getString(tags.get(ParseTags.name))); 
		} catch (JSONException e) {
			/* at least a name should be given */
			return null;
		}
		
		try {
			c.setFipsCode(jCountry.getString(tags.get(ParseTags.fips_code)));
		} catch (JSONException e) {
			/* this tag can be null */
			c.setFipsCode("");
		}
		
		try {
			c.setCH2Code(jCountry.getString(tags.get(ParseTags.char2code)));
		} catch (JSONException e) {
			/* this tag can be null */
			c.setCH2Code("");
		}
		
		try {
			c.setCH3Code(jCountry.getString(tags.get(ParseTags.char3code)));
		} catch (JSONException e) {
			/* this tag can be null */
			c.setCH3Code("");
		}
			
		try {
			String alternateNames = jCountry.getString(tags.get(ParseTags.alternate_names));
			if(alternateNames.length() > 0) {
				
				// Splits on commas and drops the spaces around them, so "Foo , Bar,Baz" gives
				// [Foo, Bar, Baz]; Arrays.asList returns a fixed-size list.
				List<String> items = Arrays.asList(alternateNames.split("\\s*,\\s*"));
				c.setAlternateNames(items);
			}
		} catch (JSONException e) {
			// A missing key is only logged at debug level, and the country is still returned.
			Log.d(TAG, "Exception: alternate names " + c.getCH3Code() + "\n" + e);
			Log.d(TAG, "JSON:" + jCountry);
			/* this tag can be null */
		}
		return c;
	}

	/**
	 * Parses a list of schools. {@link JSONArray JSONArray} must not be null!
	 */
	public ArrayList<School> parseSchools(JSONArray jSchools) {
		
		// A school whose shared fields cannot be read is dropped; a non-object element discards
		// every school parsed so far.
		ArrayList<School> schools;
		try {
			schools = new ArrayList<School>(jSchools.length());
			for(int i = 0; i<jSchools.length(); i++) {
				School school = parseSchool(jSchools.getJSONObject(i));
				if(school != null) schools.add(school);
			}
		} catch (JSONException e) {
			Log.w(TAG, "Fault on parsing 'countries' !");
			schools = new ArrayList<School>();
		}
		return schools;
	}

	/**
	 * Only the superclass step is mandatory; each optional field sits in its own try, so one bad
	 * field does not stop the ones after it.
	 */
	private School parseSchool(JSONObject jSchool) {
		School s = new School();
		
		try {
			parseSuper(jSchool, s);
		} catch (JSONException e) {
			return null;
		}
		
		try {
			s.setCity(jSchool.getString(tags.get(ParseTags.city)));
		} catch (JSONException e) {
			/* this can be null */
		}
		
		try {
			s.setCountry(jSchool.getString(tags.get(ParseTags.country)));
		} catch (JSONException e) {
			/* this can be null */
		}
		
		try {
			s.setPostalCode(jSchool.getString(tags.get(ParseTags.postal_code)));
		} catch (JSONException e) {
			/* this can be null */
		}
		
		try {
			s.setState(jSchool.getString(tags.get(ParseTags.state)));
		} catch (JSONException e) {
			/* this can be null */
		}
		
		try {
			// Catches Exception rather than JSONException, so a malformed URL string
			// (URISyntaxException) also leaves the website unset.
			s.setWebsite(new URI(jSchool.getString(tags.get(ParseTags.url))));
		} catch (Exception e) {
			/* this can be null */
		}
		
		try {
			JSONArray jHolidays = jSchool.getJSONArray(tags.get(ParseTags.public_holidays));
			// Holidays that fail to parse are skipped one at a time; only a missing or non-array
			// holidays key skips them all.
			for(int i = 0; i < jHolidays.length(); i++) {
				Holiday h = parseHoliday(jHolidays.getJSONObject(i));
				if(h != null) s.addPublicHoliday(h);
			}
		} catch (JSONException e) {
			/* this can be null */
		}		
		
		return s;
	}
	
	@Override
	public Holiday parseHoliday(JSONObject jHoliday) {
		// Both bounds are required; a missing bound or a failing superclass step returns null.
		Holiday h = new Holiday();
		
		try {
			parseSuper(jHoliday, h);
			
			long from = jHoliday.getLong(tags.get(ParseTags.validFrom));
			long to = jHoliday.getLong(tags.get(ParseTags.validTo));
			// Example: 1700000000 is not above 2147483647, so it is multiplied by
			// Constants.ONE_SECOND_IN_MILLIS; 1700000000000 is above it and is stored as given.
			if(from > Integer.MAX_VALUE) {
				/* values beyond the int range are taken as milliseconds, smaller ones as seconds */
				h.setMicroTimeFrom(from);
			} else {
				h.setMicroTimeFrom(from * Constants.ONE_SECOND_IN_MILLIS);
			}
			if(to > Integer.MAX_VALUE) {
				h.setMicroTimeTo(to);
			} else {
				h.setMicroTimeTo(to * Constants.ONE_SECOND_IN_MILLIS);
			}
			return h;
		} catch (JSONException e) {
			Log.d(TAG, "parsing failed:\n" + e.getMessage());
			/* holidays must have a validTo and validFrom */
			return null;
		}
	}

	/**
	 * Flattens the public holidays of every school that parsed, in school order; schools rejected
	 * by parseSchools add nothing.
	 */
	public ArrayList<Holiday> parseHolidaysFromSchools(JSONArray jSchools) {
		ArrayList<School> schools = parseSchools(jSchools);
		ArrayList<Holiday> result = new ArrayList<Holiday>();
		
		for(School s : schools) {
			ArrayList<Holiday> holidays = s.getPublicHolidays();
			for(Holiday h : holidays) {
				result.add(h);
			}
		}
		
		return result;
	}

	/**
	 * Never throws a JSONException: each section that cannot be read stays an empty array and
	 * parses to an empty list.
	 */
	public ReceivedChanges parsePull(JSONObject json) {
		
		ReceivedChanges changes = new ReceivedChanges();
		
		// The arrays start empty so the parse calls below always get a non-null array.
		JSONArray jChanges = new JSONArray();
		JSONArray jExamGroups = new JSONArray();
		JSONArray jExamTypes = new JSONArray();
		JSONArray jExams = new JSONArray();
		JSONArray jGrades = new JSONArray();
		JSONArray jHolidays = new JSONArray();
		JSONArray jLessonTypes = new JSONArray();
		JSONArray jLessons = new JSONArray();
		JSONArray jLocations = new JSONArray();
		JSONArray jSubjects = new JSONArray();
		JSONArray jTasks = new JSONArray();
		JSONArray jTeachers = new JSONArray();
		JSONArray jTimetables = new JSONArray();
		
		// The keys are read in sequence inside one try, so a missing key leaves that section and
		// every section after it empty; a missing exams key, for example, also empties grades
		// through timetables.
		try {
			jChanges = json.getJSONArray(tags.get(ParseTags.changes));
			
			jExamGroups = json.getJSONArray(tags.get(ParseTags.examgroups));
			jExamTypes = json.getJSONArray(tags.get(ParseTags.examtypes));
			jExams = json.getJSONArray(tags.get(ParseTags.exams));
			jGrades = json.getJSONArray(tags.get(ParseTags.grades));
			jHolidays = json.getJSONArray(tags.get(ParseTags.holidays));
			jLessonTypes = json.getJSONArray(tags.get(ParseTags.lessontypes));
			jLessons = json.getJSONArray(tags.get(ParseTags.lessons));
			jLocations = json.getJSONArray(tags.get(ParseTags.locations));
			jSubjects = json.getJSONArray(tags.get(ParseTags.subjects));
			jTasks = json.getJSONArray(tags.get(ParseTags.tasks));
			jTeachers = json.getJSONArray(tags.get(ParseTags.teachers));
			jTimetables = json.getJSONArray(tags.get(ParseTags.timetables));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		changes.setChangeLog(parseChanges(jChanges));
		
		// These sections hold no references, so they must be stored in changes before the exams,
		// lessons and tasks that look them up by id.
		changes.setExamGroups(parseExamGroups(jExamGroups));
		changes.setExamTypes(parseExamTypes(jExamTypes));
		// Grades have to be set before parseExams, because parseExam calls changes.getGrade for
		// each exam.
		changes.setGrades(parseGrades(jGrades));
		changes.setLessonTypes(parseLessonTypes(jLessonTypes));
		changes.setLocations(parseLocations(jLocations));
		changes.setSubjects(parseSubjects(jSubjects));
		changes.setTeachers(parseTeachers(jTeachers));
		changes.setTimetables(parseTimetables(jTimetables));
		changes.setHolidays(parseHolidays(jHolidays));
		
		// Exams, lessons and tasks look up references in changes; an entry whose required subject
		// or timetable is absent is dropped and counted as failed.
		changes.setExams(parseExams(jExams, changes));
		changes.setLessons(parseLessons(jLessons, changes));
		changes.setTasks(parseTasks(jTasks, changes));
		
		return changes;
	}

	/**
	 * Counts entries that return null and logs that count as an error; a non-object element
	 * instead resets the list to empty.
	 */
	private ArrayList<Grade> parseGrades(JSONArray json) {
		ArrayList<Grade> grades;
		int failed = 0;
		try {
			grades = new ArrayList<Grade>();
			for(int i = 0; i<json.length(); i++) {
				Grade grade = parseGrade(json.getJSONObject(i));
				if(grade != null) grades.add(grade);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing exams failed.");
			grades = new ArrayList<Grade>();
		}
		Log.d(TAG, "Successfully parsed " + grades.size() + " exams.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return grades;
	}

	/**
	 * A grade carries only the shared superclass fields; if those cannot be read the grade is null
	 * and counted as failed.
	 */
	private Grade parseGrade(JSONObject jsonObject) {
		Grade g = new Grade();
		try {
			parseSuper(jsonObject, g);
		} catch (JSONException e) {
			e.printStackTrace();
			g = null;
		}
		return g;
	}

	private ArrayList<Task> parseTasks(JSONArray json, ReceivedChanges changes) {
		ArrayList<Task> tasks;
		int failed = 0;
		try {
			tasks = new ArrayList<Task>();
			for(int i = 0; i<json.length(); i++) {
				Task t = parseTask(json.getJSONObject(i), changes);
				if(t != null) tasks.add(t);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing tasks faild.");
			tasks = new ArrayList<Task>();
		}
		Log.d(TAG, "Successfully parsed " + tasks.size() + " tasks.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return tasks;
	}

	/**
	 * The shared fields and a subject id that resolves in changes are required; otherwise null is
	 * returned.
	 */
	protected Task parseTask(JSONObject jTask, ReceivedChanges changes) {
		Task task = new Task();
		
		try {
			parseSuper(jTask, task);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			String subID = jTask.getString(tags.get(ParseTags.subjectId));
			Subject s = changes.getSubject(subID);
			// A subject that is missing from this pull rejects the task, even though the subject
			// id was present.
			if(s == null) return null;
			else task.setSubject(s);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		/* the values are only read, not stored in the task */
		try {
			// These reads only check the keys: a missing one is printed and ignored, and the task
			// is still returned.
			jTask.getBoolean(tags.get(ParseTags.isDone));
			jTask.getString(tags.get(ParseTags.description));
			jTask.getInt(tags.get(ParseTags.priority));
			jTask.getLong(tags.get(ParseTags.dueUntil));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return task;
	}

	private ArrayList<Lesson> parseLessons(JSONArray json,
			ReceivedChanges changes) {
		ArrayList<Lesson> lessons;
		int failed = 0;
		try {
			lessons = new ArrayList<Lesson>();
			for(int i = 0; i<json.length(); i++) {
				Lesson l = parseLesson(json.getJSONObject(i), changes);
				if(l != null) lessons.add(l);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing lessons faild.");
			lessons = new ArrayList<Lesson>();
		}
		Log.d(TAG, "Successfully parsed " + lessons.size() + " lessons.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return lessons;
	}

	/**
	 * A lesson is rejected, with null, when the shared fields, the timetable or subject lookup, or
	 * any of the four integer fields fail.
	 */
	private Lesson parseLesson(JSONObject jLesson, ReceivedChanges changes) {
		Lesson lesson = new Lesson();
		
		try {
			parseSuper(jLesson, lesson);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			String timetableID = jLesson.getString(tags.get(ParseTags.timetableId));
			Timetable t = changes.getTimetable(timetableID);
			// The timetable and subject must both be in this pull's changes; a dangling id rejects
			// the lesson instead of leaving the field unset.
			if(t == null) return null;
			else lesson.setTimetable(t);		
			
			String subjectID = jLesson.getString(tags.get(ParseTags.subjectId));
			Subject s = changes.getSubject(subjectID);
			if(s == null) return null;
			else {
				lesson.setSubject(s);
			}
			
			// getInt throws when a key is absent, so start time, end time, day id and week id are
			// all required.
			Integer startTime = jLesson.getInt(tags.get(ParseTags.startTime));
			lesson.setStartTime(startTime);
			
			Integer endTime = jLesson.getInt(tags.get(ParseTags.endTime));
			lesson.setEndTime(endTime);
			
			Integer dayID = jLesson.getInt(tags.get(ParseTags.dayId));
			lesson.setDayId(dayID);
			
			Integer weekId = jLesson.getInt(tags.get(ParseTags.weekId));
			lesson.setWeekId(weekId);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		// Everything in this block is optional. A missing bound reads as 0 and a missing note or id
		// as "", so each field is set on its own; only a missing type id ends the block.
		try {
			Long validFrom = jLesson.optLong(tags.get(ParseTags.validFrom));
			Long validTo = jLesson.optLong(tags.get(ParseTags.validTo));
			
			// Both bounds must be positive to be kept; otherwise both become -1, e.g. validFrom
			// missing (0) and validTo 5 gives -1 and -1.
			if(validFrom > 0 && validTo > 0) {
				lesson.setValidFrom(validFrom);
				lesson.setValidTo(validTo);
			} else {
				lesson.setValidFrom(-1L);
				lesson.setValidTo(-1L);
			}
			
			String note = jLesson.optString(tags.get(ParseTags.note));
			if(note != null && note.length() > 0) lesson.setNote(note);
			
			String teacherId = jLesson.optString(tags.get(ParseTags.teacherId));
			// optString gives "" for a missing id, and the lesson gets a teacher only when changes
			// returns one for that id.
			Teacher t = changes.getTeacher(teacherId);
			if(t != null) lesson.setTeacher(t);
			
			String locationId = jLesson.optString(tags.get(ParseTags.locationId));
			Location l = changes.getLocation(locationId);
			if(l != null) lesson.setLocation(l);
			
			String typeId = jLesson.getString(tags.get(ParseTags.typeId));
			LessonType type = changes.getLessonType(typeId);
			if(type != null) lesson.setLessonType(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return lesson;
	}

	private ArrayList<Exam> parseExams(JSONArray json, ReceivedChanges changes) {
		ArrayList<Exam> exams;
		int failed = 0;
		try {
			exams = new ArrayList<Exam>();
			for(int i = 0; i<json.length(); i++) {
				Exam e = parseExam(json.getJSONObject(i), changes);
				if(e != null) exams.add(e);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing exams faild.");
			exams = new ArrayList<Exam>();
		}
		Log.d(TAG, "Successfully parsed " + exams.size() + " exams.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return exams;
	}

	/**
	 * Needs the shared fields and a timetable and subject that resolve in changes; every other
	 * field has a fallback or stays unset.
	 */
	protected Exam parseExam(JSONObject jExam, ReceivedChanges changes) {
		Exam exam = new Exam();
		
		try {
			parseSuper(jExam, exam);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		try {
			String timetId = jExam.getString(tags.get(ParseTags.timetableId));
			Timetable t = changes.getTimetable(timetId);
			// Only the timetable's id is stored on the exam, while the subject object itself is
			// attached.
			if(t == null) return null;
			else exam.setTimetableId(t.getId());
			
			String subID = jExam.getString(tags.get(ParseTags.subjectId));
			Subject s = changes.getSubject(subID);
			if(s == null) return null;
			else exam.setSubject(s);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			// A missing date is printed and the exam time keeps whatever value the new Exam
			// started with.
			exam.setTimeMillis(jExam.getLong(tags.get(ParseTags.date)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String typeID = jExam.getString(tags.get(ParseTags.examtypeid));
			ExamType et = changes.getExamType(typeID);
			if(et != null) exam.setExamType(et); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String egID = jExam.getString(tags.get(ParseTags.examgroupid));
			ExamGroup eg = changes.getExamGroup(egID);
			if(eg != null) exam.setExamGroup(eg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Grades are matched to exams by the exam's global id, so this depends on parseSuper
		// having filled that id.
		Grade grade = changes.getGrade(exam.getGlobalId());
		
		if(grade == null) {
			// -1 marks an exam without a grade and also drives the passed fallback below.
			exam.setGrade(-1f);	
		} else {			
			exam.setGrade(grade.getGrade());
		}

		try {
			exam.setNote(jExam.getString(tags.get(ParseTags.note)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			exam.setWeight((float) jExam.getDouble(tags.get(ParseTags.weight)));
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing or non-numeric weight defaults to 1.
			exam.setWeight(1f);
		}
		try {
			exam.setPassed(jExam.getBoolean(tags.get(ParseTags.passed)));
		} catch (JSONException e) {
			e.printStackTrace();
			// With no passed flag, only a grade above zero counts as passed: -1 (no grade) and 0
			// both give false.
			if(exam.getGrade() > 0) exam.setPassed(true);
			else exam.setPassed(false);
		}
		
		return exam;
	}

	/**
	 * Top-level holidays from a pull; each goes through the same parseHoliday as school holidays,
	 * including the seconds-or-milliseconds rule.
	 */
	private ArrayList<Holiday> parseHolidays(JSONArray json) {
		ArrayList<Holiday> holidays;
		int failed = 0;
		try {
			holidays = new ArrayList<Holiday>();
			for(int i = 0; i<json.length(); i++) {
				Holiday h = parseHoliday(json.getJSONObject(i));
				if(h != null) holidays.add(h);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing holiday faild.");
			holidays = new ArrayList<Holiday>();
		}
		Log.d(TAG, "Successfully parsed " + holidays.size() + " holidays.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return holidays;
	}

	/**
	 * Like the other pull list parsers, null results are counted as failures and logged after the
	 * loop, and a non-object element empties the list.
	 */
	private ArrayList<Timetable> parseTimetables(JSONArray json) {
		ArrayList<Timetable> timetables;
		int failed = 0;
		try {
			timetables = new ArrayList<Timetable>();
			for(int i = 0; i<json.length(); i++) {
				Timetable t = parseTimetable(json.getJSONObject(i));
				if(t != null) timetables.add(t);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing timetable faild.");
			timetables = new ArrayList<Timetable>();
		}
		Log.d(TAG, "Successfully parsed " + timetables.size() + " timetables.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return timetables;
	}

	/**
	 * The list is named locations but holds LessonType objects; the order of the input is kept.
	 */
	private ArrayList<LessonType> parseLessonTypes(JSONArray json) {
		ArrayList<LessonType> locations;
		int failed = 0;
		try {
			locations = new ArrayList<LessonType>();
			for(int i = 0; i<json.length(); i++) {
				LessonType l = parseLessonType(json.getJSONObject(i));
				if(l != null) locations.add(l);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing lesson type faild.");
			locations = new ArrayList<LessonType>();
		}
		Log.d(TAG, "Successfully parsed " + locations.size() + " lesson types.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return locations;
	}

	/**
	 * Entries for which parseLocation returns null are counted as failed and left out.
	 */
	private ArrayList<Location> parseLocations(JSONArray json) {
		ArrayList<Location> locations;
		int failed = 0;
		try {
			locations = new ArrayList<Location>();
			for(int i = 0; i<json.length(); i++) {
				Location l = parseLocation(json.getJSONObject(i));
				if(l != null) locations.add(l);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing locations faild.");
			locations = new ArrayList<Location>();
		}
		Log.d(TAG, "Successfully parsed " + locations.size() + " locations.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return locations;
	}

	/**
	 * Entries for which parseTeacher returns null are counted as failed; the rest keep their input
	 * order.
	 */
	private ArrayList<Teacher> parseTeachers(JSONArray json) {
		ArrayList<Teacher> teachers;
		int failed = 0;
		try {
			teachers = new ArrayList<Teacher>();
			for(int i = 0; i<json.length(); i++) {
				Teacher t = parseTeacher(json.getJSONObject(i));
				if(t != null) teachers.add(t);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing teachers faild.");
			teachers = new ArrayList<Teacher>();
		}
		Log.d(TAG, "Successfully parsed " + teachers.size() + " teachers.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return teachers;
	}

	/**
	 * Entries for which parseExamType returns null are counted as failed and left out.
	 */
	private ArrayList<ExamType> parseExamTypes(JSONArray json) {
		ArrayList<ExamType> types;
		int failed = 0;
		try {
			types = new ArrayList<ExamType>();
			for(int i = 0; i<json.length(); i++) {
				ExamType et = parseExamType(json.getJSONObject(i));
				if(et != null) types.add(et);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing subjects faild.");
			types = new ArrayList<ExamType>();
		}
		Log.d(TAG, "Successfully parsed " + types.size() + " exam types.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return types;
	}

	/**
	 * Entries for which parseExamGroup returns null are counted as failed and left out.
	 */
	private ArrayList<ExamGroup> parseExamGroups(JSONArray json) {
		ArrayList<ExamGroup> groups;
		int failed = 0;
		try {
			groups = new ArrayList<ExamGroup>();
			for(int i = 0; i<json.length(); i++) {
				ExamGroup eg = parseExamGroup(json.getJSONObject(i));
				if(eg != null) groups.add(eg);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing subjects faild.");
			groups = new ArrayList<ExamGroup>();
		}
		Log.d(TAG, "Successfully parsed " + groups.size() + " exam groups.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return groups;
	}

	/**
	 * The subjects parsed here are what tasks, lessons and exams must resolve against, so a
	 * subject dropped here also rejects every entry that refers to it.
	 */
	private ArrayList<Subject> parseSubjects(JSONArray jSubjects) {
		ArrayList<Subject> subjects;
		int failed = 0;
		try {
			subjects = new ArrayList<Subject>();
			for(int i = 0; i<jSubjects.length(); i++) {
				Subject s = parseSubject(jSubjects.getJSONObject(i));
				if(s != null) subjects.add(s);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing subjects faild.");
			subjects = new ArrayList<Subject>();
		}
		Log.d(TAG, "Successfully parsed " + subjects.size() + " subjects.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return subjects;
	}

	/**
	 * Builds the change log from the changes section; entries missing any of the three required
	 * keys are counted as failed.
	 */
	private ArrayList<AuditTrail> parseChanges(JSONArray jChanges) {
		ArrayList<AuditTrail> changes;
		int failed = 0;
		try {
			changes = new ArrayList<AuditTrail>();
			for(int i = 0; i<jChanges.length(); i++) {
				AuditTrail a = parseAuditTrail(jChanges.getJSONObject(i));
				if(a != null) changes.add(a);
				else failed++;
			}
		} catch (JSONException e) {
			Log.w(TAG, "Parsing changes faild.");
			changes = new ArrayList<AuditTrail>();
		}
		Log.d(TAG, "Successfully parsed " + changes.size() + " change logs.");
		if(failed > 0) Log.e(TAG, failed + " failed");
		return changes;
	}

	/**
	 * Object id, timestamp and action are all required, and any missing one makes the entry null.
	 */
	private AuditTrail parseAuditTrail(JSONObject jsonObject) {
		AuditTrail a = new AuditTrail();
		
		try {
			a.setGlobalId(jsonObject.getString(tags.get(ParseTags.objectid)));
			a.setChangeTime(jsonObject.getLong(tags.get(ParseTags.timestamp)));
			a.setName(jsonObject.getString(tags.get(ParseTags.action)));
			// The deleted flag is derived from the action name ignoring case, so "DELETE" gives
			// true and "update" gives false.
			a.setDeleted(a.getName().equalsIgnoreCase("delete"));
		} catch (JSONException e) {
			e.printStackTrace();
			a = null;
		}
		
		return a;
	}

}
