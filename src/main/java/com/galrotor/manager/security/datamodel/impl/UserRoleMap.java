/*
 * Joins one user to one role with creation and update dates, keyed by a UserRoleMapId. equals and
 * hashCode go through that key only, so the User and Role references and the dates never decide
 * whether two rows are equal. Rows with null keys all equal each other.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import java.io.Serializable;
import java.util.Date;

/**
 * Association row UserRoleMap, keyed by UserRoleMapId.
 */
public class UserRoleMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserRoleMapId id;
	private User user;
	private Role role;
	private Date createDate;
	private Date updateDate;

	public UserRoleMap() {
	}

	/**
	 * Sets only the key and dates; user and role stay null until their setters are called.
	 */
	public UserRoleMap(UserRoleMapId id, Date createDate, Date updateDate) {
		this.id = id;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public UserRoleMap(UserRoleMapId id, User user, Role role, Date createDate, Date updateDate) {
		this.id = id;
		this.user = user;
		this.role = role;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public UserRoleMapId getId() {
		return id;
	}

	public void setId(UserRoleMapId id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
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
		if (!(other instanceof UserRoleMap)) return false;
		UserRoleMap o = (UserRoleMap) other;
		return id == null ? o.id == null : id.equals(o.id);
	}

	@Override
	public int hashCode() {
		// Forwards to UserRoleMapId.hashCode; a null key gives 0, so hashing agrees with equals.
		return id == null ? 0 : id.hashCode();
	}

}
