/*
 * Shows a push notification's text and lets the passenger confirm the trip. On creation it reads
 * the saved uid and token, reads the order details from the intent extras, and sends a token check
 * to the server; only a successful check reveals the text and enables the confirm button. Pressing
 * confirm sends a confirmation request and opens the group chat immediately. The activity finishes
 * when that confirmation request completes. Both requests run on the shared thread pool and are
 * recorded in the inherited request list.
 */
package sjtu.ishare.ishare_passenger.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_HttpThreadPool;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

public class CustomActivity extends IShare_BaseActivity {

	TextView tv_title;
	TextView tv_text;
	Button confirm;

	/**
	 * userId, orderId, text and groupId come from the intent extras; token and uid come from the
	 * default shared preferences and are used only for the session check.
	 */
	String userId;
	String orderId;
	String text;
	String token;
	String uid;
	String groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		token = sp.getString("token", "");
		uid = sp.getString("uid", "");

		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		// The layout is resolved by name at runtime rather than through R.layout, so a layout
		// resource named custom_activity must exist in this package.
		int resId = resource.getIdentifier("custom_activity", "layout", pkgName);
		this.setContentView(resId);

		// The inherited request list and thread pool must be assigned here, before either request
		// below is executed or added.
		mAsyncRequests = new ArrayList<IShare_AsyncBaseRequest<?>>();
		mDefaultThreadPool = IShare_HttpThreadPool.getInstance();

		userId = this.getIntent().getExtras().getString("userId");
		orderId = this.getIntent().getExtras().getString("orderId");
		text = this.getIntent().getExtras().getString("text");
		groupId = this.getIntent().getExtras().getString("groupId");

		tv_title = (TextView) this.findViewById(R.id.custom_title);
		tv_text = (TextView) this.findViewById(R.id.custom_text);
		confirm = (Button) this.findViewById(R.id.custom_ack);

		tv_title.setText("咔嗒拼车推送通知");
		tv_text.setText("加载中...");
		// Confirmation stays disabled until the token check succeeds, so the passenger cannot
		// confirm without a valid session.
		confirm.setEnabled(false);
		
		String url = "http://" + IShare_Constants.IP + "/ishare"
				+ "/request/login/authToken.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", uid);
		map.put("token", token);
		IShare_AsyncBaseRequest<UserBean> request = new IShare_AsyncHttpGet<UserBean>(
				url, map) {
			private static final long serialVersionUID = 1L;

			@Override
			public UserBean parse(byte[] result)
					throws IShare_NetworkParseException {
				try {
					String t = new String(result);
					// The whole response is decoded with the platform default charset and parsed
					// as one JSON object. A JSONException is rethrown as the network parse
					// exception.
					return UserBean.fromJSON(new JSONObject(t));
				} catch (JSONException e) {
					e.printStackTrace();
					throw new IShare_NetworkParseException();
				}
			}

			@Override
			public void onFinish(UserBean result) {
				if (result == null) {	// 登录已过期，同请求失败
					return;
				}
				// The parsed user becomes the shared current user, and then the locally held token
				// is set on it.
				UserBean.setThisUser(result);
				UserBean.getThisUser().setToken(token);
				tv_text.setText(text);
				confirm.setEnabled(true);
			}

			@Override
			public void onFail(int code) {
			}

		};

		mDefaultThreadPool.execute(request);
		mAsyncRequests.add(request);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://" + IShare_Constants.IP + "/ishare"
						+ "/request/poolOrder/confirmNotification.json";
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(CustomActivity.this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", userId);
				map.put("order_id", orderId);
				// The token is read from preferences again at click time rather than taken from
				// the token field.
				map.put("token", sp.getString("token", ""));
				
				Toast.makeText(CustomActivity.this, "确认出行", Toast.LENGTH_LONG).show();
				
				IShare_AsyncBaseRequest<String> request = new IShare_AsyncHttpGet<String>(
						url, map) {

					private static final long serialVersionUID = 1L;

					@Override
					public String parse(byte[] result)
							throws IShare_NetworkParseException {
						// The response body is never used; only the completion callback matters
						// for this request.
						return null;
					}

					@Override
					public void onFinish(String result) {
						// The activity closes only when the confirmation request completes,
						// whatever happens with the chat screen opened below.
						finish();
					}

					@Override
					public void onFail(int code) {
					}

				};
				mDefaultThreadPool.execute(request);
				mAsyncRequests.add(request);
				
				//跳转至群
				Intent intent = new Intent(CustomActivity.this,
						ChatActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("chatType", 2);
				// The chat opens right after the request is queued, without waiting for a reply;
				// groupId and chatType 2 are passed for the group conversation.
				startActivity(intent);
			}
		});
	}
}
