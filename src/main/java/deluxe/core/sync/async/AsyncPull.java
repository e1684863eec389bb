package deluxe.core.sync.async;

import android.app.Activity;
import android.util.Log;

import deluxe.core.jsonparser.JSONOnlineParser;
import deluxe.core.sync.RESTResponse;
import deluxe.core.sync.ReceivedChanges;
import deluxe.timetable.rest.DeluxeRestAPI;

/**
 * Async class provides functionality to get new/updated database entries from server.
 *
 */
public abstract class AsyncPull extends
		AsyncAuthenticatedHTTPRequest<Void, RESTResponse> {

	private static final String LOG_TAG = "pull";
	
	public AsyncPull(Activity activity) {
		super(activity);
	}
	@Override
	public void onAuthenticationFailed(resultCode status) {
	}
	@Override
	protected RESTResponse doInBackground(Void... params) {
		RESTResponse response = null;

		String path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.PULL_DATASET);

		if (authenticate()) {
			response = super.postJSON(path, null);
		}
		// The parsed changes are only logged here; nothing in this method stores them.
		if (response != null) {
			Log.d(LOG_TAG, "got valid server response");
			
			// send response from server to parser
			JSONOnlineParser jop = new JSONOnlineParser(getActivity(), null);
			ReceivedChanges received = jop.parsePull(response.getJsonObject());
			
			received.log();
		
		}
		
		return response;
	}

	@Override
	protected void onPostExecute(RESTResponse result) {
	    // Only a pull that the server answered with 200 is reported as done.
	    if (result != null && result.statusCode == 200) onSuccess();
		super.onPostExecute(result);
	}

	public abstract void onSuccess();

}
