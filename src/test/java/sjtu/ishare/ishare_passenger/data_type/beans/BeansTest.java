/*
 * Round-trips UserBean and PoolOrderBean through toJSON and fromJSON. It checks that enums, nested
 * joiners, the subject and site points come back intact, and that fromJSON gives null once a field
 * is missing or null. user builds a UserBean with every field set and with the gender and job it
 * is given.
 */
package sjtu.ishare.ishare_passenger.data_type.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelsavex.bean.enums.GenderEnum;
import com.pelsavex.bean.enums.JobEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;

public class BeansTest extends IShare_TestBase {

	private static UserBean user(GenderEnum gender, JobEnum job) {
		UserBean user = new UserBean();
		user.setId(7);
		user.setUsername("13800000000");
		user.setNickname("小明");
		user.setGender(gender);
		user.setJob(job);
		user.setToken("t");
		user.setPassword("");
		user.setHeadPic("");
		return user;
	}

	@Test
	public void enumValuesComeBackAsTheSameEnums() throws Exception {
		JSONObject json = user(GenderEnum.FEMALE, JobEnum.EMPLOYEE).toJSON();
		// Enums go out as lower-case names and come back as the same constants; a female employee
		// maps to the female_worker picture.
		assertEquals("female", json.getString("gender"));
		assertEquals("employee", json.getString("job"));
		UserBean back = UserBean.fromJSON(json);
		assertEquals(GenderEnum.FEMALE, back.getGender());
		assertEquals(JobEnum.EMPLOYEE, back.getJob());
		assertEquals(R.drawable.female_worker, back.getPic());

		// JSONObject.NULL for gender makes fromJSON return null instead of a partly filled bean.
		json.put("gender", JSONObject.NULL);
		assertNull(UserBean.fromJSON(json));
	}

	@Test
	public void orderKeepsItsJoinersAndSubject() throws Exception {
		PoolOrderBean order = new PoolOrderBean();
		order.setId(3);
		order.setStatus("joiners_confirmed");
		order.setNote("");
		order.setPoolOrderType("passenger");
		order.setTotalSeats(4);
		order.setStartTime(1000L);
		PoolSubjectBean subject = new PoolSubjectBean();
		subject.setGender(GenderEnum.BLANK);
		subject.setJob(JobEnum.STUDENT);
		order.setPoolSubject(subject);
		// Site points come from the shared SitePointBean.points map; the DCDT entry's address is
		// checked after the round trip.
		order.setStartSitePoint(SitePointBean.points.get("SJTU"));
		order.setEndSitePoint(SitePointBean.points.get("DCDT"));
		order.setLastMiddleSitePoint(SitePointBean.points.get("DCDT"));
		PoolJoinerBean joiner = new PoolJoinerBean();
		joiner.setSeatsCount(2);
		joiner.setUserBean(user(GenderEnum.MALE, JobEnum.STUDENT));
		List<PoolJoinerBean> joiners = new ArrayList<PoolJoinerBean>();
		joiners.add(joiner);
		order.setPoolJoiners(joiners);

		JSONObject json = order.toJSON();
		PoolOrderBean back = PoolOrderBean.fromJSON(json);
		assertEquals(2, back.getPoolJoiners().get(0).getSeatsCount());
		assertEquals("小明", back.getPoolJoiners().get(0).getUserBean().getNickname());
		assertEquals(JobEnum.STUDENT, back.getPoolSubject().getJob());
		assertEquals("东川路地铁站", back.getEndSitePoint().getAddress());

		// Once note is removed, the order no longer parses and fromJSON gives null.
		json.remove("note");
		assertNull(PoolOrderBean.fromJSON(json));
	}
}
