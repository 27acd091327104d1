/*
 * Event for user changes; getUsersChanged builds a new empty list on every call and never returns
 * null.
 */
package com.galrotor.manager.security.event;

import com.galrotor.manager.security.datamodel.User;

import java.util.ArrayList;
import java.util.List;

public class UserChangeEvent {

	public UserChangeEvent() {
		super();
	}	

	public List<User> getUsersChanged() {
		List<User> userList = new ArrayList<User>();
		return userList;
	}
}
