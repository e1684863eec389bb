/*
 * Shows the settings screen as a menu. onCreate inflates the layout and sets the action-bar title,
 * then gives each of four buttons a click listener that starts another activity. No state is kept
 * between taps, and each tap builds a new Intent from the application context. Only the
 * import/export button does anything first: it shows a long toast before opening its screen.
 */
package deluxe.timetable.main.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.entity.subject.SubjectListActivity;
import deluxe.timetable.main.serialization.ImportExportActvity;
import deluxe.timetable.main.tool.Tools;

import tobi.tools.timetable.R;

public class SettingsOverview extends TrackedSherlockActivity {

	private static final String LOGTAG = "TT_SettingsOverview";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(Bundle icicle) {
		Log.d(LOGTAG, "onCreate()");
		super.onCreate(icicle);
		// The layout must be set before any findViewById call below, otherwise the lookups return
		// null and attaching the listeners throws.
		this.setContentView(R.layout.settings);
		getSupportActionBar().setTitle(R.string.preferences_and_settings);
		
		// Subjects button
		Log.d(LOGTAG, "Button 2 laden");
		Button btnPreferences = (Button) this
				.findViewById(R.id.SettingsButton02);
		btnPreferences.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("rawtypes")
				Intent settingsIntent = new Intent(getApplicationContext(),
						SubjectListActivity.class);
				startActivity(settingsIntent);
			}
		});
		
		// Timetables button
		Button btnManageTimetables = (Button) this
				.findViewById(R.id.SettingsButtonTT);
		btnManageTimetables.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent manageTimetables = new Intent(getApplicationContext(),
						TraManListFraAct.class);
				// These extras are read by TraManListFraAct, so the keys and values must match
				// what that activity expects. As in the side menu, a tap makes a timetable active.
				manageTimetables.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_TIMETABLE_LIST);
				startActivity(manageTimetables);
			}
		});

		// The import/export button is wired in its own method. Its position among the other
		// buttons does not matter, because no listener depends on another.
		setUpExportButton();

		Button btnService = (Button) this
				.findViewById(R.id.SettingsServiceButton);
		btnService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("deprecation")
				Intent settingsIntent = new Intent(getApplicationContext(),
						PreferencesService.class);
				startActivity(settingsIntent);
			}
		});
	}

	private void setUpExportButton() {
		final Button buttonExIm = (Button) this
				.findViewById(R.id.ExportImportButton);
		buttonExIm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This notice is shown on every tap, just before the import/export screen opens,
				// so the user sees it each time and not only once.
				String infoText = "Since the complete internal structure changed, you won't be able to import any backup made before version 2.10 - sorry";
				Tools.longToast(infoText, getApplicationContext());
				Intent exportIntent = new Intent(getApplicationContext(),
						ImportExportActvity.class);
				startActivity(exportIntent);
			}
		});
	}
}
