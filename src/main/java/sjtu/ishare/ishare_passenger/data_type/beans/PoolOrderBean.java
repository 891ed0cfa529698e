/*
 * Holds one pool order (seats, captain, status, subject, joiners, route points, distance and note)
 * and converts it to and from org.json objects. fromJSON reads every field and hands the nested
 * objects to PoolSubjectBean, SitePointBean and PoolJoinerBean. toJSON writes the same keys back.
 */
package sjtu.ishare.ishare_passenger.data_type.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolOrderBean {
	private long id;
	private String poolOrderType;
	/**
	 * Serialized under the JSON key startTimeLong in both fromJSON and toJSON, not under
	 * startTime.
	 */
	private long startTime;
	private int totalSeats;
	private long captainUserId;
	private String status;
	private PoolSubjectBean poolSubject;
	/**
	 * Null until it is set or filled by fromJSON; toJSON iterates it, so it must be non-null
	 * before serializing.
	 */
	private List<PoolJoinerBean> poolJoiners;
	private SitePointBean startSitePoint;
	private SitePointBean endSitePoint;
	private SitePointBean lastMiddleSitePoint;
	private long distance;
	private String note;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPoolOrderType() {
		return poolOrderType;
	}
	public void setPoolOrderType(String poolOrderType) {
		this.poolOrderType = poolOrderType;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public int getTotalSeats() {
		return totalSeats;
	}
	public void setTotalSeats(int totalSeats) {
		this.totalSeats = totalSeats;
	}
	public long getCaptainUserId() {
		return captainUserId;
	}
	public void setCaptainUserId(long captainUserId) {
		this.captainUserId = captainUserId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public PoolSubjectBean getPoolSubject() {
		return poolSubject;
	}
	public void setPoolSubject(PoolSubjectBean poolSubject) {
		this.poolSubject = poolSubject;
	}
	public List<PoolJoinerBean> getPoolJoiners() {
		return poolJoiners;
	}
	public void setPoolJoiners(List<PoolJoinerBean> poolJoiners) {
		this.poolJoiners = poolJoiners;
	}
	public SitePointBean getStartSitePoint() {
		return startSitePoint;
	}
	public void setStartSitePoint(SitePointBean startSitePoint) {
		this.startSitePoint = startSitePoint;
	}
	public SitePointBean getEndSitePoint() {
		return endSitePoint;
	}
	public void setEndSitePoint(SitePointBean endSitePoint) {
		this.endSitePoint = endSitePoint;
	}
	public SitePointBean getLastMiddleSitePoint() {
		return lastMiddleSitePoint;
	}
	public void setLastMiddleSitePoint(SitePointBean lastMiddleSitePoint) {
		this.lastMiddleSitePoint = lastMiddleSitePoint;
	}
	public long getDistance() {
		return distance;
	}
	public void setDistance(long distance) {
		this.distance = distance;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * A missing key or mistyped value at this level raises JSONException, which is printed and
	 * turns the whole result into null. Nested site points are more lenient:
	 * SitePointBean.fromJSON catches its own errors and returns a partly filled bean. An unknown
	 * job or gender name inside poolSubject throws IllegalArgumentException, which is not caught
	 * here and reaches the caller.
	 */
	public static PoolOrderBean fromJSON(JSONObject jo){
		PoolOrderBean result = new PoolOrderBean();
		try {
			result.captainUserId = jo.getLong("captainUserId");
			result.distance = jo.getLong("distance");
			result.endSitePoint = SitePointBean.fromJSON(jo.getJSONObject("endSitePoint"));
			result.startSitePoint = SitePointBean.fromJSON(jo.getJSONObject("startSitePoint"));
			result.id = jo.getLong("id");
			result.startTime = jo.getLong("startTimeLong");
			result.lastMiddleSitePoint = SitePointBean.fromJSON(jo.getJSONObject("lastMiddleSitePoint"));
			result.note = jo.getString("note");
			// The cast keeps only the low 32 bits, so 4 stays 4 but a value past Integer.MAX_VALUE
			// wraps negative.
			result.totalSeats = (int)jo.getLong("totalSeats");
			result.status = jo.getString("status");
			result.poolSubject = PoolSubjectBean.fromJSON(jo.getJSONObject("poolSubject"));
			result.poolOrderType = jo.getString("poolOrderType");
			JSONArray joins = jo.getJSONArray("poolJoiners");
			// A new list replaces any earlier one; an empty poolJoiners array yields an empty
			// list, not null.
			result.poolJoiners = new ArrayList<PoolJoinerBean>();
			for(int i = 0; i < joins.length(); i++){
				result.poolJoiners.add(PoolJoinerBean.fromJSON(joins.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * poolSubject, poolJoiners and the three site points are all dereferenced, so each must be
	 * non-null or a NullPointerException escapes. Only JSONException is caught, and in that case
	 * the method returns null.
	 */
	public JSONObject toJSON(){
		JSONObject result = new JSONObject();
		try {
			result.put("id", id);
			result.put("poolOrderType", poolOrderType);
			result.put("totalSeats", totalSeats);
			result.put("captainUserId", captainUserId);
			result.put("status", status);
			result.put("poolSubject", poolSubject.toJSON());
			result.put("startTimeLong", startTime);
			
			JSONArray joins = new JSONArray();
			for(PoolJoinerBean pb: poolJoiners){
				joins.put(pb.toJSON());
			}
			result.put("poolJoiners",joins);
			result.put("startSitePoint", startSitePoint.toJSON());
			result.put("endSitePoint", endSitePoint.toJSON());
			result.put("lastMiddleSitePoint", lastMiddleSitePoint.toJSON());
			result.put("distance", distance);
			result.put("note", note);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
