/*
 * Stand-in for the Easemob chat SDK (not available here): told when the connection to the chat
 * service comes and goes.
 */
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String errorString);

	void onReConnecting();

	void onReConnected();

	void onConnecting(String progress);
}
