/*
 * Posts new-account credentials to the register endpoint without a prior login and sorts the reply
 * into four callbacks: created, conflict, other failure, or no response.
 */
package deluxe.core.sync.async;

import android.util.Log;

import deluxe.core.sync.RESTResponse;
import deluxe.timetable.rest.DeluxeRestAPI;
import deluxe.timetable.user.profile.Credentials;

/**
 * Register user.
 *
 */
public abstract class AsyncRegistration extends AsyncHTTPRequest<
													Credentials,
													Void,
													RESTResponse
> {

	private static final String LOGTAG = "Registration";

	@Override
	protected RESTResponse doInBackground(Credentials... creds) {

		// Only the first credentials object is sent, and at least one must be passed.
		Credentials cred = null;
		if (creds.length > 0)
			cred = creds[0];

		String path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.REGISTER);

		return super.postJSON(path, cred.getRESTparams());
	}

	@Override
	protected void onPostExecute(RESTResponse response) {
		if (response != null) {

			Log.d(LOGTAG, "status: " + response.statusCode
					+ "\n"
					+ response.getMessage());
			int statusCode = response.statusCode;

			// 201 means the account was created and 409 means a conflict. Any other code passes
			// the server message and the code to onRequestFailed.
			switch (statusCode) {
			case 201:
				onSuccessfulRequest();
				break;

			case 409:
				onConflict();
				break;
			default:
				onRequestFailed(response.getMessage(), statusCode);
				break;
			}
		} else {
			onNoResponse();
		}
		
		super.onPostExecute(response);
	}

	public abstract void onNoResponse();
	public abstract void onSuccessfulRequest();
	public abstract void onConflict();
	public abstract void onRequestFailed(String response, int code);
}
