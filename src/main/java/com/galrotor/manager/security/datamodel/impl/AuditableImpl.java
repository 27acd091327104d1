/*
 * Holds the identity, naming and create/update stamp fields that PermissionImpl, RoleImpl and
 * UserImpl inherit, each as a plain getter/setter pair with no checks. Those subclasses build
 * equals and hashCode on getId, so the id set here decides their equality and hash. Changing the
 * id while such an object is in a HashSet or is a HashMap key leaves it filed under the old hash.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Displayable;
import com.galrotor.manager.security.datamodel.Auditable;
import java.io.Serializable;
import java.util.Date;

/**
 * Creation and last update stamps of a persistent entity, with the id, names, description and
 * system-defined flag that the displayable entities built on it (dashboards, portlets, iframe
 * portlet details) share.
 */
public class AuditableImpl implements Auditable,
		Displayable, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String description;
	private int systemDefined;
	private String displayName;

	private Date createDate;
	/**
	 * Primitive longs holding user ids; they read 0 until set.
	 */
	private long createBy;
	private Date updateDate;
	private long updateBy;

	public AuditableImpl() {
	}

	public long getId() {
		return id;
	}

	/**
	 * Converts the primitive id with String.valueOf, so id 42 gives "42" and an id never set gives
	 * "0", never null.
	 */
	public String getIdAsString() {
		return String.valueOf(id);
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSystemDefined() {
		return systemDefined;
	}

	public void setSystemDefined(int systemDefined) {
		this.systemDefined = systemDefined;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public long getCreateBy() {
		return createBy;
	}

	public void setCreateBy(long createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public long getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(long updateBy) {
		this.updateBy = updateBy;
	}


}
