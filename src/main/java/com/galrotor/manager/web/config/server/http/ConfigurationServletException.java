package com.galrotor.manager.web.config.server.http;

import javax.servlet.ServletException;

/**
 * Exception raised from the servlet.
 */
public class ConfigurationServletException extends ServletException {
	
	private static final long serialVersionUID = 7L;
	private int statusCode;

	
	/**
	 * Constructor.
	 * @param message Exception message.
	 * @param statusCode Status code.
	 */
	public ConfigurationServletException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	
	/**
	 * Constructor.
	 * 
	 * @param message
	 *            Exception message.
	 * @param rootCause
	 *            Root cause.
	 * @param statusCode
	 *            Status code.
	 */
	public ConfigurationServletException(String message, Throwable rootCause, int statusCode) {
		super(message, rootCause);
		this.statusCode = statusCode;
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param rootCause
	 *            Root cause.
	 * @param statusCode
	 *            Status code.
	 */
	public ConfigurationServletException(Throwable rootCause, int statusCode) {
		super(rootCause);
		this.statusCode = statusCode;
	}
	
	
	public int getStatusCode() {
		return statusCode;
	}
}
