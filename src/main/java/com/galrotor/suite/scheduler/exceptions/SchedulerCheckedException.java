/*
 * Checked exception for scheduler errors that carries a message and, optionally, the underlying
 * cause.
 */
package com.galrotor.suite.scheduler.exceptions;

@SuppressWarnings("serial")
public class SchedulerCheckedException extends Exception{

	public SchedulerCheckedException(String message) {
		super(message);
	}

	public SchedulerCheckedException(String message, Throwable cause) {
		super(message, cause);
	}

}
