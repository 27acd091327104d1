/*
 * Carries the data a reports page needs, from the request handler that fills it to the page that
 * reads it: group and user tables as string arrays, user records split into all, active and
 * disabled, two lookup maps between users and groups, and a prebuilt HTML list. Each setter stores
 * the reference it is given, and each getter returns that same reference, so nothing here sorts,
 * filters or derives values.
 */
package com.pridaria.auth.forms;

import com.pridaria.auth.data.USMUser;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class FormReports extends Form {

	private static final long serialVersionUID = 7L;

	public static final String SESSION_NAME = "Reports";

	protected String[][] _groupsArray;
	protected USMUser[] _usersInfo;
	/**
	 * A raw map whose key and value types this class does not fix. It stays null until
	 * setGroupAndUsers is called, and the same holds for _userAndGroups.
	 */
	protected HashMap _groupAndUsers = null; 
	protected String[][] _usersArray;
	protected HashMap _userAndGroups = null; 
	protected USMUser[] _usersActive;
	protected USMUser[] _usersDisabled;
	/**
	 * Starts as an empty string, so getHtmlList returns "" rather than null before any list is
	 * set.
	 */
	protected String _htmlList = "";

	/**
	 * Public and never read or written by this class beyond its empty default, so whatever sort
	 * order it names is set and used by callers.
	 */
	public String reportSort = "";

	public FormReports(HttpServletRequest request) {
		super(request);
	}
	
	public String getHtmlList() {
		return _htmlList;
	}

	public void setHtmlList(String htmlList) {
		this._htmlList = htmlList;
	}	

	public void setUserAndGroups(HashMap userAndGroups) {
		this._userAndGroups = userAndGroups;
	}

	public HashMap getUserAndGroups() {
		return _userAndGroups;
	}

	public void setGroupAndUsers(HashMap groupAndUsers) {
		this._groupAndUsers = groupAndUsers;
	}

	public HashMap getGroupAndUsers() {	
		return _groupAndUsers;
	}

	public void setAllUserArray(String[][] userInfo) {
		this._usersArray = userInfo;
	}

	public String[][] getAllUserArray() {
		return _usersArray;
	}

	public void setAllUserInfo(USMUser[] userInfo) {
		this._usersInfo = userInfo;
	}

	public USMUser[] getAllUserInfo() {
		return _usersInfo;
	}

	public void setAllGroupsArray(String[][] groupsArray) {
		this._groupsArray = groupsArray;
	}

	public String[][] getAllGroupsArray() {
		return _groupsArray;
	}

	public void setAllUserActive(USMUser[] usersActive) {
		this._usersActive = usersActive;
	}

	public USMUser[] getAllUserActive() {
		return _usersActive;
	}

	public void setAllUserDisabled(USMUser[] usersDisabled) {
		this._usersDisabled = usersDisabled;
	}

	public USMUser[] getAllUserDisabled() {
		return _usersDisabled;
	}	
}
