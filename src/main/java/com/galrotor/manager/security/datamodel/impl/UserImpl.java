/*
 * Describes a user as a bean extending AuditableImpl. It adds the password, contact and
 * organisation details, login state counters, a partition id, and sets of association rows to
 * roles, dashboards and personalization records. Equality follows the inherited id: once non-zero
 * it decides equals and hashCode by value, while at 0 each object equals only itself. Every
 * accessor stores or returns the value unchanged, so no rule such as a password format or a status
 * range is enforced here. toString prints only id and name, which keeps the password out of its
 * output.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.personalization.datamodel.Personalization;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;
import java.util.Date;
import java.util.Set;

/**
 * A user of the Platform.
 */
public class UserImpl extends AuditableImpl implements User {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored exactly as set and returned unchanged; this class does not encode or check it.
	 */
	private String password;
	private String firstName;
	private String lastName;
	private String title;
	private String department;
	private String organization;
	private String country;
	private String email;
	private String address1;
	private String address2;
	private String phone1;
	private String phone2;
	private String phone3;
	/**
	 * The only field given a starting value: a user made with the no-argument constructor has
	 * status 1, while the other Integer fields start null.
	 */
	private Integer status = 1;
	private String altLogin;
	private Date passwordExpirationDate;
	private Integer passwordExpirationPolicy;
	/**
	 * Integer rather than int, so it may be null. Code that unboxes the getter result into an int,
	 * for example to add one to it, throws NullPointerException for a user where it was never set.
	 */
	private Integer failedTries;
	private Integer passwordReset;
	/**
	 * A nullable Long, unlike the primitive ids in AuditableImpl, so a user can have no partition
	 * id at all.
	 */
	private Long partitionId;
	/**
	 * Holds UserRoleMap rows, the same type RoleImpl keeps for the reverse direction. Setting this
	 * side does not change the role's set.
	 */
	private Set<UserRoleMap> userRoleMap;
	private Set<DashboardAdminUserMap> dashboardAdminUserMap;
	private Set<DashboardUserMap> dashboardUserMap;
	private String coremetricsUsername;
	private Set<Personalization> userPersonalization;

	public UserImpl() {
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getAltLogin() {
		return altLogin;
	}

	public void setAltLogin(String altLogin) {
		this.altLogin = altLogin;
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

	public Integer getFailedTries() {
		return failedTries;
	}

	public void setFailedTries(Integer failedTries) {
		this.failedTries = failedTries;
	}

	public Integer getPasswordReset() {
		return passwordReset;
	}

	public void setPasswordReset(Integer passwordReset) {
		this.passwordReset = passwordReset;
	}

	public Long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(Long partitionId) {
		this.partitionId = partitionId;
	}

	public Set<UserRoleMap> getUserRoleMap() {
		return userRoleMap;
	}

	public void setUserRoleMap(Set<UserRoleMap> userRoleMap) {
		this.userRoleMap = userRoleMap;
	}

	public Set<DashboardAdminUserMap> getDashboardAdminUserMap() {
		return dashboardAdminUserMap;
	}

	public void setDashboardAdminUserMap(Set<DashboardAdminUserMap> dashboardAdminUserMap) {
		this.dashboardAdminUserMap = dashboardAdminUserMap;
	}

	public Set<DashboardUserMap> getDashboardUserMap() {
		return dashboardUserMap;
	}

	public void setDashboardUserMap(Set<DashboardUserMap> dashboardUserMap) {
		this.dashboardUserMap = dashboardUserMap;
	}

	public String getCoremetricsUsername() {
		return coremetricsUsername;
	}

	public void setCoremetricsUsername(String coremetricsUsername) {
		this.coremetricsUsername = coremetricsUsername;
	}

	public Set<Personalization> getUserPersonalization() {
		return userPersonalization;
	}

	public void setUserPersonalization(Set<Personalization> userPersonalization) {
		this.userPersonalization = userPersonalization;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof UserImpl)) return false;
		// not yet saved (id 0): only the same object is equal
		return getId() != 0 && getId() == ((UserImpl) other).getId();
	}

	@Override
	public int hashCode() {
		// Uses the identity hash while the id is 0, otherwise the id folded to 32 bits. For
		// example, id 4294967297 xors with its high half 1 to 4294967296, which casts to 0. The
		// hash changes at the moment the id is assigned, so a user must not sit in a HashSet
		// across that change.
		return getId() == 0 ? System.identityHashCode(this) : (int) (getId() ^ (getId() >>> 32));
	}

	@Override
	public String toString() {
		return "UserImpl[id=" + getId() + ", name=" + getName() + "]";
	}


}
