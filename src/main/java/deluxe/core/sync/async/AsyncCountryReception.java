/*
 * Fetches the country list after authenticating, choosing between all countries and only used
 * countries by its Boolean argument, and reports either a JSON array or a failure.
 */
package deluxe.core.sync.async;

import android.app.Activity;
import android.util.Log;

import deluxe.core.sync.RESTResponse;
import deluxe.timetable.rest.DeluxeRestAPI;

import org.json.JSONArray;

/**
 * Requests available countries.
 *
 */
public abstract class AsyncCountryReception extends
		AsyncAuthenticatedHTTPRequest<Boolean, RESTResponse> {

	
	public AsyncCountryReception(Activity activity) {
		super(activity);
	}
	
	@Override
	protected RESTResponse doInBackground(Boolean... used) {
		
		String path = "";
		RESTResponse result = null;
		if(authenticate()){
			// At least one argument is required, and true selects the used-countries endpoint.
			boolean usedCountryOnly = used[0];
			if(usedCountryOnly){
				path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.GET_USED_COUNTRIES);
			} else{
				path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.GET_COUNTRIES);
			}
			result = postJSON(path, null);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(RESTResponse result) {
		
		// A null result, which includes a failed authentication, and every status other than 200
		// both lead to requestFailed. A 401 differs from the default branch only in not logging
		// the code.
		if (result != null) {
			
			Log.d("Country reception", "status: " + result.statusCode);
			
			switch (result.statusCode) {
			case 200:
				requestSuccessful(result.getJsonArray());
				break;
			case 401:
				requestFailed();
				break;
			
			default:
				Log.d("RESULT", "code: "+result.statusCode);
				requestFailed();
				break;
			}
		} else{
			
			requestFailed();
		}
		super.onPostExecute(result);
	}
	
	public abstract void requestSuccessful(JSONArray jsonArray);
	public abstract void requestFailed();
}
