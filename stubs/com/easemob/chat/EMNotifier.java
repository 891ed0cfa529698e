/*
 * Stand-in for the Easemob chat SDK (not available here): the SDK's new-message notification
 * (sound and status bar on a device). The stand-in shows nothing.
 */
package com.easemob.chat;

import android.content.Context;

public class EMNotifier {
	private static final EMNotifier instance = new EMNotifier();

	public static EMNotifier getInstance(Context context) {
		return instance;
	}

	public void notifyOnNewMsg() {
	}
}
