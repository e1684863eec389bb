/*
 * Lets the user pick a country from a list fetched asynchronously, first limited to used countries
 * and then, via the extra row, the full list. Fetching is guarded by the pending task field, which
 * each callback clears, and the retained instance keeps this state across configuration changes.
 * Choosing a country stores it in the settings and finishes the activity with an OK result.
 */
package deluxe.timetable.main.entity.country;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import deluxe.core.entity.Country;
import deluxe.core.jsonparser.JSONOnlineParser;
import deluxe.core.sync.async.AsyncCountryReception;
import deluxe.core.sync.async.AsyncHTTPRequest;
import deluxe.timetable.main.activities.TrackedSherlockListFragment;

import java.util.ArrayList;

import org.json.JSONArray;

import tobi.tools.timetable.R;

public class CountrySelectionFragment extends TrackedSherlockListFragment {
	
	private boolean onlyUsed = true;
	private AsyncCountryReception mTask;
	private ArrayList<Country> countries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		getSherlockActivity().getSupportActionBar().setTitle(R.string.select_your_country);
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		fetchCountries();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
					long id) {
				// A position beyond the loaded countries is the extra row; setting onlyUsed to
				// false makes the next fetch request all countries and makes the new adapter omit
				// the extra row.
				if (countries != null && position < countries.size())
				{
					Country country = countries.get(position);
					onCountrySelected(country);
				}
				else {
					// "show more" entry: load all countries
					onlyUsed = false;
					fetchCountries();
				}
			}
		});
	}
	
	private void fetchCountries(){
		// A non-null task means a request is pending, so a second fetch is ignored rather than
		// queued.
		if (mTask != null) Log.d(getTag(), "task still running");
		else{
			Log.d(getTag(),"creating new task");
			mTask = new AsyncCountryReception(getSherlockActivity()) {
				@Override
				public void requestSuccessful(JSONArray result) {
					mTask = null;
					JSONOnlineParser parser = new JSONOnlineParser(getSherlockActivity(), null);
					countries = parser.parseCountries(result);
					Log.d("Countries", "received "+countries.size()+" countries.");

					CountryAdapter adapter = new CountryAdapter(
							getSherlockActivity(), countries, onlyUsed);
					
					setListAdapter(adapter);
					setListShown(true);
				}
				
				@Override
				public void requestFailed() {
					mTask = null;
					Log.d("Countries", "request failed");

				}
				
				@Override
				public void onAuthenticationFailed(AsyncHTTPRequest.resultCode status) {
					mTask = null;
					Log.d("Countries", "request failed: "+status);

				}
			};
			// onlyUsed is passed as the request parameter, choosing between the used-only and the
			// full list.
			mTask.execute(onlyUsed);
			// The list stays hidden and the old countries are dropped until the success callback
			// installs a new adapter.
			setListShown(false);
			countries = null;
		}
	}

	
	@Override
	public void onStop() {
		// Any pending request is cancelled when the fragment stops, and the next resume fetches
		// again.
		if (mTask != null) mTask.cancel(true);
		mTask = null;
		super.onStop();
	}
	

	
	private void onCountrySelected(Country country){
		Log.d("Countries", country.getName() + " selected");
		getSettings().setLeastSelectedCountry(country);
		getSherlockActivity().setResult(Activity.RESULT_OK);
		getSherlockActivity().finish();
	}
}
