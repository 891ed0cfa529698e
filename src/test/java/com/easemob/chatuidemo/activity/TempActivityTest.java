/*
 * Checks that a logged-in user opening TempActivity with a groupId extra is sent on to
 * ChatActivity with that same groupId.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sjtu.ishare.ishare_passenger.IShare_TestBase;

public class TempActivityTest extends IShare_TestBase {

	@Test
	public void aLoggedInUserLandsInTheGroupChat() throws Exception {
		logIn(newUser("小明", "male", "student"));
		open(TempActivity.class, new Intent(RuntimeEnvironment.getApplication(), TempActivity.class)
				.putExtra("groupId", "group-7"));
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("group-7", chat.getStringExtra("groupId"));
	}
}
