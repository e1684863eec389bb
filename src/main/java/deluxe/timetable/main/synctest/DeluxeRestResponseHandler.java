package deluxe.timetable.main.synctest;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * The base RESTResponse class allows us to add additional simplified interfaces
 * while not polluting the implementing classes.
 * 
 */
public abstract class DeluxeRestResponseHandler extends AsyncHttpResponseHandler
{
	/**
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFailure(int,
	 *      org.apache.http.Header[], byte[], java.lang.Throwable)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error)
	{
		// Stays null when the server sent no body, so onFailure(int, String) may receive a null
		// response.
		String content = null;
		if (responseBody != null)
			content = new String(responseBody);
		Log.d("Response", "FAILURE" + "\nstatus: " + statusCode + "\nresult: "
				+ content);
		onFailure(statusCode, content);
	}

	/**
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int,
	 *      org.apache.http.Header[], byte[])
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		// new String(byte[]) decodes with the platform default charset.
		String content = new String(responseBody);
		Log.d("Response", "SUCCESS" + "\nstatus: " + statusCode + "\nresult: "
				+ content);
		// Bridges the byte-based library callback to the string-based abstract method. Both
		// abstract methods are package-private, so only subclasses in this package can implement
		// them.
		onSuccess(statusCode, content);
	}

	/**
	 * Our modified interface for default responses.
	 * 
	 * @param statusCode
	 * @param response
	 */
	abstract void onSuccess(int statusCode, String response);

	/**
	 * Extended interface for our Async responses. When a failure occured.
	 * 
	 * @param statusCode
	 * @param response
	 */
	abstract void onFailure(int statusCode, String response);
}
