/*
 * Links a role to a parent role with creation and update dates, keyed by a RoleRoleMapId. Only
 * that key takes part in equals and hashCode. The two Role references are plain fields that the
 * constructors and setters assign without checking that they match the ids in the key.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Role;
import java.io.Serializable;
import java.util.Date;

/**
 * Association row RoleRoleMap, keyed by RoleRoleMapId.
 */
public class RoleRoleMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private RoleRoleMapId id;
	private Role role;
	private Role parentRole;
	private Date createDate;
	private Date updateDate;

	public RoleRoleMap() {
	}

	/**
	 * Leaves role and parentRole null; the row is still comparable and hashable through its key.
	 */
	public RoleRoleMap(RoleRoleMapId id, Date createDate, Date updateDate) {
		this.id = id;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public RoleRoleMap(RoleRoleMapId id, Role role, Role parentRole, Date createDate, Date updateDate) {
		this.id = id;
		this.role = role;
		this.parentRole = parentRole;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public RoleRoleMapId getId() {
		return id;
	}

	public void setId(RoleRoleMapId id) {
		this.id = id;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Role getParentRole() {
		return parentRole;
	}

	public void setParentRole(Role parentRole) {
		this.parentRole = parentRole;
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
		if (!(other instanceof RoleRoleMap)) return false;
		RoleRoleMap o = (RoleRoleMap) other;
		return id == null ? o.id == null : id.equals(o.id);
	}

	@Override
	public int hashCode() {
		// A null key hashes to 0, which agrees with equals, where two rows with null keys are
		// equal.
		return id == null ? 0 : id.hashCode();
	}

}
