package com.galrotor.manager.security.datamodel;

import java.util.Date;

/**
 * This holds one set of database credentials, keyed by user id and partition id.
 */
public interface DbAccess {

	/**
	 * @return Returns the userId.
	 */
	public long getUserId();

	/**
	 * @param userId The userId to set.
	 */
	public void setUserId(long userId);

	/**
	 * @return Returns the partitionId.
	 */
	public long getPartitionId();

	/**
	 * @param partitionId The partitionId to set.
	 */
	public void setPartitionId(long partitionId);

	/**
	 * @return Returns the dataSource.
	 */
	public String getDataSource();

	/**
	 * @param dataSource The dataSource to set.
	 */
	public void setDataSource(String dataSource);

	/**
	 * @return Returns the dbLogin.
	 */
	public String getDbLogin();

	/**
	 * @param dbLogin The dbLogin to set.
	 */
	public void setDbLogin(String dbLogin);

	/**
	 * @return Returns the dbPassword.
	 */
	public String getDbPassword();

	/**
	 * @param dbPassword The dbPassword to set.
	 */
	public void setDbPassword(String dbPassword);

	/**
	 * @return Returns the createDate.
	 */
	public Date getCreateDate();

	/**
	 * @param createDate The createDate to set.
	 */
	public void setCreateDate(Date createDate);

	/**
	 * @return Returns the updateDate.
	 */
	public Date getUpdateDate();

	/**
	 * @param updateDate The updateDate to set.
	 */
	public void setUpdateDate(Date updateDate);
}
