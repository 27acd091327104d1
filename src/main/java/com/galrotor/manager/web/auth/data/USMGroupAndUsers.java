package com.galrotor.manager.web.auth.data;

import com.galrotor.manager.web.auth.util.ArraySort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Group header plus its members, kept in two separate forms: _users as raw String rows and
 * _usmUsers as USMUser objects. Neither list updates the other.
 */
public class USMGroupAndUsers implements Serializable {

	private static final long serialVersionUID = 4416253213643313572L;

	/**
	 * Group ID
	 */
	protected String _groupId = "";
	
	/**
	 * Group Name
	 */
	protected String _groupName = "";
	
	/**
	 * ID of the parent group
	 */
	protected String _parentId = "";

	/**
	 * Array of the fulldata about users
	 * {user_id, user_login, first_name, last_name} 
	 */
	protected Vector<String[]> _users = null;
	
	/**
	 * <p>
	 * List of {@link USMUser} entities of this group.
	 * </p>
	 * <p>
	 * To add user to that list use {@link #addUser(USMUser)} method.
	 * To retrieve single user information use {@link #getUsmUsers()} and work
	 * directly with {@link USMUser} entity.
	 * </p>
	 */
	protected ArrayList<USMUser> _usmUsers = new ArrayList<USMUser>();	

	/**
	 * 
	 * @return _users
	 */
	public Vector<String[]> getUsers() {
		return _users;
	}
	
	/**
	 * Get users unordered array list
	 * @return unordered users
	 */
	public ArrayList<USMUser> getUsmUsers() {
		return _usmUsers;
	}
	
	/**
	 * Returns null if no user row was ever added. Rows are placed in a new outer array, but the
	 * row arrays themselves are shared with _users.
	 */
	public String[][] getUsersSortArray() throws Exception {
		String[][] usersArray = null;
		if(_users == null){
			return null;
		}
		// Initialize the array from elements of _users
		usersArray = new String[_users.size()][4];
		for(int i=0;i<_users.size();i++){
			usersArray[i] = _users.elementAt(i);
		}
		// Last name (Index:3) ASC sort
		int[] arrayOrder = {3};
		boolean[] arrayOrderAsc = {true};
		// Sort column is not numeric
		boolean[] arrayOrderCol = {false};
		
		usersArray = ArraySort.sort(usersArray, arrayOrder, arrayOrderAsc, arrayOrderCol);
	
		return usersArray;

	}
	
	/**
	 * Add new user to array {@link #_users}.
	 * @param user new user.
	 */
	public void setUsersData(HashMap<Object, String> user) {
		if(_users == null){
			_users = new Vector<String[]>();
		}
		
		String[] userInfo = new String[4];
		userInfo[0] = user.get("user_id");
		userInfo[1] = user.get("user_login");
		userInfo[2] = user.get("first_name");
		userInfo[3] = user.get("last_name");

		_users.addElement(userInfo);
	}

	/**
	 * Add new user into end of {@link #_usmUsers}.
	 * @param user to add
	 */
	public void addUser(USMUser user) {
		_usmUsers.add(user);
	}
	
	/**
	 * Set group data and add the user contained in it
	 * @param groupData group data to set
	 */
	public void setGroupData(HashMap<Object, String> groupData){

		// A null or empty map changes nothing. Otherwise the same map provides the group fields
		// and also one user row, so each call adds a user.
		if(groupData != null && groupData.size() > 0){
			_groupId = groupData.get( "group_id");
			_groupName = groupData.get( "group_name");
			_parentId = groupData.get( "parent_group_id");				
			setUsersData(groupData);
		}
		
	}

	// =========== Getters/Setters ============
	
	/**
	 * Set GroupId
	 * @param groupId group id
	 */
	public void setGroupId(String groupId) {
		this._groupId = groupId;
	}

	/**
	 * Get groupId
	 * @return group id
	 */
	public String getGroupId() {
		return _groupId;
	}

	/**
	 * Set groupName
	 * @param groupName group name
	 */
	public void setGroupName(String groupName) {
		this._groupName = groupName;
	}

	/**
	 * Get groupName
	 * @return group name
	 */
	public String getGroupName() {
		return _groupName;
	}

	/**
	 * Set parentId
	 * @param parentId parent id
	 */
	public void setParentId(String parentId) {
		this._parentId = parentId;
	}

	/**
	 * Get parentId
	 * @return parent id
	 */
	public String getParentId() {
		return _parentId;
	}
	
}
