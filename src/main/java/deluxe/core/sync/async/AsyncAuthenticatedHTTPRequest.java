/*
 * Base for server requests that log in first: subclasses call authenticate() inside
 * doInBackground, which posts credentials to the authenticate endpoint and maps the status code to
 * a result. Credentials default to those of the user profile loaded when the object is built. A
 * failed login is reported as a resultCode to the abstract onAuthenticationFailed, on whichever
 * thread called authenticate.
 */
package deluxe.core.sync.async;

import android.accounts.AccountManager;
import android.app.Activity;
import android.util.Log;

import deluxe.core.sync.RESTResponse;
import deluxe.timetable.rest.DeluxeRestAPI;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.Credentials;

/**
 * Provides the possibility to connect to server with prior pre-authenticate.
 *
 */
public abstract class AsyncAuthenticatedHTTPRequest<
		Params, Result
> extends AsyncHTTPRequest<
		Params,
		String,
		Result
> {

	private static final String LOG_TAG = "Deluxe http request";
	private static final String AUTH_TOKEN_TYPE_PASSWORD = "password";
	private Activity activity;
	private AccountManager mAccountManager;
	private User profile;

	public AsyncAuthenticatedHTTPRequest(Activity activity) {
		this.activity = activity;
		mAccountManager = AccountManager.get(activity);
		
		UserManager pm = new UserManager(activity);
		// The profile is read once here, so later profile changes are not seen by the no-argument
		// authenticate().
		profile = pm.getProfile();

	}

	protected Activity getActivity() {
		return activity;
	}

	/**
	 * Connect to server for authentication.
	 * @return success of operation
	 */
	public Boolean authenticate() {
		return authenticate(getCredentials());
	}

	/**
	 * Returns only after the post has completed and its status has been mapped, so callers use it
	 * as a gate before sending their own request.
	 */
	public Boolean authenticate(Credentials creds) {
				
		String path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.AUTHENTICATE);
		RESTResponse response = super.postJSON(path,creds.getRESTparams());
		
		return onAuthenticate(response);
		
	}

	private Credentials getCredentials() {
		// use credentials of the stored user profile
		return profile.getCredentials();
	}

	/**
	 * 
	 * @param response
	 *            from server.
	 * @return success of authentication process.
	 */
	private boolean onAuthenticate(RESTResponse response) {
		// Only 202 counts as success. A null response returns false without calling
		// onAuthenticationFailed.
		boolean authenticated = false;
		if (response != null) {
			int statusCode = response.statusCode;
			Log.d("Authentication", "Status code: " + statusCode);
			switch (statusCode) {
			case 202:
				authenticated = true;
				break;
			case 401:
				onAuthenticationFailed(resultCode.UNAUTHORIZED);
				break;
			case 429:
				onAuthenticationFailed(resultCode.TRIED_TO_FREQUENTLY);
				break;
			case 500:
				// A 500 carrying this exact message (compared ignoring case) is reported like a
				// 429, and any other 500 becomes SERVER_ERROR.
				if (response.getMessage().equalsIgnoreCase(
						"Tried to frequently.")) {
					onAuthenticationFailed(resultCode.TRIED_TO_FREQUENTLY);
				} else{
					onAuthenticationFailed(resultCode.SERVER_ERROR);
				}
				break;
			default:
				onAuthenticationFailed(resultCode.GENERAL_ERROR);
				break;
			}
		}

		return authenticated;
	}	

	public abstract void onAuthenticationFailed(resultCode status);

}
