/*
 * Lists all timetables, marks the active one in green and lets the user add, rename, delete or
 * choose a timetable. Building the adapter also creates the TimetableManager that every later
 * callback uses. It also sets the action bar title, and a subtitle that shows the timetable count.
 * Adding and renaming share a text dialog that saves the trimmed name and reloads the list. In
 * selectable mode a click returns the id to the calling activity as a result. Otherwise the click
 * makes that timetable active and reloads the list so the highlight moves.
 */
package deluxe.timetable.main.entity.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.tool.Tools;

import java.util.List;

import tobi.tools.timetable.R;

public class ScheduleListFragment extends BaseListFragment {

	public final static String KEY_SCHEDULE_ID = "schedule_id";

	private Timetable activeSchedule;
	private TimetableManager timetableManager;

	/**
	 * Creates string array adapter.
	 * 
	 * @return adapter
	 */
	@Override
	protected ListAdapter createListAdapter() {
		// instantiate new schedule manager for loading/ storing timetables
		timetableManager = new TimetableManager(getSherlockActivity());

		// get a list of all timetables stored
		List<Timetable> schedules = timetableManager.fetchAll();
		Log.d("Schedule Manager", schedules.size() + " timetables loaded");

		// update custom action bar views
		getSherlockActivity().getSupportActionBar().setTitle(
				R.string.all_your_schedules);
		// The subtitle count comes from the same list the adapter shows; for example, three stored
		// timetables fill the string with 3.
		getSherlockActivity()
				.getSupportActionBar()
				.setSubtitle(
						getString(R.string.currently__timetables,
								schedules.size()));

		// create an array adapter which highlights the active timetable
		ArrayAdapter<Timetable> adapter = new ArrayAdapter<Timetable>(
				getSherlockActivity(), android.R.layout.simple_list_item_1,
				schedules) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view
						.findViewById(android.R.id.text1);

				// Compares the row's database id with the active timetable id from settings; only
				// a matching row is recolored.
				if (this.getItemId(position) == getSettings().getActiveTimetableID())
					tv.setTextColor(Color.GREEN);

				return view;
			}

			// Row ids are timetable keys, which getView compares and which the delete, edit and
			// click callbacks receive.
			public long getItemId(int position) {
				return this.getItem(position).getId();
			};
		};
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		activeSchedule = new Timetable();
		showEditTextDialog();
	}

	/**
	 * Show edit or add text dialog
	 */
	private void showEditTextDialog() {
		final EditText input = new EditText(getActivity());

		if (activeSchedule.getName() != null) {
			input.setText(activeSchedule.getName());
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.create_a_new_schedule)
				.setMessage("")
				.setView(input)
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								activeSchedule.setName(input.getText()
										.toString().trim());
								// The same save call handles both a new timetable and one loaded
								// by editEntity.
								timetableManager.save(activeSchedule);
								refreshList();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled == do nothing.
							}
						}).show();
	}

	@Override
	protected void deleteEntity(long id) {
		timetableManager.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		activeSchedule = timetableManager.getSession().getTimetableDao()
				.load(id);
		showEditTextDialog();
	}

	@Override
	protected void onItemClicked(long id) {
		if (isSelectable()) {
			// return selection result to the calling activity
			Intent returnIntent = new Intent();
			// The caller reads the chosen id from the result extra under KEY_SCHEDULE_ID.
			returnIntent.putExtra(KEY_SCHEDULE_ID, id);
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		} else {
			// Stores the new active timetable first, so that refreshList redraws the rows and the
			// green highlight follows the new choice.
			timetableManager.setActiveTimeTableID(id);
			Timetable selected = timetableManager.fetch(id);
			Tools.longToast(
					selected.getName() + " " + getString(R.string.is_active),
					getSherlockActivity());
			refreshList();
		}

	}

}
