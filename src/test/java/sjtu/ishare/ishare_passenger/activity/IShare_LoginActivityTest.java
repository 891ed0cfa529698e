/*
 * Drives the login screen through its name and password fields and checks both the successful
 * path, including what it saves, and the error dialog for a wrong password.
 */
package sjtu.ishare.ishare_passenger.activity;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;

public class IShare_LoginActivityTest extends IShare_TestBase {

	private IShare_LoginActivity logIn(String name, String password) {
		IShare_LoginActivity login = open(IShare_LoginActivity.class);
		((EditText) login.findViewById(R.id.edittext_login_name)).setText(name);
		((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
		// Clicks every Button that shares a parent with the name field rather than one fixed id,
		// so all buttons in that container are pressed.
		ViewGroup form = (ViewGroup) login.findViewById(R.id.edittext_login_name).getParent();
		for (int i = 0; i < form.getChildCount(); i++) {
			View child = form.getChildAt(i);
			if (child instanceof Button) {
				child.performClick();
			}
		}
		return login;
	}

	@Test
	public void rightCredentialsLeadToTheMainScreenAndAreKept() throws Exception {
		JSONObject user = newUser("小明", "male", "student");
		IShare_LoginActivity login = logIn(user.getString("username"), "abc123");
		assertEquals(IShare_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The saved token is checked against the backend's authToken call, which must resolve it
		// to the same user id.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(login);
		assertEquals(String.valueOf(user.getLong("id")), sp.getString("uid", ""));
		JSONObject checked = new JSONObject(call("login/authToken.json",
				"user_id=" + user.getLong("id") + "&token=" + sp.getString("token", ""), null));
		assertEquals(user.getLong("id"), checked.getLong("id"));
	}

	@Test
	public void wrongCredentialsAreTold() throws Exception {
		JSONObject user = newUser("小明", "male", "student");
		// newUser registers every user with abc123, so wrong1 is always rejected.
		logIn(user.getString("username"), "wrong1");
		assertEquals("用户名或密码错误！", dialogMessage());
	}
}
