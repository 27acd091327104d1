/*
 * Holds a status string and its detail for the run identified by runId. It is built either through
 * the three-argument constructor or through the no-argument one followed by setters.
 */
package com.galrotor.suite.scheduler.clientapi.vo;

public class StatusVO {
	private long runId;
	private String status;
	private String statusDetail;

	/**
	 * paramterized constructor
	 * 
	 * @param runId
	 * @param status
	 * @param statusDetail
	 */
	public StatusVO(long runId, String status, String statusDetail) {
		super();
		this.runId = runId;
		this.status = status;
		this.statusDetail = statusDetail;
	}

	public StatusVO() {
		this.runId = runId;
	}

	public void setRunId(long runId) {
		this.runId = runId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusDetail(String statusDetail) {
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
		// For runId 5, status "DONE" and detail null this gives " runId ={ 5}, status = {DONE},
		// statusDetail = {null}."
		return " runId ={ "
				+ runId
				 + "}, status = {" + status + "}, statusDetail = {"
				+ statusDetail + "}.";
	}
}
