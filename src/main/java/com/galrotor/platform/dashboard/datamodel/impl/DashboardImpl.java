/*
 * Holds a dashboard's scalar settings, its last updater's id, its creating user and four
 * association sets, on top of what AuditableImpl provides. Every set starts as an empty HashSet,
 * so its getter returns a non-null set until a setter replaces it with another reference, which
 * may be null. Getters hand out the live sets and setters store the given set itself, so a change
 * made through either changes this dashboard. Membership in the user and admin-user map sets is
 * decided by those classes' id-based equals and hashCode.
 */
package com.galrotor.platform.dashboard.datamodel.impl;

import com.galrotor.manager.security.datamodel.impl.AuditableImpl;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.platform.dashboard.datamodel.Dashboard;

import java.util.HashSet;
import java.util.Set;

public class DashboardImpl  extends AuditableImpl implements Dashboard
{
    
    private static final long serialVersionUID = 8090690830002112034L;
	private Long partitionId;
    private Integer status;
    private Integer userLayout;
    private Integer dashboardType;
    private Integer mainDashboard;
    /**
     * The field name starts with a capital U; getUpdateBy and setUpdateBy are its only accessors.
     * Being primitive, it reads 0 until set.
     */
    private long UpdateBy;
    private UserImpl created;
    
    /**
     * Created up front so callers can add links to a new dashboard without first creating the set.
     */
    private Set<DashboardGroupMap> dashboardGroupMap = new HashSet<DashboardGroupMap>();
    /**
     * Two DashboardUserMap entries with equal ids collapse into one here. An entry's id must not
     * change while it is in the set, or it sits under a stale hash and lookups miss it.
     */
    private Set<DashboardUserMap> dashboardUserMap = new HashSet<DashboardUserMap>();
    /**
     * The same id-based rules as the user map set apply to DashboardAdminUserMap entries.
     */
    private Set<DashboardAdminUserMap> dashboardAdminUserMap = new HashSet<DashboardAdminUserMap>();
    private Set<DashboardPortletPreferences> dashboardPortletPreferences = new HashSet<DashboardPortletPreferences>();
       /**
     * @return the partitionId
     */
    public Long getPartitionId() {
        return partitionId;
    }

    /**
     * @param partitionId the partitionId to set
     */
    public void setPartitionId(Long partitionId) {
        this.partitionId = partitionId;
    }
    /**
     * @return the status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
    
   

    /**
     * @return the dashboardType
     */
    public Integer getDashboardType() {
        return dashboardType;
    }

    /**
     * @param dashboardType the dashboardType to set
     */
    public void setDashboardType(Integer dashboardType) {
        this.dashboardType = dashboardType;
    }

    /**
     * @return the mainDashboard
     */
    public Integer getMainDashboard() {
        return mainDashboard;
    }

    /**
     * @param mainDashboard the mainDashboard to set
     */
    public void setMainDashboard(Integer mainDashboard) {
        this.mainDashboard = mainDashboard;
    }

    /**
     * @return the updateBy
     */
    public long getUpdateBy() {
        return UpdateBy;
    }

    /**
     * @param updateBy the updateBy to set
     */
    public void setUpdateBy(long updateBy) {
        // Assigns the field directly; the parameter differs from the field name in case, so
        // nothing shadows it.
        UpdateBy = updateBy;
    }

    public UserImpl getCreated()
    {
        return created;
    }
 
    public void setCreated(UserImpl created)
    {
        this.created = created;
    }
    

    public Set<DashboardGroupMap> getDashboardGroupMap() {
        return dashboardGroupMap;
    }

    /**
     * Replaces the whole set reference; passing null makes getDashboardGroupMap return null.
     */
    public void setDashboardGroupMap(Set<DashboardGroupMap> dashboardGroupMap) {
        this.dashboardGroupMap = dashboardGroupMap;
    }

    /**
     * @return the dashboardUserMap
     */
    public Set<DashboardUserMap> getDashboardUserMap() {
        return dashboardUserMap;
    }

    /**
     * @param dashboardUserMap the dashboardUserMap to set
     */
    public void setDashboardUserMap(Set<DashboardUserMap> dashboardUserMap) {
        this.dashboardUserMap = dashboardUserMap;
    }

    public Set<DashboardAdminUserMap> getDashboardAdminUserMap() {
		return dashboardAdminUserMap;
	}

	public void setDashboardAdminUserMap(
			Set<DashboardAdminUserMap> dashboardAdminUserMap) {
		this.dashboardAdminUserMap = dashboardAdminUserMap;
	}

	public Set<DashboardPortletPreferences> getDashboardPortletPreferences() {
        return dashboardPortletPreferences;
    }

    public void setDashboardPortletPreferences(Set<DashboardPortletPreferences> dashboardPortletPreferences) {
        this.dashboardPortletPreferences = dashboardPortletPreferences;
    }
    
    /**
     * @return the userLayout
     */
    public Integer getUserLayout() {
        return userLayout;
    }

    /**
     * @param userLayout the userLayout to set
     */
    public void setUserLayout(Integer userLayout) {
        this.userLayout = userLayout;
    }
}
