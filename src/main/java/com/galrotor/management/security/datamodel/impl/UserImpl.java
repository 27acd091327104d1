/*
 * Holds the profile, contact and password-policy state of one user as plain fields, and maps the
 * user ID and login onto the inherited entity ID and name through getID/setID and getName/setName,
 * so both accessor pairs read and write the same values. Apart from that mapping and toString,
 * every method is a direct field accessor with no checks.
 */
package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.User;

import java.util.Date;

/**
 * A user of the security data model. The user ID is the entity ID and the login is the entity
 * name.
 */
public class UserImpl extends AuditedEntityImpl implements User
{
  /**
   * A primitive, so a user whose partition was never set reports partition 0 rather than null.
   */
  private long partitionID;
  private String firstName;
  private String lastName;
  private String password;
  /**
   * Status and the other Integer fields are boxed, so null means unset; unboxing a null one into
   * an int, as in int s = getStatus(), throws NullPointerException.
   */
  private Integer status;
  private String title;
  private String department;
  private String organization;
  private String country;
  private String email;
  /**
   * The getter and setter hand out the stored Date itself, so a caller that mutates the returned
   * object changes this user's expiration date too.
   */
  private Date passwordExpirationDate;
  private Integer passwordExpirationPolicy;
  private String altLogin;
  /**
   * Nothing in this class increments or resets the count; it holds whatever value was last set.
   */
  private Integer failedTries;
  private String address1;
  private String address2;
  private String phone1;
  private String phone2;
  private String phone3;
  private Integer passwordReset;
  private Integer systemDefined;

  public UserImpl() {
    super();
  }

  /**
   * Reads the inherited entity ID; setUserID and setID write the same value, so a change through
   * either is seen by both.
   */
  public long getUserID() {
    return getID();
  }

  public void setUserID(long userID) {
    setID(userID);
  }

  /**
   * The login is the inherited name: after setName("jdoe"), getUserLogin() returns "jdoe", and
   * setUserLogin changes what getName returns.
   */
  public String getUserLogin() {
    return getName();
  }

  public void setUserLogin(String userName) {
    setName(userName);
  }

  public long getPartitionId() {
    return partitionID;
  }

  public void setPartitionID(long partitionID) {
    this.partitionID = partitionID;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDepartment() {
    return department;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public String getOrganization() {
    return organization;
  }

  public void setOrganization(String organization) {
    this.organization = organization;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public Date getPasswordExpirationDate() {
    return passwordExpirationDate;
  }

  public void setPasswordExpirationDate(Date passwordExpirationDate) {
    this.passwordExpirationDate = passwordExpirationDate;
  }

  public Integer getPasswordExpirationPolicy() {
    return passwordExpirationPolicy;
  }

  public void setPasswordExpirationPolicy(Integer passwordExpirationPolicy) {
    this.passwordExpirationPolicy = passwordExpirationPolicy;
  }

  public String getAltLogin() {
    return altLogin;
  }

  public void setAltLogin(String altLogin) {
    this.altLogin = altLogin;
  }

  public Integer getFailedTries() {
    return failedTries;
  }

  public void setFailedTries(Integer failedTries) {
    this.failedTries = failedTries;
  }

  public String getAddress1() {
    return address1;
  }

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public String getAddress2() {
    return address2;
  }

  public void setAddress2(String address2) {
    this.address2 = address2;
  }

  public String getPhone1() {
    return phone1;
  }

  public void setPhone1(String phone1) {
    this.phone1 = phone1;
  }

  public String getPhone2() {
    return phone2;
  }

  public void setPhone2(String phone2) {
    this.phone2 = phone2;
  }

  public String getPhone3() {
    return phone3;
  }

  public void setPhone3(String phone3) {
    this.phone3 = phone3;
  }

  public Integer getPasswordReset() {
    return passwordReset;
  }

  public void setPasswordReset(Integer passwordReset) {
    this.passwordReset = passwordReset;
  }

  public Integer getSystemDefined() {
    return systemDefined;
  }

  public void setSystemDefined(Integer systemDefined) {
    this.systemDefined = systemDefined;
  }

  /**
   * Appends the login and partition ID to the parent's text; with login "jdoe" in partition 1 it
   * ends with " [Login: jdoe  Partition: 1]".
   */
  public String toString() {
    return super.toString() + " [Login: " + getUserLogin() + "  Partition: " + partitionID + "]";
  }
}
