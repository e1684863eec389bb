/*
 * Maps each logical ParseTags key to the JSON field name used by one data format. A subclass fills
 * tagMap in init, which the constructor calls, and callers then look names up with get, which
 * turns a missing entry into an empty string instead of null.
 */
package deluxe.core.jsonparser;

import java.util.HashMap;

public abstract class Tags {

	public static enum SupportedTags
	{
		tags202, tagsOld
	}

	/**
	 * Some constants differ only in case, such as teacherId and teacherID, and are separate keys
	 * that each need their own entry.
	 */
	public enum ParseTags{
		timetables,
		holidays,
		tasks,
		settings,
		id,
		globalId,
		name,
		defaultLength,
		validFrom,
		validUntil,
		validTo,
		lessonList,
		examList,
		timetableId,
		subjectId,
		subject,
		dayId,
		startTime,
		endTime,
		weekId,
		teacherId,
		locationId,
		teacher,
		location,
		typeId,
		lessonType,
		mail,
		color,
		shortName,

		teacherID,
		note,
		url,
		isDone,
		priority,
		dueUntil,
		microTimeTo,
		microTimeFrom,
		timeMilis,
		examType,
		groupId,
		examGroup,
		grade,
		weight,
		passed,
		versionnr,

		userstatus,
		creation_date,
		saturday,
		sunday,
		settings_lesson_length,
		screenshot_format,
		auto_mute_enabled,
		enable_vibrate,
		ab_enabled,
		a_is_even,
		widget_refresh_time,
		widget_show_location,
		widget_max_exams,
		fit_timetable_to_screen,
		timefactor,
		showfirstcolumn,
		show_breaks,
		show_end,
		show_room,
		show_start,
		use_short_names,

		country,
		city,
		postal_code,
		is_public,
		school,
		schools,
		state,
		code,
		country_char3code,
		char2code,
		char3code,
		fips_name,
		fips_code,
		alternate_names,
		public_holidays,
		changes,
		timestamp,
		action,
		deleted,
		objectid,


		subjects,
		examgroups,
		exams,
		lessontypes,
		grades,
		locations,
		lessons,
		teachers,
		examtypes,
		examgroupid,
		examtypeid,
		date,
		gradeid,
		description
	}


	protected HashMap<ParseTags, String> tagMap = new HashMap<>();

	/**
	 * init runs from this constructor, before any subclass field initializers, so an
	 * implementation may rely only on tagMap, which already exists by then.
	 */
	protected Tags()
	{
		init();
	}

	/**
	 * For example, ParseTags.char3code yields an empty string from Tags202, which has no entry for
	 * it, and "char3code" from TagsOnline.
	 */
	public String get(ParseTags tag) {
		String res = tagMap.get(tag);
		if (res == null) {
			res = "";
		}
		return res;
	}

	protected abstract void init();

}
