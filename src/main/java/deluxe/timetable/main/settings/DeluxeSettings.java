/*
 * Wraps the app's default shared preferences with typed accessors for an expiry flag, last push
 * and pull times, muting and snoozer switches, and a package-name check. Each value setter writes
 * through an editor and calls commit, so the value is stored before the method returns. Each
 * stored-value getter falls back to false or 0 when the key is absent.
 */
package deluxe.timetable.main.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import deluxe.core.Constants;

public class DeluxeSettings {
    static final String LOG_TAG = "Deluxe Config";
    private Context mContext;
    private SharedPreferences preferences;

    public DeluxeSettings(Context context) {
        setContext(context);
        setPreferences(PreferenceManager.getDefaultSharedPreferences(getContext()));
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * This is public, so callers can swap the store; all later reads and writes then go to the new
     * preferences.
     */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Context getContext() {
        return mContext;
    }

    private void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setExpired(boolean expired) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("app.is.expired", expired);
        editor.commit();
    }

    public boolean isExpired() {
        return getPreferences().getBoolean("app.is.expired", false);
    }

    public final boolean isPlusVersion() {
        // Compares the package name, ignoring case, with a fixed name; final so subclasses cannot
        // change it.
        return getContext().getPackageName().equalsIgnoreCase("com.example.timetable");
    }

    public long getLastSuccessfulPush() {
        // 0 is returned when no push has been recorded yet.
        return getPreferences().getLong(Constants.KEY_LAST_SUCCESSFUL_PUSH, 0);
    }

    public void setLastSuccessfulPush(Calendar cal) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Stores only the calendar's time in milliseconds; its time zone is not kept.
        editor.putLong(Constants.KEY_LAST_SUCCESSFUL_PUSH, cal.getTimeInMillis());
        editor.commit();
    }

    public long getLastSuccessfulPull() {
        // Uses the same storage scheme as the push time, under its own key.
        return getPreferences().getLong(Constants.KEY_LAST_SUCCESSFUL_PULL, 0);
    }

    public void setLastSuccessfulPull(Calendar cal) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(Constants.KEY_LAST_SUCCESSFUL_PULL, cal.getTimeInMillis());
        editor.commit();
    }

    /**
     * true if the app should auto set devices to silent mode
     * according to timetable entries
     */
    public boolean isMutingEnabled() {
        return getPreferences().getBoolean(Constants.MUTING_IS_ENABLED, false);
    }

    public void setMutingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(Constants.MUTING_IS_ENABLED, enabled);
        editor.commit();
    }

    /**
     * sync with SNOOZER
     */
    public boolean isSnoozerEnabled() {
        return getPreferences().getBoolean(Constants.MUTING_SNOOZER_ENABLED, false);
    }

    public void setSnoozerEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(Constants.MUTING_SNOOZER_ENABLED, enabled);
        editor.commit();
    }
}
