/*
 * Stand-in for Baidu's push service (not available here). There is no push server to register
 * with, so starting the service does nothing; notifications reach the app's CustomActivity only
 * when something opens it with their extras.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
