/*
 * A plain bean for one persistent alert that ties an AlertType to the NotificationMessage its
 * recipients see. Every accessor only reads or writes its own field, with no checks, defaults or
 * copying, so any value, null included, is stored as given.
 */
package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.Alert;
import com.galrotor.manager.notification.datamodel.AlertType;
import com.galrotor.manager.notification.datamodel.NotificationMessage;

import java.util.Date;

/**
 * Persistent alert: the message shown to its recipients and where it came from.
 */
public class AlertImpl implements Alert {

	/**
	 * A boxed Long, null until set, unlike the primitive long id of AlertTypeImpl.
	 */
	private Long id;
	private String category;
	/**
	 * Integer here, while AlertTypeImpl keeps appId as an int, so an alert's application id can be
	 * null.
	 */
	private Integer applicationId;
	private String note;
	private Date sendDate;
	/**
	 * A plain Long rather than a reference to an entity, and it may be null.
	 */
	private Long onBehalf;
	private AlertType alertType;
	private NotificationMessage message;

	public NotificationMessage getMessage() {
		return message;
	}

	public void setMessage(NotificationMessage message) {
		this.message = message;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public Long getOnBehalf() {
		return onBehalf;
	}

	public void setOnBehalf(Long onBehalf) {
		this.onBehalf = onBehalf;
	}

	public AlertType getAlertType() {
		return alertType;
	}

	public void setAlertType(AlertType alertType) {
		this.alertType = alertType;
	}
}
