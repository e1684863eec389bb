/*
 * Shows one multiple-choice list. Its first three rows are settings, holidays and tasks, and the
 * rows after them are the timetables in the order fetchAll returned. On export the ticks are
 * copied into the Export received from the caller, and that object is sent back.
 */
package deluxe.timetable.main.serialization;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.activities.TrackedSherlockActivity;

import java.util.ArrayList;
import java.util.List;

import tobi.tools.timetable.R;

/**
 * Lets the user tick what goes into an export: the settings, the holidays, the tasks and each
 * timetable. All are ticked at first. The export item returns the Export under
 * ImportExportActvity.EXPORT_SETTINGS.
 */
public class ExportSelector extends TrackedSherlockActivity {

	/**
	 * These are list row positions. Timetable i sits at row FIRST_TIMETABLE + i, so with two
	 * timetables they are rows 3 and 4.
	 */
	private static final int SETTINGS = 0, HOLIDAYS = 1, TASKS = 2, FIRST_TIMETABLE = 3;
	private static final int M_EXPORT = 1;

	private ListView list;
	private Export export;
	private List<Timetable> timetables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass an Export under this key. The export item writes into this object
		// and returns it.
		export = (Export) getIntent().getSerializableExtra(ImportExportActvity.EXPORT_SETTINGS);
		// Kept in a field so that the row order and timetables.get(i) stay aligned when the ticks
		// are read back.
		timetables = new TimetableManager(this).fetchAll();

		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.settings));
		items.add(getString(R.string.holidays));
		items.add(getString(R.string.menu_tasks));
		for (Timetable t : timetables) {
			items.add(t.getName());
		}
		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items));
		// Every row starts ticked, so exporting without changes includes everything.
		for (int i = 0; i < items.size(); i++) {
			list.setItemChecked(i, true);
		}
		setContentView(list);
		setTitle(R.string.export);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, M_EXPORT, 0, R.string.export).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == M_EXPORT) {
			export.setSettings(list.isItemChecked(SETTINGS));
			export.setHolidays(list.isItemChecked(HOLIDAYS));
			export.setTasks(list.isItemChecked(TASKS));
			// The id list is cleared first so that no ids brought in with the passed Export
			// remain. For example, with two timetables and only row 4 ticked, the list holds just
			// the id of timetables.get(1).
			export.getTimetableIds().clear();
			for (int i = 0; i < timetables.size(); i++) {
				if (list.isItemChecked(FIRST_TIMETABLE + i)) {
					export.getTimetableIds().add(timetables.get(i).getId());
				}
			}
			Intent result = new Intent();
			result.putExtra(ImportExportActvity.EXPORT_SETTINGS, export);
			setResult(RESULT_OK, result);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
