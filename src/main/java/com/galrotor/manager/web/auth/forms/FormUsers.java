/*
 * Keeps the user management page state in the session under SESSION_NAME: the user list, the
 * selected user and its index, group and role arrays, mapped and unmapped groups and roles,
 * database access entries, an expiry flag, and paging, sort and search settings. The partition
 * id-to-name map is static, so one setPartitionMap call serves every FormUsers instance, and the
 * static partition checks read it without an instance. setUserInfo must run before setCurrentUser,
 * which searches that array. getNameForId and getAssignedPartitionName fall back to fixed texts
 * when their lookup finds nothing.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.manager.web.auth.data.USMPartition;
import com.galrotor.manager.web.auth.data.USMUser;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class encapsulates the data needed
 * for the membership functionality.
 * A FormUsers object is stored in the session
 * with key name of SESSION_NAME.
 *
 */
public class FormUsers extends Form {

	private static final long serialVersionUID = 7L;
	
	public static final String SESSION_NAME = "Users";

	protected USMUser[] _userInfo = null; 
	protected Role[] _groupInfo = null; 
	protected Role[] roleInfo = null;
	protected USMUser _currentUser = null;
	/**
	 * -1 means no user is selected; setCurrentUser keeps this index in step with _currentUser.
	 */
	protected int _currentUserIndex = -1;
	/**
	 * Keys are partition IDs as decimal strings and values are partition names.
	 */
	protected static HashMap _partitionMap = null;
	protected String _mappedGroups = "";
	protected Vector _unmappedGroups = new Vector();
	protected Vector unmappedRoles = new Vector();
	protected USMDBAccess[] _DBAccessInfo = null; 
	protected USMDBAccess _currentDbInfo = null;
	protected boolean _canExpire = true;
	private String systemUserDisplayName;
    /**
     * Paging starts at page 1 of 1 until the setters change it.
     */
    private int page = 1;
    private int totalPages = 1;
    private String sortProperty;
    private boolean desc = false;
    private String searchText;
	
    public FormUsers( HttpServletRequest request ) {
        super( request );
        // Stores createMsg("SystemUser") once, as the fallback name that getNameForId returns.
        this.systemUserDisplayName = createMsg("SystemUser");
    }  

    public Role[] getRoleInfo() {
    	return roleInfo;
    }
    
    public void setRoleInfo(Role[] roles) {
    	roleInfo = roles;
    }
    
	public Vector getUnmappedRoles() {
		return unmappedRoles;
	}

	public void setUnmappedRoles(Vector unmappedRoles) {
		this.unmappedRoles = unmappedRoles;
	}

	public Vector getUnmappedGroups() {
		return _unmappedGroups;
	}

	public void setUnmappedGroups(Vector unmappedGroups) {
		this._unmappedGroups = unmappedGroups;
	}

	public void setMappedGroups(String groups) {
		_mappedGroups = groups;
	}

	public String getMappedGroups() {
		return _mappedGroups;
	}

	public USMUser[] getUserInfo() {
		return _userInfo;
	}

	public void setUserInfo(USMUser[] userInfo) {
		_userInfo = userInfo;
	}
	
	public Role[] getGroupInfo() {
	    return _groupInfo;
	}
	
	public void setGroupInfo(Role[] groupInfo) {
	    _groupInfo = groupInfo;
	}

	public USMDBAccess[] getDBInfo() {
		return _DBAccessInfo;
	}

	public void setDBInfo(USMDBAccess[] DBAccessInfo) {
		_DBAccessInfo = DBAccessInfo;
	}

	public USMDBAccess getCurrentDbInfo() {
		return _currentDbInfo;
	}

	public void setCurrentDbInfo(USMDBAccess currentDbInfo) {
		_currentDbInfo = currentDbInfo;
	}

	public USMUser getCurrentUser() {
		return _currentUser;
	}

	/**
	 * A null user resets the index to -1. Otherwise the index becomes the position of the first
	 * _userInfo entry with an equal user id; for example, ids a, b, c and a current user with id b
	 * give 1. If no entry matches, the index keeps its previous value.
	 */
	public void setCurrentUser(USMUser currentUser) {
		_currentUser = currentUser;
		
		if (_currentUser == null) {
			_currentUserIndex = -1;
		
		} else {
			for (int i=0; i < _userInfo.length; i++) {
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

	public void setCurrentUserIndex(int currentUserIndex) {
		this._currentUserIndex = currentUserIndex;
	}

	public boolean canExpire() {
		return _canExpire;
	}

	public void canExpire(boolean canExpire) {
		_canExpire = canExpire;
	}
	
	/**
	 * Returns the login, not a display name, of the first user whose id equals idStr. When
	 * _userInfo is null, no id matches, or idStr is null, it returns the SystemUser text instead.
	 */
	public String getNameForId(String idStr) {
    	String result = systemUserDisplayName;

    	if (_userInfo != null) { 
	    	int i = 0;
	    	
			for (; i < _userInfo.length; i++) {		
			    if (_userInfo[i].getUserId().equals(idStr)) 
			        break;
			}
			if (i < _userInfo.length)
			    result = _userInfo[i].getUserLogin();
    	}
    	
    	return result;
    }
		
	public String getAssignedPartitionName() {
		String result = I18nUtility.createMsg("Manager.Groupmgr.None", null, "resourcebundles/managerGui");

	    // The localized Manager.Groupmgr.None default is replaced only when the current user and
	    // the static map are both set and the user's partition id is a key in the map.
	    if (_currentUser != null && _partitionMap != null) {
	        		String partitionId = _currentUser.getPartitionId();
	        			
	    			if (partitionId != null && _partitionMap.containsKey(partitionId)) {
					result = (String) _partitionMap.get(partitionId);
	    		}
		    }
		    return result;
	}

	public static boolean isThereMoreThanPartition() {

		// Returns true only when the map holds at least two distinct partition IDs.
		return isPartitionMapSet() && _partitionMap.keySet().size() > 1;
	}
	
	public static boolean isPartitionMapSet() {
	    return _partitionMap != null;
	}
	
	/**
	 * Maps each partition ID, as a string, to the partition name.
	 */
	public static void setPartitionMap(USMPartition[] partitionArray) {
		// Each call builds a new map, so partitions from an earlier call do not linger.
		_partitionMap = new HashMap();
		
		for (int i=0; i < partitionArray.length; i++) {
			// ID 12 becomes the key "12", the form that getAssignedPartitionName looks up with the
			// user's getPartitionId. Two partitions with the same ID collapse into one key, and
			// the later name wins.
			_partitionMap.put(new Long(partitionArray[i].getPartitionID()).toString(), partitionArray[i].getName());		    
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public String getSortProperty() {
		return sortProperty;
	}

	public void setSortProperty(String sortProperty) {
		this.sortProperty = sortProperty;
	}

	public boolean isDesc() {
		return desc;
	}

	public void setDesc(boolean desc) {
		this.desc = desc;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

		
}
