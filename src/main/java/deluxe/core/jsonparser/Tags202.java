/*
 * Fills the tag map with the field names of one JSON layout, mostly capitalized for timetable data
 * such as "DayId" or "StartTime". The settings entries match every @SerializedName key in
 * SettingsStore, so parsed settings are found under the same names Gson writes, e.g.
 * settings_lesson_length becomes "duration". Plural list keys such as lessons or subjects and sync
 * keys such as action get no entry, so get returns an empty string for them here.
 */
package deluxe.core.jsonparser;

public class Tags202 extends Tags {

	/**
	 * Tags.init is abstract, so there is no super call; this is the base layer that TagsOnline
	 * builds on.
	 */
	@Override
	protected void init() {

		tagMap.put(ParseTags.color, "Color");
		tagMap.put(ParseTags.dayId, "DayId");
		tagMap.put(ParseTags.defaultLength, "defaultLength");
		tagMap.put(ParseTags.description, "Description");
		tagMap.put(ParseTags.dueUntil, "DueUntil");
		tagMap.put(ParseTags.endTime, "EndTime");
		tagMap.put(ParseTags.examGroup, "examGroup");
		tagMap.put(ParseTags.examList, "examList");
		tagMap.put(ParseTags.examType, "examType");
		// globalId and id are read from two different fields, "GlobalId" and "id".
		tagMap.put(ParseTags.globalId, "GlobalId");
		tagMap.put(ParseTags.grade, "Grade");
		tagMap.put(ParseTags.groupId, "GroupId");
		tagMap.put(ParseTags.holidays, "holidays");
		tagMap.put(ParseTags.id, "id");
		tagMap.put(ParseTags.isDone, "isDone");
		tagMap.put(ParseTags.lessonList, "lessonList");
		tagMap.put(ParseTags.lessonType, "lessonType");
		tagMap.put(ParseTags.location, "location");
		tagMap.put(ParseTags.locationId, "LocationId");
		tagMap.put(ParseTags.mail, "Mail");
		tagMap.put(ParseTags.microTimeFrom, "MicroTimeFrom");
		tagMap.put(ParseTags.microTimeTo, "MicroTimeTo");
		tagMap.put(ParseTags.name, "Name");
		tagMap.put(ParseTags.note, "Note");
		tagMap.put(ParseTags.passed, "Passed");
		tagMap.put(ParseTags.priority, "Priority");
		tagMap.put(ParseTags.settings, "settings");
		tagMap.put(ParseTags.shortName, "ShortName");
		tagMap.put(ParseTags.startTime, "StartTime");
		tagMap.put(ParseTags.subject, "subject");
		tagMap.put(ParseTags.subjectId, "SubjectId");
		tagMap.put(ParseTags.tasks, "tasks");
		tagMap.put(ParseTags.teacher, "teacher");
		// JSON names are case-sensitive, so "TeacherId" and "TeacherID" are separate fields with
		// separate entries.
		tagMap.put(ParseTags.teacherId, "TeacherId");
		tagMap.put(ParseTags.teacherID, "TeacherID");
		tagMap.put(ParseTags.timeMilis, "TimeMillis");
		tagMap.put(ParseTags.timetableId, "TimetableId");
		tagMap.put(ParseTags.timetables, "timetables");
		tagMap.put(ParseTags.typeId, "TypeId");
		tagMap.put(ParseTags.url, "url");
		tagMap.put(ParseTags.validFrom, "ValidFrom");
		// validUntil and validTo point at two different fields in this layout.
		tagMap.put(ParseTags.validUntil, "ValidUntil");
		tagMap.put(ParseTags.validTo, "ValidTo");
		tagMap.put(ParseTags.versionnr, "versionnr");
		tagMap.put(ParseTags.weekId, "WeekId");
		tagMap.put(ParseTags.weight, "Weight");
		tagMap.put(ParseTags.userstatus, "userstatus");
		tagMap.put(ParseTags.saturday, "saturday");
		tagMap.put(ParseTags.sunday, "sunday");
		// The enum name follows the preference key, but the mapped name is the JSON key
		// SettingsStore writes; the same holds for the screenshot, vibrate and widget entries
		// below.
		tagMap.put(ParseTags.settings_lesson_length, "duration");
		tagMap.put(ParseTags.screenshot_format, "format");
		tagMap.put(ParseTags.auto_mute_enabled, "auto_mute_enabled");
		tagMap.put(ParseTags.enable_vibrate, "vibrate");
		tagMap.put(ParseTags.ab_enabled, "ab_enabled");
		tagMap.put(ParseTags.a_is_even, "a_is_even");
		tagMap.put(ParseTags.widget_refresh_time, "widget_refresh");
		tagMap.put(ParseTags.widget_show_location, "show_location");
		tagMap.put(ParseTags.widget_max_exams, "max_exams");
		tagMap.put(ParseTags.fit_timetable_to_screen, "fit_timetable_to_screen");
		tagMap.put(ParseTags.timefactor, "timefactor");
		tagMap.put(ParseTags.showfirstcolumn, "show_first_column");
		tagMap.put(ParseTags.show_breaks, "show_breaks");
		tagMap.put(ParseTags.show_end, "show_end");
		tagMap.put(ParseTags.show_room, "show_room");
		tagMap.put(ParseTags.show_start, "show_start");
		tagMap.put(ParseTags.use_short_names, "use_short_names");
		tagMap.put(ParseTags.creation_date, "creation_date");
		tagMap.put(ParseTags.country, "country");
		tagMap.put(ParseTags.city, "city");
		tagMap.put(ParseTags.postal_code, "postal_code");
		// is_public reads a field named "public".
		tagMap.put(ParseTags.is_public, "public");
		tagMap.put(ParseTags.school, "school");
		tagMap.put(ParseTags.state, "state");


	}
}
