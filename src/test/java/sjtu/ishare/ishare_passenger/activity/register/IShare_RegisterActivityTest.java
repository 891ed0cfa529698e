/*
 * Walks the three-step registration for a new phone, and checks that an already registered phone
 * is refused. askAuthNumber opens the screen and requests the auth number. The full test then
 * waits until the first-step fragment's private authNumber field holds the number that the test
 * server last issued for that phone, types it, accepts the terms and goes on. A mismatched
 * password confirmation must give a toast and no dialog; the matching one then registers the user.
 */
package sjtu.ishare.ishare_passenger.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;

public class IShare_RegisterActivityTest extends IShare_TestBase {
	private IShare_RegisterActivity register;

	private void type(int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	private void click(int id) {
		register.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Step one asks the server for an auth number for the phone and waits for the answer. */
	private void askAuthNumber(String phone) throws Exception {
		register = open(IShare_RegisterActivity.class);
		type(R.id.edittext_register_first_step_cell, phone);
		click(R.id.button_register_first_step_captcha);
	}

	@Test
	public void threeStepsLeadFromPhoneToTheMainScreen() throws Exception {
		final String phone = newPhone();
		askAuthNumber(phone);
		final Object firstStep = register.getSupportFragmentManager().findFragmentById(R.id.framelayout_register);
		// Read by reflection because the fragment keeps the received number in a private field;
		// waiting on it ensures the answer has arrived before the number is typed.
		final Field received = IShare_RegisterActivity_FirstStepFragment.class.getDeclaredField("authNumber");
		received.setAccessible(true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return received.get(firstStep).equals(server.lastAuthNumber(phone));
			}
		});
		type(R.id.edittext_register_first_step_captcha, server.lastAuthNumber(phone));
		((CheckBox) register.findViewById(R.id.checkbox_register_first_step_permission)).setChecked(true);
		click(R.id.button_register_first_step_next_step);

		type(R.id.edittext_register_second_step_nickname, "小新");
		type(R.id.edittext_register_second_step_password, "abc123");
		type(R.id.edittext_register_second_step_password_confirm, "abc124");
		click(R.id.button_register_second_step_next_step);
		assertEquals("两次输入的密码不一致！请重新输入。", ShadowToast.getTextOfLatestToast());
		// Checked before any dialog is expected, so a dialog here could only come from the failed
		// password step.
		assertNull(ShadowDialog.getLatestDialog());
		type(R.id.edittext_register_second_step_password_confirm, "abc123");
		click(R.id.button_register_second_step_next_step);
		assertEquals("注册成功！", dialogMessage());
		dialogOk();
		// Registration also sets the chat login user name to the phone.
		assertEquals(phone, IShare_App.getInstance().getUserName());

		click(R.id.button_register_third_step_to_main);
		// The main screen is only recorded as started; the logged-in user's phone and nickname are
		// read from UserBean.
		assertEquals(IShare_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(phone, UserBean.getThisUser().getUsername());
		assertEquals("小新", UserBean.getThisUser().getNickname());
	}

	@Test
	public void aRegisteredPhoneIsToldSo() throws Exception {
		String phone = newUser("小明", "male", "student").getString("username");
		askAuthNumber(phone);
		assertEquals("这个手机号已经注册过了~\n请直接登录~", dialogMessage());
		// The phone that was entered stays in the register data held by IShare_App, under number.
		assertEquals(phone, IShare_App.get("register").get("number").toString());
	}
}
