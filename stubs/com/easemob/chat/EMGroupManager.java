/*
 * Stand-in for the Easemob chat SDK (not available here): the user's groups on the in-memory
 * chat service. It keeps the group listeners until they are removed and tells them of the
 * invitations it receives.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final List<GroupChangeListener> listeners = new ArrayList<GroupChangeListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized void addGroupChangeListener(GroupChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeGroupChangeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** The groups live in memory already, so there is nothing to fetch. */
	public void getGroupsFromServer() throws EaseMobException {
	}

	/**
	 * Delivers an invitation into a group, as the service does when another user invites this one.
	 */
	public synchronized void receiveInvitation(String groupId, String groupName, String inviter,
			String reason) {
		for (GroupChangeListener listener : listeners) {
			listener.onInvitationReceived(groupId, groupName, inviter, reason);
		}
	}
}
