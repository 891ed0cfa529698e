/*
 * Checks three kinds of shared state in IShare_App: the stack of open activities, the keyed data
 * handed between screens, and the chat login that logout clears.
 */
package sjtu.ishare.ishare_passenger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.activity.help.IShare_HelpActivity;

public class IShare_AppTest extends IShare_TestBase {

	@Test
	public void activityStackFinishesTheCurrentOneAClassOrAll() {
		IShare_App app = IShare_App.getInstance();
		assertNull(app.currentActivity());
		// The help screens are never added by hand yet become current, so creating one adds it to
		// the stack; the plain Activity must be added explicitly.
		Activity first = Robolectric.buildActivity(IShare_HelpActivity.class).create().get();
		Activity plain = Robolectric.buildActivity(Activity.class).create().get();
		app.addActivity(plain);
		Activity second = Robolectric.buildActivity(IShare_HelpActivity.class).create().get();
		assertSame(second, app.currentActivity());

		app.finishActivity();
		assertTrue(second.isFinishing());
		assertSame(plain, app.currentActivity());

		app.addActivity(second);
		// Finishing by class finishes every help screen on the stack, leaving plain unfinished and
		// current.
		app.finishActivity(IShare_HelpActivity.class);
		assertTrue(first.isFinishing());
		assertFalse(plain.isFinishing());
		assertSame(plain, app.currentActivity());

		// AppExit finishes whatever is left and empties the stack.
		app.AppExit();
		assertTrue(plain.isFinishing());
		assertNull(app.currentActivity());
	}

	@Test
	public void dataHandedOnIsKeptUntilTakenAway() {
		Map<String, Object> route = new HashMap<String, Object>();
		route.put("seats", 1);
		IShare_App.saveData("route", route);
		assertSame(route, IShare_App.get("route"));
		assertSame(route, IShare_App.getAndRemove("route"));
		assertNull(IShare_App.get("route"));
		// Taking a key that was never saved gives null.
		assertNull(IShare_App.getAndRemove("register"));
	}

	@Test
	public void logoutClearsTheChatLogin() {
		IShare_App app = IShare_App.getInstance();
		app.setUserName("13800000000");
		app.setPassword("secret");
		app.logout();
		assertNull(app.getUserName());
		assertNull(app.getPassword());
		// After logout, the new friends item of the contact list has no unread messages.
		assertEquals(0, app.getContactList().get("item_new_friends").getUnreadMsgCount());
	}
}
