package deluxe;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import deluxe.core.dbmanager.DatabaseManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets one app play several devices: each device's data (the database file and the preferences)
 * is put aside while another's is in use.
 */
public final class Devices {

    private final Map<String, Map<String, ?>> preferences = new HashMap<String, Map<String, ?>>();

    private static File database() {
        return AppTestCase.context().getDatabasePath("schedule-db");
    }

    /** Puts this device's data aside and switches to the other device's, fresh when it has none. */
    public void switchDevice(String from, String to) throws Exception {
        if (DatabaseManager.daoSession != null) {
            DatabaseManager.daoSession.getDatabase().close();
        }
        database().renameTo(new File(database().getParent(), from));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppTestCase.context());
        preferences.put(from, new HashMap<String, Object>(prefs.getAll()));
        prefs.edit().clear().commit();
        AppTestCase.resetDatabase();
        new File(database().getParent(), to).renameTo(database());
        if (preferences.containsKey(to)) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> e : preferences.get(to).entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    editor.putBoolean(e.getKey(), (Boolean) v);
                } else if (v instanceof Long) {
                    editor.putLong(e.getKey(), (Long) v);
                } else if (v instanceof Integer) {
                    editor.putInt(e.getKey(), (Integer) v);
                } else if (v instanceof Float) {
                    editor.putFloat(e.getKey(), (Float) v);
                } else {
                    editor.putString(e.getKey(), (String) v);
                }
            }
            editor.commit();
        }
    }
}
