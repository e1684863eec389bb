/*
 * Runs an authentication as a background task and reports the outcome through two no-argument
 * callbacks. It uses the credentials passed in or, when none are given, those of the stored
 * profile.
 */
package deluxe.core.sync.async;

import android.app.Activity;

import deluxe.timetable.user.profile.Credentials;

/**
 * Provides Method to authenticate user connection to server.
 *
 */
public abstract class AsyncAuthentication extends
		AsyncAuthenticatedHTTPRequest<Credentials, Boolean> {

	
	public AsyncAuthentication(Activity activity) {
		super(activity);
	}
	
	@Override
	protected Boolean doInBackground(Credentials... creds) {
		Boolean authenticated = false;
		
		// Only the first credentials object is used, and any extra ones are ignored.
		if(creds.length > 0)
			authenticated = super.authenticate(creds[0]);
		else{
			authenticated = super.authenticate();
		}
		
		return authenticated;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(result){
			onAuthenticationSuccess();
		} else{
			onAuthenticationFailed();
		}
		
	}
	
	public abstract void onAuthenticationSuccess();
	public abstract void onAuthenticationFailed();

}
