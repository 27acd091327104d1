/*
 * Holds one message's content as a plain bean: the header and body in plain and markup form, a
 * numeric severity and a long id. The plain and markup fields are set separately, so nothing here
 * keeps the two forms in step.
 */
package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.NotificationMessage;

/**
 * Persistent message content: plain and markup forms of header and body, and the severity code.
 */
public class NotificationMessageImpl implements NotificationMessage {

	/**
	 * Primitive long, so it reads 0 until set, not null.
	 */
	private long id;
	private String header;
	private String body;
	private String headerMarkup;
	private String bodyMarkup;
	/**
	 * Stored as given, with no range check against any severity scale.
	 */
	private int severity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getHeaderMarkup() {
		return headerMarkup;
	}

	public void setHeaderMarkup(String headerMarkup) {
		this.headerMarkup = headerMarkup;
	}

	public String getBodyMarkup() {
		return bodyMarkup;
	}

	public void setBodyMarkup(String bodyMarkup) {
		this.bodyMarkup = bodyMarkup;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}
}
