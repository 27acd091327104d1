/*
 * Carries the fields that suite and email alert value objects share: the alert id, source
 * application id, category, send date, message content and severity. Subclasses such as
 * SuiteAlertVO add the per-user fields. Each setter stores its argument unchanged.
 */
package com.galrotor.manager.notification.service.server.vo;

import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.MessageSeverity;

import java.util.Date;

/**
 * Fields shared by the suite and email alert value objects: which alert, where it came from, when
 * it was sent, its content and its severity.
 */
public class AlertVO
{
	/**
	 * Boxed Long rather than long, so it stays null until set, not 0.
	 */
	private Long alertId;
	/**
	 * Boxed like alertId, so an unset application reads null.
	 */
	private Integer applicationId;
	private String category;
	/**
	 * Stored by reference, so later changes to the passed Date show up here.
	 */
	private Date sendDate;
	private MessageContent content;
	private MessageSeverity severity;

	public Long getAlertId() {
		return alertId;
	}
	public void setAlertId(Long alertId) {
		this.alertId = alertId;
	}
	public Integer getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public Date getSendDate() {
		return sendDate;
	}
	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
	public MessageContent getContent() {
		return content;
	}
	public void setContent(MessageContent content) {
		this.content = content;
	}
	public MessageSeverity getSeverity() {
		return severity;
	}
	public void setSeverity(MessageSeverity severity) {
		this.severity = severity;
	}
}
