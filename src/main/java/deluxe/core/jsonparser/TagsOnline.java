/*
 * Builds the online layout by starting from every Tags202 entry and then replacing or adding
 * names, mostly lowercase with underscores. Because HashMap.put replaces an existing value, the
 * later put wins: dayId maps to "DayId" after super.init and to "day_id" once this method
 * finishes. Entries not touched here, such as color, mail or the settings keys, keep their Tags202
 * names.
 */
package deluxe.core.jsonparser;

public class TagsOnline extends Tags202 {

	@Override
	protected void init() {
		// Must run first; called after the puts below, it would write the Tags202 names back over
		// the online ones.
		super.init();

		tagMap.put(ParseTags.action, "action");
		tagMap.put(ParseTags.deleted, "deleted");
		tagMap.put(ParseTags.date, "date");
		tagMap.put(ParseTags.examgroupid, "exam_group_id");
		tagMap.put(ParseTags.examtypeid, "exam_type_id");
		// Foreign-key tags switch to snake_case names ending in _id, and typeId becomes
		// "lesson_type_id".
		tagMap.put(ParseTags.locationId, "location_id");
		tagMap.put(ParseTags.objectid, "object_id");
		tagMap.put(ParseTags.subjectId, "subject_id");
		tagMap.put(ParseTags.teacherId, "teacher_id");
		tagMap.put(ParseTags.timetableId, "timetable_id");
		tagMap.put(ParseTags.timestamp, "timestamp");
		tagMap.put(ParseTags.typeId, "lesson_type_id");

		tagMap.put(ParseTags.changes, "changes");
		tagMap.put(ParseTags.examgroups, "examGroups");
		tagMap.put(ParseTags.examtypes, "examTypes");
		tagMap.put(ParseTags.exams, "exams");
		tagMap.put(ParseTags.grades, "grades");
		tagMap.put(ParseTags.lessontypes, "lessonTypes");
		tagMap.put(ParseTags.lessons, "lessons");
		tagMap.put(ParseTags.locations, "locations");
		tagMap.put(ParseTags.schools, "schools");
		tagMap.put(ParseTags.subjects, "subjects");
		// tasks and timetables already map to these same strings in Tags202, so these puts leave
		// the map unchanged.
		tagMap.put(ParseTags.tasks, "tasks");
		tagMap.put(ParseTags.teachers, "teachers");
		tagMap.put(ParseTags.timetables, "timetables");

		// Override keys inherited from Tags202 with their online names
		tagMap.put(ParseTags.alternate_names, "alternate_names");
		tagMap.put(ParseTags.code, "code");
		tagMap.put(ParseTags.country_char3code, "country_char3code");
		tagMap.put(ParseTags.char3code, "char3code");
		tagMap.put(ParseTags.dayId, "day_id");
		tagMap.put(ParseTags.description, "description");
		tagMap.put(ParseTags.dueUntil, "due_until");
		tagMap.put(ParseTags.endTime, "end_time");
		tagMap.put(ParseTags.fips_name, "fips_name");
		tagMap.put(ParseTags.fips_code, "fips_code");
		// globalId now shares the name "id" with the id tag, so both read the same field.
		tagMap.put(ParseTags.globalId, "id");
		tagMap.put(ParseTags.isDone, "is_done");
		tagMap.put(ParseTags.name, "name");
		tagMap.put(ParseTags.note, "note");
		tagMap.put(ParseTags.passed, "passed");
		tagMap.put(ParseTags.public_holidays, "public_holidays");
		tagMap.put(ParseTags.priority, "priority");
		tagMap.put(ParseTags.startTime, "start_time");
		tagMap.put(ParseTags.validFrom, "valid_from");
		// validTo and validUntil both map to "valid_to", so in this layout they read the same
		// field.
		tagMap.put(ParseTags.validTo, "valid_to");
		tagMap.put(ParseTags.validUntil, "valid_to");
		tagMap.put(ParseTags.weight, "weight");
		// weekId reads a field named "week", without an _id suffix.
		tagMap.put(ParseTags.weekId, "week");
	}
}
