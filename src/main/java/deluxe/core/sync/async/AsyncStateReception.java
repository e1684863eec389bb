/*
 * Fetches the states of one country from the REST API on a background thread and hands the reply's
 * JSON array to the subclass. The constructor picks the endpoint once, doInBackground posts the
 * country's code to it, and onPostExecute passes status 200 and status 401 on to
 * requestSuccessful.
 */
package deluxe.core.sync.async;

import android.util.Log;

import deluxe.core.entity.Country;
import deluxe.core.sync.RESTResponse;
import deluxe.timetable.rest.DeluxeRestAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncStateReception extends AsyncHTTPRequest<Country, Void, RESTResponse>
{

	private String path;

	public AsyncStateReception(boolean onlyUsed)
	{
		if(onlyUsed)
			path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.GET_USED_STATES);
		else
			path = DeluxeRestAPI.getAbsolutePath(DeluxeRestAPI.GET_STATES);

	}

	public abstract void requestSuccessful(JSONArray result);

	@Override
	protected RESTResponse doInBackground(Country... params) 
	{
		Country country = params[0];
		JSONObject obj = new JSONObject();
		RESTResponse ret = null;
		try 
		{
			// A JSONException here leaves ret null, so onPostExecute skips the callback.
			obj.put("country", country.getCH3Code());
			ret = super.postJSON(path, obj);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	protected void onPostExecute(RESTResponse result)
	{
		if(result != null)
		{
			switch (result.statusCode) 
			{
				//success
				case 200:

				// Case 200 has no break, so both codes reach requestSuccessful.
				case 401:

					requestSuccessful(result.getJsonArray());

					break;

				default:
					Log.d("RESULT", "code: " + result.statusCode);
					break;
			}
		}

		super.onPostExecute(result);
	}
}
