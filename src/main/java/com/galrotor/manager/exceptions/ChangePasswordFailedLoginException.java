package com.galrotor.manager.exceptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.security.auth.login.FailedLoginException;

/**
 * This is the class to represent a failed login when the password is to be changed.
 */
public class ChangePasswordFailedLoginException extends FailedLoginException {

	private static final long serialVersionUID = 7L;

	/**
	 * Convert stack trace to string
	 * @param cause Throwable
	 * @return String
	 */
	protected static String strStackTrace(Throwable cause) {

		// Writes the trace into memory so it can be put in the message text; FailedLoginException
		// holds no cause, so only the text survives.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(bytes);
        cause.printStackTrace(stream);
        return bytes.toString();

	}

	/**
	 * Constructor.
	 * @param msg
	 */
	public ChangePasswordFailedLoginException(String msg) {
		super(msg);
	}

	/**
	 * Constructor.
	 * @param cause
	 */
	public ChangePasswordFailedLoginException(Throwable cause) {
		// A null cause throws NullPointerException here, before the superclass constructor runs.
		super("Cause: " + cause.getMessage() + "\nStack Trace:\n" + strStackTrace(cause));
	}

	/**
	 * Constructor.
	 * @param msg
	 * @param cause
	 */
	public ChangePasswordFailedLoginException(String msg, Throwable cause) {
		// The cause's trace becomes part of the message; the cause is not kept as a chained
		// Throwable.
		super(msg + "\nCause: " + cause.getMessage() + "\nStack Trace:\n" + strStackTrace(cause));
	}

}
