/*
 * One link between a user and a dashboard in the dashboard user map, keyed by a DashboardUserMapId
 * of dashboard id and user id, together with the creator id and creation date. UserSearchDAOImpl
 * binds the map alias of its non-admin queries to this class, and DashboardImpl keeps a set of
 * these links. Equality and hashing use only the id, so it must be set before the link is compared
 * or added to a hash set.
 */
package com.galrotor.platform.dashboard.datamodel.impl;

import com.galrotor.manager.security.datamodel.User;
import com.galrotor.platform.dashboard.datamodel.Dashboard;

import java.util.Date;

public class DashboardUserMap {
	
	private DashboardUserMapId id;
	private User user;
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

	public DashboardUserMap(){}
    /**
     * Sets only the key and audit fields; user and dashboard stay null until their setters run.
     */
    public DashboardUserMap(DashboardUserMapId id, long createBy, Date createDate)
    {
        this.id = id;
        this.createDate=createDate;
        this.createBy=createBy;
    }
    
	public DashboardUserMap(DashboardUserMapId id, User user, Dashboard dashboard,
			long createBy, Date createDate) {
		super();
		this.id = id;
		this.user = user;
		this.dashboard = dashboard;
		this.createDate = createDate;
		this.createBy = createBy;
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

	public DashboardUserMapId getId()
    {
        return this.id;
    }

    public void setId(DashboardUserMapId id)
    {
        this.id = id;
    }

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard dashboard) {
		this.dashboard = dashboard;
	}
	

	/**
	 * Compares ids only. A DashboardAdminUserMap with the same ids is never equal, because the
	 * type check comes first.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj != null && obj instanceof DashboardUserMap){
			return this.id.equals((((DashboardUserMap)obj).getId()));
		}else
			return false;
	}

	/**
	 * Delegates to the id, so links that are equal share a hash code, as HashSet needs.
	 */
	@Override
	public int hashCode() {
		return  this.id.hashCode();
	}
}
