package com.galrotor.afc.exceptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.security.auth.login.FailedLoginException;

public class ChangePasswordFailedLoginException extends FailedLoginException {

	private static final long serialVersionUID = 7L;
	
	/**
	 * Renders the stack trace into the message text, because these constructors never set the
	 * cause itself.
	 */
	protected static String strStackTrace(Throwable cause) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(bytes);
		cause.printStackTrace(stream);
		return bytes.toString();
	}

	/**
	 * Create a new ChangePasswordFailedLoginException exception.
	 * 
	 * @param msg
	 *            message specifying the reason for the exception
	 */
	public ChangePasswordFailedLoginException(String msg) {
		super(msg);
	}

	/**
	 * Create a new ChangePasswordFailedLoginException from another exception.
	 * The present login exception lists the message of the given exception.
	 * 
	 * @param cause
	 *            other exception
	 */
	public ChangePasswordFailedLoginException(Throwable cause) {
		// A null cause throws NullPointerException before the exception is created.
		super("Cause: " + cause.getMessage() + "\nStack Trace:\n"+strStackTrace(cause));
	}

	/**
	 * Create a new ChangePasswordFailedLoginException from another exception.
	 * The present login exception contains the provided message and lists the
	 * message of the given exception.
	 * 
	 * @param msg
	 *            specific reason for the exception
	 * @param cause
	 *            other exception
	 */
	public ChangePasswordFailedLoginException(String msg, Throwable cause) {
		super(msg + "\nCause: " + cause.getMessage() + "\nStack Trace:\n"+strStackTrace(cause));
	}
}
