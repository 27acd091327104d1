/*
 * Links a user id to a named data source, with the login and password used there plus partition
 * and date fields. Identity rests only on userId and dataSource: equals and hashCode ignore
 * partitionId, login, password and dates. As a result, two records that differ only in credentials
 * count as duplicates in a Set.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.DbAccess;
import java.io.Serializable;
import java.util.Date;

/**
 * The login of a user to a data source.
 */
public class DbAccessImpl implements DbAccess, Serializable {

	private static final long serialVersionUID = 1L;

	private long userId;
	private long partitionId;
	private String dataSource;
	private String dbLogin;
	private String dbPassword;
	private Date createDate;
	private Date updateDate;

	public DbAccessImpl() {
	}

	/**
	 * Leaves partitionId at 0 and login, password and dates null, but sets both fields that equals
	 * and hashCode use.
	 */
	public DbAccessImpl(long userId, String dataSource) {
		this.userId = userId;
		this.dataSource = dataSource;
	}

	public DbAccessImpl(long userId, long partitionId, String dataSource) {
		this.userId = userId;
		this.partitionId = partitionId;
		this.dataSource = dataSource;
	}

	public DbAccessImpl(long userId, long partitionId, String dataSource, String dbLogin, String dbPassword, Date createDate) {
		// Delegates the key fields to the three-argument constructor, then shares one Date object
		// between createDate and updateDate.
		this(userId, partitionId, dataSource);
		this.dbLogin = dbLogin;
		this.dbPassword = dbPassword;
		this.createDate = createDate;
		this.updateDate = createDate;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDbLogin() {
		return dbLogin;
	}

	public void setDbLogin(String dbLogin) {
		this.dbLogin = dbLogin;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof DbAccessImpl)) return false;
		DbAccessImpl o = (DbAccessImpl) other;
		return userId == o.userId && (dataSource == null ? o.dataSource == null : dataSource.equals(o.dataSource));
	}

	@Override
	public int hashCode() {
		// Combines the two key fields with the 17/37 scheme; userId is folded from 64 to 32 bits
		// by xoring its high half into its low half. Example: userId 5 with a null dataSource
		// gives 37*17+5 = 634, then 37*634+0 = 23458.
		int result = 17;
		result = 37 * result + (int) (userId ^ (userId >>> 32));
		result = 37 * result + (dataSource == null ? 0 : dataSource.hashCode());
		return result;
	}

}
