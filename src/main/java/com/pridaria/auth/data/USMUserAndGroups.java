package com.pridaria.auth.data;

import com.pridaria.auth.util.ArraySort;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents an User and all of its GROUPS and includes various user properties from the usm_user table and 
 * the GROUP information from the usm_grp table.
 */
public class USMUserAndGroups {
	/** table column constant */	
    public static final String COL_GROUP_PARENT_ID = "parent_group_id";

	/**The User's Id.*/	
    protected String _userId = "";
	/**The User's login.*/	
    protected String _userLogin = "";
	/**The User's first name.*/	
    protected String _firstName = "";
	/**The User's last name.*/	
    protected String _lastName = "";
	/**The GROUPS associated with the user. Each entry is {group id, group name, parent group id}.*/	    
    protected Vector _groups;

    public USMUserAndGroups() {
    }

    //-----------------------------------------------------------------------------------
    //Property setter/getter methods
    /**
     * Returns the GROUPS associated with the user as an array,
     * sorted in ascending order by the group name.
     * @return An array of {group id, group name, parent group id} rows, or null if there are no groups.
     * @throws Exception
     */
    public String[][] getGroupsSortArray()
        throws Exception {
        // Object that is going to have the result for this method.
        String[][] groupsArray = (String[][]) null;

        // Groups are only created by setGroups, so a user built without any group data returns
        // null here, not an empty array.
        if (_groups == null) {
            return (String[][]) null;
        }

        // Each row is replaced below by the stored array itself, so the three-column rows
        // allocated here are discarded.
        groupsArray = new String[_groups.size()][3];

        for (int i = 0; i < _groups.size(); i++) {
            // The rows are the same arrays held in _groups. Changing a returned row changes this
            // object's group data.
            groupsArray[i] = (String[]) _groups.elementAt(i);
        }

        // Column 1 is the group name within each {group id, group name, parent group id} row.
        int[] arrayOrder = new int[] { 1 };
        boolean[] arrayOrderAsc = new boolean[] { true };
        // The meaning of this flag depends on ArraySort; it is passed as false for the single sort
        // column.
        boolean[] arrayOrderCol = new boolean[] { false };
        // Sort the array.
        groupsArray = ArraySort.sort(groupsArray, arrayOrder, arrayOrderAsc, arrayOrderCol);

        return groupsArray;
    }
    
    /**
     * Returns the GROUPS associated with the user.
     * @return the GROUPS associated with the user.
     */
    public Vector getGroups() {
        return _groups;
    }

    /**
     * Adds a GROUP associated with the user.
     * @param data A map holding the group id, group name and parent group id.
     */
    public void setGroups(HashMap data) {
    	// The vector is created lazily on the first group, which is why getGroups can return null.
    	if (_groups == null) {
    		_groups = new Vector();
    	}
        // Each call appends a row without checking for an existing group id, so the same group
        // added twice appears twice.
        String[] values = {
            (String) data.get("group_id"),
            (String) data.get("group_name"),
            (String) data.get(COL_GROUP_PARENT_ID)
        };
        _groups.addElement(values); 
    }

    /**
     * Sets the user properties and adds the group held in the given map.
     * @param data A map that contains the table fields as keys and their values.
     */
    public void setData(HashMap data) {
        // A null or empty map leaves every property unchanged; the user fields keep their
        // empty-string defaults.
        if ((data != null) && (data.size() > 0)) {
            // Keys that are absent set the field to null, replacing the empty-string default.
            _userId = (String) data.get("user_id");
            _userLogin = (String) data.get("user_login");
            _firstName = (String) data.get("first_name");
            _lastName = (String) data.get("last_name");
            // One map carries one user row joined with one group, so repeated calls for the same
            // user build up the group list.
            setGroups(data);
        }
    }
    /**
     * Returns the User Id.
     * @return The User Id.
     */
    public String getUserId() {
        return _userId;
    }
    /**
     * Sets the User's login.
     * @param userLogin The user's login to be set.
     */
    public void setUserLogin(String userLogin) {
        this._userLogin = userLogin;
    }
    /**
     * Returns the User's login.
     * @return the User's login.
     */
    public String getUserLogin() {
        return _userLogin;
    }
    /**
     * Sets the User's first name.
     * @param firstName The user's first name to be set.
     */
    public void setFirstName(String firstName) {
        _firstName = firstName;
    }
    /**
     * Returns the User's first name.
     * @return the User's first name.
     */
    public String getFirstName() {
        return _firstName;
    }
    /**
     * Sets the User's last name.
     * @param lastName The user's last name to be set.
     */
    public void setLastName(String lastName) {
        _lastName = lastName;
    }
    /**
     * Returns the User's last name.
     * @return the User's last name.
     */
    public String getLastName() {
        return _lastName;
    }   
}
