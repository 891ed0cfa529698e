package sjtu.ishare.ishare_passenger.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.junit.Before;
import org.junit.Test;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;

public class IShare_MainActivityTest extends IShare_TestBase {
	private IShare_MainActivity main;

	@Before
	public void openAsLoggedIn() throws Exception {
		logIn(newUser("小明", "male", "student"));
		main = open(IShare_MainActivity.class);
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.textview_main_user)).getText().toString();
	}

	@Test
	public void eachTabShowsItsPageAndBackGoesHome() {
		tab(R.id.textview_main_routes);
		assertEquals("路线", title());
		assertNotNull(main.findViewById(R.id.listview_main_routes));
		tab(R.id.textview_main_message);
		assertEquals("消息", title());
		assertNotNull(main.findViewById(R.id.listview_main_message));
		tab(R.id.textview_main_more);
		assertEquals("聊天室", title());
		assertNotNull(main.findViewById(R.id.listview_main_chat));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户", title());
		assertNotNull(main.findViewById(R.id.button_main_main_to_route_seek));
	}

	@Test
	public void lostConnectionShowsTheErrorRowUnlessLoggedInElsewhere() {
		tab(R.id.textview_main_more);
		View errorItem = main.findViewById(R.id.rl_error_item);
		EMChatManager.getInstance().connectionLost("conflict");
		assertEquals(View.GONE, errorItem.getVisibility());
		EMChatManager.getInstance().connectionLost("timeout");
		assertEquals(View.VISIBLE, errorItem.getVisibility());
		assertEquals("连接不到聊天服务器",
				((TextView) main.findViewById(R.id.tv_connect_errormsg)).getText().toString());
	}

	@Test
	public void groupInvitationRaisesTheUnreadBadge() {
		int before = EMChatManager.getInstance().getUnreadMsgsCount();
		EMGroupManager.getInstance().receiveInvitation("group-" + System.nanoTime(), "拼单群", "小红", "");
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) main.findViewById(R.id.textview_main_message_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		int shown = Integer.parseInt(badge.getText().toString());
		assertTrue(shown > before);
		assertEquals(EMChatManager.getInstance().getUnreadMsgsCount(), shown);
	}
}
