/*
 * Stand-in for the Easemob chat SDK (not available here): the SDK entry point. The in-memory
 * chat service needs no start-up, so being told that the app is ready changes nothing.
 */
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppInited() {
	}
}
