package com.galrotor.manager.api.rest.datamodel;

import java.util.List;

/**
 * A role and the permissions it grants, as returned by the roles-permissions REST call.
 */
public class RolesPermission {

	private long roleId;
	private String roleName;
	private List<PermissionData> permissions;

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public List<PermissionData> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<PermissionData> permissions) {
		this.permissions = permissions;
	}
}
