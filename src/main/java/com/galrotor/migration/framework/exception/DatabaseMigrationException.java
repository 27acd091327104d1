package com.galrotor.migration.framework.exception;

/**
 * A migration failure while reaching or reading the database or its data source settings.
 */
public class DatabaseMigrationException extends MigrationException
{
	private static final long serialVersionUID = -6409133187212958514L;

	public DatabaseMigrationException(String message)
	{
		super(message);
	}

	public DatabaseMigrationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
