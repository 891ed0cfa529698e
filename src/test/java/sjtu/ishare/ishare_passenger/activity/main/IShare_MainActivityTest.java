/*
 * Drives the passenger main screen through its four tabs after a user logs in, checking titles,
 * lists, the chat connection error row, the unread badge and what a list click starts. Each test
 * must call openAs first, since tab, title and shownList all read the shared main field that it
 * sets. Several tests create orders and joins on the server before opening the screen. They then
 * poll with waitUntil until the list that the screen loads becomes visible.
 */
package sjtu.ishare.ishare_passenger.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_RouteInfoActivity;
import sjtu.ishare.ishare_passenger.activity.IShare_RouteSeekActivity;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;

public class IShare_MainActivityTest extends IShare_TestBase {
	private IShare_MainActivity main;
	/**
	 * Kept so that a test can pause, stop and destroy the screen that openAs built.
	 */
	private ActivityController<IShare_MainActivity> opened;

	/**
	 * Logs the user in before building the activity, so the screen is created as that user; setup
	 * takes it through create, start and resume.
	 */
	private void openAs(JSONObject user) throws Exception {
		logIn(user);
		opened = Robolectric.buildActivity(IShare_MainActivity.class).setup();
		main = opened.get();
	}

	/**
	 * Clicks a tab and then runs the main looper's queued tasks, so work posted by the click is
	 * done before the next check.
	 */
	private void tab(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.textview_main_user)).getText().toString();
	}

	@Test
	public void eachTabShowsItsPageBackGoesHomeAndTheShownTabStays() throws Exception {
		openAs(newUser("小明", "male", "student"));
		tab(R.id.textview_main_routes);
		assertEquals("路线", title());
		assertNotNull(main.findViewById(R.id.listview_main_routes));
		tab(R.id.textview_main_message);
		assertEquals("消息", title());
		assertNotNull(main.findViewById(R.id.listview_main_message));
		tab(R.id.textview_main_more);
		assertEquals("聊天室", title());
		assertNotNull(main.findViewById(R.id.listview_main_chat));

		// Back from a non-home tab returns to the user tab instead of closing the screen, as the
		// next assertion shows.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户", title());
		// Clicking the home tab while it is already shown keeps it in place.
		tab(R.id.textview_main_main);
		assertEquals("用户", title());
		main.findViewById(R.id.button_main_main_to_route_seek).performClick();
		assertEquals(IShare_RouteSeekActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void lostConnectionShowsTheErrorRowUnlessLoggedInElsewhereAndARestoredOneHidesIt() throws Exception {
		openAs(newUser("小明", "male", "student"));
		tab(R.id.textview_main_more);
		View closedErrorItem = main.findViewById(R.id.rl_error_item);
		opened.pause().stop().destroy();	// a main screen closed before this one stays as it was
		main = open(IShare_MainActivity.class);
		tab(R.id.textview_main_more);
		View errorItem = main.findViewById(R.id.rl_error_item);
		// A conflict reason, which means the user is logged in elsewhere, keeps the error row
		// hidden.
		EMChatManager.getInstance().connectionLost("conflict");
		assertEquals(View.GONE, errorItem.getVisibility());
		EMChatManager.getInstance().connectionLost("timeout");
		assertEquals(View.VISIBLE, errorItem.getVisibility());
		assertEquals("连接不到聊天服务器",
				((TextView) main.findViewById(R.id.tv_connect_errormsg)).getText().toString());
		// Checked without idling the looper, so the row must hide during the call itself.
		EMChatManager.getInstance().connectionRestored();
		assertEquals(View.GONE, errorItem.getVisibility());
		EMChatManager.getInstance().connectionLost("timeout");
		assertEquals(View.GONE, closedErrorItem.getVisibility());
	}

	@Test
	public void groupInvitationRaisesTheUnreadBadge() throws Exception {
		openAs(newUser("小明", "male", "student"));
		int before = EMChatManager.getInstance().getUnreadMsgsCount();
		// nanoTime makes a group id that no earlier run has used.
		EMGroupManager.getInstance().receiveInvitation("group-" + System.nanoTime(), "拼单群", "小红", "");
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) main.findViewById(R.id.textview_main_message_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge must show more than the count taken before the invitation, and exactly the
		// chat manager's current unread count.
		int shown = Integer.parseInt(badge.getText().toString());
		assertTrue(shown > before);
		assertEquals(EMChatManager.getInstance().getUnreadMsgsCount(), shown);
	}

	/**
	 * Waits through waitUntil until the list is visible, because the callers read its adapter
	 * right after this returns.
	 */
	private ListView shownList(final int listId) throws Exception {
		final ListView list = (ListView) main.findViewById(listId);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	@Test
	public void routesTabListsMyOrdersAndGivesOneUp() throws Exception {
		JSONObject captain = newUser("小红", "female", "student");
		// The order starts one day (86,400,000 ms) from now.
		long id = newOrder(captain, System.currentTimeMillis() + 86400000L);
		JSONObject me = newUser("小明", "male", "student");
		join(me, id);
		openAs(me);
		tab(R.id.textview_main_routes);
		ListView routes = shownList(R.id.listview_main_routes);
		assertEquals(1, routes.getAdapter().getCount());

		// Clicks the first row with the order id as the row id; the started intent must carry type
		// 1.
		routes.performItemClick(null, 0, id);
		Intent info = nextStarted();
		assertEquals(1, info.getIntExtra("type", 0));
		// Robolectric only records started intents and does not launch them, so the route info
		// screen is opened here with that same intent.
		IShare_RouteInfoActivity route = open(IShare_RouteInfoActivity.class, info);
		Button giveUp = (Button) route.findViewById(R.id.button_route_info_join);
		assertEquals("退出此单", giveUp.getText().toString());
		giveUp.performClick();
		assertEquals("退单成功！", dialogMessage());
		assertEquals(1, order(captain, id).getJSONArray("poolJoiners").length());
		dialogOk();
		// A freshly opened screen with the same intent tries to leave again, and the server now
		// refuses.
		giveUp = (Button) open(IShare_RouteInfoActivity.class, info).findViewById(R.id.button_route_info_join);
		giveUp.performClick();
		assertEquals("退单失败！", dialogMessage());	// already left
	}

	@Test
	public void aRefusedRefreshOfMessagesSaysSo() throws Exception {
		openAs(newUser("小明", "male", "student"));
		// Replaces the token after login, so the messages request is refused and the tab shows the
		// load failure text.
		UserBean.getThisUser().setToken("expired");
		tab(R.id.textview_main_message);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) main.findViewById(R.id.textview_main_message_nomessage)).getText().toString()
						.equals("加载失败，请稍后重试~");
			}
		});
	}

	@Test
	public void messagesTabShowsAJoinAndItsOrder() throws Exception {
		JSONObject captain = newUser("小红", "female", "student");
		long id = newOrder(captain, System.currentTimeMillis() + 86400000L);
		join(newUser("小明", "male", "student"), id);
		openAs(captain);
		tab(R.id.textview_main_message);
		ListView messages = shownList(R.id.listview_main_message);
		// Builds the first row through the adapter to read its content text.
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("小明加入了您的拼单",
				((TextView) row.findViewById(R.id.textview_main_message_item_content)).getText().toString());

		// Clicking the row sets the current order to the joined one and starts route info with
		// type 2; the captain plus the one joiner make two passengers.
		messages.performItemClick(row, 0, 0);
		Intent info = nextStarted();
		assertEquals(2, info.getIntExtra("type", 0));
		assertEquals(id, UserBean.getCurrentOrder().getId());
		IShare_RouteInfoActivity route = open(IShare_RouteInfoActivity.class, info);
		assertEquals("乘客人数  2",
				((TextView) route.findViewById(R.id.textview_route_info_passengers)).getText().toString());
	}
}
