package com.galrotor.platform.dashboard.dto;

import com.galrotor.manager.security.datamodel.User;

import java.io.Serializable;
import java.util.List;

/**
 * This class is use for user search response
 *
 */
public class UserSearchResponseDTO implements Serializable{

	private static final long serialVersionUID = -7148186253115607160L;

	/** Here holds the request object */
	private UserSearchDTO requestDTO = null;

	/** Here holds the response object for available users list */
	List<User> availableUserList = null;

	/** Here hold the response object for available dashboard assigned users */
	List<User> dashboardAssignedUsers = null;

	/**
	 * @param requestDTO
	 */
	public UserSearchResponseDTO(UserSearchDTO requestDTO) {
		// Only the request is set here. Both user lists stay null until their setters are called.
		this.requestDTO = requestDTO;
	}

	/**
	 * @return the requestDTO
	 */
	public UserSearchDTO getRequestDTO() {
		return requestDTO;
	}

	/**
	 * Sets the request value to this DTO
	 * @param requestDTO
	 */
	public void setRequestDTO(UserSearchDTO requestDTO) {
		this.requestDTO = requestDTO;
	}

	/**
	 * Retuns the available users list
	 * @return
	 */
	public List<User> getAvailableUserList() {
		// Returns null, not an empty list, when nothing has been set.
		return availableUserList;
	}

	/**
	 * The list of available users to be set to DTO
	 * @param availableUserList
	 */
	public void setAvailableUserList(List<User> availableUserList) {
		this.availableUserList = availableUserList;
	}

	/**
	 * The list of available dashboard assigned users
	 * @return
	 */
	public List<User> getDashboardAssignedUsers() {
		// Returns null, not an empty list, when nothing has been set.
		return dashboardAssignedUsers;
	}

	/**
	 * The list of dashboard assigned users to be set to DTO
	 * @param dashboardAssignedUsers
	 */
	public void setDashboardAssignedUsers(List<User> dashboardAssignedUsers) {
		this.dashboardAssignedUsers = dashboardAssignedUsers;
	}
}
