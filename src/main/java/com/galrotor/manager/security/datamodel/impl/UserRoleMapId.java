/*
 * Key for UserRoleMap built from a user id and a role id, compared, hashed and printed by those
 * two longs alone. It is mutable, so its ids must not change while it is a key in a hash
 * collection.
 */
package com.galrotor.manager.security.datamodel.impl;

import java.io.Serializable;

/**
 * Composite id of UserRoleMap: (userId, roleId).
 */
public class UserRoleMapId implements Serializable {

	private static final long serialVersionUID = 1L;

	private long userId;
	private long roleId;

	public UserRoleMapId() {
	}

	public UserRoleMapId(long userId, long roleId) {
		this.userId = userId;
		this.roleId = roleId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof UserRoleMapId)) return false;
		UserRoleMapId o = (UserRoleMapId) other;
		return userId == o.userId && roleId == o.roleId;
	}

	@Override
	public int hashCode() {
		// Example: userId 10 and roleId 20 give 37*17+10 = 639, then 37*639+20 = 23663.
		int result = 17;
		result = 37 * result + (int) (userId ^ (userId >>> 32));
		result = 37 * result + (int) (roleId ^ (roleId >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "UserRoleMapId[userId=" + userId + ", roleId=" + roleId + "]";
	}

}
