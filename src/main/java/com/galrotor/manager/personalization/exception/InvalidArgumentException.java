package com.galrotor.manager.personalization.exception;

/**
 * Raised when a personalization call names an object type or a user that does not exist, or
 * when the record to create already exists.
 */
public class InvalidArgumentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidArgumentException(String message) {
		super(message);
	}
}
