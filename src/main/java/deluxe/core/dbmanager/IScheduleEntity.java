/*
 * Contract for stored entities: local id, name, global id used by audit and delete, and JSON
 * export.
 */
package deluxe.core.dbmanager;

import org.json.JSONException;
import org.json.JSONObject;

public interface IScheduleEntity {

	Long getId();
	String getName();
	void setName(String name);

	void setId(Long id);

	String getGlobalId();

	public JSONObject toJson() throws JSONException;

	void setGlobalId(String globalId);

}
