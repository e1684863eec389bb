/*
 * Lists every location sorted by name and lets the user add, rename, delete or pick one, in the
 * same way as the lesson-type list. The add and edit paths open the same text dialog. Its OK
 * button writes the trimmed name into activeLocation, saves it through LocationManager and reloads
 * the list. The manager is built in createListAdapter, and the other callbacks depend on it. In
 * selectable mode a click stores the chosen id in shared preferences under LessonEditActivity's
 * location key and finishes the activity.
 */
package deluxe.timetable.main.entity.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import deluxe.core.dbmanager.LocationManager;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.LocationDao;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.entity.lesson.LessonEditActivity;

import java.util.List;

import tobi.tools.timetable.R;

public class LocationListFragment extends BaseListFragment {

	public final static String KEY_LOCATION_ID = "location_id";

	private Location activeLocation;
	private LocationManager lm;

	@Override
	protected ListAdapter createListAdapter() {
		lm = new LocationManager(getActivity());
		// sorted list of all locations ordered by name
		List<Location> teachers = lm.getDao().queryBuilder()
				.orderAsc(LocationDao.Properties.Name).list();

		ArrayAdapter<Location> adapter = new ArrayAdapter<Location>(
				getActivity(), android.R.layout.simple_list_item_1, teachers) {
			// Uses the database key as the row id, so the id callbacks can pass it straight to the
			// manager and the DAO.
			public long getItemId(int position) {
				return getItem(position).getId();
			};
		};
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		activeLocation = new Location();
		showEditTextDialog();
	}

	/**
	 * Show edit or add text dialog
	 */
	private void showEditTextDialog() {
		final EditText input = new EditText(getActivity());

		// Prefills the field only when editing an existing location that has a name; a new
		// Location starts empty.
		if (activeLocation != null && activeLocation.getName() != null) {
			input.setText(activeLocation.getName());
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.create_new_location_title)
				.setMessage(R.string.create_new_location_message)
				.setView(input)
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								activeLocation.setName(input.getText()
										.toString().trim());
								lm.save(activeLocation);
								refreshList();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Do nothing.
							}
						}).show();
	}

	@Override
	protected void deleteEntity(long id) {
		lm.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		// Loads the stored row so the dialog shows its current name.
		activeLocation = lm.getSession().getLocationDao().load(id);
		showEditTextDialog();
	}

	@Override
	protected void onItemClicked(long id) {
		if (isSelectable()) {
			// returnds the selection of this fragment and finishes the calling
			// parent activity
			getSettings().getPreferences()
					.edit()
					.putLong(LessonEditActivity.KEY_NEW_LESSON_LOCATION_ID, id)
					.commit();
			getActivity().finish();
		}

	}

}
