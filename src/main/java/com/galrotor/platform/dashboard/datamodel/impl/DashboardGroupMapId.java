/*
 * Composite key pairing a dashboard id with a role id. Equality and hashing use both values, and
 * it is Serializable, as Hibernate requires of composite identifiers.
 */
package com.galrotor.platform.dashboard.datamodel.impl;

import java.io.Serializable;

public class DashboardGroupMapId implements Serializable {
    private static final long serialVersionUID = 8240889184531894846L;
    private long dashboardId;
    private long roleId;
	
	public DashboardGroupMapId(){
		
	}
	
	public DashboardGroupMapId(long dashboardId, long roleId) {
		super();
		this.dashboardId = dashboardId;
		this.roleId = roleId;
	}
	/**
	 * @return the dashboardId
	 */
	public long getDashboardId() {
		return dashboardId;
	}
	/**
	 * @param dashboardId the dashboardId to set
	 */
	public void setDashboardId(long dashboardId) {
		this.dashboardId = dashboardId;
	}
	/**
	 * @return the roleId
	 */
	public long getRoleId() {
		return roleId;
	}
	/**
	 * @param roleId the roleId to set
	 */
	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}
	
	/**
	 * Both ids must match. Because of the instanceof check, a DashboardUserMapId or
	 * DashboardAdminUserMapId holding the same numbers is never equal to this key.
	 */
	@Override
	public boolean equals(Object other) {
		 if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof DashboardGroupMapId) ) return false;
		 DashboardGroupMapId castOther = ( DashboardGroupMapId ) other; 
		 
		 return (this.getDashboardId()==castOther.getDashboardId())
		 && (this.getRoleId()==castOther.getRoleId());
	}
	/**
	 * For dashboardId 3 and roleId 4: 37*17+3 = 632, then 37*632+4 = 23388. Each long sum is
	 * narrowed to int.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		
		result = (int) (37 * result + this.getDashboardId());
		result = (int) (37 * result + this.getRoleId());
		return result;
	}
}
