package com.galrotor.manager.exceptions;

/**
 * Thrown when the configuration (an application registration, the bootstrap settings) is missing
 * or not valid.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 7L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
