package com.galrotor.manager.notification.exception;

/**
 * Checked error of the notification services (alerts, notices, subscriptions), carrying a message
 * or the cause it wraps.
 */
@SuppressWarnings("serial")
public class NotificationException extends Exception {

	public NotificationException(String message) {
		super(message);
	}

	public NotificationException(Throwable cause) {
		super(cause);
	}
}
