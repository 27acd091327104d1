package com.galrotor.manager.notification.exception;

/**
 * Checked error of the notification services (alerts, notices, subscriptions), carrying a message
 * and/or the cause it wraps.
 */
@SuppressWarnings("serial")
public class NotificationException extends Exception {

	public NotificationException(String message) {
		super(message);
	}

	public NotificationException(Throwable cause) {
		super(cause);
	}

	public NotificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
