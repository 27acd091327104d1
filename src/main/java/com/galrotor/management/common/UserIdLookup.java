package com.galrotor.management.common;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;

/**
 * This is a helper class used to look up user and group ids by name.
 */
public class UserIdLookup {

	public UserIdLookup() {
		// no-op
	}

	/**
	 * Construct a user id lookup; the given access object is not used.
	 */
	public UserIdLookup(IASMAccess userIdResolver) {
	}

	public synchronized long getUserId(String userLogIn) {	
		// A failed database lookup propagates as an unchecked exception, as in getGroupId.
		long userId = 0;
		try {
			User user = UserManager.getInstance().getUserByName(userLogIn);
			userId = user.getId();
		} catch (DbAccessException e) {
			throw new RuntimeException(e);
		}
		return userId;
	}

	/**
	 * Group names are resolved as role names, and any failure propagates as an unchecked
	 * exception.
	 */
	public synchronized long getGroupId(String group) {
		try {
			Role role = RoleManager.getInstance().getRoleByName(group);
			return role.getId();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
