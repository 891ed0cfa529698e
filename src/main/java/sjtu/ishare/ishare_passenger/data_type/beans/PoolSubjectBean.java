/*
 * Pairs a gender enum and a job enum and converts them to and from JSON. Names are uppercased with
 * Locale.CHINA before Enum.valueOf, so "student" becomes STUDENT.
 */
package sjtu.ishare.ishare_passenger.data_type.beans;

import com.pelsavex.bean.enums.GenderEnum;
import com.pelsavex.bean.enums.JobEnum;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolSubjectBean {
	private GenderEnum gender;
	private JobEnum job;
	
	public JobEnum getJob() {
		return job;
	}

	public void setJob(JobEnum job) {
		this.job = job;
	}

	public GenderEnum getGender() {
		return gender;
	}

	public void setGender(GenderEnum gender) {
		this.gender = gender;
	}
	/**
	 * A missing key is printed, leaves that field null, and the bean is still returned. Job is
	 * read first, so a missing gender leaves job set. An unknown name throws
	 * IllegalArgumentException, which is not caught.
	 */
	public static PoolSubjectBean fromJSON(JSONObject jso){
		PoolSubjectBean result = new PoolSubjectBean();
		try {
			result.job = JobEnum.valueOf(jso.getString("job").toUpperCase(Locale.CHINA));
			result.gender = GenderEnum.valueOf(jso.getString("gender").toUpperCase(Locale.CHINA));
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return result;
	}
	
	/**
	 * Both fields must be non-null, since getValue() is called on each.
	 */
	public JSONObject toJSON(){
		JSONObject jso = new JSONObject();
		try {
			jso.put("gender", gender.getValue());
			jso.put("job", job.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jso;
	}

}
