/*
 * Checks the background cycle that reminds and mutes. The start screen, the boot receiver and the
 * watchdog each schedule alarms, and each MainReceiver run posts notifications, sets the ringer
 * and schedules its own next run. Alarms are found by the class that their PendingIntent targets.
 * Lessons are laid around the current time of day so that a run falls mid-lesson. In these tests,
 * notification 1 goes with muting and notification 3 with the task reminder. The snoozer choice
 * shows up as the broadcast sent when MutingActivity pauses.
 */
package deluxe.timetable.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import deluxe.AppTestCase;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.StartScreenActivity;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Task;
import deluxe.timetable.main.entity.task.TaskActivity;
import deluxe.timetable.main.service.muting.AudioDialog;
import deluxe.timetable.main.service.muting.MutingActivity;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import tobi.tools.timetable.R;

public class BackgroundTest extends AppTestCase {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent names the receiver class, or null when
     * none does. Tests read its trigger time to see when the cycle runs next.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static AudioManager audio() {
        return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns minutes since midnight, the unit used for lesson times. At 14:05 it returns 14 * 60
     * + 5 = 845.
     */
    private static int now() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    @Test
    public void theStartTheBootAndTheWatchdogArmTheCycle() throws Exception {
        // Launching the start screen alone must arm both the MainReceiver alarm and the watchdog
        // alarm.
        Robolectric.buildActivity(StartScreenActivity.class).setup();
        assertNotNull(alarmFor(MainReceiver.class));
        assertNotNull(alarmFor(Watchdog.class));

        new BackgroundBootReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm fast = alarmFor(MainReceiver.class);
        // After the boot broadcast, the MainReceiver alarm must fire within two seconds of now.
        assertTrue(fast.getTriggerAtMs() - System.currentTimeMillis() <= 2000);
        assertNotNull(alarmFor(Watchdog.class));

        new Watchdog().onReceive(context(), new Intent());
        long inAnHour = System.currentTimeMillis() + 60 * 60000L;
        // The watchdog re-arms itself about one hour ahead: 60 * 60000 ms, with five seconds of
        // slack for the time the call takes.
        assertTrue(Math.abs(alarmFor(Watchdog.class).getTriggerAtMs() - inAnHour) < 5000);
    }

    @Test
    public void eachAlarmShowsDueTasksLeavesExamsToPlusMutesTheLessonAndArmsTheNext() throws Exception {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The lesson runs from ten minutes ago to thirty minutes ahead, clamped to 0 and 1439 so
        // it stays on today. At 00:05, now() is 5 and the start becomes 0, not -5.
        TestData.lesson(timetable, maths, today, Math.max(now() - 10, 0), Math.min(now() + 30, 1439));
        Task task = new TaskManager(context()).createNewTask(timetable);
        task.setName("Essay");
        task.setDueUntil(DayTime.getToday(1).getTimeInMillis());
        new TaskManager(context()).save(task);
        Exam exam = new ExamManager(context()).createNewExam(timetable);
        exam.setSubjectId(maths);
        exam.setTimeMillis(DayTime.getToday(2).getTimeInMillis());
        new ExamManager(context()).save(exam);
        // Both reminder switches are on, so the missing exam notification below comes from the
        // receiver itself and not from a setting.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("ser_notify_tasks", true)
                .putBoolean("ser_notify_exams", true).commit();
        TimetableConfiguration settings = new TimetableConfiguration(context());
        settings.setMutingEnabled(true);

        new MainReceiver().onReceive(context(), new Intent(context(), MainReceiver.class));

        // Notification 3 is the task reminder, and tapping it opens TaskActivity.
        Notification taskReminder = shadowOf(notifications()).getNotification(3);
        assertEquals(TaskActivity.class.getName(),
                shadowOf(taskReminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull("exam reminders are for plus only", shadowOf(notifications()).getNotification(2));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        Notification muted = shadowOf(notifications()).getNotification(1);
        assertEquals(AudioDialog.class.getName(), shadowOf(muted.contentIntent).getSavedIntent().getComponent().getClassName());
        long delay = alarmFor(MainReceiver.class).getTriggerAtMs() - System.currentTimeMillis();
        // While a lesson is on, MainReceiver schedules its next run at most three minutes ahead.
        assertTrue(delay > 0 && delay <= 3 * 60000);

        // the notification's dialog turns the sound back on for this lesson
        AudioDialog dialog = Robolectric.buildActivity(AudioDialog.class).setup().get();
        // Confirming the dialog must close the activity and bring back the normal ringer.
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isFinishing());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        // A second run inside the same lesson must not mute again, so the choice made in the
        // dialog holds for the rest of the lesson.
        new MainReceiver().onReceive(context(), new Intent(context(), MainReceiver.class));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
    }

    @Test
    public void afterTheLessonTheRingerComesBack() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long lesson = TestData.lesson(timetable, maths, today, Math.max(now() - 10, 0), Math.min(now() + 30, 1439));
        new TimetableConfiguration(context()).setMutingEnabled(true);
        new MainReceiver().onReceive(context(), new Intent(context(), MainReceiver.class));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());

        // With the lesson deleted, the next run finds no current lesson. It restores the ringer
        // and removes notification 1.
        new deluxe.core.dbmanager.LessonManager(context()).delete(lesson);
        new MainReceiver().onReceive(context(), new Intent(context(), MainReceiver.class));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void theSnoozerChoiceHandsTheNextDaysLessonsToSnoozer() {
        long timetable = new TimetableManager(context()).getActiveTimeTableID(context());
        long maths = TestData.subject("Maths", 0xFF1E88E5);
        Calendar tomorrow = DayTime.getToday(1);
        // Tomorrow's lesson from 480 to 525 minutes, that is 8:00 to 8:45, is the one the
        // broadcast must describe.
        TestData.lesson(timetable, maths, tomorrow.get(Calendar.DAY_OF_WEEK), 480, 525);

        ActivityController<MutingActivity> controller = Robolectric.buildActivity(MutingActivity.class).setup();
        MutingActivity screen = controller.get();
        ((android.widget.CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.rb_snoozer).performClick();
        screen.findViewById(R.id.btn_snoozer).performClick();
        assertEquals("market://details?id=org.example.snoozer", shadowOf(screen).getNextStartedActivity().getDataString());
        TimetableConfiguration settings = new TimetableConfiguration(context());
        assertTrue(settings.isMutingEnabled());
        assertTrue(settings.isSnoozerEnabled());

        // Pausing the activity sends the broadcast. The last recorded intent is taken in case
        // earlier broadcasts are in the list.
        controller.pause();
        List<Intent> sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent snooze = sent.get(sent.size() - 1);
        assertEquals("com.example.snooze.SET", snooze.getAction());
        // The duration is the lesson length in minutes: 525 minus 480 gives 45.
        assertEquals(45, snooze.getIntExtra("duration", 0));
        assertEquals("Maths", snooze.getStringExtra("name"));
        tomorrow.add(Calendar.MINUTE, 480);
        // The time is tomorrow as DayTime.getToday(1) returned it, moved on by 480 minutes, in
        // milliseconds.
        assertEquals(tomorrow.getTimeInMillis(), snooze.getLongExtra("time", 0));

        // with Snoozer chosen, the app leaves the ringer alone during a lesson
        TestData.lesson(timetable, maths, Calendar.getInstance().get(Calendar.DAY_OF_WEEK), Math.max(now() - 10, 0),
                Math.min(now() + 30, 1439));
        new MainReceiver().onReceive(context(), new Intent(context(), MainReceiver.class));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertFalse(sent.isEmpty());
    }
}
