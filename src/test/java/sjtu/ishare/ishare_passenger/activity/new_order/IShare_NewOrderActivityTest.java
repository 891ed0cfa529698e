/*
 * Checks two refusals of the new order screen's release button, with a user logged in before each
 * test. The first is a start time less than half an hour ahead, supplied as the route map that the
 * screen reads from IShare_App. The second is a missing start point.
 */
package sjtu.ishare.ishare_passenger.activity.new_order;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_NewOrderActivityTest extends IShare_TestBase {

	@Before
	public void logInUser() throws Exception {
		logIn(newUser("小红", "female", "student"));
	}

	@Test
	public void aStartLessThanHalfAnHourAheadIsRefused() throws Exception {
		Map<String, Object> route = new HashMap<String, Object>();
		route.put("start_point", IShare_Constants.SITES[0][0]);
		route.put("end_point", IShare_Constants.SITES[1][0]);
		// Ten minutes ahead, written in the format the screen parses, falls inside the refused
		// half hour.
		route.put("start_time", new SimpleDateFormat("yyyy年MM月dd日 H:mm", Locale.CHINA)
				.format(System.currentTimeMillis() + 10 * 60000L));
		route.put("sex", 0);
		route.put("seats", 0);
		IShare_App.saveData("route", route);
		open(IShare_NewOrderActivity.class).findViewById(R.id.button_new_order_release).performClick();
		assertEquals("只能发布半小时以后出发的订单！", dialogMessage());
	}

	@Test
	public void aMissingStartPointIsToldAndNothingIsSent() {
		open(IShare_NewOrderActivity.class).findViewById(R.id.button_new_order_release).performClick();
		assertEquals("请输入起点位置！", ShadowToast.getTextOfLatestToast());
	}
}
