package com.galrotor.platform.dashboard.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * This class is used for get the all info about user
 * 
 *
 */
public class DashboardUserDTO implements  Serializable{

	private static final long serialVersionUID = -8948810558761899079L;
	
	/**
	 * default constructor
	 */
	public DashboardUserDTO(){
		
	}
	
	/**
	 * Zero until set, because the field is a primitive long.
	 */
	public long getCurrentAdminDashboardId() {
		return currentAdminDashboardId;
	}

	public void setCurrentAdminDashboardId(long currentAdminDashboardId) {
		this.currentAdminDashboardId = currentAdminDashboardId;
	}

	/** user id */
	long UserId;
	
	/** current dashboard id */
	long currentDashboardId;
	
	
	/** partition id */
	long partitionId;
	
	/** admin user */
	boolean adminUser;
	
	/** current admin tab id */
	long currentAdminTab;
	
	/** list of allowed dashboard ids */
	List<Long> allowedDashboardIdList;
	
	/**
	 * List of admin dashboard ids. It is null until setAdminDashboardIdList is called.
	 */
	List<Long> adminDashboardIdList;
	
	long currentAdminDashboardId;

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return UserId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		UserId = userId;
	}

	/**
	 * @return the currentDashboardId
	 */
	public long getCurrentDashboardId() {
		return currentDashboardId;
	}

	/**
	 * @param currentDashboardId the currentDashboardId to set
	 */
	public void setCurrentDashboardId(long currentDashboardId) {
		this.currentDashboardId = currentDashboardId;
	}

	/**
	 * @return the partitionId
	 */
	public long getPartitionId() {
		return partitionId;
	}

	/**
	 * @param partitionId the partitionId to set
	 */
	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * @return the adminUser
	 */
	public boolean isAdminUser() {
		return adminUser;
	}

	/**
	 * @param adminUser the adminUser to set
	 */
	public void setAdminUser(boolean adminUser) {
		this.adminUser = adminUser;
	}

	/**
	 * @return the currentAdminTab
	 */
	public long getCurrentAdminTab() {
		return currentAdminTab;
	}

	/**
	 * @param currentAdminTab the currentAdminTab to set
	 */
	public void setCurrentAdminTab(long currentAdminTab) {
		this.currentAdminTab = currentAdminTab;
	}

	/**
	 * @return the allowedDashboardIdList
	 */
	public List<Long> getAllowedDashboardIdList() {
		return allowedDashboardIdList;
	}

	/**
	 * @param allowedDashboardIdList the allowedDashboardIdList to set
	 */
	public void setAllowedDashboardIdList(List<Long> allowedDashboardIdList) {
		this.allowedDashboardIdList = allowedDashboardIdList;
	}

	/**
	 * @return the adminDashboardIdList
	 */
	public List<Long> getAdminDashboardIdList() {
		return adminDashboardIdList;
	}

	/**
	 * @param adminDashboardIdList the adminDashboardIdList to set
	 */
	public void setAdminDashboardIdList(List<Long> adminDashboardIdList) {
		this.adminDashboardIdList = adminDashboardIdList;
	}

}
