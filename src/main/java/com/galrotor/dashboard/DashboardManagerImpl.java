/*
 * Coordinates two kinds of dashboard records through one DAO: DashboardPortlet rows that the DAO
 * writes to USM_ACTIVE_PORTLET to record which portlets a partition has and whether each is
 * enabled, and PortletImpl system-portlet rows that carry status, display name and description.
 * Editing a portlet inserts or updates its PortletImpl row, matched by portlet id and partition.
 * Cloning a partition copies every DashboardPortlet of the source into the target and adds a
 * PortletImpl row only for the enabled ones, while the upgrade path adds only the missing
 * DashboardPortlet rows. The DAO is injected by setter, and getInstance looks the manager up
 * through the static Spring context this bean receives, so it returns null until Spring has set
 * that context.
 */
package com.galrotor.dashboard;

import com.galrotor.dashboard.dao.DashboardPortletDao;
import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.dashboard.datamodel.DashboardPortletId;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AbstractSuiteSecurityManager;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Implementation of the dashboard service accessed through the interface
 */
public class DashboardManagerImpl implements DashboardManager, ApplicationContextAware {

    private static Logger LOG = Logger.getLogger(DashboardManagerImpl.class);

    /**
     * Injected by setDashboardPortletDao; every data-access method delegates to it, so calling any
     * of them before injection throws a NullPointerException.
     */
    private DashboardPortletDao dashboardPortletDao;

    /**
     * Reference to application context, set in setApplicationContext(ApplicationContext)
     */
    private static ApplicationContext appContext;

    /**
     * the DashboardManagerImpl constructor
     */
    public DashboardManagerImpl() {
        LOG.debug("Created DashboardManagerImpl");
    }

    @Override
    public List<DashboardPortlet> getPortlets() {
        // No partition filter applies here; the DAO runs a single named query over all portlets.
        return dashboardPortletDao.getPortlets();
    }
    
    /**
     * To retrieve all the dashboard portlets for the partition Id
     * @return
     */
    public List<DashboardPortlet> getPortlets(long partitionId){
    	// The DAO leaves out three application ids and sorts the result by applicationID
    	// ascending.
    	return dashboardPortletDao.getPortlets(partitionId);
    }

    @Override
    public void editDashboardPortlet(DashboardPortlet portlet) {
        // Matches on the portlet's portletID and its id's partitionId; if several rows match, only
        // the first is used.
        PortletImpl portletImpl =
                dashboardPortletDao.findSystemPortlet(portlet);
        if (portletImpl == null) {
            // The two-argument overload sets the status from the portlet's enabled flag, so a
            // disabled portlet still gets a row, with status 0.
            insertSystemPortlet(portlet, portlet.getId().getPartitionId());
        } else {
            // An existing row only has its status changed; its name and description stay as
            // stored.
            updateSystemPortlet(portletImpl, portlet);
        }
    }
    

    private void updateSystemPortlet(PortletImpl portletImpl,
            DashboardPortlet portlet) {
        // Enabled maps to status 1 and disabled to 0, the same encoding the inserts use.
        boolean enabled = portlet.isEnabled();
        if (enabled) {
            portletImpl.setStatus(1);
        } else {
            portletImpl.setStatus(0);
        }

        dashboardPortletDao.update(portletImpl);
    }
    
    @Override
    public void update(DashboardPortlet portlet){
    	// Writes the DashboardPortlet row itself, not its PortletImpl counterpart.
    	dashboardPortletDao.update(portlet);
    }

    /**
     * Creates one enabled PortletImpl for each partition id the suite security manager reports,
     * all pointing at the same portlet and the same application text.
     */
    private void insertSystemPortlet(DashboardPortlet portlet) {
        Set<Long> availablePartitionIds = null;
        try {
            SuiteSecurityManager sm = AbstractSuiteSecurityManager.getInstance();
            availablePartitionIds = sm.getAvailablePartitionIds();
        } catch (SuiteSecurityException e) {
            e.printStackTrace();
        }
        Iterator iterator = availablePartitionIds.iterator();
        while (iterator.hasNext()) {
            Long userPartitionId = (Long) iterator.next();
            PortletImpl impl = new PortletImpl();
            SuiteSecurityManager sm = BaseSecurityManager.getInstance();
            // createBy becomes the authenticated user's id, 1 when no user is authenticated, and
            // stays unset when no security manager instance exists.
            if(sm != null) {
                AffiniumUser currentUser = sm.getAuthenticatedAffiniumUser();
                if (currentUser != null) {
                    impl.setCreateBy(currentUser.getUserId());
                } else {
                    impl.setCreateBy(1L);
                }
            }

            impl.setCreateDate(new Date());
            impl.setStatus(1); // enabled by default
            impl.setSystemPortletRef(portlet.getPortletID());
            impl.setPortletType(0);
            impl.setPartitionId(userPartitionId);
            impl.setSystemDefined(0);
            
            impl.setDescription(portlet.getApplication().getAppDesc());         
            impl.setDisplayName(portlet.getApplication().getDisplayName());
            dashboardPortletDao.insert(impl);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Stored in a static field so the static getInstance can reach it; if several instances
        // are created, the last context set is the one used.
        appContext = applicationContext;
    }

    /**
     * Setter for the DashboardPortletDao Spring bean
     *
     * @param dashboardPortletDao  the DAO implementation to use
     *
     */
    public void setDashboardPortletDao(DashboardPortletDao dashboardPortletDao) {
        this.dashboardPortletDao = dashboardPortletDao;
    }

    /**
     * this static method returns the instance of the DashboardManager
     *
     * @return DashboardManager the instance of the DashboardManager
     */
    public static DashboardManager getInstance() {

        LOG.trace("Entering DashboardManagerImpl getInstance()...");

        DashboardManager dashboardManager;

        try {
            // Any failure here, including a null context before Spring has called
            // setApplicationContext, is logged and turned into a null return, so callers must
            // check for null.
            dashboardManager = (DashboardManager) appContext.getBean(DASHBOARD_MANAGER_BEAN);
        }
        catch (Exception e)
        {
            LOG.error("Cannot get the instance of DashboardManager, cause: " +
                    e.getMessage() +
                    "\n\tSolution: Verify that it is defined in the manager-service.xml file", e);
            dashboardManager = null;
        }
        return dashboardManager;
    }

	@Override
	public List<DashboardPortlet> findBysystemPortletRef(String systemPortletRef, long partitionId) {
		return dashboardPortletDao.findBysystemPortletRef(systemPortletRef, partitionId);
	}

	@Override
	public void insert(DashboardPortlet dashboardPortlet) {
		dashboardPortletDao.insert(dashboardPortlet);
		
	}

	@Override
	public void updateAllPortletsforPartionId(Long partitionId) {
		dashboardPortletDao.updateAllPortletsforPartionId(partitionId);
	}

	/**
	 * To create duplicate records for a new tab with each new partition that is created
	 */
	@Override
	public void cloneUsmActivePortletsForNewPartion(long partionId,
			long sourcePartionId) {
		// Reads the source through getPortlets(long), so portlets of the application ids that
		// query excludes are not cloned into the new partition.
		createSystemPortletsforPartition(getPortlets(sourcePartionId), partionId);		
	}

	/**
	 * To Copy properties from a dashboard portlet to a new dashboard portlet
	 * @param dashboardPortlet
	 * @param newDashboardPortlet
	 */
	private void copyDashboardPortletProperties(DashboardPortlet dashboardPortlet,	DashboardPortlet newDashboardPortlet) {		
		// Copies everything except the partition, which the callers set on the id afterwards; the
		// target's id must already be set, or reading it throws a NullPointerException.
		newDashboardPortlet.setApplication(dashboardPortlet.getApplication());
		newDashboardPortlet.setEnabled(dashboardPortlet.isEnabled());
		newDashboardPortlet.setPortletID(dashboardPortlet.getPortletID());
		newDashboardPortlet.getId().setPortletID(dashboardPortlet.getId().getPortletID());		
		newDashboardPortlet.setApplicationID(dashboardPortlet.getApplicationID());
	}
	
	@Override
	public void createSystemPortletsforPartition(
			List<DashboardPortlet> portlets, Long createInPartitionId) {
		// A null list or a null target partition makes this a silent no-op; an empty list only
		// logs a count of 0.
		if (portlets != null && createInPartitionId != null) {
			LOG.debug("Duplicating [" + portlets.size() + "] portlets ");
			for (DashboardPortlet dashboardPortlet : portlets) {
				DashboardPortlet newDashboardPortlet = new DashboardPortlet();
				
				DashboardPortletId id = new DashboardPortletId();
				newDashboardPortlet.setId(id);

				copyDashboardPortletProperties(dashboardPortlet, newDashboardPortlet);  
				
				// Set after copying, so the clone lands in the target partition rather than the
				// source one.
				id.setPartitionId(createInPartitionId);
                // Every source portlet gets a USM_ACTIVE_PORTLET row, enabled or not; for example,
                // three source portlets with two enabled produce three rows here and two
                // PortletImpl rows below.
                insert(newDashboardPortlet);
				// IF the portlet is enabled then create an entry inside
				// the portlet table, only enabled portlets need to be 
				// visible in the UI
				if (dashboardPortlet.isEnabled()) {
					// The clone copied enabled=true, so this PortletImpl row gets status 1.
					insertSystemPortlet(newDashboardPortlet, createInPartitionId);
				}
			}
		}
	}

	/**
	 * inserting system portlet details for the given partition
	 * @param portlet
	 * @param partitionWhereInsertSystemPortlet
	 */
	private void insertSystemPortlet(DashboardPortlet portlet,
			Long partitionWhereInsertSystemPortlet) {
		// Unlike the per-partition variant, this fills a single given partition and always records
		// creator id 1 rather than the current user.
		PortletImpl impl = new PortletImpl();
		impl.setCreateDate(new Date());
		impl.setStatus(portlet.isEnabled() ? 1 : 0); // follows the portlet's enabled flag
		impl.setSystemPortletRef(portlet.getPortletID());
		impl.setPortletType(0);
		impl.setPartitionId(partitionWhereInsertSystemPortlet);
		impl.setSystemDefined(0);

		impl.setDescription(portlet.getApplication().getAppDesc());
		impl.setDisplayName(portlet.getApplication().getDisplayName());
		impl.setCreateBy(1L);
		dashboardPortletDao.insert(impl);
	}

	/* (non-Javadoc)
	 * @see com.galrotor.dashboard.DashboardManager#createSystemPortletsforPartitionInUpgrade(java.util.List, java.lang.Long)
	 */
	@Override
	public void createSystemPortletsforPartitionInUpgrade(
			List<DashboardPortlet> portlets, Long createInPartitionId) {
		// Unlike createSystemPortletsforPartition, this skips portlets already present in the
		// target and never creates PortletImpl rows, so running it again adds nothing new.
		if (portlets != null && createInPartitionId != null) {			
			LOG.debug("Duplicating [" + portlets.size() + "] portlets ");
			for (DashboardPortlet dashboardPortlet : portlets) {
				DashboardPortlet newDashboardPortlet = new DashboardPortlet();
				
				DashboardPortletId id = new DashboardPortletId();
				newDashboardPortlet.setId(id);
				
				copyDashboardPortletProperties(dashboardPortlet, newDashboardPortlet);  
				
				id.setPartitionId(createInPartitionId);
								
				// only insert portlets that are not yet present in the partition
				List<DashboardPortlet> dbpExists= findBysystemPortletRef(id.getPortletID(), createInPartitionId);
				// The lookup filters by partition only for ids above 0, so a target partition of 0
				// or less checks for the portlet across every partition; a null result also skips
				// the insert.
				if(dbpExists!=null && dbpExists.size()==0){			
					insert(newDashboardPortlet);				
				}
			}
		}		
	}

	/**
	 * @param portletID
	 * This method is used to enable the portlet in the table in all the partitions 
	 */
	@Override
	public void enablePortletInAllPartition(String portletID) {
		// -1 turns off the DAO's partition filter, so this portlet's row is enabled in every
		// partition; the PortletImpl status rows are left untouched.
		List<DashboardPortlet> findBysystemPortletRef = dashboardPortletDao.findBysystemPortletRef(portletID, -1l);
		for (DashboardPortlet dashboardPortlet : findBysystemPortletRef) {
			dashboardPortlet.setEnabled(true);
			dashboardPortletDao.update(dashboardPortlet);
		}
	}
}
