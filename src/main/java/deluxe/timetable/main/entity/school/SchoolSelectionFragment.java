/*
 * Screen for choosing a country, a state and a school. Each selector button opens TraManListFraAct
 * with a list type, and the school list stores its pick in settings (see SchoolListFragment).
 * onResume reads the last selected country, state and school back from settings to label and
 * enable the buttons in cascade. When a resume finds a different school than the previous one, it
 * reports that school to the host. Shortcut buttons for the last selected school and for the
 * profile's own school report directly. Without credentials the fragment opens the login screen
 * and finishes the host.
 */
package deluxe.timetable.main.entity.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import deluxe.core.entity.Country;
import deluxe.core.entity.School;
import deluxe.core.entity.State;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.activities.TrackedSherlockFragment;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.syncprovider.AuthenticationActivity;

import tobi.tools.timetable.R;

public class SchoolSelectionFragment extends TrackedSherlockFragment {

	public static final String KEY_SCHOOL = "school";
	protected static final String TAG = "HolidayServerListFragment";
	protected SchoolAdapter adapter;
	protected boolean selectSchoolOnly = false;
	private OnSchoolSelectedListener mListener;
	private Button selectCountryButton;
	private Button selectStateButton;
	private Button selectSchoolButton;
	private boolean resumedBefore = false;
	private School selectedSchool;
	private User profile;
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener; a failed cast is rethrown with a readable
			// message.
			mListener = (OnSchoolSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSchoolSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retained, so selectedSchool and resumedBefore survive a rotation, and the school is not
		// reported again afterwards.
		setRetainInstance(true);
		getSherlockActivity().setTitle(R.string.school_selection);
		final UserManager pm = new UserManager(getSherlockActivity());
		profile = pm.getProfile();
		// Without credentials, login is started and the host finished, but the rest of onCreate
		// still runs.
		if (profile.getCredentials() == null) {
			Log.d(TAG, "no account found");
			final Intent login = new Intent(getSherlockActivity(), AuthenticationActivity.class);
			startActivity(login);
			getSherlockActivity().finish();
		}
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.school_selection, container, false);
		selectCountryButton = (Button) view.findViewById(R.id.button_country);
		selectStateButton = (Button) view.findViewById(R.id.button_state);
		selectSchoolButton = (Button) view.findViewById(R.id.button_school);
		setUpSelectors();
		return view;
	}

	@Override
	public void onResume() {

		final Country selectedCountry = getSettings().getLeastSelectedCountry();
		final State selectedState = getSettings().getLeastSelectedState();
		// Holds the school seen at the previous resume. If the stored school is new or has a
		// different global id, it was just picked from the list and is reported at once. On the
		// first resume nothing is reported.
		final School originalSchool = selectedSchool;
		selectedSchool = getSettings().getLeastSelectedSchool();

		// Example: the first resume finds school A and reports nothing. After B is picked from the
		// list, the resume sees original A and stored B with different global ids, so B is
		// reported. Returning with A unchanged reports nothing.
		if (selectedSchool != null && resumedBefore && (originalSchool == null
				|| !selectedSchool.getGlobalId().equals(originalSchool.getGlobalId()))) {
			mListener.onSchoolSelected(selectedSchool);
		}
		resumedBefore = true;

		if (selectedCountry != null) {
			selectCountryButton.setText(selectedCountry.getName());
			selectStateButton.setEnabled(true);
			// A stored state counts only if its country code equals the selected country's CH3
			// code; otherwise the state and school buttons fall back to their placeholders.
			if (selectedState != null && selectedState.getCountryCode() != null
					&& selectedState.getCountryCode().equals(selectedCountry.getCH3Code())) {
				selectStateButton.setText(selectedState.getName());
				selectSchoolButton.setEnabled(true);
				// The school name is shown only when the school lies in the selected state.
				if (selectedSchool != null && selectedSchool.getState().equals(selectedState.getCode())) {
					selectSchoolButton.setText(selectedSchool.getName());
				} else
					selectSchoolButton.setText(R.string.school);
			} else {
				selectStateButton.setText(R.string.state);
				selectSchoolButton.setEnabled(false);
				// initialise again
				selectSchoolButton.setText(R.string.school);
			}
		} else {
			selectCountryButton.setText(R.string.country);
			selectStateButton.setText(R.string.state);
			selectStateButton.setEnabled(false);
			// initialise again
			selectSchoolButton.setText(R.string.school);
			selectSchoolButton.setEnabled(false);

		}
		// Rebinds the shortcuts on every resume so that they follow the current selectedSchool.
		setUpButtons();

		super.onResume();
	}

	private void setUpButtons() {

		final Button leastButton = (Button) view.findViewById(R.id.button_least_selected);
		final TextView leastText = (TextView) view.findViewById(R.id.tv_least_selected);
		if (selectedSchool != null) {
			leastButton.setVisibility(View.VISIBLE);
			leastText.setVisibility(View.VISIBLE);
			leastButton.setText(selectedSchool.getName());
			leastButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Reads the field at click time, so a later resume's value is the one
					// reported.
					mListener.onSchoolSelected(selectedSchool);

				}
			});
		} else {
			leastButton.setVisibility(View.GONE);
			leastText.setVisibility(View.GONE);
		}

		// my school: only shown if it differs from the least selected one
		final School mySchool = profile.getSchool();
		final Button mySchoolButton = (Button) view.findViewById(R.id.button_my_School);
		final TextView mySchoolText = (TextView) view.findViewById(R.id.tv_my_school);
		// The profile's school is hidden when it has the same global id as the last selected one.
		if (mySchool != null && (selectedSchool == null || !selectedSchool.getGlobalId().equals(mySchool.getGlobalId()))) {

			mySchoolButton.setText(mySchool.getName());
			mySchoolButton.setVisibility(View.VISIBLE);
			mySchoolText.setVisibility(View.VISIBLE);

			mySchoolButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mListener.onSchoolSelected(mySchool);

				}
			});
		} else {
			mySchoolButton.setVisibility(View.GONE);
			mySchoolText.setVisibility(View.GONE);
		}

	}

	/**
	 * None of these use a result callback; the choices come back through settings and are read in
	 * onResume.
	 */
	private void setUpSelectors() {

		// form buttons
		selectCountryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// select country first

				final Intent cs = new Intent(getSherlockActivity(), TraManListFraAct.class);
				cs.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_COUNTRY_LIST);
				startActivity(cs);
			}

		});

		selectStateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// state selection

				final Intent ss = new Intent(getSherlockActivity(), TraManListFraAct.class);
				// fetch list of states
				ss.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_REGION_LIST);
				startActivity(ss);

			}
		});

		selectSchoolButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				final Intent selectSchool = new Intent(getSherlockActivity(), TraManListFraAct.class);
				selectSchool.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_SCHOOL_LIST);
				startActivity(selectSchool);

			}

		});
	}

}
