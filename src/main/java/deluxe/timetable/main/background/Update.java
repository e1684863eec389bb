/*
 * Runs a one-time reset of lesson records, guarded by a boolean in shared preferences. On the
 * first call the flag is absent and defaults to true, so every lesson's valid-from and valid-to
 * are set to -1 and saved. Later calls only log.
 */
package deluxe.timetable.main.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import deluxe.core.dbmanager.LessonManager;
import deluxe.timetable.database.Lesson;

import java.util.List;

public class Update {

    private static final String FROMTONEEDSUPDATE = "update.from.and.to.update.needed";
    private static final String LOGTAG = "UPDATE";

    public static void updateLessonFromTo(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("com.example.deluxe", Context.MODE_PRIVATE);
        boolean updateNeeded = prefs.getBoolean(FROMTONEEDSUPDATE, true);

        if (updateNeeded) {
            Log.d(LOGTAG, "updating database entries");
            LessonManager lm = new LessonManager(context);
            List<Lesson> lessons = lm.fetchAll();
            for (Lesson l : lessons) {
                l.setValidFrom(-1L);
                l.setValidTo(-1L);
                lm.save(l);
            }
            // The flag is written only after all lessons are saved, so a run that stops midway is
            // repeated at the next start. commit writes synchronously.
            prefs.edit().putBoolean(FROMTONEEDSUPDATE, false).commit();
        }
        else {
            Log.d(LOGTAG, "no update needed");
        }
    }
}
