package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.DbAccess;

import java.util.Date;

/**
 * One row of USM_DS_ACCESS: a user's login and password for one data source in one partition. The
 * user and partition IDs start at -1 until set.
 */
public class DbAccessImpl implements DbAccess {

  private long userID = -1L;
  private long partitionID = -1L;
  private String dataSource = null;
  private String dbLogin = null;
  private String dbPassword = null;
  private Date createDate = null; // default value for date

  /**
   * Initializes a new entity with default values for all properties.
   */

  public DbAccessImpl() {

  }

  /**
   * Sets the key fields only. Login, password and create date stay null.
   */
  public DbAccessImpl(long userID, long partitionID, String dataSource) {
    this.userID = userID;
    this.partitionID = partitionID;
    this.dataSource = dataSource;
  }

  public long getUserID() {
    return userID;
  }

  public void setUserID(long userID) {
    this.userID = userID;
  }

  public long getPartitionID() {
    return partitionID;
  }

  public void setPartitionID(long partitionID) {
    this.partitionID = partitionID;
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


  /**
   * Display the contents of this entity.
   */
  public String toString() {
    // Prints only the data source and the two IDs. Login and password are left out of the output.
    return dataSource + " [UserID: " + userID + "  PartitionID: " + partitionID + "]";
  }

  /**
   * Get the date this account was created.
   * @return The date this account was created.
   */
  public Date getCreateDate() {
    return createDate;
  }

  /**
   * Set the date this account was created.
   * @param date The date this account was created.
   */
  public void setCreateDate(Date date) {
    createDate = date;
  }


}
