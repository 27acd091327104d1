package com.galrotor.suite.scheduler.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's notification rule for a task (or, with task id 0, for all tasks): when the condition
 * is met it is delivered as set in delivery. processing holds the name of the
 * EmailAlertDao.Status the rule is in (QUEUED or IN_PROCESS), so that one worker handles it at a
 * time.
 */
public class TaskNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long taskId;
	private long userId;
	private String title;
	private int noOfHours;
	private String status;
	private String condition;
	private String delivery;
	private String processing;
	private Date createdDate;
	private Date lastModifiedDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNoOfHours() {
		return noOfHours;
	}

	public void setNoOfHours(int noOfHours) {
		this.noOfHours = noOfHours;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getProcessing() {
		return processing;
	}

	public void setProcessing(String processing) {
		this.processing = processing;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

}
