package com.galrotor.suite.scheduler.beans;

/**
 * Status of one run as an executor reports it: the run id, the status string (see the STATUS_
 * constants of Executor) and a detail message.
 */
public class Status {

	private long runId;
	private String status;
	private String statusDetail;

	public Status(long runId, String status, String statusDetail) {
		this.runId = runId;
		this.status = status;
		this.statusDetail = statusDetail;
	}

	public long getRunId() {
		return runId;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDetail() {
		return statusDetail;
	}

	@Override
	public String toString() {
		return "Status[runId=" + runId + ", status=" + status + ", statusDetail=" + statusDetail + "]";
	}
}
