/*
 * On any broadcast, schedules the main receiver two seconds ahead and arms the hourly watchdog
 * alarm.
 */
package deluxe.timetable.main.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackgroundBootReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		MainReceiver.setUpBroadcast(context, true);
		Watchdog.setNextAlarm(context);
	}
}
