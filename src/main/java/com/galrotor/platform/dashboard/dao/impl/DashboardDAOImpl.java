/*
 * Hibernate data access for dashboards and for the map rows that tie them to users, admin users,
 * roles and portlet preferences. Reads mostly build Criteria on the session bound to the current
 * context. Several reads load map rows and then keep only the dashboards whose status is enabled,
 * filtering in Java rather than in the query. Map-row writes save or delete and then flush
 * straight away. User and admin removals run named bulk deletes and then clear the query cache
 * regions. Every method works in the caller's current session, so calls must happen where one is
 * bound, such as inside a transaction.
 */
package com.galrotor.platform.dashboard.dao.impl;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.platform.dashboard.dao.DashboardDAO;
import com.galrotor.platform.dashboard.datamodel.Dashboard;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardImpl;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;
import com.galrotor.platform.dashboard.util.DashboardConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;

/**
 * Sessions come from the Hibernate template's session factory, and no session is opened or closed
 * here.
 */
public class DashboardDAOImpl extends AbstractBaseDAO implements DashboardDAO {

	/**
	 * Only the two bulk-delete methods write to this logger, when they swallow a
	 * DataAccessException.
	 */
	private static Logger logger = Logger.getLogger(DashboardDAOImpl.class);
	
	private static final String DASHBOARD_USER_COUNT_SQL = "select count(*) as count from DashboardUserMap map , UserImpl user where map.id.userId = user.id and user.status =1 and map.id.dashboardId = :dashboardId ";
	
	/**
	 * HQL over entity names that counts admin map rows for one dashboard, joined to users so that
	 * only users with status 1 are counted.
	 */
	private static final String DASHBOARD_ADMIN_USER_COUNT_SQL = "select count(*) as count from DashboardAdminUserMap map , UserImpl user where map.id.userId = user.id and user.status =1 and map.id.dashboardId = :dashboardId ";
	
	
	@SuppressWarnings("unchecked")
	public List<Dashboard> findAllDashboardByPartition(long partitionId) {
		// Public dashboards of the partition, newest first, assuming ids grow as rows are added.
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("partitionId", partitionId));
		criteria.add(Restrictions.eq("dashboardType", DashboardConstants.DASHBOARD_TYPE_PUBLIC));
		criteria.addOrder(Order.desc("id"));
		return criteria.list();
	}

	
	@SuppressWarnings("unchecked")
    public List<Role> findRolesByDashboard(long dashboardId) {
		// Projects each matching group map row onto its role, so a role mapped twice would appear
		// twice in the list.
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
	    Criteria criteria = currentSession.createCriteria(DashboardGroupMap.class);
    	// The roles of the dashboard's group map rows.
    	criteria.add(Restrictions .eq("id.dashboardId", dashboardId));
    	criteria.setProjection(Projections.property("role"));
    	return criteria.list();
    }


	public void delete(DashboardGroupMap impl) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		// Flushing at once sends the SQL now, so constraint errors surface at this call instead of
		// at commit; the same holds for the other map-row inserts and deletes below.
		currentSession.delete(impl);
		currentSession.flush();
    }


	public void insert(DashboardGroupMap impl) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		currentSession.save(impl);
		currentSession.flush();
    }	

    /**
     * {@inheritDoc}
     */
	public void delete(DashboardUserMap impl) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		currentSession.delete(impl);
		currentSession.flush();
    }
	/**
     * {@inheritDoc}
     */
	public void delete(DashboardAdminUserMap impl) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		currentSession.delete(impl);
		currentSession.flush();
    }

    /**
     * {@inheritDoc}
     */
	public void insert(DashboardUserMap impl) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		currentSession.save(impl);
		currentSession.flush();
    }
	/**
     * {@inheritDoc}
     */
	public void insert(DashboardAdminUserMap impl) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		currentSession.save(impl);
		currentSession.flush();
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
	public List<DashboardUserMap> searchAlreadyAssignedDashBoardUsers(Long dashboardId) {
    	Criteria createCriteria = currentSession().createCriteria(DashboardUserMap.class);
    	createCriteria.add(Restrictions.eq("id.dashboardId", dashboardId));
    	return createCriteria.list();
    }
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
	public List<DashboardAdminUserMap> searchAlreadyAssignedAdminDashBoardUsers(Long dashboardId) {
    	Criteria createCriteria = currentSession().createCriteria(DashboardAdminUserMap.class);
    	createCriteria.add(Restrictions.eq("id.dashboardId", dashboardId));
    	return createCriteria.list();
    }
    
    /**
     * {@inheritDoc}
     */
	public void deleteUserFromDashboard(long dashboardId, long userId) {
		try {
			// A bulk HQL delete bypasses the session's loaded objects, so any DashboardUserMap
			// already in memory for this pair stays as it was.
			Query query = currentSession()
					.getNamedQuery("DELETE_USM_DASHBOARD_USER_MAP");
			query.setParameter("dashboardId", dashboardId);
			query.setParameter("userId", userId);
			query.executeUpdate();
			// Query results cached before the delete could still list the removed user; evicting
			// every query region prevents that, at the cost of clearing cached queries for other
			// entities too.
			getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
		} catch (DataAccessException dae) {
			logger.error("Exception while deleting the user from dashboard."
					+ dae.getMessage());
		}

	}
	
	/**
     * {@inheritDoc}
     */
	public void deleteAdminUserFromDashboard(long dashboardId, long userId) {
		try {
			// Same steps as deleteUserFromDashboard, but applied to the admin map through its own
			// named query.
			Query query = currentSession()
					.getNamedQuery("DELETE_USM_DASHBOARD_ADMIN_USER_MAP");
			query.setParameter("dashboardId", dashboardId);
			query.setParameter("userId", userId);
			query.executeUpdate();
			getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
		} catch (DataAccessException dae) {
			logger.error("Exception while deleting the admin user from dashboard."
					+ dae.getMessage());
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public DashboardImpl findbyNameAndPartitionId(long partitionId,
			String displayName) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("partitionId", partitionId));
		criteria.add(Restrictions.eq("displayName", displayName));
		// No order is set, so if the partition has two dashboards with this display name, which
		// one is returned is not fixed.
		List<DashboardImpl> list = criteria.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Dashboard findMainDashboardForPartition(long partitionId) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("partitionId", partitionId));
		criteria.add(Restrictions.eq("mainDashboard", DashboardConstants.MAIN_DASHBOARD));
		criteria.add(Restrictions.eq("status", DashboardConstants.DASHBOARD_STATUS_ENABLED));
		// Returns the first enabled main dashboard of the partition, or null when there is none.
		List<DashboardImpl> list = criteria.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public List<Dashboard> findAssignedDashboard(long userID) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		// Loads every user map row for the user and drops the ones whose dashboard is not enabled,
		// so a disabled dashboard never reaches the caller.
		Criteria criteria = currentSession.createCriteria(DashboardUserMap.class);
	    criteria.add(Restrictions .eq("id.userId", userID));
	    List<DashboardUserMap> list = criteria.list();
	    List<Dashboard> dashboardList = new ArrayList<Dashboard>();
	    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			DashboardUserMap dashboardUserMap = (DashboardUserMap) iterator.next();
			Dashboard dashboard = dashboardUserMap.getDashboard();
			 if(dashboard.getStatus().equals(DashboardConstants.DASHBOARD_STATUS_ENABLED))
				 dashboardList.add(dashboardUserMap.getDashboard());
        }
	    return dashboardList;
    }
	/**
	 * Shared starting point for the DashboardImpl queries; it relies on getCurrentSession, which
	 * fails when no session is bound to the current context.
	 */
	private Criteria createCriteria() {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		return currentSession.createCriteria(DashboardImpl.class);
    }
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public List<Dashboard> findAllDashboardCreatedByUser(Long userId) {
		// "created.id" follows the creator association to its id, so this matches dashboards by
		// the id of the user who created them.
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("created.id", userId));
		criteria.add(Restrictions.eq("status", DashboardConstants.DASHBOARD_STATUS_ENABLED));
		criteria.add(Restrictions.eq("systemDefined", DashboardConstants.ALLOWED_USER_DEFINDED_DASHBOARD));
		return criteria.list();
	}
	
	/**
	 * {@inheritDoc}
	 */
    @SuppressWarnings("unchecked")
    public List<Dashboard> findAllDashboardByRoles(List<Role> rolesForUser) {
    	// Null or empty input yields null rather than an empty list, so callers must check for
    	// null.
    	if (rolesForUser == null || rolesForUser.size() == 0)
			return null;
    	List<Long> longRolesForUser = new ArrayList<Long>();
    	for (Iterator iterator = rolesForUser.iterator(); iterator.hasNext();) {
			Role role = (Role) iterator.next();
			longRolesForUser.add(role.getId());
		}
	    Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
	    Criteria criteria = currentSession.createCriteria(DashboardGroupMap.class);
	    // Role ids are collected first because the IN restriction compares the id property of the
	    // map key. A dashboard mapped to two of the given roles is added once per matching row.
	    criteria.add(Restrictions.in("id.roleId", longRolesForUser));
	    List<DashboardGroupMap> dashboardGroupMaps = criteria.list();
	    List<Dashboard> dashboardList = new ArrayList<Dashboard>();
	    for (Iterator iterator = dashboardGroupMaps.iterator(); iterator.hasNext();) {
	    	DashboardGroupMap dashboardGroupMap = (DashboardGroupMap) iterator
	                .next();
	        Dashboard dashboard = dashboardGroupMap.getDashboard();
	        if(dashboard.getStatus().equals(DashboardConstants.DASHBOARD_STATUS_ENABLED))
	        	dashboardList.add(dashboard);
        }
	    return dashboardList;
    }
    /**
     * Single-role form of the method above; unlike it, this form always returns a list, possibly
     * empty.
     */
    @SuppressWarnings("unchecked")
    public List<Dashboard> findAllDashboardByRoles(long roleId) {
    	Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
    	Criteria criteria = currentSession.createCriteria(DashboardGroupMap.class);
    	criteria.add(Restrictions .eq("id.roleId", roleId));
    	List<DashboardGroupMap> dashboardGroupMaps = criteria.list();
    	List<Dashboard> dashboardList = new ArrayList<Dashboard>();
    	for (Iterator iterator = dashboardGroupMaps.iterator(); iterator.hasNext();) {
    		DashboardGroupMap dashboardGroupMap = (DashboardGroupMap) iterator
    		.next();
    		Dashboard dashboard = dashboardGroupMap.getDashboard();
    		if(dashboard.getStatus().equals(DashboardConstants.DASHBOARD_STATUS_ENABLED))
    			dashboardList.add(dashboard);
    	}
    	return dashboardList;
    }
    
    /**
	 * {@inheritDoc}
     */
	@SuppressWarnings("unchecked")
	public List<Dashboard> findAllDashboardByAdminRights(long userID) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		// Same pattern as findAssignedDashboard, but applied to the admin map, so it lists the
		// enabled dashboards that the user may administer.
		Criteria criteria = currentSession.createCriteria(DashboardAdminUserMap.class);
	    criteria.add(Restrictions .eq("id.userId", userID));
	    List<DashboardAdminUserMap> list = criteria.list();
	    List<Dashboard> dashboardList = new ArrayList<Dashboard>();
	    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
	    	DashboardAdminUserMap dashboardAdminUserMap = (DashboardAdminUserMap) iterator.next();
			Dashboard dashboard = dashboardAdminUserMap.getDashboard();
			if(dashboard.getStatus().equals(DashboardConstants.DASHBOARD_STATUS_ENABLED))
				 dashboardList.add(dashboard);
        }
	    return dashboardList;
	}	
	
    @SuppressWarnings("unchecked")
	public List<Dashboard> findOtherMainDashboardForPartition(
    	long partitionId, long updateBy) {
    	
    	// Lists every enabled main dashboard in the partition; the updateBy argument takes no part
    	// in the query.
    	Criteria createCriteria = createCriteria();
    	createCriteria.add(Restrictions.eq("mainDashboard", DashboardConstants.MAIN_DASHBOARD));
    	createCriteria.add(Restrictions.eq("partitionId", partitionId));
    	createCriteria.add(Restrictions.eq("status", DashboardConstants.DASHBOARD_STATUS_ENABLED));
    	return createCriteria.list();
    }
    
    @SuppressWarnings("unchecked")
    public long getMappedUserGroups(long dashboardId) {
    	
    	Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
    	Criteria criteria = currentSession.createCriteria(DashboardGroupMap.class);
    	criteria.add(Restrictions .eq("id.dashboardId", dashboardId));
    	// The rowCount projection returns one row holding the number of group map rows for the
    	// dashboard, meaning how many roles are mapped to it.
    	Long uniqueResult = (Long)criteria.setProjection(Projections.rowCount()).uniqueResult();
    	return uniqueResult.longValue();
    }
    
	@SuppressWarnings("unchecked")
	public long getMappedUserCount(long dashboardId) {
		
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
		Criteria userCriete = currentSession.createCriteria(DashboardUserMap.class);
		userCriete.add(Restrictions .eq("id.dashboardId", dashboardId));
		// Loads both map lists in full and compares them in memory, one pass over the admin list
		// per user row. For example, user rows for users 1, 2 and 3 with an admin row for user 2
		// give a count of 2. Rows whose userId is zero or negative are never counted, and
		// duplicate user rows are counted once each.
		List list = userCriete.list();
		
		Criteria adminCriete = currentSession.createCriteria(DashboardAdminUserMap.class);
		adminCriete.add(Restrictions .eq("id.dashboardId", dashboardId));
		List adminList = adminCriete.list();
		int count = 0;
		// counts mapped users that are not also admin users of the dashboard
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			DashboardUserMap dashboardUserMap = (DashboardUserMap) iterator.next();
			boolean present = false;
			long userId = dashboardUserMap.getId().getUserId();
			if(userId > 0){
				for (Iterator iterator2 = adminList.iterator(); iterator2.hasNext();) {
					DashboardAdminUserMap dashboardAdminUserMap = (DashboardAdminUserMap) iterator2.next();
					long adminUserId = dashboardAdminUserMap.getId().getUserId();
					if(userId == adminUserId) present = true;
				}
				if(!present) count++;
			}
		}
		return count;
	}	
	
    public long getMappedAdminUserCount(long dashboardId) {
    	
    	Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
    	// Unlike getMappedUserCount, this count is done in the database and includes only users
    	// with status 1.
    	Query createQuery = currentSession.createQuery(DASHBOARD_ADMIN_USER_COUNT_SQL);
    	createQuery.setLong("dashboardId", dashboardId);
	    List list = createQuery.list();

	    // count(*) yields a single row, and the zero fallback only matters if the list comes back
	    // empty.
	    if (list.size() > 0) {
	    	Long count = (Long) list.get(0);
			return count;
	    }
	    return 0;
    }
    
    @SuppressWarnings("unchecked")
    public List<Dashboard> findDashboardByName(String searchTxt, long partitionId, int pageNo) {
    	Criteria createCriteria = createCriteria();
    	if (searchTxt != null && searchTxt.trim().length() > 0) {
			// With MatchMode.START, Hibernate appends "%", so the leading "%" makes the pattern
			// "%text%". The match is therefore case-insensitive and finds the text anywhere in the
			// name. A blank search skips this filter and lists every enabled dashboard in the
			// partition.
			createCriteria.add(Restrictions.ilike("displayName","%" + searchTxt, MatchMode.START));
		}    	
    	createCriteria.add(Restrictions.eq("status", DashboardConstants.DASHBOARD_STATUS_ENABLED));
    	createCriteria.add(Restrictions.eq("partitionId", partitionId));
    	createCriteria.addOrder(Order.desc("displayName"));
    	// pages of 5 records each
    	createCriteria.setFirstResult((DashboardConstants.REPORT_DASHBOARD_PER_PAGE * (pageNo - 1)));
		createCriteria.setMaxResults(DashboardConstants.REPORT_DASHBOARD_PER_PAGE);
		return createCriteria.list();
    }
    
    @SuppressWarnings("unchecked")
	public List<DashboardPortletPreferences> findDashboardPreference(long dashboardId, long defined, long userId) {
		Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();
	    // Selects the dashboard-level preference rows of the given type.
	    Criteria criteria = currentSession.createCriteria(DashboardPortletPreferences.class);
    	criteria.add(Restrictions.eq("dashboardId", dashboardId));
    	criteria.add(Restrictions.eq("preferanceDashboardPortletType", DashboardConstants.DASHBOARD_PREFERENCE));
    	criteria.add(Restrictions.eq("preferanceUserType", defined));
    	// The userId only narrows the result when the preferences are user defined; for any other
    	// type, every matching row is returned regardless of its creator.
    	if(defined == DashboardConstants.USER_DEFINED) criteria.add(Restrictions.eq("createBy", userId));
    	return criteria.list();
    }
}
