package com.galrotor.manager.web.mvc;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.data.USMPartition;

import java.util.HashMap;

import org.springframework.web.servlet.support.RequestContext;

/**
 * Form attribute used users.jsp pages.<p>
 *
 */
public class FormUsers extends Form {
	
	   private static final long serialVersionUID = 7L;

	/**
	 * Session attribute name under which <code>FormUsers</code> is stored.<p>
	 */
	public static final String 	SESSION_NAME = "Users";
	
	protected User currentUser = null;
	
	protected boolean currentUserAdmin = false;
	
	protected int currentUserIndex = -1;
	
	protected boolean passwordExpired = true;
	
	private String systemUserDisplayName = "SystemUser";
	
	
	
	public boolean isPasswordExpired() {
		return this.passwordExpired;
	}
	
	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}


	/**
	 * @return the currentUserAdmin
	 */
	public boolean isCurrentUserAdmin() {
		return currentUserAdmin;
	}

	/**
	 * @param currentUserAdmin the currentUserAdmin to set
	 */
	public void setCurrentUserAdmin(boolean currentUserAdmin) {
		this.currentUserAdmin = currentUserAdmin;
	}

	/**
	 * @return the currentUser
	 */
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * This also sets the currentUserIndex.
	 * If a user is not found, then currentUserIndex will be -1.
	 * @param currentUser the currentUser to set
	 */
	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
		this.currentUserIndex = -1; //start assuming user not found
		if(currentUser != null && this.userInfo != null) {
			int index = 0;
			for(User user : this.userInfo) {
				if(user.getId() == currentUser.getId()) {
					this.currentUserIndex = index;
					break;
				}
				index++;
			}
		}
	}

	/**
	 * Access to all known users.
	 */
	protected User[] userInfo = null;

	/**
	 * @return the userInfo
	 */
	public User[] getUserInfo() {
		return userInfo;
	}

	/**
	 * Update userinfo field
	 */
	public void setUserInfo(User[] userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * @return the roleInfo
	 */
	public Role[] getRoleInfo() {
		return roleInfo;
	}

	/**
	 * @param roleInfo the roleInfo to set
	 */
	public void setRoleInfo(Role[] roleInfo) {
		this.roleInfo = roleInfo;
	}

	/**
	 * Known roles.
	 */
	protected Role[] roleInfo = null;

	/**
	 * @return The current user index
	 */
	public int getCurrentUserIndex() {
		return currentUserIndex;
	}

	/**
	 * @param currentUserIndex The current user index to set
	 */
	public void setCurrentUserIndex(int currentUserIndex) {
		this.currentUserIndex = currentUserIndex;
	}
	
	/**
	 * return display name of the partition.
	 * @return String the partition name 
	 */
	public String getAssignedPartitionName() {
		//There should always be a default for None if the user isn't assigned to a partition 
		String result = new RequestContext(request).getMessage("Manager.Groupmgr.None");
		if(this.currentUser != null && _partitionMap != null) {
			String partitionId = this.currentUser.getPartitionId() == null ? null : this.currentUser.getPartitionId().toString();
			if(partitionId != null && _partitionMap.containsKey(partitionId)){
				result = (String)_partitionMap.get(partitionId);
			}
		}
		return result;
	}
	
	public static boolean isThereMoreThanPartition() {
		return isPartitionMapSet() && _partitionMap.keySet().size() > 1;
	}
	
	public static boolean isPartitionMapSet(){
		return (_partitionMap != null);
	}
	
	protected static HashMap _partitionMap;
	public static void setPartitionMap(USMPartition[] partitionArray) {
		_partitionMap = new HashMap();
		for(int i=0; i<partitionArray.length; i++){
			_partitionMap.put((new Long(partitionArray[i].getPartitionID())).toString(),partitionArray[i].getName());
		}
		
	}
	
}
