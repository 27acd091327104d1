/*
 * Reads and writes dashboard records through Hibernate: DashboardPortlet entries stored in
 * USM_ACTIVE_PORTLET, and PortletImpl system-portlet entries. Lookups use Criteria queries or a
 * named query, PortletImpl rows are saved and updated through the session, and DashboardPortlet
 * inserts and the partition reassignment run as native SQL. Every method except getPortlets() and
 * editDashboardPortlet uses getCurrentSession(), so callers need a session bound to the current
 * context, such as one opened by a surrounding transaction. A main method builds a standalone
 * Spring context and prints all portlets.
 */
package com.galrotor.dashboard.dao.hibernate;

import com.galrotor.dashboard.DashboardManager;
import com.galrotor.dashboard.DashboardManagerImpl;
import com.galrotor.dashboard.dao.DashboardPortletDao;
import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * The hibernate Implementation of the dashboard Portlet Dao
 */
public class DashboardPortletDaoImpl extends HibernateDaoSupport implements DashboardPortletDao {

    /**
     * the list of named queries related with the dashboard portlet
     */
    private static final String GET_ALL_DASHBOARD_PORTLETS = "DashboardPortlet.GetAllDashboardPortlets";
    private static final String GET_ALL_DASHBOARD_PORTLETS_FOR_PARTITION = "DashboardPortlet.GetAllDashboardPortlets";

    @Override
    public List<DashboardPortlet> getPortlets() {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();

        // Runs the query mapped under this name and applies no partition filter.
        return (List<DashboardPortlet>) hibernateTemplate.findByNamedQuery(GET_ALL_DASHBOARD_PORTLETS);

    }

    @Override
    public void editDashboardPortlet(DashboardPortlet data) {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        // Goes through HibernateTemplate, unlike the other write methods, which use the current
        // session directly.
        hibernateTemplate.update(data);
    }

    /**
     * testing the DashboardPortlete Manager implementation
     * @param args
     */
    public static void main(String[] args) {

        String[] configLocations = {"classpath:manager-service.xml",
                "classpath:manager-persistence.xml",
                "classpath:manager-persistence-StandAlone.xml"};

        // Building the context creates the DashboardManagerImpl bean and hands it the context,
        // which lets getInstance below find the manager; without this step getInstance returns
        // null.
        ClassPathXmlApplicationContext classPathXmlApplicationContext =
                new ClassPathXmlApplicationContext(configLocations);

        DashboardManager dashboardManager =
                DashboardManagerImpl.getInstance();

        List<DashboardPortlet> portlets =
                dashboardManager.getPortlets();

        for (DashboardPortlet portlet : portlets) {

            System.out.println("Portlet: " + portlet.getApplicationID()
                    + " - " + portlet.getPortletID()
                    + " - " + portlet.isEnabled());

        }

    }

    @Override
    public PortletImpl findSystemPortlet(DashboardPortlet dashboardPortlet) {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        Session currentSession = hibernateTemplate.getSessionFactory().getCurrentSession();
        Criteria criteria = currentSession.createCriteria(PortletImpl.class);
        // Matches a PortletImpl whose systemPortletRef equals the dashboard portlet's portletID
        // within that portlet's partition, so the portlet's id must be set.
        criteria.add(Restrictions.eq("systemPortletRef", dashboardPortlet.getPortletID()));
        criteria.add(Restrictions.eq("partitionId", dashboardPortlet.getId().getPartitionId()));
        List list = criteria.list();
        // With no match it returns null, which the manager treats as the cue to insert; with
        // several matches, whichever row comes first is returned, since no order is set.
        if (list!= null && list.size()> 0)
            return (PortletImpl) list.get(0);
        return null;
    }

    @Override
    public void update(PortletImpl portletImpl) {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        Session currentSession = hibernateTemplate.getSessionFactory().getCurrentSession();
        // The change reaches the database when the session flushes, not at this call.
        currentSession.update(portletImpl);
    }
    
    @Override
    public void update(DashboardPortlet dashboardPortlet){
    	HibernateTemplate hibernateTemplate = getHibernateTemplate();
        Session currentSession = hibernateTemplate.getSessionFactory().getCurrentSession();
        currentSession.update(dashboardPortlet);
    }

    @Override
    public void insert(PortletImpl portletImpl) {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        Session currentSession = hibernateTemplate.getSessionFactory().getCurrentSession();
        // save assigns the identifier and schedules the insert for the next flush.
        currentSession.save(portletImpl);
    }

    @Override
    public void insert(DashboardPortlet portletImpl) {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        Session currentSession = hibernateTemplate.getSessionFactory().getCurrentSession();
        // Native SQL writes the four columns directly and runs at executeUpdate rather than
        // waiting for a flush.
        SQLQuery createSQLQuery = currentSession.createSQLQuery("insert into USM_ACTIVE_PORTLET " +
        		"(APP_ID, PORTLET_ID, IS_ENABLED, PARTITION_ID) " +
        		"values (:AppId,:portletId,:is_enabled,:partitionId)");
        
        createSQLQuery.setLong("AppId", portletImpl.getApplicationID());
        createSQLQuery.setString("portletId", portletImpl.getId().getPortletID());
        createSQLQuery.setBoolean("is_enabled", portletImpl.isEnabled());
        // The partition comes from the composite id, so callers set id.partitionId before
        // inserting.
        createSQLQuery.setLong("partitionId", portletImpl.getId().getPartitionId());
        createSQLQuery.executeUpdate();        
    }

	@Override
	public List<DashboardPortlet> findBysystemPortletRef(String systemPortletRef, long partitionId) {
		 HibernateTemplate hibernateTemplate = getHibernateTemplate();
	        Session currentSession = hibernateTemplate.getSessionFactory().getCurrentSession();
	        Criteria criteria = currentSession.createCriteria(DashboardPortlet.class);
	        // id.portletID and id.partitionId refer to fields of the composite key, not plain
	        // columns.
	        criteria.add(Restrictions.eq("id.portletID", systemPortletRef));
	        // a non-positive partition id searches in all partitions
	        if (partitionId > 0) {
	        	criteria.add(Restrictions.eq("id.partitionId", partitionId));
			}
	        
	        return criteria.list();
	}

	/**
	 * To get all the portlets for a specific partition
	 * @param partitionId 
	 */
	@Override
	public List<DashboardPortlet> getPortlets(long partitionId) {
		HibernateTemplate hibernateTemplate = getHibernateTemplate();
		Session currentSession = hibernateTemplate.getSessionFactory().getCurrentSession();
		Criteria criteria = currentSession.createCriteria(DashboardPortlet.class);
		
		// exclude the portlets of these application ids from the result
		criteria.add(Restrictions.not(Restrictions.in("applicationID", new Integer[]{114, 115, 109})));
		criteria.add(Restrictions.eq("id.partitionId", partitionId));
		// The ascending applicationID order also sets the order in which cloned portlets are
		// inserted.
		criteria.addOrder(Order.asc("applicationID")); 
		
		return criteria.list();
	}

	@Override
	public void updateAllPortletsforPartionId(Long partitionId) {
		HibernateTemplate hibernateTemplate = getHibernateTemplate();
		Session currentSession = hibernateTemplate.getSessionFactory()
				.getCurrentSession();
		// There is no WHERE clause, so every USM_ACTIVE_PORTLET row, whatever its current
		// partition, moves to the given partition; PortletImpl rows are not changed.
		SQLQuery createSQLQuery = currentSession
				.createSQLQuery("UPDATE USM_ACTIVE_PORTLET set PARTITION_ID = :partitionId");

		// The Long is unboxed here, so a null partition id throws a NullPointerException.
		createSQLQuery.setLong("partitionId", partitionId);
		createSQLQuery.executeUpdate();
	}	
}
