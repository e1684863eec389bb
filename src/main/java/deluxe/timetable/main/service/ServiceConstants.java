package deluxe.timetable.main.service;

/**
 * Some constants which are used to handle with the {@link MainReceiver}. They are often
 * picked by user preference or setup configuration.
 * 
 * 
 */
public class ServiceConstants
{

	/*
	 * Keys related to preferences
	 */
	// Exam Notifications
	public static final String EXAM_PREFERENCE_PREFIX_1 = "exam_id_shown_1 "; // exam notification haltPreference
	/**
	 * Like the mute cancel key, these prefixes end in a space and an id is appended to form the
	 * preference key.
	 */
	public static final String EXAM_PREFERENCE_PREFIX_2 = "exam_id_shown_2 "; // exam notification haltPreference
	public static final String EXAM_PREFERENCE_PREFIX_3 = "exam_id_shown_3 "; // exam notification haltPreference
	// Lesson status changes
	public static final String LESSON_MUTE_CANCELED_DATE = "lesson_id_mute_canceled_date "; // lesson status change
																							// haltPreference
	public static final String KEY_NOTIFY_TASKS = "ser_notify_tasks";
	// Watchdog
	static final int WATCHDOG_ALARM_MINUTES = 60;

	/*
	 * GENERAL KEYS
	 */
	public static final String PREFERENCES_NAME = "ServicePreferences"; // local settings for background processes

	/*
	 * Refresh timers related to Lessons
	 */
	// If lesson currently a lesson, but no specific reason to display fast notification
	static final int REFRESH_MIN_AFTER_LESSONEND = 1;
	// lesson, but no specific reason to display fast notification
	static final int REFRESH_MIN_AFTER_LESSONBEGIN = 1;
	// Upper limit for the refresh while waiting for a lesson to begin
	static final int REFRESH_MIN_BETWEEN_LESSONS = 15;
	// Minutes before a lesson begins at which a refresh is scheduled
	static final int REFRESH_MIN_BEFORE_LESSONBEGIN = 3;
	// The same as REFRESH_MIN_BEFORE_LESSONBEGIN but for ends timer
	static final int REFRESH_MIN_BEFORE_LESSONEND = 5;
	// If there will be no lesson today, refresh every 20 minutes
	static final int REFRESH_MIN_NO_LESSONS = 20;

	/**
	 * Days-ahead thresholds from the earliest reminder to the last, numbered like the three exam
	 * prefixes.
	 */
	public static final int EXAM_NOTIFICATION_DAYS_1 = 7; // message for an exam which takes place in 7 days
	public static final int EXAM_NOTIFICATION_DAYS_2 = 3;
	public static final int EXAM_NOTIFICATION_DAYS_3 = 1;
}
