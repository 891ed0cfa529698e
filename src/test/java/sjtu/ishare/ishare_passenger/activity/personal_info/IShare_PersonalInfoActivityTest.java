/*
 * Checks the personal info screen for a user who is created and logged in before each test.
 * Renaming through the nickname dialog and saving must reach the server. Logging out must start
 * the login screen and remove token and uid from the default shared preferences. click runs the
 * main looper after each click, so posted work finishes before the next step.
 */
package sjtu.ishare.ishare_passenger.activity.personal_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_LoginActivity;

public class IShare_PersonalInfoActivityTest extends IShare_TestBase {
	private JSONObject user;
	private IShare_PersonalInfoActivity info;

	@Before
	public void openAsLoggedIn() throws Exception {
		user = newUser("小明", "male", "student");
		logIn(user);
		info = open(IShare_PersonalInfoActivity.class);
	}

	private void click(int id) {
		info.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anEditReachesTheServer() throws Exception {
		// The improve button is clicked once before the rename and once after it; the success
		// dialog follows the second click.
		click(R.id.button_personal_info_main_to_personal_info);
		click(R.id.button_personal_info_activity_personal_improve);
		click(R.id.textview_personal_info_info_nickname);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("大明");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.button_personal_info_activity_personal_improve);

		assertEquals("修改成功！", dialogMessage());
		// Reads the user back from the server with the user's own auth, so the check does not rest
		// on what the app holds locally.
		JSONObject saved = new JSONObject(call("login/authToken.json", auth(user), null));
		assertEquals("大明", saved.getString("nickname"));
	}

	@Test
	public void logOutGoesBackToLoginWithTokenAndUidCleared() throws Exception {
		click(R.id.button_personal_info_to_id_card);
		assertEquals(IShare_LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(info);
		assertFalse(sp.contains("token"));
		assertFalse(sp.contains("uid"));
	}
}
