/*
 * Joins one role to one permission with a permission state and dates, keyed by a
 * RolePermissionMapId. equals and hashCode use only that key, so the role and permission objects,
 * the state and the dates never affect equality. Two rows with null keys are equal to each other.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import java.io.Serializable;
import java.util.Date;

/**
 * Association row RolePermissionMap, keyed by RolePermissionMapId.
 */
public class RolePermissionMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private RolePermissionMapId id;
	private Role role;
	private Permission permission;
	private int permissionState;
	private Date createDate;
	private Date updateDate;

	public RolePermissionMap() {
	}

	/**
	 * Leaves role and permission null and permissionState 0, so only the key and dates are set;
	 * the row can still be compared and hashed through its id.
	 */
	public RolePermissionMap(RolePermissionMapId id, Date createDate, Date updateDate) {
		this.id = id;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public RolePermissionMap(RolePermissionMapId id, Role role, Permission permission, int permissionState, Date createDate, Date updateDate) {
		this.id = id;
		this.role = role;
		this.permission = permission;
		this.permissionState = permissionState;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public RolePermissionMapId getId() {
		return id;
	}

	public void setId(RolePermissionMapId id) {
		this.id = id;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Permission getPermission() {
		return permission;
	}

	public void setPermission(Permission permission) {
		this.permission = permission;
	}

	public int getPermissionState() {
		return permissionState;
	}

	public void setPermissionState(int permissionState) {
		this.permissionState = permissionState;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof RolePermissionMap)) return false;
		RolePermissionMap o = (RolePermissionMap) other;
		return id == null ? o.id == null : id.equals(o.id);
	}

	@Override
	public int hashCode() {
		// Delegates to RolePermissionMapId.hashCode, which mixes roleId and permissionId. A null
		// key hashes to 0, which agrees with equals treating two null keys as equal.
		return id == null ? 0 : id.hashCode();
	}

}
