/*
 * Passes every broadcast the small widget gets to the default widget handling, then calls
 * MainReceiver.setUpBroadcast with true.
 */
package deluxe.timetable.main.widget.provider;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import deluxe.timetable.main.service.MainReceiver;

/**
 * Widget Provider receives update broadcasts.
 */
public class AppwidgetProviderSmall extends AppWidgetProvider
{


	@Override
	public final void onReceive( Context context, Intent intent )
	{
		super.onReceive( context, intent );
		// The same call is made by the setup activities after saving a widget.
		MainReceiver.setUpBroadcast( context, true );

	}

}
