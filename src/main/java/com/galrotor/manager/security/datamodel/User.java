package com.galrotor.manager.security.datamodel;

import com.galrotor.manager.personalization.datamodel.Personalization;
import com.galrotor.manager.security.datamodel.impl.UserRoleMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;

import java.util.Date;
import java.util.Set;

/**
 * interface that metadata USER entity needs to implement
 * 
 */

public interface User extends Auditable, Displayable {

	/**
	 * These are the values stored in the passwordReset field: 1 forces a reset and 0 does not.
	 */
	public static final int RESET_PASSWORD = 1;
	public static final int RESET_PASSWORD_NOT_NECESSARY = 0;
	
	/**
	 * @return Returns the password.
	 */
	public String getPassword();
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password);
	/**
	 * @param firstName The firstName to set.
	 */
	public void setFirstName(String firstName);
	/**
	 * @return Returns the firstName.
	 */
	public String getFirstName();
	
	/**
	 * @param lastName The lastName to set.
	 */
	public void setLastName(String lastName);
	/**
	 * @return Returns the lastName.
	 */
	public String getLastName();
	
	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title);
	/**
	 * @return Returns the title.
	 */
	public String getTitle();
	
	/**
	 * @param department The department to set.
	 */
	public void setDepartment(String department);
	/**
	 * @return Returns the department.
	 */
	public String getDepartment();
	
	/**
	 * @param organization The organization to set.
	 */
	public void setOrganization(String organization);
	/**
	 * @return Returns the organization.
	 */
	public String getOrganization();
	
	/**
	 * @param country The country to set.
	 */
	public void setCountry(String country);
	/**
	 * @return Returns the country.
	 */
	public String getCountry();

	/**
	 * @param email The email to set.
	 */
	public void setEmail(String email);
	/**
	 * @return Returns the email.
	 */
	public String getEmail();
	
	/**
	 * @param address1 The address1 to set.
	 */
	public void setAddress1(String address1);
	/**
	 * @return Returns the address1.
	 */
	public String getAddress1();
	
	/**
	 * @param address2 The address2 to set.
	 */
	public void setAddress2(String address2);
	/**
	 * @return Returns the address2.
	 */
	public String getAddress2();
	
	/**
	 * @param phone1 The phone1 to set.
	 */
	public void setPhone1(String phone1);
	/**
	 * @return Returns the phone1.
	 */
	public String getPhone1();
	
	/**
	 * @param phone2 The phone2 to set.
	 */
	public void setPhone2(String phone2);
	/**
	 * @return Returns the phone2.
	 */
	public String getPhone2();

	/**
	 * @param phone3 The phone3 to set.
	 */
	public void setPhone3(String phone3);
	/**
	 * @return Returns the phone3.
	 */
	public String getPhone3();
	
	/**
	 * @param status The status to set.
	 */
	public void setStatus(Integer status);
	/**
	 * @return Returns the status.
	 */
	public Integer getStatus();

	/**
	 * @param altLogin The altLogin to set.
	 */
	public void setAltLogin(String altLogin);
	/**
	 * @return Returns the altLogin.
	 */
	public String getAltLogin();	

	/**
	 * @param passwordExpirationDate The passwordExpirationDate to set.
	 */
	public void setPasswordExpirationDate(Date passwordExpirationDate);
	/**
	 * @return Returns the passwordExpirationDate.
	 */
	public Date getPasswordExpirationDate();	

	/**
	 * @param passwordExpirationPolicy The passwordExpirationPolicy to set.
	 */
	public void setPasswordExpirationPolicy(Integer passwordExpirationPolicy);
	/**
	 * @return Returns the passwordExpirationPolicy.
	 */
	public Integer getPasswordExpirationPolicy();	

	/**
	 * @param failedTries The failedTries to set.
	 */
	public void setFailedTries(Integer failedTries);
	/**
	 * @return Returns the failedTries.
	 */
	public Integer getFailedTries();	

    /**
     * @return Returns the password reset bit.
     */
    public Integer getPasswordReset();

	/**
	 * @param passwordReset The password reset bit to set.
	 */
    public void setPasswordReset(Integer passwordReset);
	
	/**
	 * @param partitionId The partitionId to set.
	 */
	public void setPartitionId(Long partitionId);
	/**
	 * @return Returns the partitionId.
	 */
	public Long getPartitionId();	
	
	/**
	 * @param userRoleMap The userRoleMap to set.
	 */
	public void setUserRoleMap(Set<UserRoleMap> userRoleMap);
	/**
	 * @return Returns the userRoleMap.
	 */
	public Set<UserRoleMap> getUserRoleMap();	
	
	/**
	 * @return Returns the Dashboard Admin User Map.
	 */
	public Set<DashboardAdminUserMap> getDashboardAdminUserMap();

	 /**
	 * @param dashboardAdminUserMap The Dashboard Admin User Map to set.
	 */
	public void setDashboardAdminUserMap(Set<DashboardAdminUserMap> dashboardAdminUserMap);
	
	/**
	 * @return Returns the Dashboard User Map.
	 */
	public Set<DashboardUserMap> getDashboardUserMap();
	
	/**
	 * @param dashboardUserMap The Dashboard User Map to set.
	 */
	public void setDashboardUserMap(Set<DashboardUserMap> dashboardUserMap);	
	
	/**
	 * @return Returns the Coremetrics username
	 */
	public String getCoremetricsUsername();

	 /**
	 * @param coremetricsUsername The Coremetrics username to set.
	 */
	public void setCoremetricsUsername(String coremetricsUsername);	

	/**
	 * @param userPersonalizationMessages The personalization message set to set.
	 */
	public void setUserPersonalization(Set<Personalization> userPersonalizationMessages);
    /**
     * The user's personalization messages are held as a set, so duplicate entries are not kept.
     */
    public Set<Personalization> getUserPersonalization();
}
