/*
 * Holds a user's account fields and converts them to and from JSON. It also keeps process-wide
 * static state: the signed-in user, the current order, and lists of that user's orders and
 * messages. It maps a gender and job pair to a drawable resource id for the user's picture.
 */
package sjtu.ishare.ishare_passenger.data_type.beans;

import android.annotation.SuppressLint;

import com.pelsavex.bean.enums.GenderEnum;
import com.pelsavex.bean.enums.JobEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sjtu.ishare.ishare_passenger.R;

@SuppressLint("DefaultLocale") public class UserBean {
	private long id;
	private String username;
	private String password;
	private GenderEnum gender;
	private String nickname;
	private JobEnum job;
	private String token;
	private String headPic;
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String userImg) {
		this.headPic = userImg;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public GenderEnum getGender() {
		return gender;
	}
	public void setGender(GenderEnum gender) {
		this.gender = gender;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public JobEnum getJob() {
		return job;
	}
	public void setJob(JobEnum job) {
		this.job = job;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
	/**
	 * Static, so one value is shared by all callers; it stays null until setCurrentOrder runs.
	 */
	private static PoolOrderBean currentOrder;
	public static PoolOrderBean getCurrentOrder() {
		return currentOrder;
	}
	public static void setCurrentOrder(PoolOrderBean currentOrder) {
		UserBean.currentOrder = currentOrder;
	}
	/**
	 * The getters return these same list objects, so items added or removed through them are seen
	 * by every caller. Neither list is reassigned.
	 */
	private static List<PoolOrderBean> thisUserOrders = new ArrayList<PoolOrderBean>();
	private static List<MessageBean> thisUserMessages = new ArrayList<MessageBean>();
	public static List<MessageBean> getThisUserMessages(){
		return thisUserMessages;
	}
	public static List<PoolOrderBean> getThisUserOrders(){
		return thisUserOrders;
	}
	/**
	 * Null until setThisUser is called.
	 */
	private static UserBean thisUser;
	public static void setThisUser(UserBean ub){
		UserBean.thisUser = ub;
	}
	public static UserBean getThisUser(){
		
		return thisUser;
	}
	
	/**
	 * Both strings are uppercased with the default locale and passed to valueOf, so a null
	 * argument throws NullPointerException and an unknown name throws IllegalArgumentException.
	 * For example, ("female", "student") picks female_student. A job other than STUDENT or
	 * EMPLOYEE, or a gender other than FEMALE or MALE, falls back to none.
	 */
	public static int getPicStatic(String sgender, String sjob) {
		
		int i = R.drawable.none;
		GenderEnum gender = GenderEnum.valueOf(sgender.toUpperCase());
		JobEnum job = JobEnum.valueOf(sjob.toUpperCase());
		if (gender == GenderEnum.FEMALE) {
			if (job == JobEnum.STUDENT) {
				i = R.drawable.female_student;
			} else if (job == JobEnum.EMPLOYEE) {
				i = R.drawable.female_worker;
			}
		} else if (gender == GenderEnum.MALE) {
			if (job == JobEnum.STUDENT) {
				i = R.drawable.male_student;
			} else if (job == JobEnum.EMPLOYEE) {
				i = R.drawable.male_worker;
			}
		}
		return i;
	}
	/**
	 * Uses the same mapping as getPicStatic but reads this bean's fields; a null gender or job
	 * gives none instead of throwing.
	 */
	public int getPic() {
		
		int i = R.drawable.none;
		if (gender == GenderEnum.FEMALE) {
			if (job == JobEnum.STUDENT) {
				i = R.drawable.female_student;
			} else if (job == JobEnum.EMPLOYEE) {
				i = R.drawable.female_worker;
			}
		} else if (gender == GenderEnum.MALE) {
			if (job == JobEnum.STUDENT) {
				i = R.drawable.male_student;
			} else if (job == JobEnum.EMPLOYEE) {
				i = R.drawable.male_worker;
			}
		}
		return i;
	}
	/**
	 * The two failures act differently. A missing key raises JSONException, which is printed, and
	 * the partly filled bean is still returned. An unknown gender or job name returns null. Keys
	 * are read in order, so with nickname missing, gender is set but nickname, job and token stay
	 * null.
	 */
	@SuppressLint("DefaultLocale") public static UserBean fromJSON(JSONObject jso) {
		UserBean result = new UserBean();
		try {
			result.id = jso.getLong("id");
			result.username = jso.getString("username");
			result.password = jso.getString("password");
			result.headPic = jso.getString("headPic");
			result.gender =GenderEnum.valueOf(jso.getString("gender").toUpperCase());
			result.nickname = jso.getString("nickname");
			result.job = JobEnum.valueOf(jso.getString("job").toUpperCase());
			result.token = jso.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(IllegalArgumentException iae){
			result = null;
		}
		return result;
	}
	/**
	 * Writes password and token along with the other fields. Gender and job must be non-null
	 * because getValue() is called on each.
	 */
	public JSONObject toJSON(){
		JSONObject jso = new JSONObject();
		try {
			jso.put("id", id);
			jso.put("username", username);
			jso.put("password", password);
			jso.put("gender", gender.getValue());
			jso.put("nickname", nickname);
			jso.put("job", job.getValue());
			jso.put("token", token);
			jso.put("headPic",headPic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jso;
	}
	
}
