package deluxe.core.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status code and body of one answer of the REST server. The JSON views never return null:
 * a body that is not of that shape reads as an empty array or object.
 */
public class RESTResponse {

	public int statusCode;
	private final String message;

	public RESTResponse(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message == null ? "" : message;
	}

	/**
	 * @return the body as text, "" when there was none
	 */
	public String getMessage() {
		return message;
	}

	public JSONArray getJsonArray() {
		try {
			return new JSONArray(message);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public JSONObject getJsonObject() {
		try {
			return new JSONObject(message);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
