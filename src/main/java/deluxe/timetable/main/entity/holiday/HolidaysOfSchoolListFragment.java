/*
 * Shows a school's public holidays as a selectable list and copies the chosen ones into the local
 * holiday store. createListAdapter picks the school in this order: one kept from a server answer,
 * then the caller's "school" extra, then the last selected school from settings. If the school has
 * no holidays yet, it starts one background fetch; the fetch swaps in the matching school from the
 * response and refreshes the list. Without any school, the school selection screen opens instead.
 * createNewEntity imports the selected holidays, or opens the holiday editor when none are
 * selected, and onDestroy cancels a fetch that is still running.
 */
package deluxe.timetable.main.entity.holiday;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.ListAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.entity.School;
import deluxe.core.entity.State;
import deluxe.core.jsonparser.JSONOnlineParser;
import deluxe.core.sync.async.AsyncHTTPRequest;
import deluxe.core.sync.async.AsyncHolidayReception;
import deluxe.core.sync.RESTResponse;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.entity.school.SchoolSelectionActivity;

import java.util.ArrayList;

import org.json.JSONArray;

import tobi.tools.timetable.R;

public class HolidaysOfSchoolListFragment extends BaseListFragment {
	public final static String KEY_LOCATION_ID = "location_id";
	private final static String LOGTAG = "HolidayList form server";
	private HolidayAdapterSelectable adapter;
	private School mSchool = null;
	/**
	 * Set only by a successful response, so a school that still has no holidays after one answer
	 * is not requested again; after a failed request it stays false and the next adapter build
	 * fetches again.
	 */
	private boolean holidaysRequestedBefore = false;
	/**
	 * Kept so onDestroy can cancel the request while it is still running.
	 */
	private AsyncHolidayReception mTask = null;
	
	@Override
	protected ListAdapter createListAdapter() {
		super.getSherlockActivity().getSupportActionBar()
				.setTitle(R.string.holiday_database);
		// A school set by a server response is kept. Else the school that the caller sends
		// applies, and the last selected school from the settings only without one.
		if (mSchool == null) {
			mSchool = getActivity().getIntent().getParcelableExtra("school");
		}
		if (mSchool == null) {
			mSchool = getSettings().getLeastSelectedSchool();
		} 
		if (mSchool != null) {
			// The fetch runs in the background, so the adapter below is built at once from the
			// still-empty list; the server's holidays only appear after requestSuccessful
			// refreshes the list.
			if (mSchool.getPublicHolidays().size() == 0 && !holidaysRequestedBefore ) {
				fetchHolidays();
			}
			ArrayList<Holiday> holidays = mSchool.getPublicHolidays();
			Log.d(LOGTAG, "there are " + holidays.size() + " holidays");
			if (holidays != null) {
				adapter = new HolidayAdapterSelectable(getSherlockActivity(), 0,
						holidays);
				// For example, a school with 3 holidays gets its name followed by " (3)" as the
				// subtitle.
				getSherlockActivity().getSupportActionBar().setSubtitle(mSchool.getName() + " (" +  mSchool.getPublicHolidays().size() + ")");
			}
		} else {
			Intent selectSchool = new Intent(getSherlockActivity(),
					SchoolSelectionActivity.class);
			startActivity(selectSchool);
		}
		// Stays null when no school was found and the selection screen was opened instead.
		return adapter;
	}

	/**
	 * Loads the holidays from server
	 */
	private void fetchHolidays() {
		// The request is keyed by the school's state code and country code, not by the school
		// itself.
		State state = new State();
		state.setCode(mSchool.getState());
		state.setCountryCode(mSchool.getCountry());

		final ProgressDialog mProgress = new ProgressDialog(getSherlockActivity());
		mProgress.setMessage(getSherlockActivity().getString(R.string.progress_fetching_schools_));
		mProgress.show();

		mTask = new AsyncHolidayReception(getSherlockActivity()) {

			@Override
			public void requestSuccessful(JSONArray jsonArray) {
				Log.d(LOGTAG, "success: " + jsonArray);
				// Set before parsing, so even a response without the current school stops further
				// fetches.
				holidaysRequestedBefore = true;
				JSONOnlineParser parser = new JSONOnlineParser(
						getSherlockActivity(), null);
				ArrayList<School> schools = parser.parseSchools(jsonArray);
				// Refresh active school
				for (School s : schools) {
					// Global ids are compared without regard to case, and only the first match
					// replaces mSchool; with no match the list is left as it was.
					if (s.getGlobalId().equalsIgnoreCase(mSchool.getGlobalId())) {
						mSchool = s;
						refreshList();
						break;
					}
				}
			}

			@Override
			public void onAuthenticationFailed(final AsyncHTTPRequest.resultCode status) {
				// The toast-like Crouton is posted to the UI thread, because this callback is not
				// assumed to run there.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Crouton.makeText(getSherlockActivity(), R.string.authentication_failed, Style.ALERT).show();
					}
				});
			}

			// Whatever the answer, even a success where no school matches, or when the fragment
			// goes away, the dialog closes.
			@Override
			protected void onPostExecute(RESTResponse result) {
				super.onPostExecute(result);
				mProgress.dismiss();
			}

			@Override
			protected void onCancelled() {
				// Reached when onDestroy cancels the task, so the dialog does not outlive the
				// request.
				mProgress.dismiss();
			}

		};
		mTask.execute(state);
	}
	
	@Override
	protected void onItemClicked(long id) {
	}

	@Override
	protected void createNewEntity() {
		HolidayManager hm = new HolidayManager(getSherlockActivity());
		// Without a school there is no list, and so nothing selected.
		ArrayList<Holiday> selectedHolidays = adapter == null ? new ArrayList<Holiday>() : adapter.getSelectedHolidays();
		if (selectedHolidays.size() == 0) {
			Intent editHolidayIntent = new Intent(getActivity(),
					HolidayEdit.class);
			startActivity(editHolidayIntent);
		} else {
			for (Holiday h : selectedHolidays) {
				// Clears the id before saving, so the saved copy does not reuse the id the listed
				// holiday carries.
				h.setId(null);
				// Only a result above zero is logged as an import; other results pass silently and
				// the loop goes on.
				if (hm.save(h) > 0) {
					Log.d(LOGTAG, h.getName() + " successfully imported");
				}
			}
		}
		// The host activity closes in both branches, including right after the editor has been
		// started.
		getSherlockActivity().finish();
	}

	@Override
	protected void deleteEntity(long id) {
		
	}

	@Override
	protected void editEntity(long id) {
		
	}

	@Override
	protected CharSequence getEmptyText() {
		// With no school, the name argument of the message is an empty string.
		return getSherlockActivity().getString(R.string.sorry_there_are_no_holidays_for_s_yet_, mSchool == null ? "" : mSchool.getName());
	}
	
	@Override
	public void onDestroy() {
		if (mTask != null) {
			// cancel(true) leads to onCancelled, which closes the progress dialog.
			mTask.cancel(true);
		}
		super.onDestroy();
	}
	
}
