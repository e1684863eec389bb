/*
 * Requests holidays for a state after authenticating, sending the country code and, if present,
 * the state code. The schools array from a 200 response is handed to requestSuccessful. There is
 * no failure callback, so null responses, other status codes and parse errors end silently.
 */
package deluxe.core.sync.async;

import android.app.Activity;
import android.util.Log;

import deluxe.core.entity.State;
import deluxe.core.jsonparser.Tags;
import deluxe.core.jsonparser.TagsOnline;
import deluxe.core.sync.RESTResponse;
import deluxe.timetable.rest.DeluxeRestAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to server and requests available holidays
 *
 */
public abstract class AsyncHolidayReception extends
		AsyncAuthenticatedHTTPRequest<State, RESTResponse> {

	public AsyncHolidayReception(Activity activity) {
		super(activity);
	}
	
	@Override
	protected RESTResponse doInBackground(State... inputStates) {
	
		State state = null;
		
		// With no state given, or when authentication fails, the response stays null and the post
		// is skipped.
		if(inputStates.length > 0)
			state = inputStates[0];
		
		RESTResponse response = null;
		
		if(state != null){
			if(authenticate()){
				JSONObject params = new JSONObject();
				try {
					params.put("country", state.getCountryCode());
					// A state without a code sends a query by country only.
					if(state.getCode() != null)
						params.put("state", state.getCode());
					Log.d("Holiday reception", "parameters: "+params);
					String path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.GET_HOLIDAYS);
					response = super.postJSON(path, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(RESTResponse result) {

		if (result != null) {
			Log.d("Holiday reception", "code: " + result.statusCode);

			switch (result.statusCode) {
			case 200:
				Tags tags = new TagsOnline();
				try {
					// The array's key comes from the online tag set. A missing key throws
					// JSONException, which breaks out without any callback.
					JSONArray schoolArray = result.getJsonObject().getJSONArray(
							tags.get(Tags.ParseTags.schools));
					requestSuccessful(schoolArray);
				} catch (JSONException e) {
					break;
				}
				break;
			default:
				break;
			}
		}
		super.onPostExecute(result);
	}

	public abstract void requestSuccessful(JSONArray jsonArray);
}
