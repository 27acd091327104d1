package com.galrotor.platform.dashboard.dao;

import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;
import com.galrotor.platform.dashboard.datamodel.impl.PortletQuicklinkPref;
import com.galrotor.platform.dashboard.dto.PortletDTO;

import java.util.List;

public interface PortletDAO extends BaseDAO{

    /**
     * Portlet preferences of a dashboard, scoped to the given user.
     */
    public List<DashboardPortletPreferences> findDashboardPortletsWithUserPreferance(
			final long dashboardId, final long userId);
	
	public List<DashboardPortletPreferences> findDashboardPortlets(final long dashboardId);
	
	public PortletImpl findPortletByNameWithPartition(final String name, final Long partitionId);
	
	public PortletImpl findExisitngPortletByName(final String name);
    
	public List<PortletImpl> findPortletByName(final String name);
	
	public void insert(final DashboardPortletPreferences dbPortlet);
	
	public void update(final DashboardPortletPreferences dbPortlet);
	
	public void delete(final DashboardPortletPreferences dbPortlet);
	
	public DashboardPortletPreferences findPortletPreferanceBy(final Long portletID, final Long dashboardId);
	
	public List<DashboardPortletPreferences> findPortletPreferanceByDashboard(final Long dashboardId);
	
	public List<DashboardPortletPreferences> findPortletPreferanceByDashboard(final Long prefType, final Long dashboardId);
	
	public List<DashboardPortletPreferences> findPortletPreferanceBy(final Long portletId);
	
	public void deleteAllPreferances(final Long portletId);
	
	public void deleteAllPreferances(final List<DashboardPortletPreferences> tobeDeleted);
	
	
	public void addAllPreferances(final List<DashboardPortletPreferences> tobesaved);
	
	public List<DashboardPortletPreferences> findAllPreferancebyPortletId(final Long portletId);
	
	public List<DashboardPortletPreferences> findDashboardForPortlets(final Long portletId);
	
	
	/**
	 * find the system portlet based on the name
	 * @param name -- name of the portlet
	 * @return List
	 */
	public List<PortletImpl> findSystemPortlet(final String name);
	
	public List<PortletImpl> findSystemPortletByPartition(final long partitionId);
	
	public PortletImpl findSystemPortletByPartition(String name, long partitionId);
	
	/**
	 * find the portlets that can be added to the dashboard for the given partition.
	 * @param partitionId
	 * @return list of portlet
	 */
	public List<PortletImpl> findSystemPortletToAssignByPartition(final long partitionId, final long dashboardId);
	
	/**
	 * find all the portlets to de-assign from the dashboard.
	 * @param partitionId
	 * @param dashboardId
	 * @return
	 */
	public List<PortletImpl> findSystemPortletToDeAssignByPartition(final long partitionId, final long dashboardId);
	
	/**
	 * Find the public I frame portlet which can be assigned to dasboard.
	 * @param partitionId
	 * @return List
	 */
	public List<PortletImpl> findPublicIframePortlerToAssignByPartition(final long partitionId, final long dashbaordId);
	
	/**
	 * Find the all public I frames to de-assign.
	 * @param partitionId
	 * @param dashboardId
	 * @return
	 */
	public List<PortletImpl> findAllPublicIframePortletsToDeAssign(final long partitionId, final long dashboardId);
	
	public List<DashboardPortlet> findApplicationDetailsforPortlets(final List<PortletDTO> portlets);
	
	/**
	 * Forces pending session changes to be written out.
	 */
	public void flushCommitData();

	public void deleteAllUserPreferances(Long portletId, Long loggedInUserId);

	public List<DashboardPortletPreferences> findUserPortletPreferanceBy(Long dashboardId, Long loggedInUserId);

	/**
	 * returns the user preferance for the given dashboard, user and portlet.
	 * @param dashboardId
	 * @return DashboardPortletPreferences
	 */	
	public DashboardPortletPreferences findUserPortletPreferanceBy(Long dashboardId, Long loggedInUserId,
			Long portletId);

	/**
	 * Removes portlets of one fixed kind, independent of partition or dashboard.
	 */
	public void deleteNetInsightPortlets();
	
	/**
	 * Returns the portlet preference.
	 * @param portletId
	 * @return
	 */
	public PortletQuicklinkPref findPortletQuicklinkPreference(Long portletId);
	
	public void insertQuicklinkPref(final PortletQuicklinkPref portletPref);
	
	public void updateQuicklinkPref(final PortletQuicklinkPref portletPref);

	public List<PortletImpl> findPublicQLPortletsToAssignByPartition(long partitionId, long dashboardId);

	public List<PortletImpl> findAllPublicQLPortletsToDeAssign(long partitionId, long dashboardId);

	public PortletImpl findQLPortletByPortletIdPartition(final long partitionId, final long portletId);

	public void deleteQLPref(PortletQuicklinkPref tobedeleted);
}
