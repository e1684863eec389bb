/*
 * Lists the schools of the state last stored in settings, with a search box. Each resume starts a
 * download for that state if none is running. On success the schools are parsed into a new
 * SchoolAdapter, the filter is pre-filled with the previous school's city when that school lies in
 * the same state, and the filter is then shown. Tapping a school stores it as the last selected
 * school and finishes the host activity; the selection screen reads it from settings. onStop
 * cancels a running download, so the next onResume starts over.
 */
package deluxe.timetable.main.entity.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import deluxe.core.entity.School;
import deluxe.core.entity.State;
import deluxe.core.jsonparser.JSONOnlineParser;
import deluxe.core.sync.async.AsyncHTTPRequest;
import deluxe.core.sync.async.AsyncHolidayReception;
import deluxe.timetable.main.activities.TrackedSherlockFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

import tobi.tools.timetable.R;

public class SchoolListFragment extends TrackedSherlockFragment {

	protected SchoolAdapter adapter;
	private ArrayList<School> schools;
	private ListView lv;
	private ProgressDialog mProgress;
	private AsyncHolidayReception mTask;
	private EditText filterTextView;

	/**
	 * Filters on each change using lowercased text; before the download finishes the adapter is
	 * null and typing does nothing.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		private String LOGTAG = "text filter";

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (adapter != null) {
				adapter.getFilter().filter(s.toString().toLowerCase(Locale.getDefault()));
				// The Android filter runs asynchronously, so this count may still reflect the
				// previous filter.
				Log.d(LOGTAG, "list contains " + adapter.getCount() + " items.");
			} else {
				Log.d(LOGTAG, "no filter availible");
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so mTask, schools and adapter survive a configuration change.
		setRetainInstance(true);
		getSherlockActivity().getSupportActionBar().setTitle(R.string.select_your_school);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LinearLayout layout = new LinearLayout(getSherlockActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		lv = new ListView(getSherlockActivity());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
				// The position refers to the filtered list the adapter currently shows.
				final School school = adapter.getItem(item);
				if (school != null) {
					getSettings().setLeastSelectedSchool(school);
					getSherlockActivity().finish();
				}

			}
		});

		filterTextView = new EditText(getSherlockActivity());
		filterTextView.setHint(R.string.search_school);
		filterTextView.addTextChangedListener(filterTextWatcher);
		filterTextView.setTextColor(getResources().getColor(R.color.basedark));
		// disable until download finished
		filterTextView.setVisibility(View.GONE);
		layout.addView(filterTextView);
		layout.addView(lv);
		return layout;
	}

	public void onResume() {
		super.onResume();
		fetchSchools();
	}

	private void fetchSchools() {

		// fetch the server feed.
		if (mTask == null) {
			final State state = getSettings().getLeastSelectedState();
			mTask = new AsyncHolidayReception(getSherlockActivity()) {

				@Override
				public void requestSuccessful(final JSONArray result) {

					// Cleared first so that a later resume can fetch again.
					mTask = null;

					final JSONOnlineParser parser = new JSONOnlineParser(getSherlockActivity(), null);
					schools = parser.parseSchools(result);
					Log.d("Schools", "received " + schools.size() + " schools.");
					adapter = new SchoolAdapter(getSherlockActivity(), schools);
					lv.setAdapter(adapter);
					final School previous = getSettings().getLeastSelectedSchool();
					if (previous != null) {
						// setText fires the text watcher, so the list opens already filtered by
						// the previous school's city.
						if (previous.getState().equals(state.getCode())) {
							filterTextView.setText(previous.getCity());
						}
					}

					mProgress.dismiss();
					filterTextView.setVisibility(View.VISIBLE);
					// Called after setText so the pre-filled filter does not leave the keyboard
					// open.
					hideKeyboard();

				}

				@Override
				public void onAuthenticationFailed(final AsyncHTTPRequest.resultCode status) {
					mTask = null;
					mProgress.dismiss();
				}

			};
			mProgress = new ProgressDialog(getSherlockActivity());
			mProgress.setMessage(getSherlockActivity().getString(R.string.fetching_schools_of_s, state.getName()));
			mProgress.show();

			mTask.execute(state);

			// The old list is dropped while the new download runs.
			schools = null;

		}
	}

	@Override
	public void onStop() {
		// The download and its dialog end here; the next resume starts them again.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
			mProgress.dismiss();
		}
		super.onStop();
	}

	private void hideKeyboard() {
		// Focus moves to the list first, then the keyboard is closed using the filter field's
		// window token.
		lv.requestFocus();
		final InputMethodManager imm = (InputMethodManager) getSherlockActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(filterTextView.getWindowToken(), 0);
	}

}
