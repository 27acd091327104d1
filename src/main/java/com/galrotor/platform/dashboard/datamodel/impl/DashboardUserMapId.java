/*
 * Composite key of dashboard id and user id for the dashboard user map, Serializable as Hibernate
 * requires of composite identifiers. It equals only another DashboardUserMapId with both values
 * the same.
 */
package com.galrotor.platform.dashboard.datamodel.impl;

import java.io.Serializable;

public class DashboardUserMapId implements Serializable {
    private static final long serialVersionUID = 8240889184531894846L;
    private long dashboardId;
    private long userId;
	
	/**
	 * Leaves both ids at 0; the no-argument constructor lets Hibernate create the key before
	 * filling it.
	 */
	public DashboardUserMapId(){
		
	}
	
	public DashboardUserMapId(long dashboardId, long userId) {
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
		 if ( !(other instanceof DashboardUserMapId) ) return false;
		 DashboardUserMapId castOther = ( DashboardUserMapId ) other; 
		 
		 return (this.getDashboardId()==castOther.getDashboardId())
		 && (this.getUserId()==castOther.getUserId());
	}
	/**
	 * For dashboardId 1 and userId 1: 37*17+1 = 630, then 37*630+1 = 23311. Each long result is
	 * narrowed to int, so values beyond the int range fold into the low 32 bits.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		
		result = (int) (37 * result + this.getDashboardId());
		result = (int) (37 * result + this.getUserId());
		return result;
	}
}
