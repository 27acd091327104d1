package com.galrotor.manager.api.rest.datamodel;

/**
 * A granted permission as returned by the roles-permissions REST call. Two instances are equal
 * when they name the same permission, so a set of them holds each permission once.
 */
public class PermissionData {

	private long permissionId;
	private String permissionName;

	public long getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(long permissionId) {
		this.permissionId = permissionId;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof PermissionData)) {
			return false;
		}
		PermissionData that = (PermissionData) other;
		return permissionId == that.permissionId
				&& (permissionName == null ? that.permissionName == null : permissionName.equals(that.permissionName));
	}

	@Override
	public int hashCode() {
		return 31 * Long.valueOf(permissionId).hashCode() + (permissionName == null ? 0 : permissionName.hashCode());
	}
}
