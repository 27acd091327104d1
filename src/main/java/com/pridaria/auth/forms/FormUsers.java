/*
 * Holds the state of a user-management page: the loaded users, groups and database-access records,
 * the user being worked on and that user's position in the user array, the groups mapped and not
 * mapped to that user, and an expiry flag. setCurrentUser finds that position by matching user IDs
 * against the array from setUserInfo, so the array must be set first. getNameForId and
 * getAssignedPartitionName turn stored IDs into display text and fall back to fixed messages. The
 * partition map is static, so one setPartitionMap call serves every instance.
 */
package com.pridaria.auth.forms;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMPartition;
import com.pridaria.auth.data.USMUser;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class FormUsers extends Form {
	private static final long serialVersionUID = 7L;

	public static final String SESSION_NAME = "Users";

	protected USMUser[] _userInfo = null;
	protected USMGroup[] _groupInfo = null;
	protected USMUser _currentUser = null;
	/**
	 * -1 marks that there is no current user.
	 */
	protected int _currentUserIndex = -1;
	protected String _mappedGroups = "";
	protected Vector _unmappedGroups = new Vector();
	protected USMDBAccess[] _DBAccessInfo = null;
	protected USMDBAccess _currentDbInfo = null;
	protected boolean _canExpire = true;
	private String systemUserDisplayName = createMsg("SystemUser");
	
	//This hash map connects all partition IDs in the system to their display names
	protected static HashMap _partitionMap;

	public FormUsers(HttpServletRequest request) {
		super(request);
	}

	public Vector getUnmappedGroups() { 
		return _unmappedGroups; 
	}

	public void setUnmappedGroups(Vector newUnmappedGroups) { 
		_unmappedGroups = newUnmappedGroups; 
	}

	public void setMappedGroups(String mappedGroups) {
		this._mappedGroups = mappedGroups;
	}

	public String getMappedGroups() {
		return _mappedGroups;
	}

	public USMUser[] getUserInfo() {
		return _userInfo;
	}

	public void setUserInfo(USMUser[]userInfo) {
		this._userInfo = userInfo;
	}
	
	public USMGroup[] getGroupInfo() {
		return _groupInfo;
	}

	public void setGroupInfo(USMGroup[]groupInfo) {
		this._groupInfo = groupInfo;
	}
	
	public USMDBAccess[] getDBInfo() {
		return _DBAccessInfo;
	}

	public void setDBInfo(USMDBAccess[]dbAccessInfo) {
		this._DBAccessInfo = dbAccessInfo;
	}
	
	public USMDBAccess getCurrentDbInfo() {
		return _currentDbInfo;
	}

	public void setCurrentDbInfo(USMDBAccess currentDbInfo) {
		this._currentDbInfo = currentDbInfo;
	}

	public USMUser getCurrentUser() {
		return _currentUser;
	}

	public void setCurrentUser(USMUser currentUser) {
		this._currentUser = currentUser;
		
		if (_currentUser == null) {
			_currentUserIndex = -1;
		}
		else {

			// A linear search by user ID, which needs _userInfo to be set. With IDs "5" and "9"
			// and a current user "9", the index becomes 1. If no ID matches, the index keeps its
			// previous value.
			for (int i=0;i < _userInfo.length; i++) {
				if (currentUser.getUserId().equals(_userInfo[i].getUserId())) {
					_currentUserIndex = i;
					break;
				}
			}
		}
	}

	public int getCurrentUserIndex() {
		return _currentUserIndex;
	}
	
	/**
	 * Sets the position directly, without checking it against _currentUser or the bounds of
	 * _userInfo.
	 */
	public void setCurrentUserIndex(int currentUserIndex) {
		_currentUserIndex = currentUserIndex;
	}
	
	public boolean canExpire() {
		return _canExpire;
	}
	
	public void canExpire(boolean canExpire) {
		_canExpire = canExpire;
	}
	
	public String getNameForId(String idStr) {
		String result = systemUserDisplayName;
		if (_userInfo != null) {
			int i=0;
			// The loop stops at the first matching ID, so an i below the length means a match.
			// With no match, or with no user array, the system-user display name is returned.
			for(; i<_userInfo.length;i++) {
				if (_userInfo[i].getUserId().equals(idStr)) break;
			}
			if (i<_userInfo.length) { 
				result =  _userInfo[i].getUserLogin();
			}
		}	
		
		return result;
	}
	
	/*
	 * This method returns the name of the partition this object's user is assigned to
	 */
	public String getAssignedPartitionName() {
		String result = I18nUtility.createMsg("Manager.Groupmgr.None", "resourcebundles/managerGui");
		if (_currentUser!=null && _partitionMap!=null) {
			String partitionID = _currentUser.getPartitionId();
			// Keys are partition IDs as strings. A user with no partition, or one missing from the
			// map, shows the "None" message.
			if (partitionID!=null && _partitionMap.containsKey(partitionID)){
				result = (String) _partitionMap.get(partitionID);
			}
		}
		
		return result;
	}
	
	public static boolean isThereMoreThanPartition() {
		return ((isPartitionMapSet())&&(_partitionMap.keySet().size()>1));
	}
	
	public static boolean isPartitionMapSet() {
		return (_partitionMap!=null);
	}
	
	public static void setPartitionMap(USMPartition[] partitionArray) {
		// Replaces the whole map on every call. Keys are the decimal text of each long ID, so ID
		// 12 becomes "12" to match getPartitionId. A repeated ID keeps the last name given for it.
		_partitionMap = new HashMap();
		for (int i=0;i<partitionArray.length;i++) {
			_partitionMap.put(new Long(partitionArray[i].getPartitionID()).toString(), partitionArray[i].getName());
		}
	}
}
