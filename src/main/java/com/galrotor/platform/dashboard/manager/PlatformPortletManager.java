package com.galrotor.platform.dashboard.manager;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardImpl;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;
import com.galrotor.platform.dashboard.datamodel.impl.PortletQuicklinkPref;
import com.galrotor.platform.dashboard.dto.PortletDTO;
import com.galrotor.platform.dashboard.dto.QuicklinkDTO;

import java.util.List;

/**
 * Platform Portlet manager. This manager is used for all portlet related process.
 */
public interface PlatformPortletManager {
	
	
	/**
	 * Insert new dashboard object in database.
	 * @param dashboard
	 */
	public void insert(DashboardImpl dashboard);

	/**
	 * Update given portlet in database.
	 * @param portlet
	 */
	public void update(PortletImpl portlet);

	/**
	 * Delete portlet from database.
	 * @param portlet
	 */
	public void delete(PortletImpl portlet);

	/**
	 * Find all portlet for dashboard given by dashboardId.
	 * @param dashboardId
	 */
	public List<PortletDTO> findDashboardPortlets(long dashboardId);
	
	/**
	 * Find all portlet for dashboard given by dashboardId and with user preference.
	 * @param dashboardId
	 */
	public List<PortletDTO> findDashboardPortletsWithUserPreferance(long dashboardId, long userId);
	
	/**
	 * Add portlet to dashboard in database.
	 * @param portletDTO
	 * @throws DatamodelException 
	 */
	public void addPortlet(PortletDTO portletDTO) throws DatamodelException;
	
	/**
	 * Update portlet to dashboard in database.
	 * @param portletDTO
	 * @throws DatamodelException 
	 */
	public void updatePortlet(PortletDTO portletDTO) throws DatamodelException ;
	
	/**
	 * Save or update the given portlet layout for specified dashboard in database.
	 * @param portlets
	 */
	public void saveUpdateDashboarPortletLayout(List<PortletDTO> portlets);
	
	/**
	 * Save or update the given dashboard with default value.
	 * @param portletDTOs
	 * @param dashboardId
	 */
	public void saveUpdatePortletLocations(List<PortletDTO> portletDTOs,Long dashboardId);

	/**
	 * Adds the portlet with default placement values; the overload with an extra int lets the
	 * caller choose the column instead.
	 */
	public void addPortletToDashboardWithDefaultValues(Long portletId, Long dashboardId, Long partitionId);
	
	/**
	 * Same as the three-argument overload, but column selects the layout column the portlet is
	 * placed in.
	 */
	public void addPortletToDashboardWithDefaultValues(Long portletId, Long dashboardId, Long partitionId, int column);
	
	/**
	 * Applies the given portlet list as the layout of the dashboard. Ids are boxed Long here, so
	 * callers may pass null where the long overloads cannot.
	 */
	public void manageDashboardLayout(List<PortletDTO> portlets, Long dashboardId, Long loggedInModelId);
	
	/**
	 * Per-user layout variant; isAdmin tells the implementation whether the caller acts with
	 * administrative rights on this dashboard.
	 */
	public void manageUserDashboardLayout(List<PortletDTO> portlets, long dashboardId, long partitionId, boolean isAdmin);
	
	/**
	 * Removes one portlet's placement from one dashboard; both ids are boxed and may be null at
	 * the call site.
	 */
	public void deletePortletFromDashboard(Long portletId,Long dashboardId);
	
	/**
	 * Removes every stored preference for the dashboard, not just those of one user.
	 */
	public void deleteAllDashboardPreferances(long dashboardId);
	
	/**
	 * Checked DatamodelException, unlike findPortlet(Long), which declares none.
	 */
	public PortletDTO findDashboardPortletById(long portletId) throws DatamodelException;

	/**
	 * Returns enabled system portlets available for assignment within the partition.
	 */
	public List<PortletDTO> findEnabledSystemPortletsToAssign(long partitionId);
	
	/**
	 * Looks up the portlet preference row by its id for the given user.
	 */
	public PortletDTO findPortletPreferanceById(long id, long userId);
	
	/**
	 * Sets title and column of a system portlet on one dashboard; loggedInUserId records who made
	 * the change.
	 */
	public void updateSystemPortletProperties(long pId, long dashboardId, long partitionId, String title,long loggedInUserId, int prefernaceColumn);
	
	/**
	 * Returns iframe portlets that are not assigned to this dashboard yet.
	 */
	public List<PortletDTO> findAllPublicIframePortletsToAssign(long dashboardId);
	
	/**
	 * Finds all iframe portlets that are public and are under the selected dashboard.
	 */
	public List<PortletDTO> findAllPublicIframePortletsToDeAssign(long dashboardId);
	
	/**
	 * Find all enabled system portlets to deassign.
	 */
	public List<PortletDTO> findEnabledSystemPortletsDeAssign(long partitionId);
	
	/**
	 * Updates dashboard iframe and system portlets by dashboard id and checked portlet ids.
	 */
	public void updateDashboardPortlets(long dashboardId, List<Long> portletIds, long userId);
	
	/**
	 * Soft deletes the iframe portlet.
	 * @param portletId
	 */
	public void deleteIframePortlet(long portletId);
	
	/**
	 * fetch portlet pref(quicklink) by portlet id
	 * 
	 * @param portletId
	 * @return PortletQuicklinkPref
	 */
	public PortletQuicklinkPref findPortletQuicklinkPreference(long portletId);
	
	/**
	 * retrieves dashboard layout quicklinks 
	 * 
	 * @param dashboardId
	 * @return List<QuicklinkDTO>
	 */
	public List<QuicklinkDTO> retrieveDashboardQuicklinks(long dashboardId);
	
	/** 
	 * fetches all quicklinks which are shareable
	 * 
	 * @return List<QuicklinkDTO>
	 */
	public List<QuicklinkDTO> fetchAllQL();
	
	
	/** 
	 * Adds quicklinks to selected dashboard and updates the preferences.
	 * @param quicklinkIds
	 */
	public void addQLPortletForDashboard(List<String> quicklinkIds, PortletDTO portlet, Long dashboardId) throws DatamodelException;
	 
	
	/**
	 * Returns quicklink portlets that are shared across the system. To be displayed on add portlet page.
	 * @param dashboardId
	 */
	public List<PortletDTO> findAllPublicQLPortletsToAssign(long dashboardId);
	
	/**
	 * Finds all quicklink portlets that are public and are under the selected dashboard.
	 * @param dashboardId
	 */
	public List<PortletDTO> findAllPublicQLPortletsToDeAssign(long dashboardId);

	
	/**
	 * Updates the quicklink shared across the system.
	 * @param quicklinks
	 * @param portlet
	 * @throws DatamodelException
	 */
	public void updateQLPortlet(List<String> quicklinks, PortletDTO portlet) throws DatamodelException;
	
	/**
	 * Soft deletes the quicklink portlet.
	 * @param portletId
	 */
	public void deleteQLPortlet(long portletId);
	
	/**
	 * Boxed id and no checked exception, unlike findDashboardPortletById(long).
	 */
	public PortletDTO findPortlet(Long portletId);
}
