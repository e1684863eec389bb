/*
 * Looks up an address with a geocoding service on a background thread and passes the JSON reply,
 * as a string, to the subclass's onSuccess. The address is URL-encoded and appended to BASE_URL,
 * which a system property can replace.
 */
package deluxe.core.sync.google;

import deluxe.core.sync.RESTResponse;
import deluxe.core.sync.async.AsyncHTTPRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class AsyncGeocoding extends AsyncHTTPRequest<String, Void, RESTResponse>
{
	/** The system property deluxe.geocode.url points the app at another geocoding service. */
	public static String BASE_URL = System.getProperty("deluxe.geocode.url",
			"http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=");
	
	@Override
	protected RESTResponse doInBackground(String... params) 
	{
		String address = params[0];
		String url = null;
		try 
		{
			// If encoding fails, url stays null, no request is made and the task returns null.
			url = BASE_URL + URLEncoder.encode(address, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			
		}
		
		RESTResponse response = null;
		if(url != null)
		{
			try 
			{
				response = super.makePostRequest(url, null);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return response;
	}

	@Override
    protected void onPostExecute(RESTResponse result) 
    {
        super.onPostExecute(result);

        // A null result, from failed encoding or a thrown request, skips onSuccess; the superclass
        // handler still runs first.
        if(result != null)
            onSuccess(result.getJsonObject().toString());
    }

	protected abstract void onSuccess(String jSON);
	
	
}
