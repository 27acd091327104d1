package com.galrotor.platform.dashboard.dto;

import com.galrotor.manager.security.datamodel.Role;

import java.io.Serializable;
import java.util.List;

/**
 * A dashboard as shown and edited in the dashboard pages: its details, its portlets and, for the
 * reports, its groups, users and delegated admin users. Two DTOs are equal when they carry the
 * same dashboard id, so a set of them holds each dashboard once.
 */
public class DashboardDTO implements Serializable {

	private static final long serialVersionUID = 2291537006524791318L;

	private long id;
	private String name;
	private String displayName;
	private String description;
	private long partitionId;
	private long createBy;
	private long updateBy;
	private Integer status;
	private Integer userLayout;
	private boolean mainDashboard;
	private boolean adminRights;
	private String portletLayoutDetails;
	private List<PortletDTO> portletList;
	private List<String> productNames;
	private List<Role> grouplist;
	private List<UserSearchDTO> assignedUsersList;
	private List<UserSearchDTO> deligatedAdminUserList;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the partitionId
	 */
	public long getPartitionId() {
		return partitionId;
	}

	/**
	 * @param partitionId
	 *            the partitionId to set
	 */
	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * @return the createBy
	 */
	public long getCreateBy() {
		return createBy;
	}

	/**
	 * @param createBy
	 *            the createBy to set
	 */
	public void setCreateBy(long createBy) {
		this.createBy = createBy;
	}

	/**
	 * @return the updateBy
	 */
	public long getUpdateBy() {
		return updateBy;
	}

	/**
	 * @param updateBy
	 *            the updateBy to set
	 */
	public void setUpdateBy(long updateBy) {
		this.updateBy = updateBy;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the userLayout
	 */
	public Integer getUserLayout() {
		return userLayout;
	}

	/**
	 * @param userLayout
	 *            the userLayout to set
	 */
	public void setUserLayout(Integer userLayout) {
		this.userLayout = userLayout;
	}

	/**
	 * @return the mainDashboard
	 */
	public boolean isMainDashboard() {
		return mainDashboard;
	}

	/**
	 * @param mainDashboard
	 *            the mainDashboard to set
	 */
	public void setMainDashboard(boolean mainDashboard) {
		this.mainDashboard = mainDashboard;
	}

	/**
	 * @return the adminRights
	 */
	public boolean isAdminRights() {
		return adminRights;
	}

	/**
	 * @param adminRights
	 *            the adminRights to set
	 */
	public void setAdminRights(boolean adminRights) {
		this.adminRights = adminRights;
	}

	/**
	 * @return the portletLayoutDetails
	 */
	public String getPortletLayoutDetails() {
		return portletLayoutDetails;
	}

	/**
	 * @param portletLayoutDetails
	 *            the portletLayoutDetails to set
	 */
	public void setPortletLayoutDetails(String portletLayoutDetails) {
		this.portletLayoutDetails = portletLayoutDetails;
	}

	/**
	 * @return the portletList
	 */
	public List<PortletDTO> getPortletList() {
		return portletList;
	}

	/**
	 * @param portletList
	 *            the portletList to set
	 */
	public void setPortletList(List<PortletDTO> portletList) {
		this.portletList = portletList;
	}

	/**
	 * @return the productNames
	 */
	public List<String> getProductNames() {
		return productNames;
	}

	/**
	 * @param productNames
	 *            the productNames to set
	 */
	public void setProductNames(List<String> productNames) {
		this.productNames = productNames;
	}

	/**
	 * @return the grouplist
	 */
	public List<Role> getGrouplist() {
		return grouplist;
	}

	/**
	 * @param grouplist
	 *            the grouplist to set
	 */
	public void setGrouplist(List<Role> grouplist) {
		this.grouplist = grouplist;
	}

	/**
	 * @return the assignedUsersList
	 */
	public List<UserSearchDTO> getAssignedUsersList() {
		return assignedUsersList;
	}

	/**
	 * @param assignedUsersList
	 *            the assignedUsersList to set
	 */
	public void setAssignedUsersList(List<UserSearchDTO> assignedUsersList) {
		this.assignedUsersList = assignedUsersList;
	}

	/**
	 * @return the deligatedAdminUserList
	 */
	public List<UserSearchDTO> getDeligatedAdminUserList() {
		return deligatedAdminUserList;
	}

	/**
	 * @param deligatedAdminUserList
	 *            the deligatedAdminUserList to set
	 */
	public void setDeligatedAdminUserList(List<UserSearchDTO> deligatedAdminUserList) {
		this.deligatedAdminUserList = deligatedAdminUserList;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DashboardDTO) {
			return this.id == ((DashboardDTO) obj).getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (int) (this.id ^ (this.id >>> 32));
	}
}
