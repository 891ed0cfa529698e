/*
 * Logs in to the chat service with the name and password held by IShare_App and reports either
 * result on the given activity's UI thread.
 */
package sjtu.ishare.ishare_passenger.huanxin;

import android.app.Activity;
import android.widget.Toast;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;

import sjtu.ishare.ishare_passenger.app.IShare_App;

public class IShare_HuanxinTools {

	/**
	 * 用IShare_App中的用户名和密码登录环信。成功后在UI线程中回调loginDone，失败时提示
	 */
	public static void EMlogin(final Activity activity, final IShare_HuanxinLoginDone done) {
		// Both values are read at call time, so setUserName and setPassword on IShare_App must
		// have been called first; otherwise null is passed to login.
		EMChatManager.getInstance().login(IShare_App.getInstance().getUserName(),
				IShare_App.getInstance().getPassword(), new EMCallBack() {

					@Override
					public void onSuccess() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								done.loginDone();
							}
						});
					}

					@Override
					public void onError(int code, final String message) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, "登录聊天服务器失败: " + message,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
	}
}
