/*
 * Prepares an authentication call: it resolves the authenticate endpoint path, fills request
 * parameters with an identificator and a password, and creates a response handler, holding a
 * synchronous HTTP client as a field.
 */
package deluxe.core.sync.sync;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import deluxe.core.sync.DeluxeRESTResponseHandler;
import deluxe.timetable.rest.DeluxeRestAPI;

public class SyncAuthentication 
{
	SyncHttpClient client = new SyncHttpClient();

    public void authenticate()
	{
		DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.AUTHENTICATE);

		RequestParams params = new RequestParams();
		params.add("identificator", "user@mail.example");
		params.add("password", "PASSWORD_PLACEHOLDER");

		new DeluxeRESTResponseHandler();
	}
}
