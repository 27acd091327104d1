package com.galrotor.manager.utils;

import java.io.Serializable;

/**
 * An e-mail to send: sender, recipients, subject and (HTML) body.
 */
public class EmailVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String from;
	private String[] to;
	private String[] cc;
	private String subject;
	private String body;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] cc) {
		this.cc = cc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
