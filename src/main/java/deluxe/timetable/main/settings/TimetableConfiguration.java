/*
 * Wraps the app's shared preferences, reached through getPreferences from the base class, with
 * typed getters and setters for timetable, widget, exam-list, mute, rating, licence and
 * school-choice settings. Each setter opens an editor, writes one or a few keys and commits
 * synchronously, so a getter called right after sees the new value. Several getters add fallbacks:
 * numbers stored as strings are parsed with a default, Gson turns stored JSON back into objects,
 * and the active timetable ID falls back to TimetableManager. The A/B/C/D week logic combines four
 * flags through getCurrentWeek and the static getWeekToLoad.
 */
package deluxe.timetable.main.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import de.greenrobot.dao.Property;

import deluxe.core.Constants;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.entity.Country;
import deluxe.core.entity.School;
import deluxe.core.entity.State;
import deluxe.core.entity.Week;
import deluxe.timetable.database.ExamDao;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import java.util.Calendar;

public class TimetableConfiguration extends DeluxeSettings {
	final String APP_STARTS = "spp_start_count";

	private final static String LICENED_BEFORE = "LzmWzVMOco";
	private final static String LICENCE_FAIL_COUNT = "licence_fails";
	private final static String AUTO_MUTE_SET_VIBRATE = "enable_vibrate";
	private static final String MUTED_BY_APP = "phone_muted_by_app";
	public static final String SORT_ORDER_WRITTEN_EXAMS = "written_exams_sort_order";
	public static final String SORT_ORDER_OPEN_EXAMS = "open_exams_sort_order";
	public static final String SETTINGS_LESSON_LENGTH = "settings.lesson.length";
	private static final String WIDGET_REFRESH_TIME = "widget.refresh.time";
	private static final String IS_LOCATION_ENABLED = "widget_show_location";
	public static final String WIDGET_MAX_EXAMS = "widget.max.exams";
	/**
	 * Lesson length in minutes, used whenever the stored value is missing or not a number.
	 */
	private static final int DEFAULT_LESSON_DURATION = 45;
	private static final String IS_APP_RATED = "app_is_rated";
	final String KEY_WIDGET_TT = "timetable_id_for_widget";

	public TimetableConfiguration(Context context) {
		super(context);
	}

	public final boolean isSaturdayEnabled() {
		return getPreferences().getBoolean("saturday", false);
	}

	public boolean isSundayEnabled() {
		return getPreferences().getBoolean("sunday", false);
	}

	/**
	 * The value is kept as a string, so it is parsed here. A non-numeric entry such as "abc"
	 * yields 45 and also overwrites the stored entry with "45", so the next call parses cleanly.
	 */
	public int getDefaultLessonLength() {
		int length = DEFAULT_LESSON_DURATION;

		try {
			length = Integer.parseInt(getPreferences().getString(
					SETTINGS_LESSON_LENGTH,
					String.valueOf(DEFAULT_LESSON_DURATION)));

		} catch (NumberFormatException e) {
			length = DEFAULT_LESSON_DURATION;
			setDefaultLessonLength(DEFAULT_LESSON_DURATION);
		}

		return length;
	}

	public void setDefaultLessonLength(int length) {

		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(SETTINGS_LESSON_LENGTH, String.valueOf(length));
		editor.commit();
	}

	public int getLastChangelogVersion() {
		return getPreferences().getInt(Constants.KEY_CHANGELOG_VERSION_VIEWED, 0);
	}

	public void setLastChangelogVersion(int versionCode) {
		Editor editor = getPreferences().edit();
		editor.putInt(Constants.KEY_CHANGELOG_VERSION_VIEWED, versionCode);
		editor.commit();
	}

	public final Intent getPlusIntent() {
		String plusURL = "market://details?id=tobi.tools.timetable";
		Uri uriUrl = Uri.parse(plusURL);
		return new Intent(Intent.ACTION_VIEW, uriUrl);
	}

	public boolean isABenabled() {
		return getPreferences().getBoolean("ab_enabled", false);
	}

	public boolean isCDenabled() {
		return getPreferences().getBoolean("cd_enabled", false);
	}

	public boolean isAeven() {
		return getPreferences().getBoolean(Constants.KEY_A_IS_EVEN, false);
	}

	public boolean isAplus() {
		return getPreferences().getBoolean(Constants.KEY_A_IS_PLUS, false);

	}

	/**
	 * Reads the four week flags from preferences and delegates to the static method, so callers
	 * can also use getWeekToLoad directly with flags of their own.
	 */
	public final Week getCurrentWeek(Calendar cal) {
		return getWeekToLoad(cal, isABenabled(), isCDenabled(),
				isAeven(), isAplus());
	}

	/**
	 * Picks the week type from the calendar week number. That number is shifted by one when A is
	 * even and by two when the plus flag is set, then taken modulo 2 for an A/B cycle, or modulo 4
	 * when C/D is also on. Example: week 5 with both shifts becomes 8, which gives WeekB in a
	 * two-week cycle (8 % 2 = 0) and WeekD in a four-week cycle (8 % 4 = 0). With A/B off the
	 * result is Week(0, 0), whatever the C/D flag says.
	 */
	public static Week getWeekToLoad(Calendar cal, boolean abEnabled,
			boolean cdEnabled, boolean a_is_even, boolean aPlus) {
		Week weekToShow;

		if (abEnabled) {
			int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
			if (a_is_even) {
				weekOfYear++;
			}
			if (aPlus) {
				weekOfYear = weekOfYear + 2;
			}
			// abEnabled is already true inside this branch, so only cdEnabled decides between the
			// two-week and the four-week cycle.
			if (abEnabled && !cdEnabled) {
				if (weekOfYear % 2 == 1) {
					weekToShow = new Week(Week.WeekA, 2);
				} else {
					weekToShow = new Week(Week.WeekB, 2);
				}
			} else {
				switch (weekOfYear % 4) {
				case 0:
					weekToShow = new Week(Week.WeekD, 4);
					break;
				case 1:
					weekToShow = new Week(Week.WeekA, 4);
					break;
				case 2:
					weekToShow = new Week(Week.WeekB, 4);
					break;
				case 3:
					weekToShow = new Week(Week.WeekC, 4);
					break;
				default:
					weekToShow = new Week(0, 4);
					break;
				}
			}

		} else {
			weekToShow = new Week(0, 0);
		}
		return weekToShow;
	}

	/**
	 * Flipping the even flag moves the effective week number by one. In a two-week cycle A and B
	 * trade places; in a four-week cycle, turning the flag on moves every week one step, so a week
	 * that was A becomes B.
	 */
	public final void switchWeek() {
		Editor editor = getPreferences().edit();
		editor.putBoolean(Constants.KEY_A_IS_EVEN, !isAeven());
		editor.commit();
	}

	/**
	 * A stored ID of zero or more is returned as is. When the key is missing (default -1) or
	 * negative, TimetableManager is asked on every call, and its answer is not written back.
	 */
	public final long getActiveTimetableID() {
		long timetableID = getPreferences().getLong(Constants.KEY_ACTIVE_TIMETABLE, -1);
		if (timetableID < 0){
			TimetableManager sm  = new TimetableManager(getContext());
			timetableID = sm.getActiveTimeTableID(getContext());
		}
		return timetableID;
	}

	public final boolean isLightWidgetEnabled() {
		return getPreferences().getBoolean("lightwidget", true);
	}

	void resetCount() {

		Editor editor = getPreferences().edit();
		editor.putLong("widget_count_asdfgg", 0);
		editor.commit();
	}

	/**
	 * Reads the count, adds one and commits, so the first call on a fresh install returns 1.
	 */
	public long getAndIncreaseAppStartCount() {
		long count = getAppStartCount();

		count++;

		Editor editor = getPreferences().edit();
		editor.putLong(APP_STARTS, count);
		editor.commit();
		return count;
	}

	public long getAppStartCount() {
		long count = 0;

		count = getPreferences().getLong(
				APP_STARTS, 0);

		return count;
	}

	public void setWidgetID(int id) {
		Editor editor = getPreferences().edit();
		editor.putInt("widget_id", id);
		editor.commit();
	}

	public int getAppWidgetID() {
		return getPreferences().getInt("widget_id", -1);
	}

	/**
	 * Each widget instance gets its own key, made of a fixed prefix plus the widget ID; for
	 * example, widget 7 uses "KEY_WIDGET_TT7". The getter returns -1 when that widget has no
	 * timetable stored.
	 */
	public void setWidgetTimetableID(int appwidgetID, long timetableID) {
		Editor editor = getPreferences().edit();
		editor.putLong("KEY_WIDGET_TT" + appwidgetID, timetableID);
		editor.commit();
	}

	public long getWidgetTimetableID(int appwidgetID) {

		return getPreferences().getLong("KEY_WIDGET_TT" + appwidgetID, -1);
	}

	/**
	 * True only while the stored licence time plus 15 days lies in the future. With nothing stored
	 * the time is 0, so the check fails. A licence confirmed ten days ago passes; one confirmed
	 * twenty days ago does not.
	 */
	public final boolean hasAppSuccessfullyBeenLicend() {
		boolean isLicensed = false;
		Calendar cal = Calendar.getInstance();
		long millis = getPreferences().getLong(LICENED_BEFORE, 0);
		// 15 days in milliseconds
		long twoweeks = 24 * 60 * 60 * 1000 * 15;
		long time = cal.getTimeInMillis();

		long whenLicensed = millis;
		long when2checkagain = twoweeks;

		if (whenLicensed + when2checkagain - time > 0L) {
			isLicensed = true;
		}

		return isLicensed;
	}

	public final boolean hasAppEverSuccessfullyBeenLicend() {
		long millis = getPreferences().getLong(LICENED_BEFORE, 0);
		return millis > 0L;
	}

	/**
	 * Storing the current time also resets the failure counter to zero. From then on
	 * hasAppSuccessfullyBeenLicend holds for 15 days, and hasAppEverSuccessfullyBeenLicend holds
	 * permanently.
	 */
	public final void setAppSuccessfullyBeenLicend() {
		Editor editor = getPreferences().edit();
		editor.putLong(LICENED_BEFORE, Calendar.getInstance()
				.getTimeInMillis());
		editor.putInt(LICENCE_FAIL_COUNT, 0);
		editor.commit();
		Log.i("Deluxe Config", "license successfully proved");
	}

	/**
	 * The setting is a string that defaults to "3". A non-numeric value falls back to 3, and so
	 * does any other exception while reading it, such as the key holding a non-string type. The
	 * stored value is not corrected.
	 */
	public final int getRefreshTime() {
		int refreshTime;
		String rt;
		try {
			rt = getPreferences().getString(WIDGET_REFRESH_TIME, "3");
			refreshTime = Integer.parseInt(rt);

		} catch (NumberFormatException e) {
			refreshTime = 3;
			Log.e("Deluxe Config", "refresh time is not a valid value. resetting...");

		}catch (Exception e) {
			refreshTime = 3;
			Log.e("Deluxe Config", "hard error " + e.getMessage());
		
		}
		Log.d("Deluxe Config", "refreshtime: " + refreshTime);
		return refreshTime;
	}

	/**
	 * Counts failures by reading, adding one and committing; within this class, only
	 * setAppSuccessfullyBeenLicend sets the count back to zero.
	 */
	public void increaseLiceningAttemps() {
		int attemps = getLiceningAttemps();
		attemps++;
		Editor editor = getPreferences().edit();
		editor.putInt(LICENCE_FAIL_COUNT, attemps);
		editor.commit();
	}

	public int getLiceningAttemps() {
		return getPreferences().getInt(LICENCE_FAIL_COUNT, 0);
	}

	public final boolean isAutoMuteEnabled() {
		return getPreferences().getBoolean("auto_mute_enabled", true);
	}

	/**
	 * Returns -1 until setMutedByApp has stored a ringer mode.
	 */
	public final int wasMutedByApp() {
		return getPreferences().getInt(MUTED_BY_APP, -1);
	}

	public final void setMutedByApp(int ringerMode) {
		Editor editor = getPreferences().edit();
		editor.putInt(MUTED_BY_APP, ringerMode);
		editor.commit();
	}

	/**
	 * Returns 1 when the vibrate option is switched on and 0 otherwise; the option defaults to
	 * off.
	 */
	public final int getMutedRingerMode() {
		boolean vibrate = getPreferences()
				.getBoolean(AUTO_MUTE_SET_VIBRATE, false);
		if (vibrate) {
			return 1;
		} else {
			return 0;
		}
	}

	public final boolean isAppRated() {
		return getPreferences().getBoolean(IS_APP_RATED, false);
	}

	public final void setAppRated(boolean status) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(IS_APP_RATED, status);
		editor.commit();
	}

	public final Intent getRatingIntent() {
		String plusURL = "market://details?id=" + getContext().getPackageName();
		Uri uriUrl = Uri.parse(plusURL);
		return new Intent(Intent.ACTION_VIEW, uriUrl);
	}

	public final boolean isWidgetLocationEnabled() {
		return getPreferences().getBoolean(IS_LOCATION_ENABLED, true);
	}

	/**
	 * The result is always at least 1. Values below 1 are raised to 1, and an unparsable string or
	 * a non-string entry leaves the initial 1.
	 */
	public final int getNumberExamsForWidget() {
		int number = 1;
		try {
			String numberStr = getPreferences().getString(WIDGET_MAX_EXAMS, "1");
			number = Integer.parseInt(numberStr);
			if (number < 1) {
				number = 1;
			}

		} catch (NumberFormatException | ClassCastException e) {
		}

		return number;
	}

	/**
	 * The whole Property is written as Gson JSON. The matching getter returns the stored string
	 * unchanged and, when none is stored, only the Grade property's name.
	 */
	public final void setWrittenExamsSortorder(Property key) {
		Editor editor = getPreferences().edit();
		Gson gson = new Gson();
		String serialised = gson.toJson(key);
		editor.putString(SORT_ORDER_WRITTEN_EXAMS, serialised);
		editor.commit();

	}

	public final String getWrittenExamsSortorder() {
		return getPreferences().getString(
				SORT_ORDER_WRITTEN_EXAMS,
				ExamDao.Properties.Grade.name);
	}

	public final void setOpenExamsSortorder(Property key) {
		Editor editor = getPreferences().edit();
		Gson gson = new Gson();
		String serialised = gson.toJson(key);
		editor.putString(SORT_ORDER_OPEN_EXAMS, serialised);
		editor.commit();
	}

	public final String getOpenExamsSortorder() {
		return getPreferences().getString(
				SORT_ORDER_OPEN_EXAMS,
				ExamDao.Properties.TimeMillis.name);
	}

	/**
	 * The hint ID itself is used as the preference key, so it must not clash with any other key in
	 * this store.
	 */
	public void setHintAsShown(String messageID) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(messageID, true);
		editor.commit();
	}

	public final boolean wasHintShown(String messageID) {
		return getPreferences().getBoolean(messageID, false);
	}

	/**
	 * Loads the user profile on every call; only the student status returns true.
	 */
	public boolean isStudent() {
		UserManager pm = new UserManager(getContext());
		UserStatus status = pm.getProfile().getStatus();
		return status == UserStatus.student;
	}

	public boolean isFromEnabled() {
		return getPreferences().getBoolean(Constants.SETTINGS_FROM_ENABLED, true);
	}

	public void setFromEnabled(boolean isChecked) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(Constants.SETTINGS_FROM_ENABLED, isChecked);
		editor.commit();
	}

	public boolean isToEnabled() {
		return getPreferences().getBoolean(Constants.SETTINGS_TO_ENABLED, true);
	}

	public void setToEnabled(boolean isChecked) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(Constants.SETTINGS_TO_ENABLED, isChecked);
		editor.commit();
	}

	public boolean isTypeEnabled() {
		return getPreferences().getBoolean(Constants.SETTINGS_TYPE_ENABLED, false);
	}

	public void setTypeEnabled(boolean isChecked) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(Constants.SETTINGS_TYPE_ENABLED, isChecked);
		editor.commit();
	}

	public boolean isLocationEnabled() {
		return getPreferences().getBoolean(Constants.SETTINGS_LOCATION_ENABLED, true);
	}

	public void setLocationEnabled(boolean isChecked) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(Constants.SETTINGS_LOCATION_ENABLED, isChecked);
		editor.commit();
	}

	public boolean isTeacherEnabled() {
		return getPreferences().getBoolean(Constants.SETTINGS_TEACHER_ENABLED, false);
	}

	public void setTeacherEnabled(boolean isChecked) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(Constants.SETTINGS_TEACHER_ENABLED, isChecked);
		editor.commit();
	}

	public void setStretchingFactor(float factor) {
		Editor editor = getPreferences().edit();
		editor.putFloat(Constants.STRETCHING_FACTOR, factor);
		editor.commit();
	}

	public float getStretchingFactor() {
		return getPreferences().getFloat(Constants.STRETCHING_FACTOR, 1.5f);
	}

	public boolean isTimetableSetUp() {
		return getPreferences().getBoolean(Constants.SETTINGS_TIMETABLE_SETUP, false);
	}

	public void setTimetableSetUp() {
		Editor editor = getPreferences().edit();
		editor.putBoolean(Constants.SETTINGS_TIMETABLE_SETUP, true);
		editor.commit();
	}

	public void setLeastSelectedCountry(Country country) {
		Gson gson = new Gson();
		String json = gson.toJson(country);

		Editor editor = getPreferences().edit();
		editor.putString(Constants.SETTINGS_LEAST_COUNTRY, json);
		editor.commit();
	}

	/**
	 * Returns null when nothing is stored; an IllegalArgumentException from Gson is swallowed and
	 * also gives null.
	 */
	public Country getLeastSelectedCountry() {
		String json = getPreferences().getString(Constants.SETTINGS_LEAST_COUNTRY, null);
		Country c = null;

		if (json != null) {
			Gson gson = new Gson();
			try{
				c = gson.fromJson(json, Country.class);
			} catch (IllegalArgumentException e){
				// ignored, no country is returned
			}
		}
		return c;
	}

	public void setLeastSelectedState(State state) {
		Gson gson = new Gson();
		String json = gson.toJson(state);

		Editor editor = getPreferences().edit();
		editor.putString(Constants.SETTINGS_LEAST_STATE, json);
		editor.commit();
	}

	public State getLeastSelectedState() {
		String json = getPreferences().getString(Constants.SETTINGS_LEAST_STATE, "");
		Gson gson = new Gson();
		return gson.fromJson(json, State.class);
	}

	public void setLeastSelectedSchool(School school) {
		Gson gson = new Gson();
		String json = gson.toJson(school);

		Editor editor = getPreferences().edit();
		editor.putString(Constants.SETTINGS_LEAST_SCHOOL, json);
		editor.commit();
	}

	public School getLeastSelectedSchool() {
		String json = getPreferences().getString(Constants.SETTINGS_LEAST_SCHOOL, "");
		Gson gson = new Gson();
		return gson.fromJson(json, School.class);
	}

	/**
	 * Matches the cycle lengths chosen by getWeekToLoad: 2 with A/B only, 4 with A/B and C/D, and
	 * 0 whenever A/B is off, even if C/D is on.
	 */
	public int getNumWeeks() {
		return isABenabled() && !isCDenabled() ? 2 : isABenabled()
				&& isCDenabled() ? 4 : 0;
	}
}
