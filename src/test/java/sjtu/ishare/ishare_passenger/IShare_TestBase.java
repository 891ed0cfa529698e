/*
 * Base for the Robolectric tests: one backend server shared for the whole JVM, helpers that drive
 * activities and wait for work on the main looper, and helpers that call the backend's HTTP API
 * directly to set up users and orders. A typical test calls newUser, then logIn so the app treats
 * that user as signed in, opens a screen with open, and uses nextStarted, dialogMessage or
 * waitUntil to see what the app did.
 */
package sjtu.ishare.ishare_passenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sjtu.ishare.backend.IShare_BackendServer;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

/**
 * Starts the backend stand-in once, points the app at it (ishare.server) before the app reads the
 * setting, and drives screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IShare_TestBase {
	/**
	 * Seeded from the clock as 13000000000 plus a remainder below 900000000, so it starts at an
	 * 11-digit number from 13000000000 to 13899999999; each newPhone takes the next one, so no two
	 * users in a run share a phone.
	 */
	private static final AtomicLong phones = new AtomicLong(13000000000L + System.nanoTime() % 900000000L);
	protected static IShare_BackendServer server;

	@BeforeClass
	public static void startServer() {
		// The null check makes the server start once per JVM, with every test class reusing it.
		if (server == null) {
			server = IShare_BackendServer.start(0);
			System.setProperty("ishare.server", "127.0.0.1:" + server.getPort());
		}
	}

	@After
	public void closeDialog() {
		IShare_NetworkDialog.clear();
	}

	/** Runs the main looper's tasks until the condition holds, as background requests finish. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each idle, so one already true returns at once;
		// otherwise queued main-looper tasks run every 20 ms for up to 10 seconds before the test
		// fails.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity that the app starts and returns its intent. */
	protected static Intent nextStarted() throws Exception {
		// A one-slot array carries the intent out of the anonymous Callable, which cannot assign a
		// local variable. getNextStartedActivity removes the intent it returns, so each call
		// yields a new start.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the activity that the intent names, as the system would. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before the test touches them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The latest network dialog's message once it is no longer in progress. */
	protected static String dialogMessage() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& d.findViewById(R.id.button_network_dialog_ok).getVisibility() == View.VISIBLE;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.textview_network_dialog_info)).getText().toString();
	}

	/** Taps the network dialog's OK button. */
	protected static void dialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button_network_dialog_ok).performClick();
		// Idling afterwards runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the backend stand-in directly; a null form makes a GET. */
	protected static String call(String path, String query, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/ishare/request/" + path + (query == null ? "" : "?" + query)).openConnection();
		// setDoOutput makes HttpURLConnection send a POST, so passing a form switches the method;
		// getInputStream throws IOException on an error status, which fails the calling test.
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString(StandardCharsets.UTF_8);
	}

	protected static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	protected static String newPhone() {
		return String.valueOf(phones.incrementAndGet());
	}

	/** Registers a user through the backend and logs in, returning the user with its token. */
	protected static JSONObject newUser(String nickname, String gender, String job) throws Exception {
		String phone = newPhone();
		// The auth number is the whole response body and is sent straight back to register; gender
		// and job take the lower-case values of GenderEnum and JobEnum, such as male and student.
		String auth = call("login/sendAuthNumber.json", "phoneNumber=" + phone, null);
		call("login/register.json", null, "username=" + phone + "&password=abc123&nickname=" + enc(nickname)
				+ "&role=passenger&authNum=" + auth + "&job=" + job + "&gender=" + gender);
		return new JSONObject(call("login/login.json", "username=" + phone + "&password=abc123"
				+ "&baidu_user=x&baidu_channel=x", null));
	}

	/** Leaves the app as login leaves it: the user in UserBean and token and uid saved. */
	protected static UserBean logIn(JSONObject user) throws Exception {
		UserBean bean = UserBean.fromJSON(user);
		UserBean.setThisUser(bean);
		// commit() writes synchronously, so the app sees token and uid the next time it reads the
		// default preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token", bean.getToken()).putString("uid", String.valueOf(bean.getId())).commit();
		return bean;
	}

	/** The user_id and token pair that the backend checks. */
	protected static String auth(JSONObject user) throws Exception {
		// The token is url-encoded because it goes into a query string or form.
		return "user_id=" + user.getLong("id") + "&token=" + enc(user.getString("token"));
	}

	/** Publishes an order of the captain's, one seat taken, on the route-seek screen's default route. */
	protected static long newOrder(JSONObject captain, long startTime) throws Exception {
		// Four seats with the captain as the only joiner holding one leaves three open; the
		// captain joins with id 0, and the response body is the new order's id.
		JSONObject order = new JSONObject().put("startTimeLong", startTime).put("totalSeats", 4)
				.put("startSitePoint", IShare_Constants.SITES[0][0].toJSON())
				.put("endSitePoint", IShare_Constants.SITES[1][0].toJSON())
				.put("poolSubject", new JSONObject().put("gender", "blank").put("job", "blank"))
				.put("poolJoiners", new JSONArray().put(new JSONObject().put("id", 0).put("seatsCount", 1)
						.put("userBean", captain)));
		return Long.parseLong(call("poolOrder/createOrdersWithJson.json", null,
				"jsonOrder=" + enc(order.toString()) + "&" + auth(captain)));
	}

	protected static String join(JSONObject user, long orderId) throws Exception {
		return call("poolOrder/joinOrder.json", auth(user) + "&order_id=" + orderId + "&seats_count=1", null);
	}

	protected static JSONObject order(JSONObject asUser, long orderId) throws Exception {
		return new JSONObject(call("poolOrder/getOrderById.json", auth(asUser) + "&order_id=" + orderId, null));
	}
}
