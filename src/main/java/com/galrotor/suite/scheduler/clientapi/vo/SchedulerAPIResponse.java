/*
 * Carries the scheduler's answer to one client call: the echoed request type, a single task or
 * lists of tasks and groups, the server's current time and time zone id, whether the scheduler is
 * enabled, and a failure flag with error text. The Vectors and the Date are stored by reference,
 * not copied.
 */
package com.galrotor.suite.scheduler.clientapi.vo;

import java.util.Date;
import java.util.Vector;

/**
 * This is used by scheduler to send response back to client.
 * 
 *
 */
public class SchedulerAPIResponse {

	/**
	 * These fields have no access modifier, so code in the same package can read and write them
	 * without the accessors.
	 */
	String requestType;
	TaskVO taskVo;
	Vector<TaskVO> taskVoList;
	Vector<GroupVO> groupVoList;
	/**
	 * Both booleans default to false, so a response that never had them set reports no failure and
	 * a disabled scheduler.
	 */
	boolean isFailure;
	String errorDetail;
	Date currentServerTime;
	String serverTimeZoneId;
	boolean isSchedulerEnabled;

	/**
	 * @return the isSchedulerEnabled
	 */
	public boolean isSchedulerEnabled() {
		return isSchedulerEnabled;
	}

	/**
	 * @param isSchedulerEnabled
	 *            the isSchedulerEnabled to set
	 */
	public void setSchedulerEnabled(boolean isSchedulerEnabled) {
		this.isSchedulerEnabled = isSchedulerEnabled;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public boolean isFailure() {
		return isFailure;
	}

	public void setFailure(boolean isFailure) {
		this.isFailure = isFailure;
	}

	public TaskVO getTaskVo() {
		return taskVo;
	}

	public void setTaskVo(TaskVO taskVo) {
		this.taskVo = taskVo;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	public Vector<GroupVO> getGroupVoList() {
		return groupVoList;
	}

	public void setGroupVoList(Vector<GroupVO> groupVoList) {
		this.groupVoList = groupVoList;
	}

	public Vector<TaskVO> getTaskVoList() {
		return taskVoList;
	}

	public void setTaskVoList(Vector<TaskVO> taskVoList) {
		this.taskVoList = taskVoList;
	}

	public Date getCurrentServerTime() {
		return currentServerTime;
	}

	public void setCurrentServerTime(Date currentServerTime) {
		this.currentServerTime = currentServerTime;
	}

	public String getServerTimeZoneId() {
		return serverTimeZoneId;
	}

	public void setServerTimeZoneId(String serverTimeZoneId) {
		this.serverTimeZoneId = serverTimeZoneId;
	}

}
