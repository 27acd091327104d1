package com.galrotor.management.security.datamodel;

import java.util.Date;

/**
 * A user account within a partition. Status, password expiration policy, failed tries, password
 * reset and the system defined flag are boxed Integer, not int, so any of them can be null when
 * unset. Callers that unbox them must check for null first or get a NullPointerException. The
 * login from getUserLogin is the user's name. getAltLogin gives a second name that can also
 * identify the user. The partition getter is spelled getPartitionId and the setter setPartitionID.
 * Both spellings are part of this interface, so implementations must match them exactly.
 */
public interface User extends AuditedEntity
{
    /**
     * Get the unique ID of this user.
     * @return The user's ID.
     */
    long getUserID();
    
    /**
     * Get this user's name.
     * @return The user's name.
     */
    String getUserLogin();

    /**
     * Set this user's name.
     * @param userName The user's name.
     */
    void setUserLogin(String userName);

	/**
	 * First and last name are held apart from the login. They are personal details only, and
	 * changing them leaves the login unchanged.
	 */
	public String getFirstName( );

	/**
	 * Sets the first name only. The login and display name are separate fields and are not
	 * touched.
	 */
	public void setFirstName( String val );

	/**
	 * The last name, stored apart from the first name.
	 */
	public String getLastName( );

	/**
	 * Sets the last name only. The login is not touched.
	 */
	public void setLastName( String val );

    /**
     * Get the user's password; intended for authentication purposes only.
     * @return The user's password.
     */
     String getPassword();
    
    /**
     * Set the user's password.
     * @param password The user's password.
     */
     void setPassword(String password);

	/**
	 * Get the status code for this user (1 = active, 0 = inactive).
	 *
	 * @return The status code for this user (1 = active, 0 = inactive).
	 */
	Integer getStatus();

	/**
	 * Sets the status code for this user (1 = active, 0 = inactive).
	 *
	 * @param val The status code for this user (1 = active, 0 = inactive).
	 */
	void setStatus(Integer val);

    /**
     * Get this user's title.
     * @return The user's title.
     */
    String getTitle();

    /**
     * Set this user's title.
     * @param title The user's title.
     */
    void setTitle(String title);

    /**
     * Get the user's department name.
     * @return The department.
     */
    String getDepartment();

    /**
     * Set the department name.
     * @param department The user's department name.
     */
    void setDepartment(String department);

    /**
     * Get the organization for this user.
     * @return The organization.
     */
    String getOrganization();

    /**
     * Set the organization for this user.
     * @param organization The organization.
     */
    void setOrganization(String organization);

    /**
     * Get the country for this user.
     * @return The country.
     */
    String getCountry();

    /**
     * Set the country for this user.
     * @param country The country.
     */
    void setCountry(String country);

    /**
     * Get the e-mail address for this user.
     * @return The e-mail address.
     */
    String getEmail();

    /**
     * Set the e-mail address for this user.
     * @param email The e-mail address.
     */
    void setEmail(String email);

    /**
     * Get the date when the password expires for this user.
     * @return The password expiration date.
     */
    Date getPasswordExpirationDate();

    /**
     * Set the password expiration date for this user.
     * @param passwordExpirationDate  The password expiration date.
     */
    void setPasswordExpirationDate(Date passwordExpirationDate);

    /**
     * Get the password expiration policy for this user.
     * @return The password expiration policy.
     */
    Integer getPasswordExpirationPolicy();

    /**
     * Set the password expiration policy for this user.
     * @param val The password expiration policy.
     */
    void setPasswordExpirationPolicy(Integer val);

    /**
     * Get the alternate login name for this user.
     * @return The alternate login name.
     */
    String getAltLogin();

    /**
     * Set the alternate login name this user.
     * @param altLogin An alternate name that can be used to identify or authenticate this user.
     */
    void setAltLogin(String altLogin);
    
    /**
     * Get the number of failed attempts by this user to access the system.
     * @return The number of failed attempts.
     */
    Integer getFailedTries();

    /**
     * Set the number of failed attempts by this user to access the system.
     * @param failedTries The number of failed attempts.
     */
    void setFailedTries(Integer failedTries);
    
    /**
     * Get the first line of the address for this user.
     * @return The first line of the address.
     */
     String getAddress1();

    /**
     * Set the first line of the address for this user.
     * @param address1 The first line of the address.
     */
     void setAddress1(String address1);

    /**
     * Get the second line of the address for this user.
     * @return The second line of the address.
     */
     String getAddress2();

    /**
     * Set the second line of the address for this user.
     * @param address2 The second line of the address.
     */
     void setAddress2(String address2);

	/**
	 * Get the first phone number for this user.
	 *
	 * @return The first phone number for this user.
	 */
	String getPhone1();

	/**
	 * Sets the first phone number for this user.
	 *
	 * @param val The first phone number for this user.
	 */
	void setPhone1(String val);

	/**
	 * Get the second phone number for this user.
	 *
	 * @return The second phone number for this user.
	 */
	String getPhone2();

	/**
	 * Sets the second phone number for this user.
	 *
	 * @param val The second phone number for this user.
	 */
	void setPhone2(String val);

	/**
	 * Get the third phone number for this user.
	 *
	 * @return The third phone number for this user.
	 */
	String getPhone3();

	/**
	 * Sets the third phone number for this user.
	 *
	 * @param val The third phone number for this user.
	 */
	void setPhone3(String val);

	/**
	 * Return the partitionID for this user.
	 *
	 * @return the partition ID for this user.
	 */
	long getPartitionId();

	/**
	 * Set the partitionID for this user.
	 *
	 * @param partitionID The partition ID for this user.
	 */
	void setPartitionID(long partitionID);

	/**
	 * Gets the password reset flag for this user.
	 * @return The password reset flag for this user.
	 */
	Integer getPasswordReset();

	/**
	 * Sets the password reset flag for this user.
	 * @param val The password reset flag for this user.
	 */
	void setPasswordReset(Integer val);

	/**
	 * Get the flag that indicates whether  this is a system defined user. If this flag has a
	 * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
	 * and should not be changed or deleted.  If this flag has a value of 0 (USER_DEFINED), this
	 * entity was created in the current installation and can be changed or deleted by the
	 * using administator.
	 *
	 * @return The value of the system defined flag.
	 */
	Integer getSystemDefined();

	/**
	 * Set the flag that indicates whether  this is a system defined user. If this flag has a
	 * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
	 * and should not be changed or deleted.  If this flag has a value of 0 (USER_DEFINED), this
	 * entity was created in the current installation and can be changed or deleted by the
	 * using administator.
	 *
	 * @param val The value of the system defined flag.
	 */
	void setSystemDefined(Integer val);
	
	
}
