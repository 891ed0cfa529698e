/*
 * Stand-in for the Easemob chat SDK (not available here): the callback of an asynchronous call
 * such as login.
 */
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
