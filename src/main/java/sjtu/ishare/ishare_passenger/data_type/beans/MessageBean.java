/*
 * Server message read from JSON by fromJSON, the only way its fields are filled; a missing content
 * or relatedOrder key makes getString or getLong throw JSONException.
 */
package sjtu.ishare.ishare_passenger.data_type.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to the user about one of the orders, as the server sends it. The keys are the field
 * names.
 */
public class MessageBean {
	private String content;
	private long relatedOrder;

	public String getContent() {
		return content;
	}
	public long getRelatedOrder() {
		return relatedOrder;
	}

	public static MessageBean fromJSON(JSONObject jso) throws JSONException {
		MessageBean result = new MessageBean();
		result.content = jso.getString("content");
		result.relatedOrder = jso.getLong("relatedOrder");
		return result;
	}
}
