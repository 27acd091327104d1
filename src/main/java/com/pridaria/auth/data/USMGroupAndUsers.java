package com.pridaria.auth.data;

import com.pridaria.auth.util.ArraySort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

//**************************************************************************
/**

The USMGroupAndUsers class represents the following couple :

- a group id with its associated group name (_groupId, _groupName, _parentId)
- the users associated to that group (_users)

**/

public class USMGroupAndUsers
{
  //--------------------- attributes

  protected String _groupId = "";
  protected String _groupName = "";
  protected String _parentId = "";

  /**
   * Stays null until the first user row is added, so getUsers can return null while _usmUsers is
   * never null.
   */
  protected Vector<String[]> _users;
  protected ArrayList<USMUser> _usmUsers = new ArrayList<USMUser>();

  //********************************
  // getter methods
  //********************************

  public Vector<String[]> getUsers()
  {
    return _users;
  }

  public ArrayList<USMUser> getUsmUsers()
  {
     return _usmUsers;
  }

  /** returns an array of user rows (user ID, login, first name,
    * last name) of the group, sorted ascending by last name.
    */
  public String[][] getUsersSortArray()
      throws Exception
  {

    String[][] usersArray = null;

    if (_users == null)
    return null;

    // Each row holds user ID, login, first name and last name in that order.
    usersArray = new String[_users.size()][4];

    for (int i=0;i<_users.size();i++)
      usersArray[i] = _users.elementAt(i);

    // Sort column 3 is the last name, matching the layout built in setUsersData.
    int[] arrayOrder = { 3 };
    boolean[] arrayOrderAsc = { true };
    boolean[] arrayOrderCol = { false };
    usersArray= ArraySort.sort(usersArray, arrayOrder,
    arrayOrderAsc, arrayOrderCol);

    return usersArray;
  }

  //**********************************
  // setter methods
  //**********************************

  /** adds the user contained in the map to the group
   */
  public void setUsersData(HashMap<Object, String> user)
  {
    if (_users == null)
    _users = new Vector<String[]>();

    // Missing keys in the map leave the matching slot null.
    String[] userInfo = new String[4];

    // user fields
    userInfo[0] = user.get("user_id");
    userInfo[1] = user.get("user_login");
    userInfo[2] = user.get("first_name");
    userInfo[3] = user.get("last_name");

    _users.addElement(userInfo);
  }

  public void addUser(USMUser user)
  {
    _usmUsers.add(user);
  }

  /** sets the group object with a group ID , group name, parent group ID */
  public void setGroupData(HashMap<Object,String> groupData)
  {
    if (groupData != null && groupData.size() > 0)
    {
      _groupId = groupData.get(USMGroup.COL_GROUP_ID);
      _groupName = groupData.get(USMGroup.COL_GROUP_NAME);
      _parentId = groupData.get(USMGroup.COL_PARENT_GROUP);

      // The group map is also read as a user row, so each call adds one entry to _users using its
      // user_id, user_login, first_name and last_name keys.
      this.setUsersData( groupData );
    }
  }

  public void setGroupId(String groupId)
  {
    _groupId = groupId;
  }

  /** returns the group ID */
  public String getGroupId()
  {
    return _groupId;
  }

  public void setGroupName(String groupName)
  {
    _groupName = groupName;
  }

  /** returns the group name */
  public String getGroupName()
  {
    return _groupName;
  }

  public void setParentId(String parentId)
  {
    _parentId = parentId;
  }

  /** returns the parent group ID */
  public String getParentId()
  {
    return _parentId;
  }

}
