/*
 * Screen for backing up and restoring timetable data. Export asks for a file name, passes an
 * Export carrying it to ExportSelector and, when that screen returns RESULT_OK, runs
 * ExportTimetableThread. Import lets ImportSelection pick a file, whose path comes back under
 * IMPORT_FILENAME and is handed to startImport. A file opened from outside the app arrives as the
 * launching intent's data and is imported after a yes/no prompt. Both threads write progress lines
 * to the on-screen list through mLogAdapter, which onCreate builds before either can start.
 */
package deluxe.timetable.main.serialization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.tool.PromptDialog;
import deluxe.timetable.main.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;

import tobi.tools.timetable.R;

public class ImportExportActvity extends TrackedSherlockActivity{
	
	private static final String TAG = "ImportExportActivity";

	/**
	 * Request codes let onActivityResult tell the export-settings result apart from the
	 * import-file result.
	 */
	private static final int REQUEST_SERIALISATION_SETTINGS = 1;
	public static final String EXPORT_SETTINGS = "export_settings";
	
	private static final int REQEST_FILE_FOR_IMPORT = 2;
	protected static final String IMPORT_FILENAME = "import_filename";
	
	/**
	 * Backs the on-screen log list and is shared with the export and import threads, which append
	 * their status lines to it.
	 */
	private ArrayAdapter<String> mLogAdapter;
	
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.manage_data);
		this.getSupportActionBar().setTitle(R.string.export_import);
		
		ListView mLogList = (ListView) findViewById(R.id.loglist);
		ArrayList<String> logEntries = new ArrayList<String>();
		this.mLogAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logEntries);
		mLogList.setAdapter(mLogAdapter);
		
		Uri data = this.getIntent().getData();
		if(data != null){
			final String filePath = data.getPath();
			// Only a file: URI can be read by path; any other scheme gets a toast and no import.
			if(data.getScheme().equalsIgnoreCase("file")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    // The dialog can't be dismissed by back or an outside tap, so it closes only
			    // through yes or no.
			    builder.setMessage("Do you want to import the selected file?")
			           .setCancelable(false)
			           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   ImportExportActvity.this.startImport(filePath);
			               }
			           })
			           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			                }
			           });
			    AlertDialog alert = builder.create();
			    alert.show();
			}else{
				Tools.longToast("please save file to your sd card first", this.getApplicationContext());
			}
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Listeners are set again on each resume; setting one replaces the previous, so each
		// button keeps a single handler.
		this.setUpExportButton();
		this.setUpImportButton();
	}
	
	private void setUpExportButton(){
		Button exportToSdButton = (Button) this.findViewById(R.id.exportbutton);
		exportToSdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GregorianCalendar gc = new GregorianCalendar();
				// The suggested name is backup_ followed by year, short month name and day; the
				// user may edit it in the prompt.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
				String backupName = "backup_"+sdf.format(gc.getTime());

				PromptDialog dlg = new PromptDialog(ImportExportActvity.this,
						R.string.export, R.string.export_message, backupName) {
					
					@Override
					public boolean onOkClicked(String input) {
						Export export = new Export();
						// Empty input, or input of only spaces, starts nothing.
						if (input.trim().length() > 0) {
							// Input such as '  term 1 ' becomes 'term 1.json'; the .json ending is
							// what ImportSelection filters on later.
							export.setFilename(input.trim()+".json");
							Intent ieSelection = new Intent(
									getApplicationContext(),
									ExportSelector.class);
							ieSelection.putExtra(EXPORT_SETTINGS, export);
							startActivityForResult(ieSelection,
									REQUEST_SERIALISATION_SETTINGS);
						}
						return true;
					}
				};
				dlg.show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case REQUEST_SERIALISATION_SETTINGS:
				if(resultCode == RESULT_OK){
					// A missing Export and unmounted storage both end with the same
					// storage-unavailable toast.
					Export export = (Export) data.getSerializableExtra(EXPORT_SETTINGS);
					if(export != null && this.isExternalStorageAvail()){
						ExportTimetableThread etth = new ExportTimetableThread(this, mLogAdapter, export, true);
						etth.execute();
					}else{
						Toast.makeText(this, this.getString(R.string.backup_external_na), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case REQEST_FILE_FOR_IMPORT:
				if(resultCode == RESULT_OK){
					// The path is the absolute path that ImportSelection puts in its result.
					String filepath = data.getStringExtra(IMPORT_FILENAME);
					startImport(filepath);
				}
				break;
		}
	}

	/**
	 * Shared by the picker result and the opened-file prompt; the import thread runs only while
	 * storage is mounted, else a toast is shown.
	 */
	private void startImport(String filepath) {
		Log.d(TAG, "Start import of: "+filepath);
		if(this.isExternalStorageAvail()){
			ImportTimetableThread itth = new ImportTimetableThread(this, mLogAdapter, filepath);
			Log.d(TAG,"Created ImportTimetableTask");
			itth.execute();
		}else{
			Toast.makeText(this, this.getString(R.string.backup_external_na), Toast.LENGTH_SHORT).show();
		}
	}

	private void setUpImportButton(){
		Button importFromSdButton = (Button) this.findViewById(R.id.importbutton);
		importFromSdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent importSelection = new Intent(getApplicationContext(), ImportSelection.class);
				startActivityForResult(importSelection, REQEST_FILE_FOR_IMPORT);
			}
		});
	}
	
	private boolean isExternalStorageAvail(){
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, which means mounted with read and write access; a read-only
		// mount is refused.
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Keeps in dbObjects only those objects whose id appears in includedIds, and removes each
	 * matched id from includedIds. E.g. objects with ids 1, 2, 3 and includedIds [3, 1]: objects 1
	 * and 3 are kept, object 2 is dropped, and includedIds is left empty.
	 */
	public <T extends IScheduleEntity> void filter(Collection<T> dbObjects, ArrayList<Long> includedIds){
		
		if(includedIds == null || includedIds.size() == 0){
			dbObjects.clear();
		}
		
		ArrayList<T> filtered = new ArrayList<T>(includedIds == null ? 0 : includedIds.size());
		for(T dbObj: dbObjects){
			int index = includedIds.indexOf(dbObj.getId());
			if(index != -1){
				filtered.add(dbObj);
				includedIds.remove(index);
			}
		}
		// The caller's collection keeps only the included objects.
		dbObjects.retainAll(filtered);
	}
}
