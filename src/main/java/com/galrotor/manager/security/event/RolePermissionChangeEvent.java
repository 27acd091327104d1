/*
 * Event for role and permission changes, whose getters each build a new empty, modifiable list on
 * every call and never return null.
 */
package com.galrotor.manager.security.event;

import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;

import java.util.ArrayList;
import java.util.List;

public class RolePermissionChangeEvent {

	public RolePermissionChangeEvent() {
		super();
	}	

	/**
	 * Returns a fresh list each time, so one caller's additions are never seen by another caller.
	 */
	public List<Role> getRolesChanged() {
		List<Role> roleList = new ArrayList<Role>();
		return roleList;
	}

	public List<Permission> getPermissionsChanged() {
		List<Permission> permissionList = new ArrayList<Permission>();
		return permissionList;
	}
}
