/*
 * Stand-in for the Easemob chat SDK (not available here): the body of a text message.
 */
package com.easemob.chat;

public class TextMessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
