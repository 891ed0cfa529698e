/*
 * Collects nickname, password, gender and job for the second registration step, then creates both
 * a chat-server account and an app account for the phone number held on the hosting activity.
 * Three text watchers keep the next-step button enabled only while all three text fields hold
 * text. The button checks that the two passwords match and fit the format, then starts both
 * registrations. The HTTP result sets the registered flag and copies the password onto the
 * activity, and done(), reached through the network dialog, moves to the next fragment only when
 * that flag is set.
 */
package sjtu.ishare.ishare_passenger.activity.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog_Done;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpPost;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

/**
 * Desc    第二步录入，输入个人信息
 */
public class IShare_RegisterActivity_SecondStepFragment extends IShare_Fragment implements IShare_NetworkDialog_Done{

	private EditText nickname;
	private EditText password;
	private EditText passwordConfirm;
	private IShare_Spinner sex;
	private IShare_Spinner job;
	private Button nextStep;
	/**
	 * Static, so the listener passed to setFragmentChanged is held at class level; done() calls it
	 * to advance the flow.
	 */
	private static IShare_FragmentChanged fc;
	private String[] SEX = IShare_Constants.GENDERS;
	private String[] JOB = IShare_Constants.JOBS;
	/**
	 * Set to true only in onFinish on a response counted as success; done() reads it to decide
	 * whether closing the dialog advances.
	 */
	private boolean registered = false;
	
	@Override
	public IShare_RegisterActivity getIShareActivity() {
		return (IShare_RegisterActivity)super.getIShareActivity();
	}
	
	public void setFragmentChanged(IShare_FragmentChanged fc){
		this.fc = fc;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.ishare_register_activity_second_step_fragment_layout, container, false);
		return messageLayout;
	}
	
	/**
	 * Two lookaheads require at least one digit and one letter, and the length must be 6 to 20
	 * characters; matches() tests the whole string, so "abc123" passes while "abcdef", "123456"
	 * and "ab1" fail.
	 */
	private boolean checkPassword(String pw) {
		Pattern p = Pattern.compile("((?=.*\\d)(?=.*[A-Za-z]).{6,20})");
		Matcher m = p.matcher(pw);
		return m.matches();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nickname = (EditText) getActivity().findViewById(R.id.edittext_register_second_step_nickname);
		// Each of the three watchers disables the button as soon as its own field becomes empty,
		// and enables it only when its field and the other two are all non-empty. nextStep is
		// assigned further down, which works because the watchers fire only on later edits.
		nickname.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0) {
					nextStep.setEnabled(false);
				} else {
					if (password.getText().length() > 0 && passwordConfirm.getText().length() > 0) {
						nextStep.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		password = (EditText)getActivity().findViewById(R.id.edittext_register_second_step_password);
		password.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0) {
					nextStep.setEnabled(false);
				} else {
					if (nickname.getText().length() > 0 && passwordConfirm.getText().length() > 0) {
						nextStep.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		passwordConfirm = (EditText)getActivity().findViewById(R.id.edittext_register_second_step_password_confirm);
		passwordConfirm.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0) {
					nextStep.setEnabled(false);
				} else {
					if (password.getText().length() > 0 && nickname.getText().length() > 0) {
						nextStep.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		// Clicks are forwarded to the spinner's own on_Click, and setSelected(0) sets the starting
		// choice before the user opens the list.
		sex = (IShare_Spinner)getActivity().findViewById(R.id.spinner_register_second_step_sex);
		sex.setList(SEX);
		sex.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				sex.on_Click(view);
			}
		});
		sex.setVisibility(View.VISIBLE);
		sex.setSelected(0);
		
		job = (IShare_Spinner)getActivity().findViewById(R.id.spinner_register_second_step_job);
		job.setList(JOB);
		job.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				job.on_Click(view);
			}
		});
		job.setVisibility(View.VISIBLE);
		job.setSelected(0);
		
		nextStep = (Button)getActivity().findViewById(R.id.button_register_second_step_next_step);
		// Starts disabled until the watchers see all three text fields filled; the spinners are
		// not part of this check.
		nextStep.setEnabled(false);
		nextStep.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The mismatch check comes first, so a mismatched pair never reaches
				// checkPassword; only a matching, well-formed password starts registration.
				if (!password.getText().toString().equals(passwordConfirm.getText().toString())) {
					Toast.makeText(getActivity(), "两次输入的密码不一致！请重新输入。"
						    , Toast.LENGTH_LONG).show();
				} else if (checkPassword(password.getText().toString())) {
					// The chat account is created on its own thread and the HTTP registration on
					// the activity's pool, so both run concurrently; a chat-account failure only
					// shows a toast and does not stop the app registration.
					registerHuanXin();
					register();
				} else {
					//密码格式错误
					Toast.makeText(getActivity(), "密码格式错误！请重新输入。"
						    , Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void register() {
		regist();
	}

	/**
	 * Posts the phone number as username, the password, the nickname, the fixed role "passenger",
	 * the captcha, and the enum values mapped from the two spinner positions.
	 */
	private void regist() {
		String url = "http://" + IShare_Constants.IP + "/ishare/request/login/register.json";
		Map<String, String> map = new HashMap<String, String> ();
		map.put("username", getIShareActivity().phoneNumber);
		map.put("password", password.getText().toString());
		map.put("nickname", nickname.getText().toString());
		map.put("role", "passenger");
		map.put("authNum", getIShareActivity().captcha);
		map.put("job", IShare_Constants.getJobEnum(job.getCurrentItem()).getValue());
		map.put("gender", IShare_Constants.getGenderEnum(sex.getCurrentItem()).getValue());
		
		// The dialog is shown with this fragment as its done listener; the later setStateOk calls
		// update it with the outcome.
		IShare_NetworkDialog.show(getActivity(), this);
		IShare_NetworkDialog.setStateDoing("正在注册中...");
		IShare_AsyncBaseRequest<String> request = new IShare_AsyncHttpPost<String>(url, map){
			private static final long serialVersionUID = 1L;

			@Override
			public String parse(byte[] result)
					throws IShare_NetworkParseException {
				return new String(result);
			}

			@Override
			public void onFinish(String result) {
				// The body is compared as raw text: "-12" reports a wrong captcha, "-11" an
				// existing user, and any other body is treated as success.
				if (result.equals(String.valueOf(-12))) {
					IShare_NetworkDialog.setStateOk("验证码输入错误！");
				} else if (result.equals(String.valueOf(-11))) {
					IShare_NetworkDialog.setStateOk("用户已经存在！");
				} else {
					registered = true;
					// Kept on the activity so the third step can log in with the same password
					// automatically.
					getIShareActivity().password = password.getText().toString();
					IShare_NetworkDialog.setStateOk("注册成功！");
				}
			}

			@Override
			public void onFail(int errorCode) {
				IShare_NetworkDialog.setStateOk("注册发生未知错误...");
			}
		};
		// The request is queued on the activity's thread pool and also added to the activity's
		// request list.
		getIShareActivity().getmDefaultThreadPool().execute(request);
		getIShareActivity().getmAsyncRequests().add(request);
	}

	@Override
	public void done() {
		if (registered) {
			fc.toNextFragment();
		}
	}

	/**
	 * Creates the chat account under the phone number with a fixed password. Because this body
	 * runs on a background thread, setUserName and every toast go through runOnUiThread.
	 */
	private void registerHuanXin() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(getIShareActivity().phoneNumber, "ishare");
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							IShare_App.getInstance().setUserName(getIShareActivity().phoneNumber);
						}
					});
				} catch (final Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (e != null && e.getMessage() != null) {
								String errorMsg = e.getMessage();
								// The failure is sorted by substring of its message: an
								// unconnected network gives a network toast, "conflict" shows
								// nothing, a capital-letter complaint gets its own toast, and
								// anything else shows the raw message. A null message falls
								// through to the generic unknown-error toast.
								if (errorMsg.indexOf("EMNetworkUnconnectedException") != -1) {
									Toast.makeText(getActivity(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
								} else if (errorMsg.indexOf("conflict") != -1) {
									// conflict: no message shown
								} else {
									if (errorMsg.indexOf("not support the capital letters") != -1) {
										Toast.makeText(getActivity(), "用户名不支持大写字母！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(), "注册失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
									}
								}
							} else {
								Toast.makeText(getActivity(), "注册失败: 未知异常", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		}).start();
	}
}
