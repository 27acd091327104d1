/*
 * Holds one user's subscription to one alert type as a plain bean: a long id and user id, the
 * alert type, a media bit mask and the create and update audit fields. Every setter stores its
 * value without checks, so callers must keep the audit fields and the mask consistent.
 */
package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.AlertType;
import com.galrotor.manager.notification.datamodel.Subscription;

import java.util.Date;

/**
 * Persistent subscription of one user to one alert type: a bit mask of the media the user is
 * notified by.
 */
public class SubscriptionImpl implements Subscription {

	private long id;
	private long userId;
	private AlertType alertType;
	/**
	 * Bits follow Media.getMask(): EMAIL is 1 and SUITE is 2, so a value of 3 (EMAIL | SUITE, the
	 * ALL mask) means both, and 0 means neither.
	 */
	private int subscriptionMask;
	private Date createDate;
	/**
	 * Primitive long, 0 until set.
	 */
	private long createBy;
	/**
	 * Set apart from createDate, and nothing here updates it on change.
	 */
	private Date updateDate;
	private long updateBy;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public AlertType getAlertType() {
		return alertType;
	}

	public void setAlertType(AlertType alertType) {
		this.alertType = alertType;
	}

	public int getSubscriptionMask() {
		return subscriptionMask;
	}

	public void setSubscriptionMask(int subscriptionMask) {
		this.subscriptionMask = subscriptionMask;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public long getCreateBy() {
		return createBy;
	}

	public void setCreateBy(long createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public long getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(long updateBy) {
		this.updateBy = updateBy;
	}
}
