/*
 * Checks where the loading screen sends the user, depending on the token and uid saved in
 * preferences.
 */
package sjtu.ishare.ishare_passenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;

public class IShare_LoadingActivityTest extends IShare_TestBase {

	/**
	 * Each case reads the first activity started and also requires the loading screen to finish
	 * itself.
	 */
	private String landsOn() throws Exception {
		Activity loading = open(IShare_LoadingActivity.class);
		String next = nextStarted().getComponent().getClassName();
		assertTrue(loading.isFinishing());
		return next;
	}

	@Test
	public void withNoUserSavedItGoesToLogin() throws Exception {
		assertEquals(IShare_LoginActivity.class.getName(), landsOn());
	}

	@Test
	public void aSavedValidTokenGoesToTheMainScreen() throws Exception {
		JSONObject user = newUser("小明", "male", "student");
		logIn(user);
		// With the in-memory user cleared, the main screen can only be reached by restoring the
		// user from the saved token, which the last assertion confirms by id.
		UserBean.setThisUser(null);
		assertEquals(IShare_MainActivity.class.getName(), landsOn());
		assertEquals(user.getLong("id"), UserBean.getThisUser().getId());
	}

	@Test
	public void aBadTokenGoesToLogin() throws Exception {
		logIn(newUser("小明", "male", "student"));
		// Only the token is overwritten with a value the backend rejects; uid stays as saved.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token", "stale").commit();
		assertEquals(IShare_LoginActivity.class.getName(), landsOn());
	}
}
