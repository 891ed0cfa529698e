/*
 * Reads a joiner from JSON, including its nested user through UserBean.fromJSON, and writes it
 * back with toJSON in the same shape. fromJSON throws JSONException on a missing key, while toJSON
 * catches that exception, prints it and returns whatever was put so far.
 */
package sjtu.ishare.ishare_passenger.data_type.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One joiner of a pool order: the user and the seats taken. fromJSON and toJSON use the field
 * names as keys.
 */
public class PoolJoinerBean {
	private long id;
	private int seatsCount;
	private UserBean userBean;

	public void setId(long id) {
		this.id = id;
	}
	public int getSeatsCount() {
		return seatsCount;
	}
	public void setSeatsCount(int seatsCount) {
		this.seatsCount = seatsCount;
	}
	public UserBean getUserBean() {
		return userBean;
	}
	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	public static PoolJoinerBean fromJSON(JSONObject jso) throws JSONException {
		PoolJoinerBean result = new PoolJoinerBean();
		result.id = jso.getLong("id");
		result.seatsCount = jso.getInt("seatsCount");
		result.userBean = UserBean.fromJSON(jso.getJSONObject("userBean"));
		return result;
	}

	public JSONObject toJSON() {
		JSONObject jso = new JSONObject();
		try {
			jso.put("id", id);
			jso.put("seatsCount", seatsCount);
			// userBean must be set before toJSON is called, since its own toJSON is called here.
			jso.put("userBean", userBean.toJSON());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jso;
	}
}
