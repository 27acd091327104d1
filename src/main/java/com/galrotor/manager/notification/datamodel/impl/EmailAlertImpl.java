/*
 * Holds the email delivery state of one alert for one user as a plain bean: a composite key, three
 * int counters or flags, a last-update time, free-text delivery details and the alert itself.
 * Every getter returns the stored field and every setter overwrites it without checks, so callers
 * must do any validation.
 */
package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.Alert;
import com.galrotor.manager.notification.datamodel.EmailAlert;
import com.galrotor.manager.notification.datamodel.UserAlertMapId;

import java.util.Date;

/**
 * Persistent email delivery record of one alert for one user.
 */
public class EmailAlertImpl implements EmailAlert {

	/**
	 * Null until set, because no constructor fills it.
	 */
	private UserAlertMapId id;
	private int status;
	private int numRetries;
	private int delivered;
	/**
	 * The setter stores the given Date object itself, so changing that object later also changes
	 * this record's time.
	 */
	private Date updateDate;
	private String deliveryInfo;
	private Alert alert;

	public UserAlertMapId getId() {
		return id;
	}

	public void setId(UserAlertMapId id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNumRetries() {
		return numRetries;
	}

	public void setNumRetries(int numRetries) {
		this.numRetries = numRetries;
	}

	public int getDelivered() {
		return delivered;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getDeliveryInfo() {
		return deliveryInfo;
	}

	public void setDeliveryInfo(String deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
	}

	public Alert getAlert() {
		return alert;
	}

	public void setAlert(Alert alert) {
		this.alert = alert;
	}
}
