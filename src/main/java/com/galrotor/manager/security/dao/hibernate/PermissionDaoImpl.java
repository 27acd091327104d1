/*
 * Reads and writes permission records and the role-to-permission mapping rows through Spring's
 * HibernateTemplate, turning each Spring DataAccessException into a DbAccessException labelled
 * with the operation's name. Lookups use Hibernate get, loadAll, criteria, or named queries, and
 * most of them mark the query as cacheable in Hibernate's query cache. Because of that, every
 * method that changes mapping rows, and deletePermission, then evicts all query cache regions so
 * that cached lists don't keep stale entries. getPermission can also serve from a process-local
 * map, controlled by two system properties; deletePermission and clearCache remove entries from
 * that map.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.PermissionDao;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.impl.PermissionImpl;
import com.galrotor.manager.security.datamodel.impl.RolePermissionMap;
import com.galrotor.manager.security.datamodel.impl.RolePermissionMapId;
import com.galrotor.manager.utils.LazyIterator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.PersistenceContext;
import org.hibernate.internal.SessionImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class PermissionDaoImpl extends HibernateDaoSupport implements
		PermissionDao {

	private static final Logger logger = Logger.getLogger(PermissionDaoImpl.class);

	/**
	 * Constants with the "Permission." prefix are the names of Hibernate named queries looked up
	 * at run time. The unprefixed ones are only labels passed to DbAccessException.sql, so
	 * renaming a prefixed value also requires renaming the mapped query.
	 */
	private static final String GET_PERMISSION_BY_ID = "getPermissionById";
	private static final String GET_PERMISSION_BY_NAME = "Permission.getPermissionByName";
	private static final String GET_PERMISSIONS_FOR_USER = "Permission.getPermissionsForUser";
	private static final String GET_PERMISSIONS_FOR_ROLE = "Permission.Sql.GetPermissionsForRole";
	private static final String GET_ALL_PERMISSIONS_FOR_TYPE = "Permission.GetAllPermissionsForType";
	private static final String GET_ALL_PERMISSIONS_FOR_APPLICATION_CATEGORY = "Permission.GetAllPermissionsForApplicationCategory";
	private static final String ADD_PERMISSION = "addPermission";
	private static final String EDIT_PERMISSION = "editPermission";
	private static final String DELETE_PERMISSION = "deletePermission";
	private static final String GET_ALL_PERMISSIONS = "getAllPermissions";

	//Role permission mapping
	private static final String ADD_ROLE_TO_PERMISSION = "addRoleToPermission";
	private static final String EDIT_ROLE_PERMISSION = "editRolePermission";
	private static final String DELETE_ROLE_FROM_PERMISSION = "Permission.DeleteRoleFromPermission";
	private static final String GET_PERMISSION_FOR_OPERATION = "Permission.GetPermissionForOperation";
	private static final String GET_ROLES_FOR_PERMISSION = "Permission.GetRolesForPermission";
	private static final String GET_ROLES_FOR_PERMISSION_STATE = "Permission.GetRolesForPermissionWithState";

	/**
	 * Process-local cache keyed by permission id, used only by getPermission when the local-cache
	 * system properties are set; entries are removed by deletePermission and clearCache, and a null
	 * lookup result is stored too.
	 */
	public HashMap<Long, Permission> permissionMap = new HashMap<Long, Permission>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galrotor.manager.security.dao.PermissionDao#getPermission(long)
	 */
	public Permission getPermission(long permissionId) throws DbAccessException{
		if(logger.isDebugEnabled()) {
			logger.debug("Getting Permission: " + permissionId);
		}

		// Both properties are read on every call, so changing them at run time takes effect on the
		// next lookup.
		String platformCacheEnabledProperty = System.getProperty("UNICA_PLATFORM_CACHE_ENABLED");

		String platformLocalCacheEnabledProperty = System.getProperty("UNICA_PLATFORM_LOCAL_CACHE_ENABLED");
		// The local map is used only when the platform cache property is "false" and the local one
		// is "true", compared ignoring case. Any other value, including an unset property, falls
		// through to a plain Hibernate get on each call.
		if (platformCacheEnabledProperty!=null && platformCacheEnabledProperty.equalsIgnoreCase("false")
				&& platformLocalCacheEnabledProperty!=null && platformLocalCacheEnabledProperty.equalsIgnoreCase("true")) {
			synchronized (permissionMap) {
				// A stored null counts as a miss here, so an id with no row is looked up in the
				// database again on every call.
				if(permissionMap.get(permissionId) != null){
					return permissionMap.get(permissionId);
				}
			}

			// The lock is not held during the database read. Two threads that miss on the same id
			// may both load it, and the later put replaces the earlier entry.
			try {
				HibernateTemplate template = this.getHibernateTemplate();
				// Hibernate get returns null when no row has this id, and that null is what gets
				// cached and returned.
				Permission object = (Permission)template.get(PermissionImpl.class, new Long(permissionId));
				synchronized (permissionMap) {
					permissionMap.put(permissionId, object);
				}
				return object;
			} catch (DataAccessException dae) {
				logger.error("error :", dae);
				throw DbAccessException.sql(PermissionDaoImpl.GET_PERMISSION_BY_ID, dae);
			}	
		}

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			return (Permission) template.get(PermissionImpl.class,
					new Long(permissionId));
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_PERMISSION_BY_ID, dae);
		}
	}

	public Permission getPermissionByName(String permissionName) throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting Permission: " + permissionName);
		}

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			// setCacheQueries sets a flag on the DAO's template instance, so it stays on for later
			// queries issued through that same template.
			template.setCacheQueries(true);
			List<Permission> permissions = (List<Permission>) template.findByNamedQueryAndNamedParam(
					PermissionDaoImpl.GET_PERMISSION_BY_NAME, "permissionName", permissionName);
			// An empty result gives null. If several rows share the name, the first one in the
			// query's order is returned.
			if (permissions.size()==0) {
				return null;
			}
			else {
				return (Permission)permissions.get(0);
			}
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_PERMISSION_BY_NAME, dae);
		}
	}

	public Permission getPermissionForOperation(final String operationName) throws DbAccessException{
		if(logger.isDebugEnabled()) {
			logger.debug("Getting Permission for method: " + operationName);
		}

		try {
			// execute runs the callback in a Spring-managed session and translates
			// HibernateExceptions into DataAccessException, which the catch below converts.
			return (Permission) this.getHibernateTemplate().execute(new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException {
					Query query = session.getNamedQuery(GET_PERMISSION_FOR_OPERATION);
					query.setParameter("operationName", operationName);
					query.setCacheable(true);
					// uniqueResult gives null when no permission matches the operation and throws
					// when more than one does. That exception reaches the catch block in
					// translated form.
					return (Permission)query.uniqueResult();
				}
			});
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql("getPermissionById", dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#getPermissionsForUser(long)
	 */
	@SuppressWarnings("unchecked")
	public List<Permission> getPermissionsForUser(long userId) throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting Permissions for User: " + userId);
		}

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			template.setCacheQueries(true);
			return (List<Permission>)template.findByNamedQueryAndNamedParam(
					PermissionDaoImpl.GET_PERMISSIONS_FOR_USER, "userId", new Long(userId));
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_PERMISSIONS_FOR_USER, dae);
		}
	}

	@SuppressWarnings("unchecked")
	public List<Role> getRolesForPermission(long permissionId)throws DbAccessException{
		if(logger.isDebugEnabled()) {
			logger.debug("Getting Roles for Permission: " + permissionId);
		}

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			template.setCacheQueries(true);
			return (List<Role>) template.findByNamedQueryAndNamedParam(
					PermissionDaoImpl.GET_ROLES_FOR_PERMISSION, "permissionId", new Long(permissionId));
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_ROLES_FOR_PERMISSION, dae);
		}
	}

	public List<Role> getRolesForPermission(final long permissionId, final int state)throws DbAccessException{
		if(logger.isDebugEnabled()) {
			logger.debug("Getting Roles for Permission: " + permissionId + " state :" + state);
		}

		try {
			return (List<Role>) this.getHibernateTemplate().execute(new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException {
					Query query = session.getNamedQuery(GET_ROLES_FOR_PERMISSION_STATE);
					// The parameters are boxed explicitly so the named query receives a Long and
					// an Integer.
					query.setParameter("permissionId", new Long(permissionId));
					query.setParameter("state", new Integer(state));
					return query.list();
				}
			});
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_ROLES_FOR_PERMISSION_STATE, dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#getPermissionsForRole(long)
	 */
	@SuppressWarnings("unchecked")
	public List<Permission> getPermissionsForRole(final long roleId) throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting Permissions for Role: " + roleId);
		}

		try {
			return (List<Permission>) this.getHibernateTemplate().execute(new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException {
					Query query = session.getNamedQuery(GET_PERMISSIONS_FOR_ROLE);
					query.setParameter("roleId", roleId);
					// The rows from this query pass through PermissionResultTransformer before
					// list() returns, so the list holds whatever that transformer builds for each
					// row.
					query.setResultTransformer(new PermissionResultTransformer());
					query.setCacheable(true);
					return query.list();
				}
			});
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_PERMISSIONS_FOR_ROLE, dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#getAllPermissionsForType(int)
	 */
	@SuppressWarnings("unchecked")
	public List<Permission> getAllPermissionsForType(int type) throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting all permissions of type:" + type);
		}

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			template.setCacheQueries(true);
			return (List<Permission>)template.findByNamedQueryAndNamedParam(
					PermissionDaoImpl.GET_ALL_PERMISSIONS_FOR_TYPE, "type", new Integer(type));
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_ALL_PERMISSIONS_FOR_TYPE, dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#getAllPermissionsForProductCategory(int, String)
	 */
	@SuppressWarnings("unchecked")
	public List<Permission> getAllPermissionsForProductCategory(int application,String category) throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting all permissions of application with id : "
					+ application + " category: " + category);
		}
		
		try {
			HibernateTemplate template = this.getHibernateTemplate();
			template.setCacheQueries(true);
			// The two name and value arrays are matched by position. The int application is
			// autoboxed to Integer for the "application" parameter.
			return (List<Permission>)template.findByNamedQueryAndNamedParam(
					PermissionDaoImpl.GET_ALL_PERMISSIONS_FOR_APPLICATION_CATEGORY, 
					new String[]{"application","category"}, 
					new Object[]{application,category});
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_ALL_PERMISSIONS_FOR_APPLICATION_CATEGORY, dae);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#addPermission(com.galrotor.manager.security.datamodel.Permission)
	 */
	public void addPermission(Permission newPermission)throws DbAccessException, DatamodelException{
		if(logger.isDebugEnabled()) {
			logger.debug("Adding new Permission: " + newPermission.getName());
		}

		try {
			// The create date is set before save so that the insert writes it.
			newPermission.setCreateDate(new Date());
			// save returns the generated identifier, and casting it to Long assumes the permission
			// id is mapped as a Long.
			long id = ((Long)(this.getHibernateTemplate().save(newPermission )) ).longValue();
			// The generated key is copied back onto the object the caller passed in, so the caller
			// can read the new id from it.
			newPermission.setId(id);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.ADD_PERMISSION, dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#editPermission(com.galrotor.manager.security.datamodel.Permission)
	 */
	public void editPermission(Permission permission) throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Editing Permission: " + permission.getName());
		}

		try {
			// update attaches the given instance to the session. Hibernate rejects this if a
			// different instance with the same id is already in the session.
			permission.setUpdateDate(new Date());
			this.getHibernateTemplate().update(permission);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.EDIT_PERMISSION, dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#deletePermission(long)
	 */
	public void deletePermission(long permissionId) throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Deleting Permission: " + permissionId);
		}

		try {
			// This goes through getPermission, so when the local-cache properties are on, the
			// instance may come from the process-local map rather than from the current session.
			Permission permission = getPermission(permissionId);
			HibernateTemplate template = this.getHibernateTemplate();
			// refresh reloads the row's current state from the database into the instance before
			// it is deleted.
			template.refresh(permission);
			template.delete(permission);
			synchronized (permissionMap) {
				// The local entry is removed only after delete succeeds. A failed delete leaves
				// the map unchanged.
				permissionMap.remove(permissionId);
			}
			// Evicting every query region drops cached lists that would still contain the deleted
			// permission.
			template.getSessionFactory().getCache().evictQueryRegions();
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.DELETE_PERMISSION, dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#getAllPermissions()
	 */
	@SuppressWarnings("unchecked")
	public List<Permission> getAllPermissions() throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting all Permissions");
		}

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			// loadAll returns one PermissionImpl per row. Copying into a new ArrayList gives
			// callers a List typed by the Permission interface.
			List<PermissionImpl> permissionList = template.loadAll(PermissionImpl.class);

			return new ArrayList<Permission>(permissionList);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.GET_ALL_PERMISSIONS, dae);
		}
	}


	//Role permission map

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#addRoleToPermission(long, long, int)
	 */

	public void addRoleToPermission(long roleId, long permissionId,int permissionState)
	throws DbAccessException {

		try {
			RolePermissionMapId rpmId = new RolePermissionMapId(roleId, permissionId);
			// The new mapping row is stamped with the current time. Its state comes from
			// permissionState, and the remaining constructor arguments are passed as null.
			RolePermissionMap newRpm = new RolePermissionMap(rpmId, null, null,permissionState,new Date(),null);
			this.getHibernateTemplate().save(newRpm);
			// Eviction runs after save but before flush. Cached role and permission lists are
			// dropped even if the insert later fails at flush.
			try {
				// Query cache eviction is best effort: any failure, including Errors,
				// is printed and swallowed.
				this.getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();

			} catch (Throwable t) {
				t.printStackTrace();
			}
			// flush forces the insert to run now, so database errors such as a duplicate role and
			// permission pair surface here as DataAccessException instead of at a later flush.
			this.getHibernateTemplate().flush();
		} catch (DataAccessException dae) {
			// Failures in this method and the next two are logged only at debug level, though the
			// exception is still rethrown.
			logger.debug("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.ADD_ROLE_TO_PERMISSION, dae);
		}		
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#getRolePermissionMap(long, long)
	 */
	public RolePermissionMap getRolePermissionMap(long roleId, long permissionId)
	throws DbAccessException {
		// The mapping row is keyed by the composite id of role and permission. get returns null
		// when that pair has no row.
		RolePermissionMapId rpmId = new RolePermissionMapId(roleId, permissionId);
		try {
			HibernateTemplate template = getHibernateTemplate();
			return (RolePermissionMap)template.get(RolePermissionMap.class, rpmId);
		} catch (DataAccessException dae) {
			logger.debug("error :", dae);
			throw DbAccessException.sql("Error Trying to get role Permission Map", dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#getUpdatedRolePermissionMaps(long, long, long)
	 */
	@SuppressWarnings("unchecked")
	public List<RolePermissionMap> getUpdatedRolePermissionMaps(long partitionId, long startTime, long endTime)
	throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting RolePermissionMap updated between ["+startTime+", "+endTime+"] for partitionId : ["+partitionId +"]");
		}

		// A reversed range only logs a warning and the query still runs. SQL BETWEEN with a lower
		// bound above the upper bound matches no rows, so the result is empty.
		if (endTime < startTime)
			logger.warn("Start time ["+startTime+"] is > End time ["+endTime+"]" );

		// The capacity of 20 is only an initial size. The list grows as needed.
		List<RolePermissionMap> result = new ArrayList<RolePermissionMap>(20);

		try {
			DetachedCriteria c = DetachedCriteria.forClass(RolePermissionMap.class);
			Date start = new Date(startTime);
			Date end = new Date(endTime);

			// Both bounds are inclusive. A row matches if either its update date or its create
			// date falls in the range. For start=1000 and end=2000, a row created at 500 and
			// updated at 1500 matches. A row created at 1500 with a null update date also matches
			// through the create-date test.
			Criterion updDate = Restrictions.between("updateDate", start, end);
			Criterion crtDate = Restrictions.between("createDate", start, end);
			c.add(Restrictions.or(updDate, crtDate));

			HibernateTemplate template = getHibernateTemplate();
			List<RolePermissionMap> updatedRpms = (List<RolePermissionMap>) template.findByCriteria(c);
			if(updatedRpms != null){
				for(RolePermissionMap rpm : updatedRpms){
					// Partition filtering happens in Java after every time-matching row is loaded,
					// across all partitions. Each row's role and its partition id must be non-null
					// for longValue to succeed.
					if(rpm.getRole().getPartitionId().longValue() == partitionId){
						result.add(rpm);
					}
				}
			}
			return result;
		} catch (DataAccessException dae) {
			logger.debug("error :", dae);
			throw DbAccessException.sql("Error Trying to get updated Role Permission Maps", dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#editRolePermission(long, long, int)
	 */
	public void editRolePermission(long roleId, long permissionId, int permissionState)throws DbAccessException {

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			RolePermissionMapId rpmId = new RolePermissionMapId(roleId, permissionId);
			// Precondition: the mapping for this role and permission must already exist, because
			// its state and update date are set directly on the result of get.
			RolePermissionMap rpm = (RolePermissionMap)template.get(RolePermissionMap.class, rpmId);
			rpm.setPermissionState(permissionState);
			rpm.setUpdateDate(new Date());
			template.update(rpm);
			// Eviction follows the update so that cached queries filtering roles by permission
			// state are read again.
			template.getSessionFactory().getCache().evictQueryRegions();
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.EDIT_ROLE_PERMISSION, dae);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PermissionDao#deleteRoleFromPermission(long, long)
	 */
	public void deleteRoleFromPermission(final long roleId, final long permissionId)throws DbAccessException {

		try {
			this.getHibernateTemplate().execute(new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException {
					Query query = session.getNamedQuery(DELETE_ROLE_FROM_PERMISSION);
					query.setParameter("roleId", new Long(roleId));
					query.setParameter("permissionId", new Long(permissionId));
					// The bulk delete runs straight against the database and bypasses the session,
					// so entities already loaded in this session are not updated. The row count it
					// returns is not used by the caller.
					return new Integer(query.executeUpdate());
				}
			});
			// Query regions are evicted only after the bulk delete returns without error.
			this.getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(PermissionDaoImpl.DELETE_ROLE_FROM_PERMISSION, dae);
		}
	}

	//FIXME: exiting the method on the first hit
	// what if there are more than one 
	protected void evictPermissionById(long id, Session currentSession){
		if(logger.isDebugEnabled()) {
			logger.debug("Evict Permission with id: " + id + " and session: "+ currentSession);
		}

		// Only the factory is taken from the passed session. The entity is evicted from the
		// factory's current session, which is cast to SessionImpl to reach its persistence
		// context.
		SessionImpl session = (SessionImpl)currentSession.getSessionFactory().getCurrentSession();
		PersistenceContext pc = session.getPersistenceContext();

		// Each object LazyIterator yields over the context's entity map is tested. A Permission
		// whose id matches is detached from the session.
		Iterator contextIterator = new LazyIterator(pc.getEntitiesByKey());
		while(contextIterator.hasNext()){
			Object o = contextIterator.next();
			if(o instanceof Permission && ((Permission)o).getId() == id){
				session.evict(o);
				return;
			}
		}
	}

	/**
	 * Only the process-local map is emptied. Hibernate's second-level and query caches are left
	 * untouched.
	 */
	public void clearCache(){
		synchronized (permissionMap) {
			this.permissionMap.clear();
		}
	}
}
