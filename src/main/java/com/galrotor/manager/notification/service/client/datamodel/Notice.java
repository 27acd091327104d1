/*
 * Carries a notice between clients and the service as a mutable bean: flags for whether it is
 * enabled and shown only at login, the owning application as an id and a token, expiry and
 * creation dates, severity, and message content. Content comes in two parts: one default-locale
 * MessageContent and a map from Locale to MessageContent for the other locales. Every setter
 * stores its argument as given, so dates and the map are shared with the caller, not copied.
 */
package com.galrotor.manager.notification.service.client.datamodel;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Value object of a notice as clients see it: default-locale content plus content per locale,
 * severity, and when and where it is shown. An id of 0 means a new notice.
 */
public class Notice {
	private long id;
	private boolean enabled;
	private boolean showOnlyOnLogin;
	private String description;
	/**
	 * Primitive int, so an unset application reads 0.
	 */
	private int applicationId;
	private String applicationToken;
	/**
	 * Stored by reference, so a caller who changes the Date after setting it also changes this
	 * notice's expiry.
	 */
	private Date expiryDate;
	private Date createDate;
	private MessageSeverity severity;
	/**
	 * Kept apart from the per-locale map, and nothing here adds it to that map or looks it up
	 * there.
	 */
	private MessageContent defaultLocaleContent;
	/**
	 * Starts as an empty HashMap, so a new Notice can take locale content through getContent().put
	 * without setContent being called first.
	 */
	private Map<Locale, MessageContent> content = new HashMap<Locale, MessageContent>();

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isShowOnlyOnLogin() {
		return showOnlyOnLogin;
	}
	public void setShowOnlyOnLogin(boolean showOnlyOnLogin) {
		this.showOnlyOnLogin = showOnlyOnLogin;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}
	public String getApplicationToken() {
		return applicationToken;
	}
	public void setApplicationToken(String applicationToken) {
		this.applicationToken = applicationToken;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public MessageSeverity getSeverity() {
		return severity;
	}
	public void setSeverity(MessageSeverity severity) {
		this.severity = severity;
	}
	public MessageContent getDefaultLocaleContent() {
		return defaultLocaleContent;
	}
	public void setDefaultLocaleContent(MessageContent defaultLocaleContent) {
		this.defaultLocaleContent = defaultLocaleContent;
	}
	/**
	 * Content per locale; never null.
	 */
	public Map<Locale, MessageContent> getContent() {
		// Returns the live map, so adding to or removing from it changes this notice.
		return content;
	}
	public void setContent(Map<Locale, MessageContent> content) {
		// Replaces the map with the given one, so the caller's map becomes this notice's content.
		this.content = content;
	}
}
