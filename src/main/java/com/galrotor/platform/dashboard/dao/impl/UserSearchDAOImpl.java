/*
 * Finds enabled users of a partition who are, or are not, linked to a dashboard through the user
 * map table or the admin user map table, optionally narrowed by a case-insensitive prefix match on
 * name, first name, last name or email. Each of the four public search methods passes one native
 * SQL template and the matching map entity class to executeSearchQuery, which adds the text
 * filter, binds parameters and returns only the user entity from each row. searchAdminRoleUsers
 * runs a separate HQL query for users holding a role tied to one fixed permission id.
 */
package com.galrotor.platform.dashboard.dao.impl;

import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.platform.dashboard.dao.UserSearchDAO;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;
import com.galrotor.platform.dashboard.util.DashboardConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class UserSearchDAOImpl  extends HibernateDaoSupport implements UserSearchDAO{
	
	/**
	 * Appended after a template's WHERE conditions; all four columns share the :text parameter,
	 * and uppercasing both sides makes the prefix match case-insensitive.
	 */
	private static final String userTextSQL = " and (upper(usr.name) like :text "
			+" or upper(usr.first_Name) like :text or upper(usr.last_Name) like :text or upper(usr.email) like :text ) ";
	
	private static final String SEARCH_UN_ASSIGNED_USERS = "select {usr.*},{map.*} from USM_USER usr Left outer join USM_DASHBOARD_USER_MAP map ON "
			+" map.user_Id = usr.id "
			+" Where usr.id NOT In ( Select map.user_ID from USM_DASHBOARD_USER_MAP map where map.DASHBOARD_ID = :dashboardId) "
			+" and usr.STATUS = :status "
			+" and usr.PARTITION_ID = :partitionId ";
	
	/**
	 * The extra map.DASHBOARD_ID condition limits the joined map rows to this dashboard, so a user
	 * mapped to several dashboards comes back with only this dashboard's map row.
	 */
	private static final String SEARCH_ASSIGNED_USERS = "select {usr.*},{map.*} from USM_USER usr Left outer join USM_DASHBOARD_USER_MAP map ON "
			+" map.user_Id = usr.id "
			+" Where usr.id In ( Select map.user_ID from USM_DASHBOARD_USER_MAP map where map.DASHBOARD_ID = :dashboardId) "
			+" and map.DASHBOARD_ID = :dashboardId and usr.STATUS = :status "
			+" and usr.PARTITION_ID = :partitionId ";
	
	private static final String SEARCH_ADMIN_UN_ASSIGNED_USERS = "select {usr.*},{map.*} from USM_USER usr Left outer join USM_DASHBOARD_ADMIN_USER_MAP map ON "
			+" map.user_Id = usr.id "
			+" Where usr.id NOT In ( Select map.user_ID from USM_DASHBOARD_ADMIN_USER_MAP map where map.DASHBOARD_ID = :dashboardId)"
			+" and usr.STATUS = :status "
			+" and usr.PARTITION_ID = :partitionId";
	
	private static final String SEARCH_ADMIN_ASSIGNED_USERS = "select {usr.*},{map.*} from USM_USER usr Left outer join USM_DASHBOARD_ADMIN_USER_MAP map ON "
			+" map.user_Id = usr.id "
			+" Where usr.id In ( Select map.user_ID from USM_DASHBOARD_ADMIN_USER_MAP map where map.DASHBOARD_ID = :dashboardId)"
			+" and map.DASHBOARD_ID = :dashboardId and usr.STATUS = :status "
			+" and usr.PARTITION_ID = :partitionId";
	
	/**
	 * HQL over mapped entities rather than native SQL; the inner subquery gathers roles linked to
	 * the fixed permission id with permissionState 1, then the outer one picks the users holding
	 * any of those roles.
	 */
	private static final String SEARCH_ADMIN_PERMISSION_USERS = "from UserImpl usr"
			+" where id in (select distinct(id.userId) "
			+" from UserRoleMap  where id.roleId in (select id.roleId from RolePermissionMap rpm where id.permissionId = "
			+"6007 and rpm.permissionState = 1))"
			+" and usr.partitionId = :partitionId and usr.status = :status";

	@Override
	public List<UserImpl> searchUsersToAssign(String searchTxt,
			long dashboardId, long partitionId) {
		return executeSearchQuery(searchTxt ,dashboardId ,partitionId,
				SEARCH_UN_ASSIGNED_USERS,DashboardUserMap.class);
	}
	
	@Override
	public List<UserImpl> searchUsersToUnAssign(String searchTxt,
			long dashboardId, long partitionId) {
		return executeSearchQuery(searchTxt ,dashboardId ,partitionId,
				SEARCH_ASSIGNED_USERS,DashboardUserMap.class);
	}

	@Override
	public List<UserImpl> searchAdminUsersToAssign(String searchTxt,
			long dashboardId, long partitionId) {
		return executeSearchQuery(searchTxt ,dashboardId ,partitionId,
				SEARCH_ADMIN_UN_ASSIGNED_USERS,DashboardAdminUserMap.class);
	}

	@Override
	public List<UserImpl> searchAdminUsersToUnAssign(String searchTxt, long dashboardId,
			long partitionId) {
		return executeSearchQuery(searchTxt ,dashboardId ,partitionId,
				SEARCH_ADMIN_ASSIGNED_USERS,DashboardAdminUserMap.class);
	}

	@SuppressWarnings({ "unchecked"})
	private List<UserImpl> executeSearchQuery(String searchTxt,
			long dashboardId, long partitionId,String query,Class classToWork){
		List<UserImpl> unAssList = null;
		List list = null;
		boolean isTextSearch = false;
		
		// Trimming only guards the check, so the bound value keeps any spaces: " jo" binds " JO%",
		// while "jo" binds "JO%" and matches "John" or "jones".
		if(null != searchTxt && searchTxt.trim().length() > 0){
			query +=  userTextSQL;
			isTextSearch = true;
		}
		
		// The {usr.*} and {map.*} placeholders are expanded from the entity aliases registered
		// just below.
		SQLQuery sql = currentSession().createSQLQuery(query);
		sql.addEntity("usr", UserImpl.class);
		sql.addEntity("map", classToWork);
		
		sql.setParameter("dashboardId", dashboardId);
		sql.setParameter("partitionId", partitionId);
		sql.setParameter("status", DashboardConstants.USER_ENABLED);
		
		if(isTextSearch)
			sql.setParameter("text", searchTxt.toUpperCase()+"%");
		// With Hibernate's query cache enabled, a repeat of the same query and parameters can be
		// answered from the cache.
		sql.setCacheable(true);
		
		list = sql.list();
		
		unAssList = new ArrayList<UserImpl>();
		
		Iterator itr = list.iterator();
		Object[] row = null;
		UserImpl usr = null;
		
		// each row holds the user entity first, then the map entity
		while(itr.hasNext()){
			row = (Object[])itr.next();
			// row[1] holds the map entity, or null when a user has no map row, and is dropped
			// here.
			usr = (UserImpl)row[0];
			unAssList.add(usr);
		}
		
		return unAssList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<UserImpl> searchAdminRoleUsers(Long partitionId) {
		final Session session = currentSession();
		Query query = session.createQuery(SEARCH_ADMIN_PERMISSION_USERS);
        query.setParameter("partitionId", partitionId);
        query.setParameter("status", DashboardConstants.USER_ENABLED);
		// The HQL selects UserImpl directly, so each list element is already a user, unlike the
		// row arrays from the native searches.
		return (List<UserImpl>)query.list();
	}


}
