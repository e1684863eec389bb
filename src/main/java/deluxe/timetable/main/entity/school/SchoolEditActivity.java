/*
 * A form for creating a new school. On start it downloads the country list behind a progress
 * dialog. Picking a country downloads that country's states, and picking a state (or a country
 * that has no states) fills in the region of the shared newSchool object. The Save item copies the
 * text fields into newSchool and checks them. It pushes the school only on a later valid attempt
 * at least 15 seconds after the recorded one, with notPublished blocking double sends. A
 * successful push returns the school to the caller and closes the activity.
 */
package deluxe.timetable.main.entity.school;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import deluxe.core.entity.Country;
import deluxe.core.entity.School;
import deluxe.core.entity.State;
import deluxe.core.jsonparser.JSONOnlineParser;
import deluxe.core.sync.async.AsyncCountryReception;
import deluxe.core.sync.async.AsyncHTTPRequest;
import deluxe.core.sync.async.AsyncPush;
import deluxe.core.sync.async.AsyncStateReception;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.entity.country.CountryAdapter;
import deluxe.timetable.main.entity.state.StateAdapter;
import deluxe.timetable.main.tool.Tools;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tobi.tools.timetable.R;

public class SchoolEditActivity extends TrackedSherlockActivity {

	/**
	 * Null until the country download succeeds; the country picker reads it by the position the
	 * dialog reports.
	 */
	private ArrayList<Country> countries;
	/**
	 * Replaced on each country choice; the state picker indexes it by dialog position.
	 */
	private ArrayList<State> states;
	/**
	 * The single object that collects the form data; it is validated, serialized for the push and
	 * returned as the result.
	 */
	private School newSchool = new School();

	private Button selectCountryButton;
	private Button selectStateButton;

	/**
	 * Shared by the country and state downloads; whichever callback finishes dismisses it and sets
	 * it to null.
	 */
	private ProgressDialog mProgress;
	private AsyncCountryReception countryTask;

	/**
	 * Time of the first valid save attempt or of the latest invalid one, null before any attempt;
	 * a valid attempt pushes only once this lies 15 seconds or more in the past.
	 */
	private Calendar leastSaveAttempt = null;

	/**
	 * Cleared just before a push starts and set again when the push fails, so a tap while a
	 * request is pending gets a toast instead of a second push.
	 */
	private boolean notPublished = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_edit);
		setTitle(R.string.create_school);

		//form navigation implementations
		selectCountryButton = (Button) findViewById(R.id.button_country);
		selectStateButton = (Button) findViewById(R.id.button_state);
		//fetch country list

		mProgress = new ProgressDialog(this);
		mProgress.setMessage(getString(R.string.progress_fetching_countries_));
		// Stays up until one of the country task callbacks dismisses it.
		mProgress.show();

		fetchCountries();

		selectCountryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(SchoolEditActivity.this);
				builder.setTitle(R.string.select_your_country);
				final CountryAdapter adapter = new CountryAdapter(SchoolEditActivity.this, countries, false);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int item) {
						final Country selectedCountry = countries.get(item);
						selectCountryButton.setText(selectedCountry.toString());
						//deactivating other elements

						selectStateButton.setEnabled(false);
						// The state of an earlier country no longer applies.
						newSchool.setState(null);
						// A fresh dialog for the state download; only the state task's success
						// callback below dismisses it.
						mProgress = new ProgressDialog(SchoolEditActivity.this);
						mProgress.setMessage(getString(R.string.progress_fetching_states_));
						mProgress.show();

						final AsyncStateReception task = new AsyncStateReception(false) {

							@Override
							public void requestSuccessful(final JSONArray jsonArray) {
								if (mProgress != null && mProgress.isShowing()) {
									mProgress.dismiss();
									mProgress = null;
								}

								final JSONOnlineParser parser = new JSONOnlineParser(SchoolEditActivity.this, null);
								states = parser.parseStates(jsonArray);
								// A country with no states gets an empty state and the chosen
								// country's CH3 code, which satisfies validRegion because that
								// only checks for null.
								if (states.size() == 0) {
									selectStateButton.setEnabled(false);
									// country without states: store the country directly
									newSchool.setState("");
									newSchool.setCountry(selectedCountry.getCH3Code());
								} else {
									// The region stays unset until a state is picked; the state
									// picker writes both country and state.
									selectStateButton.setEnabled(true);
								}
							}

						};
						task.execute(selectedCountry);
					}

				});

				final AlertDialog alert = builder.create();
				alert.show();
			}
		});
		selectStateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(SchoolEditActivity.this);
				builder.setTitle(R.string.select_your_state);
				final ListAdapter adapter = new StateAdapter(SchoolEditActivity.this, states);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int item) {
						// Country and state are both taken from the picked state, so the two
						// stored codes always belong together.
						final State selectedState = states.get(item);
						selectStateButton.setText(selectedState.toString());
						// save our new selection
						newSchool.setCountry(selectedState.getCountryCode());
						newSchool.setState(selectedState.getCode());
					}

				});

				final AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	/**
	 * Starts a download only when none is pending; every callback clears countryTask, so a later
	 * call can start again.
	 */
	private void fetchCountries() {

		// fetch the server feed.
		if (countryTask == null) {
			countryTask = new AsyncCountryReception(this) {

				@Override
				public void requestSuccessful(final JSONArray result) {

					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
						mProgress = null;
					}
					// Enables the country button once the list has arrived.
					if (selectCountryButton != null)
						selectCountryButton.setEnabled(true);

					final JSONOnlineParser parser = new JSONOnlineParser(SchoolEditActivity.this, null);
					countries = parser.parseCountries(result);
					countryTask = null;
				}

				@Override
				public void requestFailed() {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
						mProgress = null;
					}
					countryTask = null;
				}

				@Override
				public void onAuthenticationFailed(final AsyncHTTPRequest.resultCode status) {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
						mProgress = null;
					}
					countryTask = null;

				}

			};
			countryTask.execute(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// The only menu item; onOptionsItemSelected treats any selected item as Save.
		menu.add(R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// before is now minus 15 seconds. With the last attempt at t=0, a tap at t=10 gives
		// before=-5, so the attempt is "after" and the user must wait. A tap at t=20 gives
		// before=5, so the push goes ahead.
		final Calendar before = Calendar.getInstance();
		before.add(Calendar.SECOND, -15);

		// The fields are copied first so that validation sees the current text.
		saveFieldsIntoObject();
		if (isInputValid()) {
			// The first valid attempt only asks the user to recheck and records the time; the
			// actual push needs a later tap.
			if (leastSaveAttempt == null) {
				// initial try
				Tools.longToast(getString(R.string.please_take_some_time_and_recheck_your_input), this);
				leastSaveAttempt = Calendar.getInstance();
			} else {
				if (leastSaveAttempt.after(before)) {
					// less than 15 seconds away from last save attempt
					Tools.longToast(getString(R.string.please_wait_at_least_15_seconds), this);
				} else {
					// check if already sent, in case of exception
					if (notPublished) {
						notPublished = false;
						pushAndFinish();
					} else {
						Tools.longToast("Already sent. Please wait for server response.", this);
					}

				}
			}
		} else {
			Tools.longToast(getString(R.string.please_fill_out_all_fields_), this);
			// An invalid attempt also records the time, so the next valid attempt skips the
			// recheck hint but must still wait 15 seconds.
			leastSaveAttempt = Calendar.getInstance();
		}

		return true;
	}

	private void pushAndFinish() {
		new AsyncPush(this) {

			@Override
			public void pushSuccessful(final JSONArray jsonArray) {

				final Intent result = new Intent();
				// Stored under SchoolSelectionFragment.KEY_SCHOOL ("school").
				result.putExtra(SchoolSelectionFragment.KEY_SCHOOL, newSchool);
				setResult(RESULT_OK, result);
				finish();

			}

			@Override
			public void pushFailed() {
				Crouton.makeText(SchoolEditActivity.this, R.string.server_error, Style.ALERT).show();
				// Re-allows a save so the user can retry.
				notPublished = true;
			}

			@Override
			public void onAuthenticationFailed(final AsyncHTTPRequest.resultCode status) {
				Crouton.makeText(SchoolEditActivity.this, R.string.authentication_failed, Style.ALERT).show();
				notPublished = true;
			}

		}.execute(createJsonData());
	}

	/**
	 * Reads the four text fields and stores them trimmed. If the URL cannot be parsed, the website
	 * keeps whatever value it held before, and the website is not part of validation.
	 */
	private void saveFieldsIntoObject() {
		final EditText postalCode = (EditText) findViewById(R.id.edit_postalcode);
		final EditText city = (EditText) findViewById(R.id.edit_city);
		final EditText schoolName = (EditText) findViewById(R.id.edit_schoolname);
		final EditText url = (EditText) findViewById(R.id.edit_url);
		newSchool.setPostalCode(postalCode.getText().toString().trim());
		newSchool.setCity(city.getText().toString().trim());
		newSchool.setName(schoolName.getText().toString().trim());

		try {
			newSchool.setWebsite(new URI(url.getText().toString().trim()));
		} catch (final URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * creates JSON containing the new school
	 */
	private JSONObject createJsonData() {
		// The single school is wrapped in a list, so Gson produces a JSON array, which is stored
		// under "schools". On a JSONException the object is sent empty.
		final ArrayList<School> schools = new ArrayList<School>();
		schools.add(newSchool);

		final Gson gson = new Gson();
		final String json = gson.toJson(schools);
		final JSONObject data = new JSONObject();
		try {
			data.put("schools", new JSONArray(json));
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	private boolean isInputValid() {
		// Each check reads from newSchool, so saveFieldsIntoObject must run before this.
		return validRegion() && validCity() && validName();
	}

	private boolean validName() {
		// The name needs at least 2 characters. In validCity the postal code needs at least 1 and
		// the city at least 2.
		return newSchool.getName() != null && newSchool.getName().length() > 1;
	}

	private boolean validCity() {
		return newSchool.getPostalCode() != null && newSchool.getPostalCode().length() > 0 && newSchool.getCity() != null
				&& newSchool.getCity().length() > 1;
	}

	private boolean validRegion() {
		// An empty state passes; only null, as left by a new country choice, fails.
		return newSchool.getCountry() != null && newSchool.getState() != null;
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending country download and closes any open dialog before the activity goes
		// away.
		if (countryTask != null)
			countryTask.cancel(true);
		if (mProgress != null)
			mProgress.dismiss();

		super.onDestroy();
	}

}
