/*
 * Opens the push notification screen with the intent extras that a push carries (user id, order
 * id, text and group id) and checks both outcomes of its startup request. With a valid login, the
 * confirm button becomes enabled and the text is shown. Confirming then shows a toast, starts the
 * group ChatActivity, and the server order reaches joiners_confirmed. With an expired token, the
 * button stays disabled and the loading text remains.
 */
package sjtu.ishare.ishare_passenger.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;

public class CustomActivityTest extends IShare_TestBase {

	@Test
	public void aNotificationIsShownConfirmedAndOpensTheGroupChat() throws Exception {
		final JSONObject user = newUser("小明", "male", "student");
		logIn(user);
		// The order starts one day (86,400,000 ms) from now.
		final long id = newOrder(user, System.currentTimeMillis() + 86400000L);
		Intent push = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class)
				.putExtra("userId", String.valueOf(user.getLong("id"))).putExtra("orderId", String.valueOf(id))
				.putExtra("text", "拼单已满，请确认出行").putExtra("groupId", "group-" + id);
		final CustomActivity custom = open(CustomActivity.class, push);
		// Polled because the button becomes enabled some time after the screen opens, not during
		// the open call.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return custom.findViewById(R.id.custom_ack).isEnabled();
			}
		});
		assertEquals("拼单已满，请确认出行", ((TextView) custom.findViewById(R.id.custom_text)).getText().toString());

		custom.findViewById(R.id.custom_ack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确认出行", ShadowToast.getTextOfLatestToast());
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("group-" + id, chat.getStringExtra("groupId"));
		// The chat intent must carry the order's group id and chat type 2.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		// Polled on the server, since the order's status may change only after the click has
		// returned.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return order(user, id).getString("status").equals("joiners_confirmed");
			}
		});
	}

	@Test
	public void anExpiredLoginLeavesTheNotificationUnconfirmable() throws Exception {
		JSONObject user = newUser("小明", "male", "student");
		logIn(user);
		// Overwrites the saved token after login, so the screen's request is refused.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token", "expired").commit();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class)
				.putExtra("userId", String.valueOf(user.getLong("id"))).putExtra("orderId", "1")
				.putExtra("text", "拼单已满，请确认出行").putExtra("groupId", "group-1");
		CustomActivity custom = open(CustomActivity.class, push);
		for (int i = 0; i < 50; i++) {	// the answer comes back and is handled, without a crash
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// After about a second of looper runs (50 × 20 ms), the button is still disabled and the
		// loading text is unchanged.
		assertFalse(custom.findViewById(R.id.custom_ack).isEnabled());
		assertEquals("加载中...", ((TextView) custom.findViewById(R.id.custom_text)).getText().toString());
	}
}
