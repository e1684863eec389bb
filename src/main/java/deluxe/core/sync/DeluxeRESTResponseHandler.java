package deluxe.core.sync;

import android.util.Log;

import deluxe.timetable.main.synctest.DeluxeAuthenticateHandler;

/**
 * An authentication response handler that only logs whether the server accepted the sign-in.
 */
public class DeluxeRESTResponseHandler extends DeluxeAuthenticateHandler {

	private static final String LOG_TAG = "REST response";

	@Override
	public void onAuthenticated() {
		Log.d(LOG_TAG, "authenticated");
	}

	@Override
	public void onFailure(int statusCode) {
		Log.w(LOG_TAG, "authentication failed: " + statusCode);
	}
}
