package com.galrotor.suite.scheduler.beans;

import java.util.Date;

/**
 * Records that a task notification was already delivered for a run, so it is sent once only.
 */
public class DeliveredRunNotification {

	private long id;
	private long taskNotificationId;
	private long runId;
	private Date deliveredDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTaskNotificationId() {
		return taskNotificationId;
	}

	public void setTaskNotificationId(long taskNotificationId) {
		this.taskNotificationId = taskNotificationId;
	}

	public long getRunId() {
		return runId;
	}

	public void setRunId(long runId) {
		this.runId = runId;
	}

	public Date getDeliveredDate() {
		return deliveredDate;
	}

	public void setDeliveredDate(Date deliveredDate) {
		this.deliveredDate = deliveredDate;
	}

}
