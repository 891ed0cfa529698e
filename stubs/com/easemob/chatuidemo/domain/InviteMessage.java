/*
 * Stand-in for the Easemob chat UI demo library (not available here): an invitation or
 * application to join a group.
 */
package com.easemob.chatuidemo.domain;

public class InviteMessage {
	public enum InviteMesageStatus {
		/** Someone applied to join the user's group. */
		BEAPPLYED
	}

	private String from;
	private long time;
	private String groupId;
	private String groupName;
	private String reason;
	private InviteMesageStatus status;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
