package deluxe.timetable.main.widget.setup;

import android.app.Activity;

import deluxe.timetable.main.service.MainReceiver;

/**
 * Parent Class for the setup activity.
 * If certain methods of the ConfigActivity needs to be reused, put them here.
 */
public abstract class AppWidgetSetupActivity extends Activity
{

	/**
	 * sets up the update broadcast for the widgets
	 */
	protected final void setAlarmmanager()
	{
		// The same call the widget providers make, so a newly configured widget gets updates
		// without waiting for a provider broadcast.
		MainReceiver.setUpBroadcast( this, true );
	}


}
