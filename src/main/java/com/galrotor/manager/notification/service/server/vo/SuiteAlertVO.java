package com.galrotor.manager.notification.service.server.vo;

/**
 * A console (suite) alert of one user, with whether the user has read it.
 */
public class SuiteAlertVO extends AlertVO
{
	private long userId;
	private boolean read;

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}
