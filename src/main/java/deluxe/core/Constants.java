package deluxe.core;

public class Constants {
	
	public static final int ONE_SECOND_IN_MILLIS = 1000;
	/**
	 * 60 * 1000 = 60,000 ms.
	 */
	public static final int ONE_MINUTE_IN_MILLIS = ONE_SECOND_IN_MILLIS * 60;  // 60 seconds per minute, 1000 milliseconds per second
	public static final int ONE_HOUR_IN_MINUTES = 60;
	/**
	 * 60 * 24 = 1,440 minutes.
	 */
	public static final int ONE_DAY_IN_MINUTES  = ONE_HOUR_IN_MINUTES * 24;
	public static final int ONE_DAY_IN_HOURS = 24;
	public static final int ONE_WEEK = 7; 
	/**
	 * 24 * 60 * 60,000 = 86,400,000; this is computed in int, which fits, then widened to long.
	 */
	public static final long ONE_DAY_IN_MILLIS = ONE_DAY_IN_HOURS * ONE_HOUR_IN_MINUTES * ONE_MINUTE_IN_MILLIS;
	/**
	 * 60 * 60,000 = 3,600,000 ms.
	 */
	public static final long ONE_HOUR_IN_MILLIS = ONE_HOUR_IN_MINUTES * ONE_MINUTE_IN_MILLIS;


	/**
	 * Saved values are looked up by these exact strings, so changing a string loses whatever was
	 * stored under the old one.
	 */
	public static final String KEY_ACTIVE_TIMETABLE = "activetimetableid";
	public static final String KEY_CHANGELOG_VERSION_VIEWED = "CHANGELOG_VERSION_VIEWED";
	public static final String KEY_TT_FIT_TO_SCREEN = "fit_timetable_to_screen";
	public static final String KEY_USE_SHORT_NAMES = "use_short_names";
	
	// ---- settings keys ----

	/**
	 * When was the last push (database on server set to be same as mine)
	 */
	public static final String KEY_LAST_SUCCESSFUL_PUSH = "last.successful.push";

	/**
	 * when was the last pull (from server to phone)
	 */
	public static final String KEY_LAST_SUCCESSFUL_PULL = "last.successful.pull";
	
	/**
	 * The "lest" spelling is part of the stored key and must stay as written.
	 */
	public final static String SETTINGS_LEAST_SCHOOL = "lest.selected.school";
	public final static String SETTINGS_LEAST_STATE = "lest.selected.state";
	public final static String SETTINGS_LEAST_COUNTRY = "lest.selected.country";
	public final static String SETTINGS_TIMETABLE_SETUP = "timetable.set.up";
	
	/**
	 * Each key holds one flag for one field; all five use the "show." prefix.
	 */
	public final static String SETTINGS_FROM_ENABLED = "show.start";
	public final static String SETTINGS_TO_ENABLED = "show.end";
	public final static String SETTINGS_TYPE_ENABLED = "show.type";
	public final static String SETTINGS_LOCATION_ENABLED = "show.location";
	public final static String SETTINGS_TEACHER_ENABLED = "show.teacher";

	// true if period A is the first of all times or false if its the second! 
	public static final String KEY_A_IS_PLUS = "a_is_plus";

	// true, if week A is a even week 
	public static final String KEY_A_IS_EVEN = "a_is_even";

	/**
	 * Using muting at all?
	 */
	public final static String MUTING_IS_ENABLED = "muting.is.enabled";

	/**
	 * Key for the preference telling whether to use the snoozer functionality
	 */
	public static final String MUTING_SNOOZER_ENABLED = "muting.snoozer.enabled";
	
	/**
	 * After how long should something happen
	 */
	public final static int DELAY_IN_SECONDS = 55;
	
	public static final String GOOGLE_ANALYTICS_ID = "UA-00000000-0";
	
	/**
	 * Caps how many upcoming lessons the big widget lists.
	 */
	public static final int MAX_UPCOMING_LESSONS_BIG_WIDGET = 5;

	
	public static final String STRETCHING_FACTOR = "lesson.stretching.factor";

	/**
	 * The number 5
	 */
	public static final int FIVE = 5;


	/**
	 * Maximum number of app starts.
	 */
	public static final int MAX_APP_STARTS = 15;

	/**
	 * This key is used to keep value that indicates whether this is an expired install
	 */
	public static final String APP_EXPIRED = "app.is.expired";

	public static String KEY_TT_SHOW_BREAKS = "show.breaks";

	
}
