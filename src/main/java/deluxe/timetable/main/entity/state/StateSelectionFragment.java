/*
 * Lets the user pick a state of the country that settings return from getLeastSelectedCountry.
 * Each resume starts an asynchronous request unless one is already pending. The JSON reply is
 * parsed into states and shown through StateAdapter; when it holds no states, a placeholder state
 * named "-" carrying the country's getCH3Code value is chosen at once. Choosing a state stores it
 * in settings, sets RESULT_OK and finishes the host activity, and onStop cancels any pending
 * request so the next resume fetches again.
 */
package deluxe.timetable.main.entity.state;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import deluxe.core.entity.Country;
import deluxe.core.entity.State;
import deluxe.core.jsonparser.JSONOnlineParser;
import deluxe.core.sync.async.AsyncStateReception;
import deluxe.timetable.main.activities.TrackedSherlockListFragment;
import deluxe.timetable.main.tool.Tools;

import java.util.ArrayList;

import org.json.JSONArray;

import tobi.tools.timetable.R;

public class StateSelectionFragment extends TrackedSherlockListFragment {

	private AsyncStateReception mTask;
	private ArrayList<State> states;
	private boolean mListUsedOnly;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the fragment, with its pending task and loaded states, across activity recreation.
		setRetainInstance(true);
		
		getSherlockActivity().getSupportActionBar().setTitle(R.string.select_your_state);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		fetchStates();
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				State state = states.get(position);
				onStateSelected(state);
			}
		});
		
	}
	
	private void fetchStates() {
		// A pending request is not started twice; mTask is cleared when the reply arrives or in
		// onStop.
		if (mTask == null) {
			mTask = new AsyncStateReception(mListUsedOnly) {

					@Override
					public void requestSuccessful(JSONArray result) {
						mTask = null;
						
						
						JSONOnlineParser parser = new JSONOnlineParser(getSherlockActivity(), null);
						states = parser.parseStates(result);
						
						Log.d("States", "received " + states.size() + " states.");
						
						// An empty reply skips the list and selects the placeholder, which ends
						// the activity.
						if(states.size()>0) {
							StateAdapter adapter = new StateAdapter(getSherlockActivity(), states);
							setListAdapter(adapter);
							setListShown(true);
						} else {
							Tools.longToast("This country does not have any states", getSherlockActivity());
							
							State state = new State();
							state.setName("-");
							state.setCountryCode(getSettings().getLeastSelectedCountry().getCH3Code());
							
							onStateSelected(state);
						}
					}
					
			};
			
			mTask.execute(new Country[]{getSettings().getLeastSelectedCountry()});
			
			// The list stays hidden until the reply arrives, and the states from an earlier reply
			// are dropped.
			setListShown(false);
			
			states = null;
			
		}
	}
	
	@Override
	public void onStop() {
		if(mTask != null) {
			mTask.cancel(true);
			// allow a new request when the fragment is resumed
			mTask = null;
		}
		super.onStop();
	}
	
	private void onStateSelected(State state) {
		Log.d("States", state.getName() + " selected");
		
		getSettings().setLeastSelectedState(state);
		getSherlockActivity().setResult(Activity.RESULT_OK);
		getSherlockActivity().finish();
	}

}
