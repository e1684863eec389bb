/*
 * Asks the server to start a password reset for an identifier, without logging in first, and maps
 * the reply status to one of three callbacks.
 */
package deluxe.core.sync.async;

import deluxe.core.sync.RESTResponse;
import deluxe.timetable.rest.DeluxeRestAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demands active password reset on server side.
 *
 */
public abstract class AsyncPasswordRecovery extends
		AsyncHTTPRequest<String, Void, RESTResponse> {

	@Override
	protected RESTResponse doInBackground(String... mail) {
		JSONObject params = new JSONObject();
		RESTResponse response = null;
		try {
			// Only the first string is sent, under the key identificator. A JSONException leaves
			// the response null.
			params.put("identificator", mail[0]);
			String path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.RECOVER);
			response = super.postJSON(path, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}

	@Override
	protected void onPostExecute(RESTResponse result) {

		// 200 is success and 412 is the precondition case, while 204 and all other codes count as
		// failure. A null response calls none of the three.
		if (result != null) {
			switch (result.statusCode) {
			case 200:
				requestSuccessful();
				break;
			case 204:
				requestFailed();
				break;
			case 412:
				requestPreconditionFailed();
				break;
			default:
				requestFailed();
				break;
			}
		}

		super.onPostExecute(result);
	}

	public abstract void requestSuccessful();
	public abstract void requestPreconditionFailed();
	public abstract void requestFailed();
	
}
