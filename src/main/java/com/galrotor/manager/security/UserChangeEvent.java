/*
 * Event passed to UserChangeListener; getUsersChanged always returns a new, empty list.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.security.datamodel.User;

import java.util.ArrayList;
import java.util.List;

public class UserChangeEvent 
{

	public List<User> getUsersChanged() 
    {
        List<User> userList = new ArrayList<User>();
        return userList;        
    }
	
}
