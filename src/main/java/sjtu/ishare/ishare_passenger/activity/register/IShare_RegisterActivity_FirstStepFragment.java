/*
 * Runs the first registration step: the user enters a phone number, requests a verification code,
 * ticks the permission checkbox and types the code. Requesting a code checks the number against an
 * 11-digit pattern, starts a 60-second countdown on the button and sends an HTTP GET whose reply
 * is either the code to match or "-12" for a number already registered. The next button stays
 * disabled until the checkbox is ticked and the code field has text. Pressing it compares the
 * typed code with the stored reply, copies number and code into the host activity and asks the
 * callback to advance.
 */
package sjtu.ishare.ishare_passenger.activity.register;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog_Done;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

public class IShare_RegisterActivity_FirstStepFragment extends IShare_Fragment
		implements IShare_NetworkDialog_Done {
	/**
	 * Set by the host when it creates this fragment; the next button calls toNextFragment on it.
	 */
	private IShare_FragmentChanged fc;
	private EditText phone;
	private EditText captcha;
	private CheckBox permission;
	private Button nextStep;
	private Button getCaptcha;
	/**
	 * Mirrors the checkbox so the code field's text watcher can combine it with whether any code
	 * has been typed.
	 */
	private boolean checked = false;
	/**
	 * Starts empty and is replaced only by a reply other than "-12".
	 */
	private String authNumber = "";
	/**
	 * ShowTime instances are posted here, so each countdown update changes the button on the
	 * thread that owns this handler.
	 */
	Handler handler = new Handler();
	
	@Override
	public IShare_RegisterActivity getIShareActivity() {
		return (IShare_RegisterActivity) super.getIShareActivity();
	}

	public void setFragmentChanged(IShare_FragmentChanged fc) {
		this.fc = fc;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(
				R.layout.ishare_register_activity_first_step_fragment_layout,
				container, false);
		return messageLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		phone = (EditText) getActivity().findViewById(R.id.edittext_register_first_step_cell);
		permission = (CheckBox) getActivity().findViewById(R.id.checkbox_register_first_step_permission);
		permission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Next needs both conditions: ticking the box enables it only if a code is already
				// typed, while unticking always disables it.
				if (isChecked) {
					checked = true;
					if (captcha.getText().length() > 0)
						nextStep.setEnabled(true);
				} else {
					checked = false;
					nextStep.setEnabled(false);;
				}
			}
		});
		captcha = (EditText) getActivity().findViewById(R.id.edittext_register_first_step_captcha);
		// The code field stays disabled until a valid number has requested a code.
		captcha.setEnabled(false);
		captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            	// Re-checks the same rule as the checkbox listener on every edit, so clearing the
            	// field disables next again.
            	if (s.length() > 0 && checked) {
                    nextStep.setEnabled(true);
                } else {
                    nextStep.setEnabled(false);
                }
            }
        });
		nextStep = (Button) getActivity().findViewById(R.id.button_register_first_step_next_step);
		nextStep.setEnabled(false);
		getCaptcha = (Button) getActivity().findViewById(R.id.button_register_first_step_captcha);
		getCaptcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phone.getText().length() < 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setIcon(android.R.drawable.btn_star)
										.setTitle("错误")
										.setMessage(phone.getText() + "手机号码不能为空！")
										.setNegativeButton("确定", null).show();
				} else {
					// matches() tests the whole input, so it must be a 1 followed by exactly ten
					// digits; a 10-digit number or one with a "+86" prefix fails.
					String regex = "1[0-9]{10}";
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(phone.getText());
					if (m.matches()) {
						// The countdown, not the request's outcome, decides when the button is
						// enabled again.
						handler.post(new ShowTime(60));
						getCaptcha.setEnabled(false);
						captcha.setEnabled(true);
						//网络
						String url = "http://" + IShare_Constants.IP + "/ishare/request/login/sendAuthNumber.json";
						Map <String, String> map = new HashMap <String, String>();
						map.put("phoneNumber", phone.getText().toString());
						IShare_AsyncBaseRequest <String> request = 
								new IShare_AsyncHttpGet <String> (url , map) {
									private static final long serialVersionUID = 1L;
									@Override
									public String parse(byte[] result) throws IShare_NetworkParseException {
										// Decodes the reply bytes with the platform default
										// charset.
										String str = new String(result);
										return str;
									}
									@Override
									public void onFinish(String result) {
										// Per the message shown, "-12" means the number is already
										// registered; the dialog's done callback then closes the
										// activity, and the typed number is saved under the
										// "register" key through IShare_App.saveData.
										if (result.equals("-12")) {
											IShare_NetworkDialog.show(getActivity(),
													IShare_RegisterActivity_FirstStepFragment.this);
											IShare_NetworkDialog.setStateOk("这个手机号已经注册过了~\n请直接登录~");
											Map <String, Object> map = 
													new HashMap <String, Object>();
											map.put("number", IShare_RegisterActivity_FirstStepFragment.this.
																phone.getText());
											IShare_App.saveData("register", map);
										} else {
											// Any other reply is kept as the expected code and
											// later compared exactly with what the user types.
											authNumber = result;
										}
									}
									@Override
									public void onFail(int errorCode) {
										// On failure the countdown keeps running, the code field
										// stays enabled and authNumber keeps its previous value.
										new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.btn_star)
												.setTitle("错误").setMessage("验证码发送失败，请稍后重试！")
												.setNegativeButton("确定", null).show();
									}
								};
						// The request runs on the host's thread pool and is also recorded in the
						// host's list of async requests.
						getIShareActivity().getmDefaultThreadPool().execute(request);
						getIShareActivity().getmAsyncRequests().add(request);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setIcon(android.R.drawable.btn_star)
								.setTitle("错误")
								.setMessage(phone.getText() + "不是一个有效的手机号码！")
								.setNegativeButton("确定", null).show();
					}
				}
			}
		});
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exact string comparison against the last reply stored in authNumber.
				if (authNumber.equals(captcha.getText().toString())) {
					getIShareActivity().phoneNumber = phone.getText().toString();
					getIShareActivity().captcha = captcha.getText().toString();
					fc.toNextFragment();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setIcon(android.R.drawable.btn_star)
							.setTitle("错误")
							.setMessage(phone.getText() + "验证码输入错误！")
							.setNegativeButton("确定", null).show();
				}
			}
		});
	}
	
	/**
	 * One countdown tick: while time is positive it shows the seconds left and posts a new
	 * instance with time minus one after 1000 ms, and at zero it restores the label and re-enables
	 * the button, so starting at 60 gives 60 one-second updates.
	 */
	private class ShowTime implements Runnable {
		private int time;
		
		public ShowTime(int time) {
			super();
			this.time = time;
		}
		
		@Override
		public void run() {
			if (time > 0) {	
				// Pads single digits to two: time 9 shows "(09)", time 12 shows "(12)", followed
				// by the resend text.
				getCaptcha.setText((time >= 10 ? 
						"(" + time + ")" : "(0" + time + ")") + "重新发送验证码");
				handler.postDelayed(new ShowTime(time - 1), 1000);
			} else {
				getCaptcha.setText("点击发送验证码");
				getCaptcha.setEnabled(true);
			}
		}
		
	}

	@Override
	public void done() {
		getActivity().finish();
	}

}
