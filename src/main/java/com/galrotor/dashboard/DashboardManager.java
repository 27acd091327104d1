package com.galrotor.dashboard;

import com.galrotor.dashboard.datamodel.DashboardPortlet;

import java.util.List;

/**
 * Dashboard Manager interface
 */
public interface DashboardManager {

    /**
     * Bean name used in manager classpathXML
     */
    String DASHBOARD_MANAGER_BEAN = "DashboardManager";

    /**
     * to retrieve all the portlets
     * @return List of portlets
     */
    public List<DashboardPortlet> getPortlets();
    
    /**
     * To Retrieve all the portlets for a specific partition
     * @param partitionId
     * @return
     */
    public List<DashboardPortlet> getPortlets(long partitionId);

    /**
     * Update the data in the DB
     * @param portlet
     */
    public void editDashboardPortlet(DashboardPortlet portlet);

    
    /**
     * To update Dashboard portlet
     * @param dashboardPortlet
     */
    public void update(DashboardPortlet dashboardPortlet);
    
    /**
     * To save a dashboard portlet
     * @param dashboardPortlet
     */
    public void insert(DashboardPortlet dashboardPortlet);
    
    /**
     * To update all the portlets to a new partition
     * @param partitionId
     */
    public void updateAllPortletsforPartionId(Long partitionId);
    
    /**
     * To create duplicated tabs for a new partition created
     * @param partionId
     * @param sourcePartionId
     */
    public void cloneUsmActivePortletsForNewPartion(long partionId, long sourcePartionId);
    
    /**
     * to create default system portlets for a partition
     * @param portlets
     * @param createInPartitionId
     */
    public void createSystemPortletsforPartition(List<DashboardPortlet> portlets, Long createInPartitionId);

    /**
     * To create portlets for a specific partition on upgrade
     * @param portlets
     * @param createInPartitionId
     */
	public void createSystemPortletsforPartitionInUpgrade(List<DashboardPortlet> portlets, Long createInPartitionId);

	/**
	 * To find the dashboard portlets with the given portlet reference
	 * @param systemPortletRef
	 * @param partitionId
	 * @return
	 */
	public List<DashboardPortlet> findBysystemPortletRef(String systemPortletRef, long partitionId);
	
	/**
	 * to enable portlet in all partitions
	 * @param portletID
	 */
	public void enablePortletInAllPartition(String portletID) ;

}
