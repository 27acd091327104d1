/*
 * Key value for RolePermissionMap that is compared, hashed and printed by its two ids alone. It is
 * mutable through setters, so changing an id while the key is inside a hash collection leaves it
 * under its old hash.
 */
package com.galrotor.manager.security.datamodel.impl;

import java.io.Serializable;

/**
 * Composite id of RolePermissionMap: (roleId, permissionId).
 */
public class RolePermissionMapId implements Serializable {

	private static final long serialVersionUID = 1L;

	private long roleId;
	private long permissionId;

	public RolePermissionMapId() {
	}

	public RolePermissionMapId(long roleId, long permissionId) {
		this.roleId = roleId;
		this.permissionId = permissionId;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public long getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(long permissionId) {
		this.permissionId = permissionId;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof RolePermissionMapId)) return false;
		RolePermissionMapId o = (RolePermissionMapId) other;
		return roleId == o.roleId && permissionId == o.permissionId;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Each long is xor-folded to 32 bits first, so ids above 2^32 still affect the result.
		// Example: roleId 3 and permissionId 4 give 37*17+3 = 632, then 37*632+4 = 23388.
		result = 37 * result + (int) (roleId ^ (roleId >>> 32));
		result = 37 * result + (int) (permissionId ^ (permissionId >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "RolePermissionMapId[roleId=" + roleId + ", permissionId=" + permissionId + "]";
	}

}
