/*
 * Key for RoleRoleMap made of a role id and its parent role id, compared, hashed and printed by
 * those two longs only. Order matters: (1, 2) and (2, 1) are different keys, and they hash to
 * 23312 and 23348.
 */
package com.galrotor.manager.security.datamodel.impl;

import java.io.Serializable;

/**
 * Composite id of RoleRoleMap: (roleId, parentRoleId).
 */
public class RoleRoleMapId implements Serializable {

	private static final long serialVersionUID = 1L;

	private long roleId;
	private long parentRoleId;

	public RoleRoleMapId() {
	}

	public RoleRoleMapId(long roleId, long parentRoleId) {
		this.roleId = roleId;
		this.parentRoleId = parentRoleId;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public long getParentRoleId() {
		return parentRoleId;
	}

	public void setParentRoleId(long parentRoleId) {
		this.parentRoleId = parentRoleId;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof RoleRoleMapId)) return false;
		RoleRoleMapId o = (RoleRoleMapId) other;
		return roleId == o.roleId && parentRoleId == o.parentRoleId;
	}

	@Override
	public int hashCode() {
		// Each long is xor-folded to 32 bits before the 17/37 mixing, the same scheme as the other
		// key classes. For (2, 1) that gives 37*17+2 = 631, then 37*631+1 = 23348.
		int result = 17;
		result = 37 * result + (int) (roleId ^ (roleId >>> 32));
		result = 37 * result + (int) (parentRoleId ^ (parentRoleId >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "RoleRoleMapId[roleId=" + roleId + ", parentRoleId=" + parentRoleId + "]";
	}

}
