package deluxe.core.sync.async;

import android.os.AsyncTask;
import android.util.Log;

import deluxe.core.sync.RESTResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A background task that posts JSON to the server. The requests of one task share the session
 * cookie the server sets, so the call after authenticate() is made within that session.
 */
public abstract class AsyncHTTPRequest<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public enum resultCode {
		UNAUTHORIZED, TRIED_TO_FREQUENTLY, SERVER_ERROR, GENERAL_ERROR
	}

	private static final String LOG_TAG = "HTTP request";
	private String sessionCookie;

	/**
	 * @param json the body, or null for an empty one
	 * @return the answer, or null when the server could not be reached
	 */
	protected RESTResponse postJSON(String url, JSONObject json) {
		try {
			return makePostRequest(url, json);
		} catch (Exception e) {
			Log.e(LOG_TAG, "request to " + url + " failed", e);
			return null;
		}
	}

	protected RESTResponse makePostRequest(String url, JSONObject json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (sessionCookie != null) {
				connection.setRequestProperty("Cookie", sessionCookie);
			}
			OutputStream out = connection.getOutputStream();
			if (json != null) {
				out.write(json.toString().getBytes("UTF-8"));
			}
			out.close();

			int status = connection.getResponseCode();
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				sessionCookie = cookie.split(";", 2)[0];
			}
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new RESTResponse(status, in == null ? "" : read(in));
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
