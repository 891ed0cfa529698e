/*
 * Stand-in for the Easemob chat UI demo library (not available here): where invitation messages
 * are saved. This one keeps them in memory.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

public class InviteMessgeDao {
	private static final List<InviteMessage> messages = new ArrayList<InviteMessage>();

	public InviteMessgeDao(Context context) {
	}

	public void saveMessage(InviteMessage message) {
		synchronized (messages) {
			messages.add(message);
		}
	}
}
