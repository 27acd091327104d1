/*
 * Collects one user's details and their groups from a series of joined rows, each passed as a
 * HashMap to setData. Every non-empty row overwrites the user fields and appends one group row.
 * After N rows, the user fields hold the last row's values and _groups holds N entries.
 * getGroupsSortArray copies the groups out and passes them to ArraySort keyed on the name column.
 */
package com.galrotor.manager.web.auth.data;

import com.galrotor.manager.web.auth.util.ArraySort;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * this class is used to simplify the managing and processing of the
 * relationship between USMUser and USMGroup.
 *
 */
public class USMUserAndGroups implements Serializable {

    private static final long serialVersionUID = 8449911342891071699L;

    // table columns
    public static final String COL_GROUP_PARENT_ID = "parent_group_id";

    protected String _userId = "";
    protected String _userLogin = "";
    protected String _firstName = "";
    protected String _lastName = "";

    /**
     * Each element is a String[3] of group id, group name and parent group id. The Vector is null
     * until the first setGroups call.
     */
    protected Vector _groups;

    /**
     * This method returns a sorted 3 column String array containing the groups associated with this user are sorted by
     * GROUP NAME
     */
    public String[][] getGroupsSortArray() throws Exception {
        String[][] groupsArray = (String[][]) null;

        // Returns null rather than an empty array when no group was ever added.
        if (_groups == null) {
            return (String[][]) null;
        }

        groupsArray = new String[_groups.size()][3];

        for (int i = 0; i < _groups.size(); i++) {
            // Rows are copied by reference, so the returned array shares its String[] rows with
            // _groups.
            groupsArray[i] = (String[]) _groups.elementAt(i);
        }

        // column 1 holds the group name
        int[] arrayOrder = { 1 };
        boolean[] arrayOrderAsc = { true };
        boolean[] arrayOrderCol = { false };

        groupsArray = ArraySort.sort(groupsArray, arrayOrder, arrayOrderAsc, arrayOrderCol);

        return groupsArray;
    }

    // getters
    public Vector getGroups() {
        return _groups;
    }

    // setters
    public void setGroups(HashMap data) {

        // Appends rather than replaces, so calling it twice with the same map adds a duplicate
        // row. A null map throws NullPointerException at data.get.
        if (_groups == null) {
            _groups = new Vector();
        }

        String[] groupInfo = new String[3];
        groupInfo[0] = (String) data.get("group_id");
        groupInfo[1] = (String) data.get("group_name");
        groupInfo[2] = (String) data.get(USMUserAndGroups.COL_GROUP_PARENT_ID);

        _groups.addElement(groupInfo);
    }

    public void setData(HashMap data) {

        // A null or empty map is ignored. Otherwise, missing keys set the user fields to null,
        // replacing their empty-string defaults.
        if ((data != null) && (data.size() > 0)) {

            _userId = (String) data.get("user_id");
            _userLogin = (String) data.get("user_login");
            _firstName = (String) data.get("first_name");
            _lastName = (String) data.get("last_name");

            setGroups(data);
        }
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserLogin(String userLogin) {
        _userLogin = userLogin;
    }

    public String getUserLogin() {
        return _userLogin;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public String getLastName() {
        return _lastName;
    }
}
