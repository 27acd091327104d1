package com.galrotor.migration.framework.exception;

/**
 * Raised when the migration framework can't read, convert or write a piece of data.
 */
public class MigrationException extends Exception
{
	private static final long serialVersionUID = 4172961385030862257L;

	public MigrationException(String message)
	{
		super(message);
	}

	public MigrationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public MigrationException(Throwable cause)
	{
		super(cause);
	}
}
