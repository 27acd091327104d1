/*
 * Unchecked exception for scheduler errors. Callers need not declare it, and it may carry a
 * message, a cause or neither.
 */
package com.galrotor.suite.scheduler.exceptions;

@SuppressWarnings("serial")
public class SchedulerRunTimeException extends RuntimeException
{

	public SchedulerRunTimeException(String message) {
		super(message);
	}

	public SchedulerRunTimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public SchedulerRunTimeException() {
		super();
	}

}
