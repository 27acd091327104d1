/*
 * Carries one security audit record as a mutable bean: each field has a plain getter and setter
 * that store and return the value unchanged, with no checks or derived values. It implements
 * Serializable with a fixed serialVersionUID so instances can go through Java serialization. It
 * has no equals or hashCode, so two events are equal only when they are the same object.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.AuditEvent;
import java.io.Serializable;
import java.util.Date;

/**
 * A security audit event.
 */
public class AuditEventImpl implements AuditEvent, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String event;
	private String description;
	private String details;
	private int type;
	private String hostName;
	private String browser;
	private String request;
	private String userName;
	private Date date;
	private String severity;
	/**
	 * A Long, so it may be null, while the primitive id and type read 0 when never set.
	 */
	private Long partition;

	public AuditEventImpl() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The Date is stored by reference, so later changes to the caller's Date object also change
	 * this event's date.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public Long getPartition() {
		return partition;
	}

	public void setPartition(Long partition) {
		this.partition = partition;
	}


}
