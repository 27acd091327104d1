/*
 * Serializable per-user record for the dashboard report, holding name fields, two access flags,
 * three dashboard lists and a Role-keyed map of dashboard lists. The fields have package-private
 * access, so classes in this package can read or change them without going through the accessors.
 * Every setter keeps the passed reference, so a list changed by the caller after being set is
 * changed here too.
 */
package com.galrotor.platform.dashboard.report.dto;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.platform.dashboard.dto.DashboardDTO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * the bean creates the details of user and the dashboard who has access rights.
 */
public class DashboardUserReportDTO  implements Serializable{
	
	private static final long serialVersionUID = -2594679974486637385L;
	
	String userName;
	String userFirstName;
	String userLastName;
	/**
	 * Exposed through isAdminUser and setAdminUser; the setter name drops the field's own "is"
	 * prefix, as bean tools expect for booleans.
	 */
	boolean isAdminUser;
	boolean isUserAllowedToDefineDashboard;
	List<DashboardDTO> userAccess;
	List<DashboardDTO> deligatedAdmin;
	List<DashboardDTO> allPartitionDashboards;
	/**
	 * Groups dashboards by Role, so one dashboard may appear under several roles.
	 */
	Map<Role, List<DashboardDTO>> groupAccessDashboard;
	
	public List<DashboardDTO> getAllPartitionDashboards() {
		return allPartitionDashboards;
	}
	public void setAllPartitionDashboards(List<DashboardDTO> allPartitionDashboards) {
		this.allPartitionDashboards = allPartitionDashboards;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserFirstName() {
		return userFirstName;
	}
	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	/**
	 * Both boolean getters use the "is" form, so bean property names are adminUser and
	 * userAllowedToDefineDashboard.
	 */
	public boolean isAdminUser() {
		return isAdminUser;
	}
	public void setAdminUser(boolean isAdminUser) {
		this.isAdminUser = isAdminUser;
	}
	public boolean isUserAllowedToDefineDashboard() {
		return isUserAllowedToDefineDashboard;
	}
	public void setUserAllowedToDefineDashboard(boolean isUserAllowedToDefineDashboard) {
		this.isUserAllowedToDefineDashboard = isUserAllowedToDefineDashboard;
	}
	public List<DashboardDTO> getUserAccess() {
		return userAccess;
	}
	public void setUserAccess(List<DashboardDTO> userAccess) {
		this.userAccess = userAccess;
	}
	public List<DashboardDTO> getDeligatedAdmin() {
		return deligatedAdmin;
	}
	public void setDeligatedAdmin(List<DashboardDTO> deligatedAdmin) {
		this.deligatedAdmin = deligatedAdmin;
	}
	public Map<Role, List<DashboardDTO>> getGroupAccessDashboard() {
		return groupAccessDashboard;
	}
	public void setGroupAccessDashboard(
			Map<Role, List<DashboardDTO>> groupAccessDashboard) {
		this.groupAccessDashboard = groupAccessDashboard;
	}
}
