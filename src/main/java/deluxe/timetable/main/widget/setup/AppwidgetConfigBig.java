package deluxe.timetable.main.widget.setup;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.settings.Settings;
import deluxe.timetable.main.tool.Tools;
import deluxe.timetable.main.widget.Widget;

import java.util.ArrayList;

import tobi.tools.timetable.R;

/**
 * Widget Setup Activity: is shown after user places a widget on their homescreen.
 * If user taps the ok button, the widget config is stored and the widget Setup Activity is closed.
 */
public class AppwidgetConfigBig extends AppWidgetSetupActivity
{
	static private final String LOG_TAG = "Widget Config";    // log tag
	private Button configOkButton;
	private int mAppWidgetId = 0;
	private long widgetTimetableID;
	private ToggleButton widgetColorToggle;
	private Settings settings;

	@Override
	protected final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		settings = new Settings( this );

		// This is the default result, so leaving before OK is tapped reports a cancel and the host
		// drops the widget.
		setResult( RESULT_CANCELED );
		setContentView( R.layout.widgetconfig );

		widgetColorToggle = (ToggleButton) findViewById( R.id.toggleWidgetColor );

		// get the button
		configOkButton = (Button) findViewById( R.id.widgetokconfig );
		// bind the listener
		configOkButton.setOnClickListener( configOkButtonOnClickListener );

		// config: after widget was hosted, get widget id
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if ( extras != null )
		{
			mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
		}
		// This also covers a missing extras bundle, since the field starts at 0, which is the
		// value of INVALID_APPWIDGET_ID.
		if ( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID )
		{
			Log.d( LOG_TAG, "no widget id given" );
			// finish() does not leave onCreate, so the log and the spinner setup below still run.
			finish();
		}
		Log.d( LOG_TAG, "widget id given: " + mAppWidgetId );

		setTimetableSpinner();
	}

	private void setTimetableSpinner()
	{
		final Spinner timetableSpinner = (Spinner) findViewById( R.id.widget_timetablespinner );

		TimetableManager sm = new TimetableManager( getApplicationContext() );
		ArrayList<Timetable> timetables = new ArrayList<Timetable>( sm.fetchAll() );

		// we have to add our delivered timetable as an option to the spinner
		Timetable first = new Timetable( -1L );
		first.setName( getString( R.string.widget_current_timetable ) );
		// Position 0 is always the active-timetable entry, and the selection listener depends on
		// that index. Its id -1 makes the widget follow whichever timetable is active.
		timetables.add( 0, first );
		// create adapter for spinner
		ArrayAdapter<Timetable> adapter = new ArrayAdapter<Timetable>( getApplicationContext(), android.R.layout.simple_spinner_item, timetables )
		{
			@Override
			public long getItemId( int position )
			{
				// Row ids are timetable ids, not positions.
				return getItem( position ).getId();
			}

		};
		timetableSpinner.setAdapter( adapter ); // set the spinners adapter

		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
			{
				// Position 0 is always allowed. Any other timetable needs the plus version.
				if ( position == 0 || settings.isPlusVersion() )
				{
					Timetable selectedTimetable = (Timetable) timetableSpinner.getSelectedItem();
					widgetTimetableID = selectedTimetable.getId();
				}
				else
				{
					// Snapping back to 0 triggers another selection of position 0, which stores
					// the id that follows the active timetable.
					timetableSpinner.setSelection( 0 );
					Tools.longToast( getString( R.string.widget_timetable_selection_only_plus ), getApplicationContext() );
				}
			}

			@Override
			public void onNothingSelected( AdapterView<?> parent )
			{
				// With nothing selected, the widget falls back to the active timetable.
				widgetTimetableID = settings.getActiveTimetableID();
			}

		};
		timetableSpinner.setOnItemSelectedListener( listener );
	}

	/**
	 * stores the widget configuration and returns the widget id.
	 */
	private View.OnClickListener configOkButtonOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick( View v )
		{

			// setup new Widget
			Widget widget = new Widget( mAppWidgetId, widgetTimetableID );
			widget.setLight( widgetColorToggle.isChecked() );
			widget.setBig();
			// The config is saved before the broadcast is set up, so the update that follows can
			// read this widget's settings.
			settings.saveWidgetConfig( widget );

			// LAST STEP: STARTING ALARM
			setAlarmmanager();

			// make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			// The host needs the same id back to accept the widget.
			resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
			setResult( RESULT_OK, resultValue );

			finish();
		}
	};


}
