/*
 * Stand-in for the Easemob chat UI demo library (not available here): a contact, with the count
 * of its unread messages.
 */
package com.easemob.chatuidemo.domain;

public class User {
	private int unreadMsgCount;

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
