package com.galrotor.platform.dashboard.datamodel.impl;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.platform.dashboard.datamodel.Dashboard;

import java.util.Date;

/**
 * One row linking a group (role) to a dashboard. Equality and hashing go only by the composite
 * id, so the id must be set before an instance goes into a set.
 */
public class DashboardGroupMap {
	
	private DashboardGroupMapId id;
	private Role role;
	private Dashboard dashboard;
	private Date createDate;
	private long createBy;
	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public DashboardGroupMap(){}
    /**
     * Sets only the key and audit fields; role and dashboard stay null.
     */
    public DashboardGroupMap(DashboardGroupMapId id, long createBy, Date createDate)
    {
        this.id = id;
        this.createDate=createDate;
        this.createBy=createBy;
    }
    
    /**
	 * @return the createBy
	 */
	public long getCreateBy() {
		return createBy;
	}

	/**
	 * @param createBy the createBy to set
	 */
	public void setCreateBy(long createBy) {
		this.createBy = createBy;
	}

	public DashboardGroupMapId getId()
    {
        return this.id;
    }

    public void setId(DashboardGroupMapId id)
    {
        this.id = id;
    }

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard dashboard) {
		this.dashboard = dashboard;
	}
	

	@Override
	public boolean equals(Object obj) {
		// A null id throws NullPointerException here and in hashCode.
		if(obj != null && obj instanceof DashboardGroupMap){
			return this.id.equals((((DashboardGroupMap)obj).getId()));
		}else
			return false;
	}

	@Override
	public int hashCode() {
		return  this.id.hashCode();
	}
}
