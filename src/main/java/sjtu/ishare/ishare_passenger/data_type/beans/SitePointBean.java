/*
 * Holds one map location as two long coordinates plus an address, converts it to and from JSON,
 * and keeps a static table of named points. The JSON keys use the same spellings as the fields,
 * laitude and longtitude.
 */
package sjtu.ishare.ishare_passenger.data_type.beans;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SitePointBean {
	private long laitude;
	private long longtitude;
	private String address;
	/**
	 * Shared and mutable, and filled once by the static block with the keys SJTU and DCDT; looking
	 * up any other key returns null.
	 */
	public static final Map<String, SitePointBean> points = new HashMap<String, SitePointBean>();	
	static{
		points.put("SJTU", new SitePointBean(121437449,31023884,"交通大学思源门"));
		points.put("DCDT", new SitePointBean(121426715,31024527,"东川路地铁站"));
	}
	
	public SitePointBean(){
		
	}
	/**
	 * Takes longitude first and latitude second, so each table entry stores its first number, e.g.
	 * 121437449, as longtitude.
	 */
	public SitePointBean(long longtitude,long laitude,String address){
		this.longtitude = longtitude;
		this.laitude = laitude;
		this.address = address;
	}
	
	
	
	
	public long getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(long longtitude) {
		this.longtitude = longtitude;
	}

	public long getLaitude() {
		return laitude;
	}
	public void setLaitude(long laitude) {
		this.laitude = laitude;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * Returns only the address, which is null for a bean built with the no-argument constructor.
	 */
	@Override
	public String toString() {
		return address;
	}
	/**
	 * Never returns null. A missing key stops the reading at that point, so if address is present
	 * but laitude is missing, both coordinates stay 0.
	 */
	public static SitePointBean fromJSON(JSONObject jso){
		SitePointBean result = new SitePointBean();
		try {
			result.address = jso.getString("address");
			result.laitude = jso.getLong("laitude");
			result.longtitude = jso.getLong("longtitude");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return result;
	}
	public JSONObject toJSON(){
		JSONObject jso = new JSONObject();
		try {
			jso.put("laitude", laitude);
			jso.put("longtitude", longtitude);
			jso.put("address", address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jso;
	}
	
}
