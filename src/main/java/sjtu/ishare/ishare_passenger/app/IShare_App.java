/*
 * Application object that keeps a stack of open activities, a static map of data handed between
 * screens, a contact map and the chat login name and password. onCreate stores the instance and
 * context, so getInstance() and applicationContext are null until the application has been
 * created. Activities are pushed with addActivity and removed by the finishActivity variants,
 * which also finish them; AppExit pops from the top until the stack is empty.
 */
package sjtu.ishare.ishare_passenger.app;

import android.app.Activity;
import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import sjtu.ishare.ishare_passenger.push.DemoApplication;

/**
 * 乘客端Application：管理Activity栈、界面间传递的数据和环信登录信息
 */
public class IShare_App extends DemoApplication {

	private static IShare_App instance;

	public static Context applicationContext;

	/**
	 * 界面间传递的数据，如"route"、"register"
	 */
	private static Map<String, Map<String, Object>> dataStore = new HashMap<String, Map<String, Object>>();

	private Stack<Activity> activityStack = new Stack<Activity>();

	private Map<String, User> contactList = new HashMap<String, User>();

	// 环信登录所用的用户名和密码
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = this;
		contactList.put("item_new_friends", new User());
	}

	public static IShare_App getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 当前Activity（栈顶），栈为空时为null
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束当前Activity
	 */
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	/**
	 * Removes before finishing and skips finish() if the activity is already finishing; a null
	 * activity, as from an empty stack, does nothing.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes from activityStack, which would
		// otherwise break the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 退出应用：结束所有Activity
	 */
	public void AppExit() {
		// Each pass finishes the top activity, which finishActivity removes, so the stack shrinks
		// by one per pass and the loop ends.
		while (!activityStack.isEmpty()) {
			finishActivity();
		}
	}

	public static void saveData(String key, Map<String, Object> data) {
		dataStore.put(key, data);
	}

	public static Map<String, Object> get(String key) {
		return dataStore.get(key);
	}

	public static Map<String, Object> getAndRemove(String key) {
		return dataStore.remove(key);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出环信登录并清除登录信息
	 */
	public void logout() {
		EMChatManager.getInstance().logout();
		userName = null;
		password = null;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}
}
