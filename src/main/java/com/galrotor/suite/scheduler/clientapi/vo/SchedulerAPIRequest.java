/*
 * Holds one request that a client application sends to the scheduler. A request type string sits
 * beside optional payload fields: a task, a status, a trigger name, task ids, a product id, an
 * object type, the requesting user's login and a result limit. The class is a plain mutable bean,
 * so it has no validation and no required fields, and fields left unset stay null, or 0 for
 * maxResults.
 */
package com.galrotor.suite.scheduler.clientapi.vo;

/**
 * This is for parsing client request and giving it to server for processing it.
 * This is sent by client applications to scheduler.
 * 
 *
 */
public class SchedulerAPIRequest {

	private TaskVO taskVo;
	private String requestType;
	private String requestingUserLogin;
	private String productId;
	private String objectType;
	/**
	 * A primitive int, so it reads 0, not null, when the client never set it.
	 */
	private int maxResults;
	private StatusVO statusVo;
	private String triggerName;
	/**
	 * The setter stores the caller's array reference as given, so the caller and every later
	 * reader of this request share the same array.
	 */
	private long[] taskIds;

	public String getRequestingUserLogin() {
		return requestingUserLogin;
	}

	public void setRequestingUserLogin(String requestingUserLogin) {
		this.requestingUserLogin = requestingUserLogin;
	}

	public TaskVO getTaskVo() {
		return taskVo;
	}

	public void setTaskVo(TaskVO taskVo) {
		this.taskVo = taskVo;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public StatusVO getStatusVo() {
		return statusVo;
	}

	public void setStatusVo(StatusVO statusVo) {
		this.statusVo = statusVo;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	/**
	 * The C-style parameter `long taskIds[]` has the same type as `long[]`.
	 */
	public void setTaskIds(long taskIds[]) {
		this.taskIds = taskIds;
	}

	public long[] getTaskIds() {
		return taskIds;
	}

}
