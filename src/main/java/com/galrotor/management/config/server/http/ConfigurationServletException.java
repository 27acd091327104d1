/*
 * Carries the HTTP status code that ConfigurationServlet passes to sendError when a request or
 * command fails. This package uses the codes 450 to 453.
 */
package com.galrotor.management.config.server.http;

import javax.servlet.ServletException;

public class ConfigurationServletException extends ServletException
{
	private static final long serialVersionUID = 7L;
	/**
	 * Set only by the constructors; no setter exists.
	 */
	private int statusCode;

	public ConfigurationServletException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public ConfigurationServletException(String message, Throwable rootCause, int statusCode) {
		super(message, rootCause);
		this.statusCode = statusCode;
	}

	public ConfigurationServletException(Throwable rootCause, int statusCode) {
		super(rootCause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
