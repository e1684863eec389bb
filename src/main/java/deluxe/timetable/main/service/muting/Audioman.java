package deluxe.timetable.main.service.muting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import deluxe.core.DayTime;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.service.ServiceConstants;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.tool.Tools;

import java.util.ArrayList;
import java.util.Calendar;

import tobi.tools.timetable.R;

/**
 * This class controlls all daily muting and unmuting decisions by calling the
 * corresponding Android API functions.
 * 
 */
public class Audioman
{

	private static final String LOGTAG = "Audioman";

	/**
	 * The AudioManager of the Android API
	 */
	private AudioManager mAudiomanager;
	private NotificationManager mNotificationManager;
	private Context mContext;
	
	private TimetableConfiguration mSettings;

	public Audioman(final Context context)
	{
		this.mContext = context;
		mSettings = new TimetableConfiguration(mContext);
		mAudiomanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * Gets all lessons happening right now, and manages the ringer mode.
	 * 
	 */
	public final void setVolumeStatus()
	{
		LessonManager lManager = new LessonManager(mContext);
		ArrayList<Lesson> lessons = lManager.getCurrentLessons(mSettings
				.getActiveTimetableID());

		if (lessons.size() > 0)
		{
			// than are is currently a lesson!
			Lesson currentLesson = lessons.get(0);
			// Only the first current lesson decides.
			setMutedIfLessonActive(currentLesson);
		}
		else
		{
			setNoLessonCurrentlyActive();
		}
	}

	/**
	 * This method checks if muting is allowed and if the lesson given in is mute-able today. Mutes if
	 * needed.
	 * 
	 * @param lesson
	 *            to be checked
	 */
	public final void setMutedIfLessonActive(final Lesson lesson)
	{
		if (isDeviceReadyToBeMuted(lesson))
		{
			// Only a phone in normal mode is muted, so the saved mode is always normal.
			if (isPhoneRingerModeNormal())
			{
				// save the setting so we can manually reset it!
				mSettings.setMutedByApp(mAudiomanager.getRingerMode());
				// The mode is saved first. setNoLessonCurrentlyActive restores only when the saved
				// value is above -1, so a phone the user silenced is left alone.
				mAudiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				Log.i(LOGTAG, "Phone set to silent");
				setMutedNotification(lesson);
			}
			else
			{
				Log.d(LOGTAG, "Phone is already silent");
			}
		}
	}

	/**
	 * Checks whether the device may be muted for the given lesson: there is no
	 * holiday today, the phone is not already silent, muting is enabled without
	 * Snoozer, the user has not canceled muting for this lesson today and the
	 * lesson belongs to the active timetable.
	 * 
	 * @param lesson
	 *            which probably has to be muted
	 * @return true if all requirements for volume adjustment are satisfied
	 */
	private boolean isDeviceReadyToBeMuted(final Lesson lesson)
	{
		HolidayManager hManager = new HolidayManager(mContext);
		// A non-null result from isHoliday means today is a holiday, which blocks muting.
		boolean noHolidayToday = (hManager.isHoliday(DayTime.getToday()) == null);

		boolean mutingPossible = !isPhoneSilent()
				&& mSettings.isMutingEnabled()
				&& !mSettings.isSnoozerEnabled()
				&& !isMutingDisabledForLesson(lesson);
		// The lesson must belong to the active timetable.
		boolean activeTimetable = lesson.getTimetableId() == mSettings
				.getActiveTimetableID();
		return (mutingPossible && activeTimetable && noHolidayToday);
	}


	/**
	 * When user has canceled the muting for today, no more mutes gets executed for
	 * today (known by a persisted time stamp).
	 * 
	 * @param lesson
	 * @return true if muting for this lesson was canceled
	 */
	private boolean isMutingDisabledForLesson(final Lesson lesson)
	{
		SharedPreferences prefs = mSettings.getPreferences();
		// With no stamp stored, the default 0 is the epoch, which never falls on today. The year
		// is compared as well because day-of-year repeats each year.
		long milis = prefs.getLong(
				ServiceConstants.LESSON_MUTE_CANCELED_DATE + lesson.getId(), 0);
		Calendar lastMuted = Calendar.getInstance();
		lastMuted.setTimeInMillis(milis);

		Calendar today = DayTime.getToday();

		boolean year = (lastMuted.get(Calendar.YEAR) == today.get(Calendar.YEAR));
		boolean day = (lastMuted.get(Calendar.DAY_OF_YEAR) == today
				.get(Calendar.DAY_OF_YEAR));
		return year && day;
	}

	/**
	 * This method creates a device notification, which also allows the user to
	 * cancel the mute for a single lesson.
	 * 
	 * @param lesson
	 *            which has triggered the mute
	 */
	private void setMutedNotification(final Lesson lesson)
	{

		CharSequence tickerText = mContext
				.getString(R.string.notification_ticker_sound_muted);
		Notification notification = Tools.createAppNotification(tickerText);

		CharSequence contentTitle = mContext
				.getString(R.string.notification_title_the_sound_is_muted_now_);
		CharSequence contentText = mContext.getString(
				R.string.notification_mute_message_s, lesson.getSubject()
						.getName());
		Intent notificationIntent = new Intent(mContext, AudioDialog.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we call this because we aren't in the activity context
		// Request code 0 and no flags reuse the same PendingIntent for every mute notification.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		// This flag makes this a persistent notification
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// display the notification;
		notification.setLatestEventInfo(mContext, contentTitle, contentText,
				contentIntent);
		// Id 1 is also cancelled in setNoLessonCurrentlyActive; a new mute replaces the one shown.
		mNotificationManager.notify(Tools.NOTIFICATION_SOUND_MUTED_ID, notification);
	}

	/**
	 * Restores the previous ringer mode whether muting is activated and the
	 * device is silenced. This method sets the ringer mode only if it has
	 * previously been changed by Timetable (e.g. manual changes by the user
	 * will keep on work).
	 */
	public final void setNoLessonCurrentlyActive()
	{
		// Vibrate counts as silent here too. The mute notification is cancelled below in every
		// case.
		if (mSettings.isMutingEnabled() && isPhoneSilent())
		{
			// -1 means the app did not mute; any other value is the ringer mode saved before
			// muting.
			if (mSettings.wasMutedByApp() > -1)
			{
				// restore old ringer mode;
				// only do it if it was muted by app!
				mAudiomanager.setRingerMode(mSettings.wasMutedByApp());
				// reset by app muted to false
				mSettings.setMutedByApp(-1);
				Log.i(LOGTAG, "Phone ringer mode reseted");
			}
			else
			{
				Log.d(LOGTAG,
						"phone was not unmuted because user manually muted the phone.");
			}
		}
		else
		{
			Log.i(LOGTAG, "set no lesson active: disabled or phone not silent");
		}

		// cancel the sound mute notification
		mNotificationManager.cancel(Tools.NOTIFICATION_SOUND_MUTED_ID);
	}

	/**
	 * @return true if the ringer of the phone is in normal mode
	 */
	private boolean isPhoneRingerModeNormal()
	{
		int ringerMode = mAudiomanager.getRingerMode();
		return ringerMode == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * @return true if the ringer is at least not in normal mode; that counts as silent
	 */
	private boolean isPhoneSilent()
	{
		int ringerMode = mAudiomanager.getRingerMode();
		// Because vibrate counts, a phone on vibrate is never muted by the app.
		return (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE);
	}



}
