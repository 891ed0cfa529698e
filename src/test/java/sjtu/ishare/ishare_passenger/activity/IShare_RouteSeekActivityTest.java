/*
 * Tests the route-seek flow for a freshly registered, logged-in user: picking the end site, the
 * time-picker wheels, the seat spinner, quick seek, searching at a chosen time, joining a found
 * route, publishing when nothing matches, and opening a joiner's profile. Orders are made through
 * the backend with newOrder, and the seeking tests use distinct start times: 40 minutes and 3
 * hours from now, one day ahead, two days ahead at 10:00 and four days ahead at 15:00.
 */
package sjtu.ishare.ishare_passenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.new_order.IShare_NewOrderActivity;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.data_type.beans.SitePointBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_RouteSeekActivityTest extends IShare_TestBase {
	private IShare_RouteSeekActivity seek;
	private JSONObject user;

	@Before
	public void openAsLoggedIn() throws Exception {
		user = newUser("小红", "female", "student");
		logIn(user);
		seek = open(IShare_RouteSeekActivity.class);
	}

	private String text(int id) {
		return ((TextView) seek.findViewById(id)).getText().toString();
	}

	@Test
	public void aPickedTabAndRowBecomeTheEndPoint() throws Exception {
		seek.findViewById(R.id.textview_route_seek_city_end).performClick();
		// The end-site click starts the select screen for a result; the test opens it from that
		// intent and then feeds its result back with receiveResult, as the system would.
		ShadowActivity.IntentForResult request = shadowOf(seek).getNextStartedActivityForResult();
		IShare_RouteSelectActivity select = open(IShare_RouteSelectActivity.class, request.intent);
		select.findViewById(R.id.textview_route_select_selector_2).performClick();
		ListView rows = (ListView) select.findViewById(R.id.listview_route_select);
		// Tab 2, row 3 must come back as SITES[2][3], while the start keeps its default
		// SITES[0][0].
		rows.performItemClick(null, 3, 0);

		assertTrue(select.isFinishing());
		shadowOf(seek).receiveResult(request.intent, shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		assertEquals(IShare_Constants.SITES[2][3].getAddress(), text(R.id.textview_route_seek_city_end));
		assertEquals(IShare_Constants.SITES[0][0].getAddress(), text(R.id.textview_route_seek_city_start));
		for (SitePointBean[] group : IShare_Constants.SITES) {	// every pick lies in Shanghai
			for (SitePointBean site : group) {
				// The bounds compare the raw getLongtitude and getLaitude values, so they must
				// stay in the same units as SITES.
				assertTrue(site.getAddress(), site.getLongtitude() > 120850000 && site.getLongtitude() < 122000000
						&& site.getLaitude() > 30670000 && site.getLaitude() < 31880000);
			}
		}
	}

	private static void drag(View wheel, float dy) {
		// The finger moves up by dy in ten steps 100 ms apart and lifts a second after the last
		// move at the final point; a negative dy drags downward.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - dy, 0));
	}

	@Test
	public void theWheelsSetTheStartTime() {
		seek.findViewById(R.id.textview_route_seek_start_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(seek.timeDialog.isShowing());
		View picker = seek.timeDialog.getContentView();
		AbstractWheel day = (AbstractWheel) picker.findViewById(R.id.wheelpicker_time_picker_dialog_day);
		AbstractWheel hour = (AbstractWheel) picker.findViewById(R.id.wheelpicker_time_picker_dialog_hour);
		AbstractWheel minute = (AbstractWheel) picker.findViewById(R.id.wheelpicker_time_picker_dialog_minute);
		// The wheel height divided by five gives one row's height, which assumes five rows show;
		// the assertion catches a zero height from an unmeasured view.
		int itemHeight = hour.getHeight() / 5;
		assertTrue(itemHeight > 0);

		// Dragging 3.5 rows settles the hour on item 3 and 2.5 rows the minute on item 2, and a
		// downward drag leaves the day on item 0; minute item 2 reads as 30 in the content text.
		drag(hour, itemHeight * 3.5f);
		drag(minute, itemHeight * 2.5f);
		drag(day, -itemHeight);
		assertEquals(3, hour.getCurrentItem());
		assertEquals(2, minute.getCurrentItem());
		assertEquals(0, day.getCurrentItem());
		String content = ((TextView) picker.findViewById(R.id.textview_time_picker_dialog_content)).getText().toString();
		assertTrue(content, content.endsWith(" 3时30分"));

		picker.findViewById(R.id.button_time_picker_dialog_ok).performClick();
		assertFalse(seek.timeDialog.isShowing());
		// The start-time field takes the dialog text with 时 turned into a colon and 分 dropped, so
		// "... 3时30分" becomes "... 3:30".
		assertEquals(content.replace("时", ":").replace("分", ""), text(R.id.textview_route_seek_start_time));
	}

	@Test
	public void aPickFromTheSpinnerListBecomesTheCurrentItem() {
		IShare_Spinner seats = (IShare_Spinner) seek.findViewById(R.id.spinner_route_seek_seats);
		seats.findViewById(R.id.spinner_text).performClick();
		ListView list = (ListView) IShare_Spinner.dialog.findViewById(R.id.listview_spinner_performed_info);
		assertEquals("需要座位数目",
				((TextView) IShare_Spinner.dialog.findViewById(R.id.textview_spinner_performed_title)).getText().toString());
		// A real row view from the adapter is passed so the click acts like a tap on row 1;
		// afterwards the static dialog field must be null.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		assertEquals(1, seats.getCurrentItem());
		assertEquals("两人共乘", ((TextView) seats.findViewById(R.id.spinner_text)).getText().toString());
		assertNull(IShare_Spinner.dialog);
	}

	@Test
	public void quickSeekListsJustTheRidesLeavingWithinTheHour() throws Exception {
		JSONObject captain = newUser("小兰", "female", "employee");
		// One order leaves in 40 minutes and one in 3 hours, so only the first falls within the
		// hour.
		long soon = newOrder(captain, System.currentTimeMillis() + 40 * 60000L);
		newOrder(captain, System.currentTimeMillis() + 3 * 3600000L);
		IShare_RouteQuickSeekActivity quick = open(IShare_RouteQuickSeekActivity.class);
		assertTrue(quick.findViewById(R.id.spinner_route_quick_seek_sex).findViewById(R.id.spinner_text).isEnabled());
		quick.findViewById(R.id.button_route_quick_seek_seekroute).performClick();
		final IShare_RouteFindedActivity found = open(IShare_RouteFindedActivity.class, nextStarted());
		final ListView routes = (ListView) found.findViewById(R.id.listview_route_finded_routes);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return routes.getVisibility() == View.VISIBLE;
			}
		});
		// Two rows come back, but only row 0, the 40-minute order, is enabled.
		assertEquals(2, routes.getAdapter().getCount());
		assertEquals(soon, routes.getAdapter().getItemId(0));
		assertFalse(routes.getAdapter().isEnabled(1));
	}

	/** The start time as the time picker writes it, some days ahead at the given hour. */
	private static String pickedTime(Calendar when) {
		// The hour is not zero-padded, so hour 9 gives " 9:00" after the date and hour 15 gives "
		// 15:00".
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(when.getTime()) + " "
				+ when.get(Calendar.HOUR_OF_DAY) + ":00";
	}

	private static Calendar daysAhead(int days, int hour) {
		// Minutes, seconds and milliseconds are zeroed so getTimeInMillis is the exact whole hour
		// that pickedTime writes, and can be compared with startTimeLong.
		Calendar when = Calendar.getInstance(Locale.CHINA);
		when.add(Calendar.DAY_OF_YEAR, days);
		when.set(Calendar.HOUR_OF_DAY, hour);
		when.set(Calendar.MINUTE, 0);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		return when;
	}

	private IShare_RouteFindedActivity seekAt(Calendar when) throws Exception {
		((TextView) seek.findViewById(R.id.textview_route_seek_start_time)).setText(pickedTime(when));
		seek.findViewById(R.id.button_route_seek_seekroute).performClick();
		final IShare_RouteFindedActivity found = open(IShare_RouteFindedActivity.class, nextStarted());
		// Waits for either outcome: the route list when orders match, or the new-route button when
		// none do.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return found.findViewById(R.id.listview_route_finded_routes).getVisibility() == View.VISIBLE
						|| found.findViewById(R.id.button_route_finded_to_new_route).getVisibility() == View.VISIBLE;
			}
		});
		return found;
	}

	@Test
	public void aFoundRouteCanBeJoinedOnce() throws Exception {
		Calendar when = daysAhead(2, 10);
		JSONObject captain = newUser("小兰", "female", "employee");
		// The order starts exactly at the sought time and must come back as the first row.
		long id = newOrder(captain, when.getTimeInMillis());
		IShare_RouteFindedActivity found = seekAt(when);
		ListView routes = (ListView) found.findViewById(R.id.listview_route_finded_routes);
		assertEquals(View.VISIBLE, routes.getVisibility());
		assertEquals(id, routes.getAdapter().getItemId(0));

		routes.performItemClick(null, 0, id);
		IShare_RouteInfoActivity info = open(IShare_RouteInfoActivity.class, nextStarted());
		assertEquals("乘客人数  1", ((TextView) info.findViewById(R.id.textview_route_info_passengers)).getText().toString());
		info.findViewById(R.id.button_route_info_join).performClick();
		assertEquals("加入订单成功！", dialogMessage());
		// Two joiners after the join: the captain and this user.
		assertEquals(2, order(captain, id).getJSONArray("poolJoiners").length());
		// Cleared so that the next dialogMessage reads the reply to the second join.
		IShare_NetworkDialog.clear();
		info.findViewById(R.id.button_route_info_join).performClick();
		assertTrue(dialogMessage().contains("您已经加入此订单了"));
	}

	@Test
	public void withNoRouteFoundANewOrderIsPublished() throws Exception {
		Calendar when = daysAhead(4, 15);
		IShare_RouteFindedActivity found = seekAt(when);
		// No order in this class starts four days ahead at 15:00, so the no-route text and button
		// appear.
		assertEquals(found.getString(R.string.text_route_finded_no_route),
				((TextView) found.findViewById(R.id.textview_route_finded_no_route)).getText().toString());
		found.findViewById(R.id.button_route_finded_to_new_route).performClick();
		assertTrue(found.isFinishing());
		assertTrue(seek.isFinishing());

		IShare_NewOrderActivity publish = open(IShare_NewOrderActivity.class, nextStarted());
		assertEquals(pickedTime(when), ((TextView) publish.findViewById(R.id.textview_new_order_first_start_time)).getText().toString());
		publish.findViewById(R.id.button_new_order_release).performClick();
		assertEquals("订单发布成功！", dialogMessage());
		// The user is new to this test, so its only order, at index 0, is the one just published.
		JSONArray mine = new JSONArray(call("poolOrder/searchMyOrders.json", auth(user), null));
		assertEquals(when.getTimeInMillis(), mine.getJSONObject(0).getLong("startTimeLong"));
	}

	@Test
	public void aJoinerOpensToShowTheirInfo() throws Exception {
		JSONObject captain = newUser("小兰", "female", "employee");
		long id = newOrder(captain, System.currentTimeMillis() + 86400000L);
		// The current order is set from the backend's JSON and type 2 is passed directly, instead
		// of reaching this screen through the app.
		UserBean.setCurrentOrder(PoolOrderBean.fromJSON(order(captain, id)));
		Intent fromRoutes = new Intent().putExtra("type", 2);
		IShare_RouteInfoActivity info = open(IShare_RouteInfoActivity.class, fromRoutes);
		info.findViewById(R.id.imageview_route_info_passenger_1).performClick();
		IShare_OtherPersonActivity person = open(IShare_OtherPersonActivity.class, nextStarted());
		assertEquals("小兰", ((TextView) person.findViewById(R.id.textview_personal_nickname)).getText().toString());
		// The captain registered as female and employee, which show here as 女性 and 商务人士.
		assertEquals("女性", ((TextView) person.findViewById(R.id.textview_personal_sex)).getText().toString());
		assertEquals("商务人士", ((TextView) person.findViewById(R.id.textview_personal_job)).getText().toString());
	}
}
