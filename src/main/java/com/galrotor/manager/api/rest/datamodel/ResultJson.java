package com.galrotor.manager.api.rest.datamodel;

import java.util.List;
import java.util.Set;

/**
 * Body of the roles-permissions REST reply: a response code and message, and either the granted
 * permissions or the roles with their permissions. The part that was not filled stays null.
 */
public class ResultJson {

	private Integer responseCode;
	private String responseMsg;
	private Set<PermissionData> permissions;
	private List<RolesPermission> rolePermissions;

	public Integer getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public Set<PermissionData> getPermissions() {
		return permissions;
	}

	public void setPermissions(Set<PermissionData> permissions) {
		this.permissions = permissions;
	}

	public List<RolesPermission> getRolePermissions() {
		return rolePermissions;
	}

	public void setRolePermissions(List<RolesPermission> rolePermissions) {
		this.rolePermissions = rolePermissions;
	}
}
