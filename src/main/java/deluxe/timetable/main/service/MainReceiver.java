package deluxe.timetable.main.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import deluxe.core.Constants;
import deluxe.core.dbmanager.LessonManager;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.service.muting.Audioman;
import deluxe.timetable.main.service.muting.SnoozerSync;
import deluxe.timetable.main.service.notification.ExamNotificator;
import deluxe.timetable.main.service.notification.TaskNotificator;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.widget.AppWidgetUpdater;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The central point of all background service related action. This class is the receiver of an
 * alarm broadcast.<br>
 * Sets up timers and manages mute on/off switches.
 * 
 */
public class MainReceiver extends BroadcastReceiver
{
	private static final String LOGTAG = "MainReceiver";

	/**
	 * Refresh interval in milliseconds, 60000 per minute, so 15 minutes is 900000. It also caps
	 * every computed delay and is the fallback when computing one fails.
	 */
	private static int usualRefreshTime_mls = Constants.ONE_MINUTE_IN_MILLIS; // updated from the settings on each broadcast

	//static objects
	private static TimetableConfiguration mSettings = null;
	/**
	 * These objects are created once per process by init() and reused by every later broadcast.
	 * Each stays tied to the context that first created it.
	 */
	private static Audioman mAudioman = null;
	private static SharedPreferences mGlobalPreferences = null;
	private static ExamNotificator examNotificator = null;
	private static TaskNotificator taskNotificator = null;

	/**
	 * The refresh setting is applied first so the delay computed at the end is capped by the
	 * current value. setUpBroadcast runs last and re-arms the alarm, which keeps the chain going.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{

		Log.d(LOGTAG, "Broadcast received");
		init(context);
		setDelayInMinutes(context, mSettings.getRefreshTime(), false);

		// do the work
		examNotificator.displayNotification();
		taskNotificator.displayNotification();

		// With Snoozer on, muting is left to it; processLesson switches the ringer itself only
		// when Snoozer is off.
		if (mSettings.isMutingEnabled() && mSettings.isSnoozerEnabled())
		{
			Log.d(LOGTAG, "Snoozer is enabled: " + mSettings.isSnoozerEnabled());
			new SnoozerSync(context);
		}

		refreshWidget(context);

		// set up again
		setUpBroadcast(context, false);
	}

	/**
	 * Minutes times 60000, e.g. 5 gives 300000 ms.
	 */
	public static void setDelayInMinutes(final Context context, final int time_in_minutes, boolean directWidgetRefresh)
	{
		usualRefreshTime_mls = Constants.ONE_MINUTE_IN_MILLIS * time_in_minutes;
		if (directWidgetRefresh)
		{
			refreshWidget(context);
		}
	}

	public static int getDelayInMinutes()
	{
		return usualRefreshTime_mls / Constants.ONE_MINUTE_IN_MILLIS;
	}

	/**
	 * Updates the widgets
	 * 
	 * @param context
	 */
	private static void refreshWidget(final Context context)
	{
		AppWidgetUpdater widgetUpdater = new AppWidgetUpdater();
		widgetUpdater.updateWidgets(context);
	}

	/**
	 * schedules the next alarm
	 * 
	 * @param fastAudioUpdate
	 *            if true, broadcast will be fired in short time (fastAudioUpdate), else the
	 *            waitingtime is calculated from lessons and settings
	 */
	public static void setUpBroadcast(final Context context, boolean fastAudioUpdate)
	{
		// init is needed here because the boot receiver and the watchdog call this before any
		// onReceive has filled the static fields.
		init(context);

		Intent mainIntent = new Intent(context, MainReceiver.class);
		// The same receiver and request code 0 give an equal PendingIntent each time, so set()
		// replaces the pending alarm instead of adding one. Only one MainReceiver alarm is ever
		// pending.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, mainIntent, 0);

		Calendar cal = Calendar.getInstance();
		long triggerTime = 0;
		if (fastAudioUpdate)
		{
			// Two seconds, so the ringer and widgets are brought up to date right away.
			triggerTime = 2000;
		}
		else
		{
			triggerTime = calculateDelay(context);
		}
		// 1000 ms = 1 sec, 60k = 1 min etc.
		long alarm_mls = cal.getTimeInMillis() + triggerTime;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device, so mute changes happen on time even while it sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarm_mls, pIntent);

	}

	/**
	 * Delay until the next broadcast in milliseconds. Any exception from the lesson lookup falls
	 * back to the refresh interval.
	 */
	private static long calculateDelay(Context context)
	{
		long delay;
		try
		{
			LessonManager lManager = new LessonManager(context);

			// Stays 1 when processLesson assigns nothing, so the check repeats after one minute.
			long minutes2next = 1;
			long lID = mSettings.getActiveTimetableID();
			ArrayList<Lesson> currLessons = lManager.getCurrentLessons(lID);

			if (currLessons.size() > 0) // currently a lesson!
			{
				minutes2next = processLesson(context, lManager, minutes2next, currLessons);
			}
			else
			{
				// no lesson currently
				minutes2next = processNoLesson(context, lManager);
			}

			Log.d(LOGTAG, "next alarm will be in " + minutes2next + " Minutes");

			delay = minutes2next * Constants.ONE_MINUTE_IN_MILLIS;
		}
		catch (Exception e)
		{
			Log.d(LOGTAG, "exception occures");
			delay = usualRefreshTime_mls;
		}
		return delay;
	}

	private static long processNoLesson(Context context, LessonManager lManager)
	{
		long minutes2next;// no lesson
		Lesson nextLesson = lManager.getNextLesson(mSettings.getActiveTimetableID());

		mAudioman.setNoLessonCurrentlyActive();
		if (nextLesson == null)
		{
			minutes2next = getDelayInMinutes();
			Log.d(LOGTAG, "There is NO lessons now");
		}
		else
		{
			// Minutes until the next lesson. Above 1440, a full day, it is replaced by 20, giving
			// a poll after 20 - 3 = 17 minutes with the default lead, capped by the refresh
			// interval.
			int timeleft = nextLesson.startsIn();
			Log.d(LOGTAG, "Lesson " + nextLesson.getSubject().getName() + " is coming, timeleft " + timeleft);

			// so, what time is left until lesson starts?
			if (timeleft > Constants.ONE_DAY_IN_MINUTES)
			{
				Log.d(LOGTAG, "Lesson is not today");
				timeleft = ServiceConstants.REFRESH_MIN_NO_LESSONS;
			}

			// Only an exact match vibrates, and only for a lesson within a day;
			// computeAlarmNoLesson schedules the alarm so it lands on that minute.
			else if (timeleft == getRefreshTimeBeforeLessonBegins())
			{
				Log.d(LOGTAG, "Close to lesson's begin");
				if (mGlobalPreferences.getBoolean("ser_notify_bevore_lesson_begin", false)
						&& mSettings.isPlusVersion())
					vibrateNotification(context);
			}
			minutes2next = computeAlarmNoLesson(timeleft);
		}
		return minutes2next;
	}

	private static long processLesson(final Context context, LessonManager lManager, long minutes2next,
			ArrayList<Lesson> currLessons)
	{
		Log.d(LOGTAG, "There is a lesson now");
		// Only the first of several concurrent lessons is used.
		Lesson lesson = currLessons.get(0);
		// so work with handling (vibrate and so) until lesson ends
		if (mGlobalPreferences.getBoolean("ser_notify_bevore_lesson_end", false) && mSettings.isPlusVersion())
		{

			// E.g. 45 minutes left with a lead of 3 wakes in 42 minutes, landing on the minute
			// where the check below vibrates.
			if (lesson.timeleft() - getRefreshTimeBeforeLessonEnds() > 0)
			{
				minutes2next = lesson.timeleft() - getRefreshTimeBeforeLessonEnds(); // wake up at the preferred time before lesson ends
			}
			if (lesson.timeleft() == getRefreshTimeBeforeLessonEnds())
			{
				// vibrate!
				vibrateNotification(context);
			}

		}
		else
		{
			// Wake one minute after the lesson ends, but never sooner than one minute.
			minutes2next = Math.max((lesson.timeleft() + ServiceConstants.REFRESH_MIN_AFTER_LESSONEND), 1);
		}
		// Get Maximum Time possible: (i.e. for changed lessons)
		minutes2next = Math.min(minutes2next, getDelayInMinutes());

		// manage mute
		if (mSettings.isMutingEnabled() && !mSettings.isSnoozerEnabled()) // do it if not using snoozer!
		{
			mAudioman.setMutedIfLessonActive(lesson);
		}
		return minutes2next;
	}

	/**
	 * Outside the lead window, wake when the lead is reached: 10 left with lead 3 gives 7. Inside
	 * it, wake one minute after the start but within 15: 2 left gives 3. Both are then capped by
	 * the refresh interval.
	 */
	private static long computeAlarmNoLesson(int timeleft)
	{
		long minutes2next;
		if (timeleft - getRefreshTimeBeforeLessonBegins() > 0)
		{
			minutes2next = Math.max(timeleft - getRefreshTimeBeforeLessonBegins(), 1);
			Log.d(LOGTAG, "Refresch time1 " + minutes2next);
		}
		else
		{
			minutes2next = Math.min((timeleft + ServiceConstants.REFRESH_MIN_AFTER_LESSONBEGIN),
					ServiceConstants.REFRESH_MIN_BETWEEN_LESSONS);
			Log.d(LOGTAG, "Refresch time2 " + minutes2next);
		}

		// Get the smallest allowed time
		minutes2next = Math.min(minutes2next, getDelayInMinutes());
		return minutes2next;
	}

	/**
	 * @return prefered time to vibrate bevore lesson will be shown
	 */
	private static int getRefreshTimeBeforeLessonBegins()
	{
		// Stored as a string; a missing or unparsable value gives 3.
		String timeString = mGlobalPreferences.getString("ser_time_bevore_lesson_begin",
				String.valueOf(ServiceConstants.REFRESH_MIN_BEFORE_LESSONBEGIN));
		int interval = ServiceConstants.REFRESH_MIN_BEFORE_LESSONBEGIN; // default in case of an exception
		try
		{
			interval = Integer.parseInt(timeString);
		}
		catch (NumberFormatException e)
		{
			// parsing failed, keep the default
		}
		return interval;
	}

	/**
	 * @return prefered time to vibrate bevore lesson will end
	 */
	private static int getRefreshTimeBeforeLessonEnds()
	{
		// A missing or unparsable value gives 3 minutes.
		String timeString = mGlobalPreferences.getString("ser_time_bevore_lesson_end", "3");
		int interval = 3; // default in case of an exception
		try
		{
			interval = Integer.parseInt(timeString);
		}
		catch (NumberFormatException e)
		{
			// parsing failed, keep the default
		}
		return interval;
	}

	private static void vibrateNotification(final Context context)
	{
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		int dot = 200; // Length of a Morse Code "dot" in milliseconds
		int short_gap = 200; // Length of Gap Between dots/dashes
		// 0 ms delay, then two 200 ms pulses each followed by a 200 ms gap. Repeat index -1 plays
		// the pattern once.
		long[] pattern = { 0, dot, short_gap, dot, short_gap };

		v.vibrate(pattern, -1);
	}

	/**
	 * Initializes all the static objects if they have not been allocated already with the given
	 * context.
	 * 
	 * @param context
	 */
	private static void init(Context context)
	{
		// Each object is created only while still null, so contexts passed later are ignored.
		if (mSettings == null)
			mSettings = new TimetableConfiguration(context);
		if (mAudioman == null)
			mAudioman = new Audioman(context);
		if (mGlobalPreferences == null)
			mGlobalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (examNotificator == null)
			examNotificator = new ExamNotificator(context);
		if (taskNotificator == null)
			taskNotificator = new TaskNotificator(context);
	}
}
