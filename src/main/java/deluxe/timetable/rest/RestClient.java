package deluxe.timetable.rest;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.CookieStore;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;

/**
 * Posts to the REST server under DeluxeRestAPI's base URL. All calls share one cookie store, so
 * the session the server opens on sign-in carries the calls that follow. sPost blocks until the
 * answer is handled, for callers that already run in the background; post and postJson return at
 * once.
 */
public class RestClient {

	private static final CookieStore cookies = new BasicCookieStore();
	private static final AsyncHttpClient client = new AsyncHttpClient();
	private static final SyncHttpClient syncClient = new SyncHttpClient();

	static {
		client.setCookieStore(cookies);
		syncClient.setCookieStore(cookies);
	}

	private final Context context;

	public RestClient(Context context) {
		this.context = context;
	}

	public static void sPost(String relativePath, RequestParams params, AsyncHttpResponseHandler handler) {
		syncClient.post(DeluxeRestAPI.getAbsolutePath(relativePath), params, handler);
	}

	public static void post(String relativePath, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(DeluxeRestAPI.getAbsolutePath(relativePath), params, handler);
	}

	public void postJson(String relativePath, JSONObject json, AsyncHttpResponseHandler handler) {
		try {
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			client.post(context, DeluxeRestAPI.getAbsolutePath(relativePath), entity, "application/json", handler);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
