/*
 * Holds one alert's sender, date, sending application, message class, internal note, severity and
 * recipients, plus message content kept per locale and, separately, for a default locale. All
 * fields are plain state set and read through accessors, and nothing here checks that any of them
 * has been set.
 */
package com.galrotor.manager.notification.service.client.datamodel;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.notification.service.client.Recipient;
import com.galrotor.manager.security.datamodel.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Alert {
	private User sender;
	private Date date;
	private ApplicationEnum senderApp;
	private String messageClass;
	private String internalNote;
	/**
	 * Kept apart from the locale map, so setting it adds no locale entry and getLocales() does not
	 * include it.
	 */
	private MessageContent contentForDefaultLocale;
	private MessageSeverity severity;
	/**
	 * Holds at most one content per locale, so calling setContent again with the same locale
	 * replaces the earlier content.
	 */
	private Map<Locale, MessageContent> localeToMsgContentMap = new HashMap<Locale, MessageContent>();
	private Recipient[] recipients;
	public User getSender() {
		return sender;
	}
	public Date getDate() {
		return date;
	}
	public ApplicationEnum getSenderApp() {
		return senderApp;
	}
	public String getMessageClass() {
		return messageClass;
	}
	public String getInternalNote() {
		return internalNote;
	}
	/**
	 * Returns null when no content was set for this locale; it does not fall back to the
	 * default-locale content.
	 */
	public MessageContent getContent(Locale locale) {
		return localeToMsgContentMap.get(locale);
	}
	public MessageContent getContentForDefaultLocale() {
		return contentForDefaultLocale;
	}
	public void setContent(Locale loc, MessageContent content) {
		localeToMsgContentMap.put(loc, content);
	}
	public void setContentForDefaultLocale(MessageContent content) {
		this.contentForDefaultLocale = content;
	}
	public void setSender(User sender) {
		this.sender = sender;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setSenderApp(ApplicationEnum senderApp) {
		this.senderApp = senderApp;
	}
	public void setMessageClass(String msgClass) {
		this.messageClass = msgClass;
	}
	public void setInternalNote(String internalNote) {
		this.internalNote = internalNote;
	}
	/**
	 * Returns the map's live key set, so it reflects later setContent calls, and removing a locale
	 * from it removes that locale's content.
	 */
	public Set<Locale> getLocales() {
		return localeToMsgContentMap.keySet();
	}
	/**
	 * Returns the stored array itself, so changes to its elements show in this alert;
	 * setRecipients likewise keeps the caller's array.
	 */
	public Recipient[] getRecipients() {
		return recipients;
	}
	public void setRecipients(Recipient[] recipients) {
		this.recipients = recipients;
	}
	public MessageSeverity getSeverity() {
		return severity;
	}
	public void setSeverity(MessageSeverity severity) {
		this.severity = severity;
	}
	
	
}
