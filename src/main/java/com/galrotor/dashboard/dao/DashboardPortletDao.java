package com.galrotor.dashboard.dao;

import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;

import java.util.List;

/**
 * Data access for dashboard portlets and their matching system portlet rows.
 */
public interface DashboardPortletDao {

    /**
     * returns the list of data to render the dashboard pod data
     * @return List of data with the objects
     */
    public List<DashboardPortlet> getPortlets();

    /**
     * updates the portlet details on the processed data
     * @param data the data object to be stored
     */
    public void editDashboardPortlet(DashboardPortlet data);

    /**
     * To find the system portlet matching the dashboard portlet
     * @param dashboardPortlet the dashboard portlet to look up
     * @return the matching system portlet or null
     */
    public PortletImpl findSystemPortlet(DashboardPortlet dashboardPortlet);

    /**
     * To update a portlet
     * @param portletImpl
     */
    public void update(PortletImpl portletImpl);
    
    /**
     * To update Dashboard Portlet
     * @param dashboardPortlet
     */
    public void update(DashboardPortlet dashboardPortlet);

    /**
     * To insert a portlet
     * @param portletImpl
     */
    public void insert(PortletImpl portletImpl);
    
    /**
     * To insert and Dashboard Portlet In USM_ACTIVE_PORTLET
     * @param dashboardPortlet
     */
    public void insert(DashboardPortlet dashboardPortlet);

    /**
     * Get the partion details for a system portlet
     * @param systemPortletRef
     * @param partitionId
     * @return
     */
	public List<DashboardPortlet> findBysystemPortletRef(String systemPortletRef, long partitionId);
	
	/**
	 * To retrieve all the dashboard portlets for partition id
	 * @param partitionId
	 * @return
	 */
	public List<DashboardPortlet> getPortlets(long partitionId);
	
	/**
	 * to update the portlet details when a new partition create
	 * @param partionId
	 */
	public void updateAllPortletsforPartionId(Long partionId);
}
