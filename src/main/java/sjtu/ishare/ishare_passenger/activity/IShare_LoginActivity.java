/*
 * Login screen. It wires the register link and keeps the form scrolled to the bottom when the
 * username or password field is clicked or focused. log_in(), reached through login(View), logs
 * out any previous session, sends the credentials plus the stored Baidu push user and channel to
 * the server, and on success saves token and uid to default preferences, which
 * IShare_LoadingActivity reads on the next start. The Huanxin login follows, and its loginDone
 * callback opens the main activity and finishes the current one.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.activity.register.IShare_RegisterActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.huanxin.IShare_HuanxinLoginDone;
import sjtu.ishare.ishare_passenger.huanxin.IShare_HuanxinTools;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

/**
 * 用户登录界面
 * 
 */
public class IShare_LoginActivity extends IShare_BaseActivity implements IShare_HuanxinLoginDone {
	
	/**
	 * Static, so every instance posts its delayed scrolls on the same handler, bound to the looper
	 * of the thread that first loads this class.
	 */
	private static Handler mHandler = new Handler();
	
	private ScrollView sv;
	private EditText username;
	private EditText password;
	private TextView register;
	/**
	 * Screen Y of the register label, recorded on the first username click or password focus; 0
	 * means not yet recorded. Scrolls are posted only while the label is still at this position.
	 */
	int now = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_login_activity_layout);
		
		register = (TextView) findViewById(R.id.textview_login_to_register);
		// 注册
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IShare_LoginActivity.this, IShare_RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		sv = (ScrollView) findViewById(R.id.scrollview_login);
		sv.setVerticalScrollBarEnabled(false);
		username = (EditText) findViewById(R.id.edittext_login_name);
		password = (EditText) findViewById(R.id.edittext_login_password);
		
		username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
		        register.getLocationOnScreen(location);
		        // The baseline is recorded only once, so later clicks compare against the first
		        // position seen.
		        if (now == 0) {
		        	now = location[1];
				}
		        // 滚动到最低端
				if (location[1]==now) {
					// The 100 ms delay lets the scroll run after the current click has been
					// handled.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sv.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 100);
				}
			}
		});

		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int[] location = new int[2];
		        register.getLocationOnScreen(location);
		        // This listener never records now, so before the first username click or password
		        // focus it compares against 0.
		        if (hasFocus && location[1]==now) {
		        	mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sv.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 100);
				}
			}
		});
		password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
		        register.getLocationOnScreen(location);
		        if (location[1] == now) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// After scrolling, focus is taken from the username field and moved to
							// the password field.
							sv.fullScroll(ScrollView.FOCUS_DOWN);
							username.clearFocus();
							password.requestFocus();
						}
					}, 100);
				}
			}
		});
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int[] location = new int[2];
			        register.getLocationOnScreen(location);
					// Password focus can also record the baseline, for when the password field is
					// reached before any username click.
					if (now == 0) {
			        	now = location[1];
					}
			        if (hasFocus && location[1]==now) {
			        	mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								sv.fullScroll(ScrollView.FOCUS_DOWN);
								username.clearFocus();
								password.requestFocus();
							}
						}, 100);
					}
				}
			}
		});
	}
	
	/*
	 * 从注册界面返回时，填入刚注册的号码
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// If a map is stored under register, its number entry fills the username field.
		Map<String, Object> data = IShare_App.getAndRemove("register");
		if (data != null) {
			username.setText(data.get("number").toString());
		}
	}
	
	/**
	 * 登陆请求
	 */
	private void log_in() {
		
		// 登陆前先退出
		IShare_App.getInstance().logout();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing push ids are sent as the literal error instead of being left out.
		String user = sp.getString("baidu_user", "error");
		String channel = sp.getString("baidu_channel", "error");
		
		String url = "http://" + IShare_Constants.IP + "/ishare/request/login/login.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username.getText().toString());
		map.put("password", password.getText().toString());
		map.put("baidu_user", user);
		map.put("baidu_channel", channel);
		
		// The dialog shows progress; every failure only changes its text via setStateOk, and only
		// a full login clears it in loginDone.
		IShare_NetworkDialog.show(this, null);
		IShare_NetworkDialog.setStateDoing("登陆中...");
		IShare_AsyncBaseRequest<JSONObject> request = 
				new IShare_AsyncHttpGet<JSONObject>(url, map) {

			private static final long serialVersionUID = 1L;

			@Override
			public JSONObject parse(byte[] result) throws IShare_NetworkParseException {
				// Decodes the body with the platform default charset; invalid JSON becomes
				// IShare_NetworkParseException.
				String tmp = new String(result);
				JSONObject json;
				try {
					json = new JSONObject(tmp);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new IShare_NetworkParseException(e.getMessage());
				}
				return json;
			}

			@Override
			public void onFinish(JSONObject result) {
				UserBean thisUser = UserBean.fromJSON(result);
				// A null bean from the response is treated as wrong credentials, and the dialog
				// stays open with that message.
				if (thisUser == null) {
					IShare_NetworkDialog.setStateOk("用户名或密码错误！");
				} else {
					IShare_App.getInstance().setUserName(thisUser.getUsername());
					IShare_App.getInstance().setPassword("YOUR_HUANXIN_PASSWORD");
					UserBean.setThisUser(thisUser);
					// 保存登陆状态
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IShare_LoginActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					// These are the keys IShare_LoadingActivity reads to re-check the login on the
					// next start; commit writes synchronously.
					editor.putString("token", UserBean.getThisUser().getToken());
					editor.putString("uid", UserBean.getThisUser().getId() + "");
					editor.commit();
					// 环信登陆
					IShare_HuanxinTools.EMlogin(IShare_LoginActivity.this, IShare_LoginActivity.this);
				}
			}

			@Override
			public void onFail(int code) {
				// Every failure code shows the same network-error message.
				IShare_NetworkDialog.setStateOk("网络连接错误！请检查网络连接！");
			}
			
		};
		// Runs the request on the inherited thread pool and tracks it in mAsyncRequests with the
		// activity's other requests.
		mDefaultThreadPool.execute(request);
		mAsyncRequests.add(request);
		
	}
	
	/**
	 * Has the signature of a layout onClick handler and only delegates to log_in().
	 */
	public void login(View v) {
		this.log_in();
	}
	
	public void forgotPassword() {
	}

	@Override
	public void loginDone() {
		IShare_NetworkDialog.clear();
		Intent intent = new Intent(this, IShare_MainActivity.class);
		startActivity(intent);
		IShare_App.getInstance().finishActivity();
	}
	
}
