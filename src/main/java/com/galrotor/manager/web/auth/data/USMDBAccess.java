/*
 * Holds one user's database access record: the user login, user and partition IDs, partition name,
 * data source, and DB login and password, plus the column names and lengths for that data. Values
 * come in through the four-argument constructor or the setters and are read back unchanged by the
 * getters. The password is returned as held, and is decrypted only on request by
 * getDecryptedDbPassword through the shared PasswordManager instance. toString prints the user
 * login, partition ID, data source, DB login and password, one per line.
 */
package com.galrotor.manager.web.auth.data;

import com.galrotor.manager.utils.PasswordManager;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Used to store information about DB access.
 */
public class USMDBAccess implements Serializable{
	
	private static final long serialVersionUID = 5778788155924447118L;
	private static final Logger logger = Logger.getLogger(USMDBAccess.class);
	/**
	 * toString uses "\n" on every platform, not the system line separator.
	 */
	protected static final String LINE_SEPARATOR = "\n";
	
	// Column names for DB access data
	public static final String COL_USER_ID		= "user_id";
	public static final String COL_PARTITION_ID	= "partition_id";
	public static final String COL_DATA_SOURCE	= "data_source";
	public static final String COL_DB_LOGIN		= "db_login";
	public static final String COL_DB_PASSWORD	= "db_password";
	public static final String OLD_PWD	        = "OLD_PWD";
	public static final String COL_NEW_DB_PASSWORD	= "new_db_password";
	
	// Column lengths
	public static final int COL_DB_LOGIN_LENGTH		= 200;
	public static final int COL_DATA_SOURCE_LENGTH	= 250;
	public static final int COL_DB_PASSWORD_LENGTH	= 255;

	/**
	 * String fields start as empty strings, not null, except _partitionName, which stays null
	 * until set; both IDs start at 0.
	 */
	private String _userLogin				= "";
	private long _userId;
	private long _partitionId;
	private String _partitionName;
	private String _dataSource				= "";
	private String _dbLogin					= "";
	private String _dbPassword				= "";

	public USMDBAccess() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering USMDBAccess()...");
		}
	}
	
	/**
	 * Leaves user ID, partition ID and partition name at their defaults, so callers must set them
	 * separately.
	 */
	public USMDBAccess(String userLogin, String source, String login, String password) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering USMDBAccess("+source+"...");
		}
		this._userLogin = userLogin;
		this._dataSource = source;
		this._dbLogin = login;
		this._dbPassword = password;
	}
	
	public String getUserLogin() {
		return _userLogin;
	}

	public void setUserLogin(String userLogin) {
		this._userLogin = userLogin;
	}
	
	public long getUserId() {
		return _userId;
	}

	public void setUserId(long userId) {
		this._userId = userId;
	}
	
	public long getPartitionId() {
		return _partitionId;
	}

	public void setPartitionId(long partitionId) {
		this._partitionId = partitionId;
	}
	
	public String getPartitionName() {
		return _partitionName;
	}

	public void setPartitionName(String partitionName) {
		this._partitionName = partitionName;
	}
	
	public String getDataSource() {
		return _dataSource;
	}

	public void setDataSource(String dataSource) {
		this._dataSource = dataSource;
	}
	
	public String getDbLogin() {
		return _dbLogin;
	}

	public void setDbLogin(String dbLogin) {
		this._dbLogin = dbLogin;
	}
	
	public String getDbPassword() {
		return _dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this._dbPassword = dbPassword;
	}
	
	/**
	 * Get the decrypted db password.
	 * @return decrypted db password
	 * @throws Exception 
	 */
	public String getDecryptedDbPassword() throws Exception{
		// Any exception from decrypt passes straight to the caller, because this method declares
		// throws Exception.
		return PasswordManager.getInstance().decrypt(_dbPassword);
	}

	public String toString() {
		
		// 50 is only the starting capacity; the buffer grows as lines are added.
		StringBuffer infoSb = new StringBuffer( 50 );

		try {
			infoSb.append("USMDBAccess:" ).append( LINE_SEPARATOR )
				.append( "\tUser login  : " ).append( getUserLogin() ).append( LINE_SEPARATOR )
				.append( "\tPartition ID: " ).append( getPartitionId() ).append( LINE_SEPARATOR )
				.append( "\tDatasource  : " ).append( getDataSource() ).append( LINE_SEPARATOR )
				.append( "\tDB Login    : " ).append( getDbLogin() ).append( LINE_SEPARATOR )
				.append( "\tDB Password : " ).append( getDbPassword() ).append( LINE_SEPARATOR );
		}
		catch( Exception e ) {
			// If building the text fails, the result is null rather than partial text, so callers
			// must allow for null.
			return null;
		}

		return infoSb.toString();
	}
}
