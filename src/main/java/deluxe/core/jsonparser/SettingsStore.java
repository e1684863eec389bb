/*
 * Holds a snapshot of the app's settings that Gson can turn into JSON and back, with each
 * serialized field's key set by its @SerializedName. The constructor stamps the creation time, and
 * readPreferences then copies the current values out of the default SharedPreferences plus the
 * profile's status id; until it runs, booleans stay false and strings null. readPreferences writes
 * neither creationDate nor versionNr, so those come only from the constructor, their setters or
 * parsed JSON. The getters and setters expose the fields as stored, with getStatus turning the
 * stored id back into a UserStatus.
 */
package deluxe.core.jsonparser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

import deluxe.core.Constants;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import java.util.GregorianCalendar;

public class SettingsStore {

	@SerializedName("userstatus")
	private int status;
	/**
	 * Milliseconds since the epoch, first set by the constructor; readPreferences leaves it alone,
	 * so it keeps the time the store was built unless setCreationDate or parsed JSON replaces it.
	 */
	@SerializedName("creation_date")
	private long creationDate;

	/**
	 * Marked transient, so Gson neither writes this field to JSON nor fills it when reading one.
	 */
	transient TimetableConfiguration config;

	/**
	 * Left at 0 by both the constructor and readPreferences; any other value comes through
	 * setVersionNr or from parsed JSON.
	 */
	@SerializedName("versionnr")
	private int versionNr;

	/**
	 * Kept as the raw preference string, default "1.5"; nothing here parses it as a number, and
	 * the same holds for duration, widgetRefresh and maxExams.
	 */
	@SerializedName("timefactor")
	private String timefactor;
	@SerializedName("show_first_column")
	private boolean showFirstColumn;
	@SerializedName("use_short_names")
	private boolean useShortNames;
	@SerializedName("show_start")
	private boolean showStart;
	@SerializedName("show_end")
	private boolean showEnd;
	@SerializedName("show_room")
	private boolean showRoom;
	@SerializedName("show_breaks")
	private boolean showBreaks;

	@SerializedName("fit_timetable_to_screen")
	private boolean fitTimetableToScreen;

	@SerializedName("saturday")
	private boolean saturday;
	@SerializedName("sunday")
	private boolean sunday;
	/**
	 * The JSON key differs from the preference key it is read from (settings.lesson.length); the
	 * value stays a string such as "45".
	 */
	@SerializedName("duration")
	private String duration;
	@SerializedName("format")
	private String format;
	@SerializedName("auto_mute_enabled")
	private boolean autoMuteEnabled;
	@SerializedName("vibrate")
	private boolean vibrate;
	@SerializedName("ab_enabled")
	private boolean abEnabled;
	@SerializedName("a_is_even")
	private boolean aIsEven;
	@SerializedName("widget_refresh")
	private String widgetRefresh;
	@SerializedName("show_location")
	private boolean showLocation;
	@SerializedName("max_exams")
	private String maxExams;

	/**
	 * GregorianCalendar starts at the current moment and getTimeInMillis gives milliseconds since
	 * the epoch regardless of time zone, so each new store records when it was built.
	 */
	public SettingsStore(TimetableConfiguration config) {
		this.config = config;
		GregorianCalendar calendar = new GregorianCalendar();
		creationDate = calendar.getTimeInMillis();
	}

	/**
	 * Overwrites every serialized field except creationDate and versionNr. Each read passes a
	 * default used when the key is missing, e.g. an install that never set a lesson length gets
	 * duration "45" and one that never chose a screenshot format gets "PNG".
	 */
	public void readPreferences(Context context) {
		//Read the shared generaloptions
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Kept as the numeric id of the profile's status; getStatus converts it back.
		status = new UserManager(context).getProfile().getStatus().getId();
		saturday = settings.getBoolean("saturday", false);
		sunday = settings.getBoolean("sunday", false);
		duration = settings.getString("settings.lesson.length", "45");
		format = settings.getString("screenshot_format", "PNG");
		autoMuteEnabled = settings.getBoolean("auto_mute_enabled", true);
		// Preference key enable_vibrate is stored under the JSON key vibrate; likewise
		// widget.refresh.time, widget_show_location and widget.max.exams become widget_refresh,
		// show_location and max_exams.
		vibrate = settings.getBoolean("enable_vibrate", false);
		abEnabled = settings.getBoolean("ab_enabled", false);
		aIsEven = settings.getBoolean(Constants.KEY_A_IS_EVEN, false);
		widgetRefresh = settings.getString("widget.refresh.time", "3");
		showLocation = settings.getBoolean("widget_show_location", true);
		maxExams = settings.getString("widget.max.exams", "1");
		fitTimetableToScreen = settings.getBoolean(Constants.KEY_TT_FIT_TO_SCREEN, true);
		timefactor = settings.getString("timefactor", "1.5");
		showFirstColumn = settings.getBoolean("showfirstcolumn", true);
		showBreaks = settings.getBoolean("show_breaks", false);
		// The three enabled flags feed showEnd, showRoom and showStart in that order, each
		// defaulting to true when the key is absent.
		showEnd = settings.getBoolean(Constants.SETTINGS_TO_ENABLED, true);
		showRoom = settings.getBoolean(Constants.SETTINGS_LOCATION_ENABLED, true);
		showStart = settings.getBoolean(Constants.SETTINGS_FROM_ENABLED, true);
		useShortNames = settings.getBoolean(Constants.KEY_USE_SHORT_NAMES, true);
	}

	public long getCreationDate() {
		return creationDate;
	}

	/**
	 * Replaces the constructor's timestamp, for example to keep the date of an earlier snapshot;
	 * the value is in milliseconds since the epoch.
	 */
	public void setCreationDate(long creationDateMilis) {
		this.creationDate = creationDateMilis;
	}

	public int getVersionNr() {
		return versionNr;
	}

	public void setVersionNr(int nr) {
		this.versionNr = nr;
	}

	public boolean isFitTimetableToScreen() {
		return fitTimetableToScreen;
	}

	public String getTimefactor() {
		return timefactor;
	}

	public boolean isShowFirstColumn() {
		return showFirstColumn;
	}

	public boolean isUseShortNames() {
		return useShortNames;
	}

	public boolean isShowStart() {
		return showStart;
	}

	public boolean isShowEnd() {
		return showEnd;
	}

	public boolean isShowRoom() {
		return showRoom;
	}

	public boolean isShowBreaks() {
		return showBreaks;
	}

	public TimetableConfiguration getConfig() {
		return config;
	}

	/**
	 * Converts the stored numeric id on each call, so the result is whatever UserStatus.fromId
	 * returns for that id.
	 */
	public UserStatus getStatus() {
		return UserStatus.fromId(status);
	}

	public boolean isSaturday() {
		return saturday;
	}

	public boolean isSunday() {
		return sunday;
	}

	public String getDuration() {
		return duration;
	}

	public String getFormat() {
		return format;
	}

	public boolean isAutoMuteEnabled() {
		return autoMuteEnabled;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public boolean isAbEnabled() {
		return abEnabled;
	}

	public boolean isaIsEven() {
		return aIsEven;
	}

	public String getWidgetRefresh() {
		return widgetRefresh;
	}

	public boolean isShowLocation() {
		return showLocation;
	}

	public String getMaxExams() {
		return maxExams;
	}

	/**
	 * Takes the raw id rather than a UserStatus; getStatus performs the conversion when the value
	 * is read.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setAutoMuteEnabled(boolean autoMuteEnabled) {
		this.autoMuteEnabled = autoMuteEnabled;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setAbEnabled(boolean abEnabled) {
		this.abEnabled = abEnabled;
	}

	public void setaIsEven(boolean aIsEven) {
		this.aIsEven = aIsEven;
	}

	public void setWidgetRefresh(String widgetRefresh) {
		this.widgetRefresh = widgetRefresh;
	}

	public void setShowLocation(boolean showLocation) {
		this.showLocation = showLocation;
	}

	public void setMaxExams(String maxExams) {
		this.maxExams = maxExams;
	}

	public void setFitTimetableToScreen(boolean fitTimetableToScreen) {
		this.fitTimetableToScreen = fitTimetableToScreen;
	}

	public void setTimefactor(String timefactor) {
		this.timefactor = timefactor;
	}

	public void setShowFirstColumn(boolean showFirstColumn) {
		this.showFirstColumn = showFirstColumn;
	}

	public void setUseShortNames(boolean useShortNames) {
		this.useShortNames = useShortNames;
	}

	public void setShowStart(boolean showStart) {
		this.showStart = showStart;
	}

	public void setShowEnd(boolean showEnd) {
		this.showEnd = showEnd;
	}

	public void setShowRoom(boolean showRoom) {
		this.showRoom = showRoom;
	}

	public void setShowBreaks(boolean showBreaks) {
		this.showBreaks = showBreaks;
	}
}
