/*
 * Finishes registration by logging the new user in automatically and opening the main screen.
 * Tapping the button sends a login request with the phone number and password kept on the
 * registration activity, plus the stored baidu_user and baidu_channel values. A parsed user
 * becomes the current user, its token and id are saved to the default preferences, and chat login
 * follows with this fragment as the callback. That callback, loginDone(), closes the registration
 * and login activities and starts the main activity.
 */
package sjtu.ishare.ishare_passenger.activity.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_LoginActivity;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.huanxin.IShare_HuanxinLoginDone;
import sjtu.ishare.ishare_passenger.huanxin.IShare_HuanxinTools;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

/**
 * Desc    第三步。注册完成。跳转到主界面。
 */
public class IShare_RegisterActivity_ThirdStepFragment extends IShare_Fragment implements IShare_HuanxinLoginDone{

	private Button toMain;
	
	@Override
	public IShare_RegisterActivity getIShareActivity() {
		return (IShare_RegisterActivity) super.getIShareActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.ishare_register_activity_third_step_fragment_layout, container, false);
		return messageLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		toMain = (Button)getActivity().findViewById(R.id.button_register_third_step_to_main);
		toMain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				//自动登录
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// Missing keys default to empty strings, so the request is still sent when these
				// values were never stored.
				String	baidu_user = sp.getString("baidu_user", "");
				String baidu_channel = sp.getString("baidu_channel", "");
				String url = "http://" + IShare_Constants.IP + "/ishare/request/login/login.json";
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", getIShareActivity().phoneNumber);
				map.put("password", getIShareActivity().password);
				map.put("baidu_user", baidu_user);
				map.put("baidu_channel", baidu_channel);
				IShare_AsyncBaseRequest<JSONObject> request = new IShare_AsyncHttpGet<JSONObject>(url, map) {
					private static final long serialVersionUID = 1L;

					@Override
					public JSONObject parse(byte[] result) throws IShare_NetworkParseException {
						// A body that is not valid JSON is rethrown as
						// IShare_NetworkParseException, so a malformed response never reaches
						// onFinish as a JSONObject.
						String tmp = new String(result);
						JSONObject r;
						try {
							r = new JSONObject(tmp);
						} catch (JSONException e) {
							e.printStackTrace();
							throw new IShare_NetworkParseException(e.getMessage());
						}
						return r;
					}

					@Override
					public void onFinish(JSONObject result) {
						UserBean thisUser = UserBean.fromJSON(result);
						// A null result from fromJSON is read as rejected credentials and reported
						// in the dialog.
						if (thisUser == null) {
							IShare_NetworkDialog.setStateOk("用户名或密码错误！");
						} else {
							// 设置当前用户
							UserBean.setThisUser(thisUser);
							// The preferences are written only after setThisUser, because they
							// read the token and id back from the current user; the id is turned
							// into a string by concatenation, and commit writes synchronously.
							IShare_NetworkDialog.clear();
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("token", UserBean.getThisUser().getToken());
							editor
									.putString("uid", UserBean.getThisUser().getId() + "");
							editor.commit();
							// 环信登陆
							IShare_HuanxinTools.EMlogin(getActivity(), IShare_RegisterActivity_ThirdStepFragment.this);
						}
					}

					@Override
					public void onFail(int errorCode) {
						IShare_NetworkDialog.setStateOk("网络连接错误！请检查网络连接！");
					}
				};
				getIShareActivity().getmDefaultThreadPool().execute(request);
				getIShareActivity().getmAsyncRequests().add(request);
			}
		});
	}

	@Override
	public void loginDone() {
		IShare_App.getInstance().finishActivity(IShare_RegisterActivity.class);
		IShare_App.getInstance().finishActivity(IShare_LoginActivity.class);
		Intent intent = new Intent(getActivity(), IShare_MainActivity.class);
		startActivity(intent);
		IShare_App.getInstance().finishActivity();
	}
}
