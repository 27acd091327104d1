/*
 * One link between a user and a dashboard in the admin user map, keyed by a
 * DashboardAdminUserMapId of dashboard id and user id, together with the creator id and creation
 * date. UserSearchDAOImpl maps the map alias of its admin queries to this class, and DashboardImpl
 * keeps a set of these links. Equality and hashing come only from the id, so the id must be set
 * before an instance is compared or put in a hash set.
 */
package com.galrotor.platform.dashboard.datamodel.impl;

import com.galrotor.manager.security.datamodel.User;
import com.galrotor.platform.dashboard.datamodel.Dashboard;

import java.util.Date;

public class DashboardAdminUserMap {
	
	private DashboardAdminUserMapId id;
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

	public DashboardAdminUserMap(){}
    /**
     * Sets only the key and audit values; user and dashboard stay null until their setters run.
     */
    public DashboardAdminUserMap(DashboardAdminUserMapId id, long createBy, Date createDate)
    {
        this.id = id;
        this.createDate=createDate;
        this.createBy=createBy;
    }
    
	public DashboardAdminUserMap(DashboardAdminUserMapId id, User user, Dashboard dashboard,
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

	public DashboardAdminUserMapId getId()
    {
        return this.id;
    }

    public void setId(DashboardAdminUserMapId id)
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
	 * Two links with equal ids are equal whatever their user, dashboard or audit fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj != null && obj instanceof DashboardAdminUserMap){
			return this.id.equals((((DashboardAdminUserMap)obj).getId()));
		}else
			return false;
	}

	@Override
	public int hashCode() {
		return  this.id.hashCode();
	}
}
