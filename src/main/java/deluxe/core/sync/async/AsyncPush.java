/*
 * Sends a JSON change set to the push endpoint after authenticating, then reports either the
 * server's JSON array or a failure.
 */
package deluxe.core.sync.async;

import android.app.Activity;
import android.util.Log;

import deluxe.core.sync.RESTResponse;
import deluxe.timetable.rest.DeluxeRestAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Async class sends changed entries from local device to server.
 *
 */
public abstract class AsyncPush extends
		AsyncAuthenticatedHTTPRequest<JSONObject, RESTResponse> {

	public AsyncPush(Activity activity) {
		super(activity);
	}

	@Override
	protected RESTResponse doInBackground(JSONObject... json) {
		
		// Only the first object is sent, and at least one must be passed.
		JSONObject params = json[0];
		
		RESTResponse response = null;

		String path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.PUSH_DATASET);

		if (authenticate()) {
			response = super.postJSON(path, params);
		}
		
		return response;
	}

	@Override
	protected void onPostExecute(RESTResponse result) {
		
		if (result != null) {
			switch (result.statusCode) {
			case 200:
				Log.d("PUSH", "ok");
				pushSuccessful(result.getJsonArray());
				break;
				
			// A 401 is only logged, so neither pushSuccessful nor pushFailed runs. A failed
			// authentication before the post gives a null result instead, which does call
			// pushFailed.
			case 401:
				Log.d("PUSH", "unathorized");
				break;

			default:
				Log.d("PUSH", "status code: " + result.statusCode);
				pushFailed();
				break;
			}
		} else {
			pushFailed();
		}

		super.onPostExecute(result);
	}


	public abstract void pushSuccessful(JSONArray jsonArray);

	public abstract void pushFailed();

}
