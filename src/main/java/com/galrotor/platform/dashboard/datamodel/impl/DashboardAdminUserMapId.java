/*
 * Composite key of dashboard id and user id for the admin user map. Equality and the hash code
 * both use exactly these two values. It is Serializable, as Hibernate requires of composite
 * identifiers.
 */
package com.galrotor.platform.dashboard.datamodel.impl;

import java.io.Serializable;

public class DashboardAdminUserMapId implements Serializable {
    private static final long serialVersionUID = 8240889184531894846L;
    private long dashboardId;
    private long userId;
	
	/**
	 * Leaves both ids at 0; the no-argument constructor lets Hibernate create the key before
	 * filling it.
	 */
	public DashboardAdminUserMapId(){
		
	}
	
	public DashboardAdminUserMapId(long dashboardId, long userId) {
		super();
		this.dashboardId = dashboardId;
		this.userId = userId;
	}
	
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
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
	
	@Override
	public boolean equals(Object other) {
		 if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof DashboardAdminUserMapId) ) return false;
		 DashboardAdminUserMapId castOther = ( DashboardAdminUserMapId ) other; 
		 
		 return (this.getDashboardId()==castOther.getDashboardId())
		 && (this.getUserId()==castOther.getUserId());
	}
	/**
	 * For dashboardId 2 and userId 5: 37*17+2 = 631, then 37*631+5 = 23352. Each step is computed
	 * in long and narrowed to int, which keeps the low 32 bits.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		
		result = (int) (37 * result + this.getDashboardId());
		result = (int) (37 * result + this.getUserId());
		return result;
	}
}
