/*
 * Collects the lessons of today and the next two days through LessonManager and, in the
 * constructor itself, broadcasts one intent per lesson with an id, start time in milliseconds,
 * duration and subject name under the public extra keys. Creating the object performs the whole
 * sync, and the context is kept only for sending.
 */
package deluxe.timetable.main.service.muting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import deluxe.core.DayTime;
import deluxe.core.dbmanager.LessonManager;
import deluxe.timetable.database.Lesson;

import java.util.ArrayList;
import java.util.Calendar;

public class SnoozerSync {
    private Context context;
    public static final String REASON_ID = "reason_id";
    public static final String DATE = "time";
    public static final String DURATION = "duration";
    public static final String NAME = "name";

    public SnoozerSync(Context activity) {
        context = activity;
        LessonManager lm = new LessonManager(activity);
        Calendar now = DayTime.getToday();
        ArrayList<Lesson> lessons = new ArrayList<>();
        // Each pass moves the shared calendar one day after fetching, so no date is read twice.
        for (int i = 0; i < 3; i++) {
            lessons.addAll(lm.getLessonsForDate(now));
            now.add(Calendar.DAY_OF_YEAR, 1);
        }

        sendToSnoozer(lessons);
    }

    private void sendToSnoozer(ArrayList<Lesson> lessons) {
        String action = "com.example.snooze.SET";
        for (Lesson l : lessons) {
            Intent intent = new Intent(action);
            intent.putExtra(REASON_ID, "SDX_" + l.getId());

            // date in millis
            // The lessons are those of the next days, so the date is the next day of the
            // lesson's weekday from today on.
            Calendar cal = DayTime.getToday();
            // Walks forward from today to the lesson's weekday, so getDayId must be a
            // Calendar.DAY_OF_WEEK value; a lesson on today's weekday keeps today, and Monday with
            // day Wednesday adds two days.
            while (cal.get(Calendar.DAY_OF_WEEK) != l.getDayId()) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
            cal.add(Calendar.MINUTE, l.getStartTime());
            intent.putExtra(DATE, cal.getTimeInMillis());
            intent.putExtra(DURATION, l.getDuration());
            intent.putExtra(NAME, l.getSubject().getName());
            Log.d("Stundenplan Deluxe", "sending " + l.getSubject().getName() + " to SNOOZER");
            context.sendBroadcast(intent);
        }
    }
}
