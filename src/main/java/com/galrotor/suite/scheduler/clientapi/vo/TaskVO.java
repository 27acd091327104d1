/*
 * Plain data holder for one task as the client API exchanges it: a task id, a product id, an
 * object type and id, a start date, and createdBy and modifiedBy values, with no logic beyond
 * getters and setters.
 */
package com.galrotor.suite.scheduler.clientapi.vo;

import java.util.Date;

/**
 * Task as sent to and returned by the scheduler client API. In queries, startDate carries the
 * date after which tasks are wanted.
 */
public class TaskVO {

	/**
	 * Primitive long, so a TaskVO built without setTaskId reports 0, and the same holds for
	 * createdBy and modifiedBy.
	 */
	private long taskId;
	private String productId;
	private String objectType;
	private String objectId;
	private Date startDate;
	private long createdBy;
	private long modifiedBy;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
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

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public long getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(long modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

}
