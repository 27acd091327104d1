/*
 * Contract for a dashboard entity. It covers partition, status, type, the main-dashboard flag and
 * layout as nullable wrapper values, the last updater's id as a primitive, the creating user, and
 * four sets linking the dashboard to groups, users, admin users and portlet preferences.
 * DashboardImpl implements it, and the user and admin-user map classes point back to a dashboard
 * through this type.
 */
package com.galrotor.platform.dashboard.datamodel;

import com.galrotor.manager.security.datamodel.Auditable;
import com.galrotor.manager.security.datamodel.Displayable;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;

import java.util.Set;

public interface Dashboard extends Auditable, Displayable
{

    Long getPartitionId();

    void setPartitionId(Long partitionId);

    Integer getStatus();

    void setStatus(Integer status);

    Integer getDashboardType();

    void setDashboardType(Integer dashboardType);

    Integer getMainDashboard();

    void setMainDashboard(Integer mainDashboard);

    /**
     * Unlike the other scalar getters this returns a primitive long, so it cannot report a missing
     * value. In DashboardImpl an unset updater reads as 0.
     */
    long getUpdateBy();

    void setUpdateBy(long updateBy);

    UserImpl getCreated();

    void setCreated(UserImpl created);

    Set<DashboardGroupMap> getDashboardGroupMap();

    void setDashboardGroupMap(Set<DashboardGroupMap> dashboardGroupMap);

    Set<DashboardUserMap> getDashboardUserMap();

    void setDashboardUserMap(Set<DashboardUserMap> dashboardUserMap);

    Set<DashboardAdminUserMap> getDashboardAdminUserMap();

    void setDashboardAdminUserMap(Set<DashboardAdminUserMap> dashboardAdminUserMap);

    Set<DashboardPortletPreferences> getDashboardPortletPreferences();

    void setDashboardPortletPreferences(Set<DashboardPortletPreferences> dashboardPortletPreferences);
    
    Integer getUserLayout();

    void setUserLayout(Integer userLayout);
}
