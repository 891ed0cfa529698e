/*
 * Shows a loading screen and picks the next screen before the chat login runs. onCreate first
 * registers with Baidu push if no push id is stored, then starts LoadingTask. In the background
 * the task checks for a network; if one is connected it validates the saved token through
 * loading(), otherwise it chooses the login screen. It also pads the wait to at least one second.
 * onPostExecute stores the chosen class in the static nextActivity and starts the Huanxin login.
 * The loginDone callback then reads nextActivity to launch that screen, so the field must be set
 * before EMlogin is called.
 */
package com.easemob.chatuidemo.activity;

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
import sjtu.ishare.ishare_passenger.activity.IShare_LoginActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.huanxin.IShare_HuanxinLoginDone;
import sjtu.ishare.ishare_passenger.huanxin.IShare_HuanxinTools;
import sjtu.ishare.ishare_passenger.push.Utils;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class TempActivity extends IShare_BaseActivity implements IShare_HuanxinLoginDone {
	
	/**
	 * Lower bound in milliseconds for the loading screen; if the checks took 300 ms,
	 * doInBackground sleeps the remaining 700 ms.
	 */
	private static final int MIN_LOADING_TIME = 1000;	// 最小加载时间
	/**
	 * Static, so shared by every instance; written only by onPostExecute and read only by
	 * loginDone.
	 */
	private static Class<? extends Activity> nextActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_loading_activity_layout);
    	// 如果没有获得百度云推送Id则重新获取
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	// Push registration starts only when nothing non-blank is stored under "baidu_user".
    	if (sp.getString("baidu_user", "").equals("")) {
    		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
        }
		new LoadingTask().execute();
	}
	
	private class LoadingTask extends AsyncTask<Void, Void, Class<? extends Activity>> {

		@Override
		protected Class<? extends Activity> doInBackground(Void... params) {
			long startTime = System.currentTimeMillis();
        	Class<? extends Activity> nextClass;
			// With no connected network the server check is skipped and the login screen is
			// chosen.
			if (checkState()) {
				nextClass = loading();
    		} else {
    			nextClass = IShare_LoginActivity.class;
    		}
 
    		long loadingTime = System.currentTimeMillis() - startTime;
    		// A loadingTime of 1000 ms or more skips the sleep, and an interruption only shortens
    		// the wait.
    		if (loadingTime < MIN_LOADING_TIME) {
    			try {
					Thread.sleep(MIN_LOADING_TIME - loadingTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
			return nextClass;
		}
		

        @Override
        protected void onPostExecute(Class<? extends Activity> result) {
        	// This assignment must come before EMlogin, because loginDone builds its Intent from
        	// this field.
        	nextActivity = result;
        	IShare_HuanxinTools.EMlogin(TempActivity.this, TempActivity.this);
        }
	}
	
	/**
	 * Blocking network call, so it runs only from doInBackground. No stored uid leads to login.
	 * Otherwise the server checks the token; a non-null user becomes the current user and
	 * ChatActivity is chosen, while URL, IO or JSON failures fall back to login.
	 */
	private Class<? extends Activity> loading() {
        Class<? extends Activity> nextClass;
		// 检查登陆用户信息是否存在
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	String authToken = sp.getString("token", "");
    	String uidStr = sp.getString("uid", "");
    	// 需要登陆
    	if (uidStr.length() < 1) {
    		nextClass = IShare_LoginActivity.class;
    	} else {
    		// 如果已经存在用户信息，则检查用户Token是否有问题
    		HttpURLConnection conn = null;
            InputStreamReader in = null;
            try {
            	// 建立连接验证Token
                URL url = new URL("http://" + IShare_Constants.IP + "/ishare/request/login/authToken.json?token="
                								+ authToken + "&user_id=" + uidStr);
                conn = (HttpURLConnection) url.openConnection();
                in = new InputStreamReader(conn.getInputStream());
            	// 获得回复
                BufferedReader bufferedreader = new BufferedReader(in);
                // Lines are joined without separators, which still parses as the same JSON.
                StringBuffer stringBuffer = new StringBuffer();
                String line = "";
                while ((line = bufferedreader.readLine()) != null) {
                	stringBuffer.append(line);
                }
                // 解析回复
                JSONObject reply = new JSONObject(stringBuffer.toString());
                // A null result is treated as a rejected token.
                UserBean thisUser = UserBean.fromJSON(reply);
                // Token有问题，需要重新登陆
                if (thisUser == null) {
                	nextClass = IShare_LoginActivity.class;
                // Token经验证成功
                } else {
                	// 修改当前用户信息并跳转界面
                	thisUser.setToken(authToken);
                	UserBean.setThisUser(thisUser);
                	nextClass = ChatActivity.class;
                }
            } catch (MalformedURLException e) {
            	e.printStackTrace();
            	nextClass = IShare_LoginActivity.class;
            } catch (IOException e) {
                e.printStackTrace();
                nextClass = IShare_LoginActivity.class;
            } catch (JSONException e) {
            	e.printStackTrace();
            	nextClass = IShare_LoginActivity.class;
            } finally {
            	// 释放资源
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
		return nextClass;
	}
	
	/**
	 * Only connectivity decides the result; a missing GPS provider just prints a warning.
	 */
	private boolean checkState() {
		
		// 检查联网状态
		boolean isConnected = isNetConnected();
		
    	// 检查GPS是否可用
    	boolean isGPSEnabled = isGpsEnabled();
    	if (!isGPSEnabled) {
    		System.out.println("GPS不可用，使用可能有问题");
    	}
		
		return isConnected;
	}
	
	// 检查网络状态
	private boolean isNetConnected() {
		// Get Connectivity Manager
    	ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 任一网络已连接即视为联网
		if (conn != null) {
			NetworkInfo[] infoALL = conn.getAllNetworkInfo();
			if (infoALL != null) {
				// Any single connected network is enough, e.g. mobile connected with Wi-Fi off
				// returns true.
				for (NetworkInfo netInfo : infoALL) {
					if (netInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// 检查GPS是否可用
	private boolean isGpsEnabled() {
		// Get location manager
    	LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
    	// 检查gps定位可用否
    	List<String> accessibleProviders = manager.getProviders(true);
    	// Returns true only when GPS is among the enabled providers, so network-only location
    	// gives false.
    	for (String provider : accessibleProviders) {
    		if (LocationManager.GPS_PROVIDER.equals(provider)) {
    			return true;
    		}
    	}
		return false;
	}

	@Override
	public void loginDone() { 
		Intent intent = new Intent(TempActivity.this, nextActivity);
		String groupId = getIntent().getExtras().getString("groupId");
		intent.putExtra("groupId", groupId);
		intent.putExtra("chatType", 2);
		IShare_App.getInstance().finishActivity();
		startActivity(intent);
	}
}
