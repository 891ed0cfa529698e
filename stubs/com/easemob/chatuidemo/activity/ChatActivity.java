/*
 * Stand-in for the Easemob chat UI demo library's chat screen (not available here): a plain
 * screen that shows the messages of the group chat it is opened for (extra "groupId").
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import sjtu.ishare.ishare_passenger.app.IShare_ChatActivity;

public class ChatActivity extends IShare_ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String groupId = getIntent().getStringExtra("groupId");
		LinearLayout messages = new LinearLayout(this);
		messages.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(groupId);
		messages.addView(title);
		EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
		if (conversation != null) {
			for (EMMessage message : conversation.getAllMessages()) {
				TextView text = new TextView(this);
				text.setText(message.getFrom() + ": " + message.getBody().getMessage());
				messages.addView(text);
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(messages);
		setContentView(scroll);
	}
}
