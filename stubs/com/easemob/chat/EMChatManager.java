/*
 * Stand-in for the Easemob chat SDK (not available here): an in-memory chat service. Login,
 * logout and account creation succeed; a lost or restored connection is told to the connection
 * listeners, kept until removed; saved messages are kept in their conversations, by group id
 * for group chats and by sender for single chats.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
	}

	/**
	 * Calls onSuccess at once on the caller's thread for any name and password; the SDK checks
	 * them with its server and answers later on another thread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		callback.onSuccess();
	}

	public void logout() {
	}

	public void activityResumed() {
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public synchronized void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/**
	 * Reports a lost connection to the listeners, as the service does when it can't be reached.
	 */
	public synchronized void connectionLost(String errorString) {
		for (ConnectionListener listener : connectionListeners) {
			listener.onDisConnected(errorString);
		}
	}

	/**
	 * Reports a connection got back to the listeners, as the service does when it reconnects.
	 */
	public synchronized void connectionRestored() {
		for (ConnectionListener listener : connectionListeners) {
			listener.onReConnected();
		}
	}

	public synchronized void saveMessage(EMMessage message) {
		String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo()
				: message.getFrom();
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id);
			conversations.put(id, conversation);
		}
		conversation.getAllMessages().add(message);
	}

	/** The saved conversation with this id, or null. */
	public synchronized EMConversation getConversation(String id) {
		// The SDK makes an empty conversation for an unknown id; this stub returns null instead.
		return conversations.get(id);
	}

	public synchronized List<EMConversation> getAllConversations() {
		return new ArrayList<EMConversation>(conversations.values());
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}
}
