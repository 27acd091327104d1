package com.pridaria.auth.dbaccess;

import java.sql.Connection;

/**
 * This class represents a pooled SQL Connection.
 * This class is managed by the <code>DBConnector</code> class.
 * @see com.pridaria.auth.dbaccess.DBConnector
 */
public class DBConnection {
	/** Key identifying this connection within the pool. */
	protected int _reference = 0;
	/** Lock flag of the connection. */
	protected boolean _lockState = false;

	/** This is the <code>Connection</code> object. */
	public Connection conn;

	/** Creates a new DBConnection instance */
	public DBConnection() {
	}

	/** Creates a new DBConnection instance */
	public DBConnection(Connection connection, int reference) {
		// The reference is only a label used in pool log messages; pool membership is tracked by
		// object identity.
		_reference = reference;
		conn = connection;
	}
	/**
	 * Returns the Lock State of the connection.
	 * @return true if the connection is locked.
	 */
	public boolean getLockState() {
		return _lockState;
	}
	/**
	 * Sets the Lock State of the connection.
	 * @param lockState value to set.
	 */
	public void setLockState(boolean lockState) {
		// The lock state is not read or set by DBConnector; the pool tracks use through its own
		// collections.
		_lockState = lockState;
	}
	/**
	 * Returns an integer, which is the key that was assigned at the time of the 
	 * connection creation.
	 * @return the Connection key.
	 */
	public int getReference() {
		return _reference;
	}

	/** Returns the SQL connection */
	public Connection getSqlConnection() {
		// Inside the internal pool this is a logging proxy around the driver connection.
		return conn;
	}
}
