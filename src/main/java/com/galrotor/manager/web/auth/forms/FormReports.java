/*
 * Holds what a reports page needs: user-to-group and group-to-user maps, user and group arrays,
 * active and disabled user lists, and a prebuilt HTML list. Callers fill these through setters and
 * read them back through getters. The form does no work on the data itself. Setters store the
 * given map or array reference as is, so later changes to that object by the caller show through
 * the getters. SESSION_NAME is the attribute key for the form.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.web.auth.data.USMUser;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This class encapsulates the data needed for the report functionality.
 * A FormReports object is stored in the session
 * with key name of SESSION_NAME.
 *
 */

public class FormReports extends Form {
	private static final long serialVersionUID = 7L;

    public static final String SESSION_NAME = "Reports";
  
    /**
     * Both maps stay null until their setters run, so readers must handle null.
     */
    protected HashMap _userAndGroups = null;
    protected HashMap _groupAndUsers = null;
    /**
     * Array fields also start out null. Unlike _htmlList, they have no empty default.
     */
    protected String[][] _usersArray;
    protected USMUser[] _usersInfo;
    protected String[][] _groupsArray;
    protected USMUser[] _usersActive;
    protected USMUser[] _usersDisabled;
    /**
     * Starts as an empty string rather than null, so getHtmlList returns "" until setHtmlList is
     * called.
     */
    protected String _htmlList = "";
    /**
     * Read and written directly as a public field with no accessor. It starts empty.
     */
    public String reportSort = "";
    
    public FormReports( HttpServletRequest request ) {
        super( request );
    }  

    public String getHtmlList(){
        return _htmlList;
    }
    public void setHtmlList(String htmlList){
        _htmlList = htmlList;
    }

    public void setUserAndGroups(HashMap userAndGroups){
		_userAndGroups = userAndGroups;
	}
	public HashMap getUserAndGroups(){
		return _userAndGroups;
	}

	public void setGroupAndUsers(HashMap groupAndUsers){
	    _groupAndUsers = groupAndUsers;
	}
	public HashMap getGroupAndUsers(){
	    return _groupAndUsers;
	}
	
	public void setAllUserArray(String[][] usersArray){
		_usersArray = usersArray;
	}
	public String[][] getAllUserArray(){
		return _usersArray;
	}

	public void setAllUserInfo(USMUser[] usersInfo){
		_usersInfo = usersInfo;
	}
	public USMUser[] getAllUserInfo(){
		return _usersInfo;
	}

	public void setAllGroupsArray(String[][] groupsArray){
	    _groupsArray = groupsArray;
	}
	public String[][] getAllGroupsArray(){
		return _groupsArray;
	}
	
	public void setAllUserActive(USMUser[] usersActive){
	    _usersActive = usersActive;
	}
	public USMUser[] getAllUserActive(){
		return _usersActive;
	}
	public void setAllUserDisabled(USMUser[] usersDisabled){
	    _usersDisabled = usersDisabled;
	}
	public USMUser[] getAllUserDisabled(){
		return _usersDisabled;
	}	
}
