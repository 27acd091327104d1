/*
 * Describes a role as a bean extending AuditableImpl. It adds an int type, nullable application
 * and partition ids, a state, a node path, and three sets of association rows that link it to
 * users, to other roles and to dashboard groups. Equality follows the inherited id, as in
 * PermissionImpl: non-zero ids compare by value, while id 0 falls back to object identity.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import java.util.Set;

/**
 * A role: user defined role, partition, security policy or group (by type).
 */
public class RoleImpl extends AuditableImpl implements Role {

	private static final long serialVersionUID = 1L;

	private int type;
	private Integer application;
	private Long partitionId;
	private int state;
	private String nodePath;
	private Set<UserRoleMap> userRoleMap;
	/**
	 * These sets are held and returned as the same objects the setters received. Nothing here
	 * keeps the matching sets on UserImpl or on other roles in step.
	 */
	private Set<RoleRoleMap> roleRoleMap;
	private Set<DashboardGroupMap> dashboardGroupMap;

	public RoleImpl() {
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getNodePath() {
		return nodePath;
	}

	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}

	public Set<UserRoleMap> getUserRoleMap() {
		return userRoleMap;
	}

	public void setUserRoleMap(Set<UserRoleMap> userRoleMap) {
		this.userRoleMap = userRoleMap;
	}

	public Set<RoleRoleMap> getRoleRoleMap() {
		return roleRoleMap;
	}

	public void setRoleRoleMap(Set<RoleRoleMap> roleRoleMap) {
		this.roleRoleMap = roleRoleMap;
	}

	public Set<DashboardGroupMap> getDashboardGroupMap() {
		return dashboardGroupMap;
	}

	public void setDashboardGroupMap(Set<DashboardGroupMap> dashboardGroupMap) {
		this.dashboardGroupMap = dashboardGroupMap;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof RoleImpl)) return false;
		// not yet saved (id 0): only the same object is equal
		return getId() != 0 && getId() == ((RoleImpl) other).getId();
	}

	@Override
	public int hashCode() {
		// Uses the identity hash while the id is 0, so a role must get its id before it goes into
		// a hash-based collection if it is to be found there later.
		return getId() == 0 ? System.identityHashCode(this) : (int) (getId() ^ (getId() >>> 32));
	}

	@Override
	public String toString() {
		return "RoleImpl[id=" + getId() + ", name=" + getName() + "]";
	}


}
