package com.galrotor.platform.dashboard.dto;

import com.galrotor.manager.security.datamodel.impl.UserImpl;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a user together with the user's dashboards
 * 
 * 
 */
public class UserDashboardDTO implements Serializable {

	private static final long serialVersionUID = 3549723274402990025L;

	/**
	 * Both flags start as false. Their accessors drop the "is" prefix, so they read
	 * isDashboardAdministrator and setDashboardAdministrator.
	 */
	boolean isDashboardAdministrator;

	boolean isPersonalizationAllowed;
	
	private UserImpl user;
	
	/**
	 * Null until set. The list is stored and returned as given, with no copy.
	 */
	List<DashboardDTO> dashboardList;
	
	



	/**
	 * @return the isDashboardAdministrator
	 */
	public boolean isDashboardAdministrator() {
		return isDashboardAdministrator;
	}

	/**
	 * @param isDashboardAdministrator
	 *            the isDashboardAdministrator to set
	 */
	public void setDashboardAdministrator(boolean isDashboardAdministrator) {
		this.isDashboardAdministrator = isDashboardAdministrator;
	}

	/**
	 * @return the user
	 */
	public UserImpl getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(UserImpl user) {
		this.user = user;
	}

	/**
	 * @return the isPersonalizationAllowed
	 */
	public boolean isPersonalizationAllowed() {
		return isPersonalizationAllowed;
	}

	/**
	 * @param isPersonalizationAllowed
	 *            the isPersonalizationAllowed to set
	 */
	public void setPersonalizationAllowed(boolean isPersonalizationAllowed) {
		this.isPersonalizationAllowed = isPersonalizationAllowed;
	}

	/**
	 * @return the dashboardList
	 */
	public List<DashboardDTO> getDashboardList() {
		return dashboardList;
	}

	/**
	 * @param dashboardList the dashboardList to set
	 */
	public void setDashboardList(List<DashboardDTO> dashboardList) {
		this.dashboardList = dashboardList;
	}

}
