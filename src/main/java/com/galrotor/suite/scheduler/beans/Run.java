/*
 * Mutable bean for one task run; each field is set and read through its own accessor with no
 * checks, so a null string, a null date or a zero id passes through unchanged. The run points at
 * its task twice, as the taskId number and as the Task object, and nothing here keeps the two in
 * step.
 */
package com.galrotor.suite.scheduler.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * One run of a task: its state (queued, running, completed, canceled), the status the executor
 * reported with its detail, the payload it runs with and when it started and last changed.
 */
public class Run implements Serializable {

	/**
	 * A fixed value, so the serialized form of a Run does not depend on a fingerprint computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private long runId;
	private long taskId;
	private Task task;
	private String payLoad;
	private String taskState;
	private String status;
	private String statusDetail;
	private Date startDate;
	private Date lastUpdate;
	private Date statusChangedDate;

	public long getRunId() {
		return runId;
	}

	public void setRunId(long runId) {
		this.runId = runId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public String getPayLoad() {
		return payLoad;
	}

	public void setPayLoad(String payLoad) {
		this.payLoad = payLoad;
	}

	public String getTaskState() {
		return taskState;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDetail() {
		return statusDetail;
	}

	public void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Date getStatusChangedDate() {
		return statusChangedDate;
	}

	public void setStatusChangedDate(Date statusChangedDate) {
		this.statusChangedDate = statusChangedDate;
	}

	@Override
	public String toString() {
		// Uses taskId, not task, and Task.toString leaves out runs, so printing either object
		// never recurses into the other; payload and the dates are left out.
		return "Run[runId=" + runId + ", taskId=" + taskId + ", taskState=" + taskState + ", status=" + status
				+ ", statusDetail=" + statusDetail + "]";
	}

}
