/*
 * Keeps the background alarm chain running. Each watchdog broadcast reschedules the main receiver
 * with a delay computed from lessons and settings, then arms the next watchdog alarm sixty minutes
 * later. The main receiver is therefore re-armed on every watchdog run, whatever happened to its
 * own alarm.
 */
package deluxe.timetable.main.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import deluxe.core.Constants;

public class Watchdog extends BroadcastReceiver
{
	static final private String LOGTAG = "TT_Watchdog";

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Log.i(LOGTAG, "Restart Mainreceiver");
		MainReceiver.setUpBroadcast(context, false);
		setNextAlarm(context);
	}

	/**
	 * Sets the Watchdog alarm {@value ServiceConstants#WATCHDOG_ALARM_MINUTES} minutes from now.
	 * 
	 * @param context
	 */
	public static void setNextAlarm(final Context context)
	{
		Log.i(LOGTAG, "Watchdog alive");
		// Every 60 minutes a broadcast will be fired
		Intent myIntent = new Intent(context, Watchdog.class);
		// Request code 0 and the same explicit intent give a matching PendingIntent each time, so
		// set() replaces the pending watchdog alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		long triggerTime = ServiceConstants.WATCHDOG_ALARM_MINUTES * Constants.ONE_MINUTE_IN_MILLIS; // every 60 Minutes
		Calendar cal = Calendar.getInstance();
		long alarm_mls = cal.getTimeInMillis() + triggerTime;
		Log.d(LOGTAG, "triggerTime " + triggerTime);

		// RTC does not wake the device; while it sleeps, the alarm waits for the next wakeup.
		alarmManager.set(AlarmManager.RTC, alarm_mls, pendingIntent);
	}

}
