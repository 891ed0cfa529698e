/*
 * Splash screen that decides where the app opens. On create it starts Baidu push work if no push
 * user is saved, then runs LoadingTask off the UI thread. That task checks for any connected
 * network, and only if one exists calls loading(), which checks the saved token and uid against
 * the server and sets the current UserBean. The task stretches the work to at least
 * MIN_LOADING_TIME, then onPostExecute finishes this activity through IShare_App and starts either
 * the main or the login activity.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.push.Utils;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

/**
 * 加载界面. <br/>
 * 各种检查，后续处理
 * 
 */
public class IShare_LoadingActivity extends IShare_BaseActivity {
	
	/**
	 * Milliseconds; doInBackground sleeps for whatever part of this the checks did not use.
	 */
	private static final int MIN_LOADING_TIME = 1000;	// 最小加载时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_loading_activity_layout);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String user = sp.getString("baidu_user", "");
		// An empty stored baidu_user means no push user is saved yet, so push work is started with
		// the key read from the meta-data entry named api_key.
		if (user.equals("")) {
			PushManager.startWork(getApplicationContext(), 0, 
					Utils.getMetaValue(this, "api_key"));
		}
		new LoadingTask().execute();
		/*
		 * 由AsyncTask的onPostExecute()方法负责跳转
		 */
	}
	
	/**
	 * Called from the LoadingTask worker thread because it does blocking network I/O. Starts from
	 * the main activity and falls back to login when no uid is saved, when the response does not
	 * yield a UserBean, or on any URL, I/O or JSON error.
	 */
	private Class<? extends Activity> loading() {
		Class<? extends Activity> target = IShare_MainActivity.class;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String token = sp.getString("token", "");
		String uid = sp.getString("uid", "");
		// 检查是否登陆
		if (uid.length() < 1) {
			target = IShare_LoginActivity.class;
		} else {
			// 检查登陆过期
			String URL = "http://" + IShare_Constants.IP + "/ishare/request/login/authToken.json?token=" 
					+ token  + "&user_id=" + uid;
			HttpURLConnection conn = null;
			InputStreamReader in = null;
			StringBuffer jsonCache = new StringBuffer();
			try {
				URL url = new URL(URL);
				// 开始下载数据
				conn = (HttpURLConnection) url.openConnection();
				in = new InputStreamReader(conn.getInputStream());
				BufferedReader buffReader = new BufferedReader(in);
				String line = null;
				// 缓存数据
				while ((line = buffReader.readLine()) != null) {
					jsonCache.append(line);
				}
				JSONObject json = new JSONObject(jsonCache.toString());
				UserBean thisUser = UserBean.fromJSON(json);
				if (thisUser == null) {		// 该用户信息已过期
					target = IShare_LoginActivity.class;
				} else {
					// The saved token is set on the bean built from the response before that bean
					// becomes the app-wide current user.
					thisUser.setToken(token);
					UserBean.setThisUser(thisUser);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				target = IShare_LoginActivity.class;
			} catch (IOException e) {
				e.printStackTrace();
				target = IShare_LoginActivity.class;
			} catch (JSONException e) {
				e.printStackTrace();
				target = IShare_LoginActivity.class;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return target;
	}

	/**
	 * 检查网络连接和GPS使用状态
	 * @return 是否有网络连接
	 */
	private boolean checkState() {
		// Only network state decides the result; a missing GPS provider is just printed, so
		// startup goes on without GPS.
		boolean res = false;
		res = isNetConnected();
		if (!isGpsEnabled()) {
			System.out.println("GPS不可用，使用可能有问题");
		}
		return res;
	}

	/**
	 * True as soon as any network reported by getAllNetworkInfo is connected; a null manager or a
	 * null list counts as offline.
	 */
	private boolean isNetConnected() {
		ConnectivityManager connManger = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		if (connManger != null) {
			// 获取所有网络连接的信息
			NetworkInfo[] info = connManger.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo networkInfo : info) {
					// 判断当前网络状态是否是连接状态
					if (networkInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 检查GPS是否可用
	 * @return GPS是否可用
	 */
	private boolean isGpsEnabled() {
		// Scans only enabled providers (getProviders(true)) for the GPS provider name.
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		List<String> accessibleProviders = locationManager.getProviders(true);
		for (String providerName : accessibleProviders) {
			if (LocationManager.GPS_PROVIDER.equals(providerName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 处理加载，在函数结束时必须跳转到对应activity
	 *
	 */
	private class LoadingTask extends AsyncTask<Void, Void, Class<? extends Activity>> {
		@Override
		protected Class<? extends Activity> doInBackground(Void... paramsRest) {
			
			// The target defaults to the login screen, so an offline start skips the token check
			// entirely. Example: if the checks take 300 ms the thread sleeps 700 ms, and at 1200
			// ms it does not sleep. An interrupted sleep is only printed and the target is still
			// returned.
			long start = System.currentTimeMillis();
			
			Class<? extends Activity> target = IShare_LoginActivity.class;
			if (checkState()) {
				target = loading();
			}
			
			// 强行休息一阵子，以显示logo
			long time = System.currentTimeMillis() - start;
			if (time < MIN_LOADING_TIME) {
				try {
					Thread.sleep(MIN_LOADING_TIME - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return target;
		}
		
		@Override
		protected void onPostExecute(Class<? extends Activity> target) {
			
			// 跳转
			Intent intent = new Intent(IShare_LoadingActivity.this, target);
			IShare_App.getInstance().finishActivity();
			startActivity(intent);
		}
		
	}

}
