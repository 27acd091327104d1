/*
 * Describes one permission of an application as a bean extending AuditableImpl. It adds category,
 * object and operation names, several int fields and the set of RolePermissionMap rows that tie it
 * to roles. Identity is the inherited id: equals and hashCode use getId alone once it is non-zero,
 * and fall back to object identity while it is 0. clone gives a field-by-field copy that keeps the
 * same id, so the copy equals the original whenever that id is non-zero.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Permission;
import java.util.Set;

/**
 * A permission (security function) of an application, granted to roles through RolePermissionMap.
 */
public class PermissionImpl extends AuditableImpl implements Permission, Cloneable {

	private static final long serialVersionUID = 1L;

	private String category;
	private int type;
	private Integer application;
	private Long partitionId;
	private String objectName;
	private String operationName;
	private int objectInstanceCheck;
	private int validMemberRoleTypes;
	private int containerType;
	private int objectRequired;
	/**
	 * Holds RolePermissionMap rows, whose own equality is their composite id. The getter returns
	 * this set itself, so callers that add to it change this permission.
	 */
	private Set<RolePermissionMap> rolePermissionMap;
	private int permissionState;

	public PermissionImpl() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getApplication() {
		return application;
	}

	public void setApplication(Integer application) {
		this.application = application;
	}

	public Long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(Long partitionId) {
		this.partitionId = partitionId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public int getObjectInstanceCheck() {
		return objectInstanceCheck;
	}

	public void setObjectInstanceCheck(int objectInstanceCheck) {
		this.objectInstanceCheck = objectInstanceCheck;
	}

	public int getValidMemberRoleTypes() {
		return validMemberRoleTypes;
	}

	public void setValidMemberRoleTypes(int validMemberRoleTypes) {
		this.validMemberRoleTypes = validMemberRoleTypes;
	}

	public int getContainerType() {
		return containerType;
	}

	public void setContainerType(int containerType) {
		this.containerType = containerType;
	}

	public int getObjectRequired() {
		return objectRequired;
	}

	public void setObjectRequired(int objectRequired) {
		this.objectRequired = objectRequired;
	}

	public Set<RolePermissionMap> getRolePermissionMap() {
		return rolePermissionMap;
	}

	public void setRolePermissionMap(Set<RolePermissionMap> rolePermissionMap) {
		this.rolePermissionMap = rolePermissionMap;
	}

	public int getPermissionState() {
		return permissionState;
	}

	public void setPermissionState(int permissionState) {
		this.permissionState = permissionState;
	}

	/**
	 * @return a copy of this permission (the role permission map set is shared)
	 */
	@Override
	public PermissionImpl clone() {
		try {
			// Object.clone copies every field, including inherited ones. It cannot throw here
			// because the class implements Cloneable; the catch only turns the checked exception
			// into an unchecked one.
			return (PermissionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof PermissionImpl)) return false;
		// not yet saved (id 0): only the same object is equal
		return getId() != 0 && getId() == ((PermissionImpl) other).getId();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int: id 7 gives 7, and id 4294967296 becomes 4294967297
		// after the xor, which casts to 1. The hash changes when the id goes from 0 to a real
		// value, so an object put in a hash set before its id is set is not found there
		// afterwards.
		return getId() == 0 ? System.identityHashCode(this) : (int) (getId() ^ (getId() >>> 32));
	}

	@Override
	public String toString() {
		return "PermissionImpl[id=" + getId() + ", name=" + getName() + "]";
	}


}
