/*
 * Role entity whose ID is the base entity ID, with type, container type, container ID and
 * system-defined flag held as ints that start at 0 and are stored unchecked.
 */
package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.Role;

public class RoleImpl extends AuditedEntityImpl implements Role
{
	private int type;
	private int systemDefined;
	private int containerType;
	private int containerId;

  public long getRoleID() {
      return getID();
  }

  public void setRoleID(long roleID) {
      setID(roleID);
  }

  public int getType() {
  	return type;
  }

	/**
	 * Meant for the ROLE_TYPE_ constants; the default 0 is the user-defined type.
	 */
	public void setType( int val ) {
		this.type = val;
	}

	public int getContainerType() {
		return containerType;
	}

	/**
	 * The ROLE_CONTAINER_ constants give 0 non-RBAC, 1 partition, 2 policy.
	 */
	public void setContainerType( int type ) {
		this.containerType = type;
	}

	public int getContainerId() {
		return containerId;
	}

	public void setContainerId( int id ) {
		this.containerId = id;
	}

	public int getSystemDefined() {
		return this.systemDefined;
	}

	public void setSystemDefined( int val ) {
	  this.systemDefined = val;
	}

}
