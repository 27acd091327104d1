package com.galrotor.management.security.datamodel;

import java.util.Date;

/**
 * Corresponds to the table USM_DS_ACCESS. Provides data source information for a user. A user
 * may have access to multiple data sources. 
 */
public interface DbAccess 
{
	/**
	 * Get the ID of the user associated with this data source account information.
	 * @return The user ID.
	 */
	long getUserID();

	/**
	 * Get the ID of the partition associated with this data source account information.
	 * @return The partition ID.
	 */
	long getPartitionID();

	/**
	 * Get the data source for this account information.
	 * @return The data source.
	 */
	String getDataSource();

	/**
	 * Get the login used to access this data source for this account information.
	 * @return The login used to access this data source.
	 */
	String getDbLogin();

	/**
	 * Set the login used to access this data source for this account information.
	 * @param val The login used to access this data source.
	 */
	void setDbLogin(String val);

	/**
	 * Get the password used to access this data source for this account information.
	 * @return The password used to access this data source.
	 */
	String getDbPassword();

	/**
	 * Set the password used to access this data source for this account information.
	 * @param val The password used to access this data source.
	 */
	void setDbPassword(String val);

	/**
	 * Get the date of the creation of this credential.
	 *
	 * @return The date of the creation of this entity.
	 */
	Date getCreateDate();


	/**
	 * Set the create date of the credential.
	 *
	 * @param val The date of the creation of this credential.
	 */
	void setCreateDate(Date val);



}
