/*
 * Reads and writes roles, user-to-role mappings and role-to-role inheritance mappings through
 * Spring's HibernateTemplate, using named queries, Criteria lookups and, in one method, plain
 * JDBC. Most reads turn on query caching. For that reason deleteRole and every method that adds or
 * removes a user-role or role-role mapping end by evicting all query-cache regions; otherwise
 * cached lists would keep showing the old state. Hierarchy lookups first resolve a
 * dialect-specific named query through getRecursiveQuery. On an Oracle dialect, the ancestor walk
 * for a user is done in Java instead, by repeated getParentsForRole calls. Spring
 * DataAccessExceptions are mostly logged and rethrown as DbAccessException, labelled with the
 * query or operation name.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.RoleDao;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.security.datamodel.impl.RoleRoleMap;
import com.galrotor.manager.security.datamodel.impl.RoleRoleMapId;
import com.galrotor.manager.security.datamodel.impl.UserRoleMap;
import com.galrotor.manager.security.datamodel.impl.UserRoleMapId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Extends HibernateDaoSupport, so getHibernateTemplate, getSessionFactory and currentSession all
 * work from the SessionFactory that must be injected into this bean before any method runs.
 * Several methods also cast that factory to SessionFactoryImpl to reach the dialect or to open
 * sessions.
 */
public class RoleDaoImpl extends HibernateDaoSupport implements RoleDao
{
  private static final Logger logger = Logger.getLogger(RoleDaoImpl.class);
  
  //Query Names
  private static final String GET_ROLE_BY_ID = "getRoleByID";
  /**
   * Constants starting with Role. or User. are passed to getNamedQuery, findByNamedQuery or
   * findByNamedQueryAndNamedParam, so each must match a named query declared in the Hibernate
   * mappings. A mismatch only shows up at run time, when the lookup fails.
   */
  private static final String GET_ROLE_BY_NAME = "Role.GetRoleByName";
  private static final String GET_ROLES_FOR_USER = "Role.GetRolesForUser";
  private static final String GET_ROLES_FOR_USER_BY_TYPE = "Role.GetRolesForUserByType";
  /**
   * ADD_ROLE, EDIT_ROLE, DELETE_ROLE and GET_ALL_ROLES name no query, and neither does
   * GET_ROLE_BY_ID. They are only the label passed to DbAccessException.sql when that operation
   * fails.
   */
  private static final String ADD_ROLE = "addRole";
  private static final String EDIT_ROLE = "editRole";
  private static final String DELETE_ROLE = "deleteRole";
  private static final String GET_ALL_ROLES = "getAllRoles";
  private static final String GET_ROOT_ROLES = "Role.getRootRoles";
  private static final String GET_CHILDREN_FOR_ROLE = "Role.getChildrenForRole";
  private static final String GET_CHILDREN_FOR_ROLE_BY_TYPE = "Role.getChildrenForRoleByType";
  private static final String GET_PARENTS_FOR_ROLE = "Role.getParentsForRole";
  /**
   * ADD_USER_TO_ROLE, ADD_ROLES_TO_USER_BY_NAME, ADD_USERS_TO_ROLE_BY_NAME, EDIT_USERS_TO_ROLE and
   * DELETE_USERS_FROM_ALL_GROUPS are likewise only error labels. DELETE_USER_FROM_ROLE,
   * DELETE_ROLE_INHERITANCE and DELETE_ROLE_FROM_ALL_USERS are named bulk-delete queries.
   */
  private static final String ADD_USER_TO_ROLE = "addUserToRole";
  private static final String ADD_ROLES_TO_USER_BY_NAME = "addRolesToUserByName";
  private static final String ADD_USERS_TO_ROLE_BY_NAME = "addUsersToRoleByName";
  private static final String EDIT_USERS_TO_ROLE = "editUsersToRole";
  private static final String DELETE_USER_FROM_ROLE = "Role.DeleteUserFromRole";
  private static final String DELETE_USER_FROM_ALL_ROLES = "User.DeleteUserFromAllRoles";
  private static final String DELETE_USERS_FROM_ALL_GROUPS = "deleteUsersFromAllGroups";
  private static final String DELETE_ROLE_FROM_ALL_USERS = "Role.DeleteRoleFromAllUsers";
  private static final String ADD_ROLE_INHERITANCE = "addRoleInheritance";
  private static final String DELETE_ROLE_INHERITANCE = "Role.DeleteRoleInheritance";
  private static final String GET_ALL_ROLES_FOR_TYPE = "Role.GetAllRolesForType";
  private static final String GET_ALL_ROLES_FOR_APPLICATION = "Role.GetAllRolesForApplication";
  private static final String GET_ALL_ROLES_FOR_APPLICATION_AND_PARTITION = "Role.GetAllRolesForApplicationAndPartition";
  private static final String GET_ALL_ROLES_FOR_TYPE_AND_PARTITION = "Role.GetAllRolesForTypeAndPartition";
  /**
   * These GetAll... values are base names and are never looked up as they stand. getRecursiveQuery
   * prefixes them with a namespace picked from the dialect. For example, GetAllAncestorRoles
   * becomes Role.Sql.Oracle.GetAllAncestorRoles on an Oracle dialect and
   * Role.Sql.GetAllAncestorRoles on a dialect it does not recognise.
   */
  private static final String GET_ALL_ANCESTOR_ROLES_FOR_USER = "GetAllAncestorRolesForUser";
  private static final String GET_ALL_ANCESTOR_ROLES_FOR_USER_BY_TYPE = "GetAllAncestorRolesForUserByType";
  private static final String GET_ALL_DESCENDANT_ROLES_FOR_USER = "GetAllDescendantRolesForUser";
  private static final String GET_ALL_DESCENDANT_ROLES_FOR_USER_BY_TYPE = "GetAllDescendantRolesForUserByType";
  private static final String GET_ALL_ANCESTOR_ROLES = "GetAllAncestorRoles";
  private static final String GET_ALL_ANCESTOR_ROLES_BY_TYPE = "GetAllAncestorRolesByType";
  private static final String GET_ALL_DESCENDANT_ROLES = "GetAllDescendantRoles";
  private static final String GET_ALL_DESCENDANT_ROLES_BY_TYPE = "GetAllDescendantRolesByType";

  /**
   * Holds whatever setDBProductName receives. The dialect decisions in getRecursiveQuery and
   * isOracle read the SessionFactory's Dialect, not this field.
   */
  private String dbProductName = null;  
  
  /**
   * Get a role by id.
   *
   * @param roleId
   * @return
   * @throws DbAccessException
   */
  @Override
  public Role getRole(long roleId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
      logger.debug("Getting Role: " + roleId);
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // Looks up RoleImpl by primary key. get returns null rather than throwing when no row has
        // this id, so callers must handle a null role.
        return (Role) template.get(RoleImpl.class, roleId);

    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ROLE_BY_ID, dae);
    }
  }

 /**
   * Get roles for name
   *
   * @param roleName
   * @return
   * @throws DbAccessException
   */
  @Override
  public Role getRoleByName(String roleName) throws DbAccessException
  {
    if (logger.isDebugEnabled())
      logger.debug("Getting Role by name: " + roleName);
    try
    {
        // Delegates to getRolesByName, which already runs the cacheable named query; this method
        // only narrows that list down to one role.
        List<Role> roles = getRolesByName( roleName );
        if ( roles == null )
        {
            return null;
        }
        if ( roles.size() == 0 )
        {
            return null;
        }
        // With duplicate names, the first element in query order wins and the count is logged at
        // info level. For example, two roles named Admin log "Found 2 roles with name: Admin" and
        // the first is returned.
        if ( roles.size() > 1 )
        {
            logger.info("Found " + roles.size() + " roles with name: " + roleName );
        }

        return roles.get(0);
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ROLE_BY_NAME, dae);
    }
  }
  
   /**
   * Get roles for name
   *
   * @param roleName
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getRolesByName(String roleName) throws DbAccessException
  {
    if (logger.isDebugEnabled())
      logger.debug("Getting Role by name: " + roleName);
    try
    {
        // Runs the named query inside a HibernateCallback so this single query can be marked
        // cacheable on its own, without touching the template's shared flag. A name that matches
        // nothing gives an empty list, which getRoleByName turns into null.
        return (List<Role>)  getHibernateTemplate().execute(new HibernateCallback()
        {
            @Override
            public Object doInHibernate(Session session) throws HibernateException {
                Query query = session.getNamedQuery(GET_ROLE_BY_NAME);
                query.setParameter("roleName", roleName);
                query.setCacheable(true);
                return query.list();
            }
        });
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ROLE_BY_NAME, dae);
    }
  }

  /**
   * Get roles for a user
   *
   * @param userId
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getRolesForUser(long userId) throws DbAccessException
  {
    if (logger.isDebugEnabled()) 
    {
      logger.debug("Getting Roles for User: " + userId);
    }
    
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // setCacheQueries changes the template instance held by this DAO, so the flag stays on for
        // every later call through it, not just this one. Results are then served from the query
        // cache until a write method evicts the query regions.
        template.setCacheQueries(true);
        return (List<Role>) template.findByNamedQueryAndNamedParam(GET_ROLES_FOR_USER, "userId", new Long(userId));
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ROLES_FOR_USER, dae);
    }    
  }
   /**
   * Get roles for a user and type
   *
   * @param userId
   * @param type
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getRolesForUserByType(long userId, int type) throws DbAccessException
  {
    if (logger.isDebugEnabled()) 
    {
      logger.debug("Getting Roles for User: " + userId + ", type: " + type);
    }
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        // type is widened to long so that both values fit one Long[]. The named query therefore
        // receives type as a Long, whereas getChildrenForRoleByType binds it as an Integer.
        return (List<Role>) template.findByNamedQueryAndNamedParam(GET_ROLES_FOR_USER_BY_TYPE, new String[]{"userId","type"}, new Long[] {userId, (long)type});
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ROLES_FOR_USER_BY_TYPE, dae);
    }
  }

  /**
   * Add a new Role
   *
   * @param newRole
   * @throws DbAccessException
   * @throws DatamodelException
   */
  @Override
  public void addRole(Role newRole) throws DbAccessException, DatamodelException
  {
    if (logger.isDebugEnabled())
      logger.debug("Adding new Role: " + newRole.getName());
    try
    {
        // The create date is set on the object before save so that the INSERT carries it. After
        // save, the caller's object is the persistent instance.
        newRole.setCreateDate(new Date());
        // save returns the generated identifier as a Serializable. It is cast to Long, unboxed and
        // written back, so the caller can read the new id from newRole right away.
        long id = (Long)getHibernateTemplate().save(newRole);
        newRole.setId(id);
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(ADD_ROLE, dae);
    }
  }

  /**
   * Edit an existing Role
   *
   * @param role
   * @throws DbAccessException
   */
  @Override
  public void editRole(Role role) throws DbAccessException
  {
    if (logger.isDebugEnabled())
      logger.debug("Editing Role: " + role.getName());

    try
    {
        // The update date is stamped on the caller's object first, so that merge copies it along
        // with the other fields.
        role.setUpdateDate(new Date());
        // merge copies the state of a possibly detached role onto the persistent instance with the
        // same id and returns that instance. The return value is dropped, so the role passed in
        // stays detached if it was.
        getHibernateTemplate().merge(role);  
    }                               
    catch (DataAccessException dae)
    {          
      logger.error("error :", dae);
      throw DbAccessException.sql(EDIT_ROLE, dae);
    }           

  }

  /**
   * Delete an existing Role
   *
   * @param roleId
   * @throws DbAccessException
   */
  @Override
  public void deleteRole(long roleId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
      logger.debug("Deleting Role: " + roleId);
    
    try
    {
        // The role is loaded by id and then refreshed, so the delete acts on the current database
        // row rather than on a copy that may already be stale in the session.
        Role role = getRole(roleId);
        HibernateTemplate template = getHibernateTemplate();

        template.refresh(role);
        template.delete(role);
        // Clears every cached query result, not only role queries, so cached lists such as
        // getRolesForUser or getAllRolesForType stop returning the deleted role.
        template.getSessionFactory().getCache().evictQueryRegions();
    }   
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(DELETE_ROLE, dae);
    }     
  }

  /**
   * Get all Roles
   *
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getAllRoles() throws DbAccessException
  {
    if (logger.isDebugEnabled())
      logger.debug("Getting all Roles");
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // loadAll returns every RoleImpl with no filtering. Copying it into a new ArrayList<Role>
        // widens the element type to the interface without an unchecked cast on the list.
        List<RoleImpl> roleList  = (List<RoleImpl>) template.loadAll(RoleImpl.class);
        return new ArrayList<Role>(roleList);
    }    
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ALL_ROLES, dae);
    }   
  }

  /**
   * Get immediate children roles associated with this role
   * 
   */
  @Override
  public List<Role> getChildrenForRole(long roleId) throws DbAccessException
  {
    logger.debug("Getting children for role with roleId=" + roleId);
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        // Returns direct children only; getAllDescendantRoles returns the whole subtree through a
        // recursive query.
        return (List<Role>) template.findByNamedQueryAndNamedParam(GET_CHILDREN_FOR_ROLE, "roleId", new Long(roleId));
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_CHILDREN_FOR_ROLE, dae);
    }   

  }
  
   /**
   * Get immediate children roles associated with this role by Type
   *
   * @param roleId
   * @param type
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getChildrenForRoleByType(long roleId, int type) throws DbAccessException
  {
    logger.debug("Getting children for role with roleId=" + roleId  + ", type: " + type);
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        // Here roleId is autoboxed to Long and type to Integer through an Object[], unlike the
        // Long[] used by the per-user type queries.
        return (List<Role>) template.findByNamedQueryAndNamedParam(GET_CHILDREN_FOR_ROLE_BY_TYPE, new String[] {"roleId","type"}, 
                new Object[] {roleId, type });
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_CHILDREN_FOR_ROLE_BY_TYPE, dae);
    }   

  }

  /**
   * Get immediate parent roles associated with this role
   * 
   */
  @Override
  public List<Role> getParentsForRole(long roleId) throws DbAccessException
  {
    logger.debug("Getting parents for role with roleId=" + roleId);
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        // getParentsForRoleOracle calls this once for each newly reached role. With query caching
        // on, repeated parent lookups across hierarchy walks can be answered from the query cache.
        return (List<Role>) template.findByNamedQueryAndNamedParam(GET_PARENTS_FOR_ROLE, "roleId", new Long(roleId));
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_PARENTS_FOR_ROLE, dae);
    }   

  }

  /**
   * Get root roles (roles not having any parent)
   * 
   */
  @Override
  public List<Role> getRootRoles() throws DbAccessException
  {
    logger.debug("Getting root roles...");
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        // The named query takes no parameters; which roles count as roots is decided entirely by
        // its definition.
        return (List<Role>) template.findByNamedQuery(GET_ROOT_ROLES);
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ROOT_ROLES, dae);
    }    
  }



  /**
   * Add user to Role mapping
   *
   * @param userId
   * @param roleId
   * @throws DbAccessException
   */
  @Override
  public void addUserToRole(long userId, long roleId) throws DbAccessException
  {
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // The mapping's key is the (userId, roleId) pair. Unlike editUsersToRole with its check
        // flag, no lookup is done first, so an existing pair is simply saved again.
        UserRoleMapId urmId = new UserRoleMapId(userId, roleId);
        // Of the four values after the key, only the third is filled, with the current time; the
        // others are null.
        UserRoleMap newUrm = new UserRoleMap(urmId, null, null, new Date(), null);
        template.save(newUrm);
        // Evicting the query regions is what makes the new mapping visible to cached reads such as
        // getRolesForUser.
        template.getSessionFactory().getCache().evictQueryRegions();
    }
    catch (DataAccessException dae)
    {
      logger.debug("error :", dae);
      throw DbAccessException.sql(ADD_USER_TO_ROLE, dae);
    }    
  }
  
   /**
   * Add roles to user 
   *
   * @param roleNames
   * @param userName
   * @throws DbAccessException
   */
  @Override
  public void addRolesToUserByName(String[] roleNames, String userName) throws DbAccessException
  {
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // getUserByName upper-cases the name and returns null when nobody matches. In that case
        // user.getId() throws NullPointerException, which the DataAccessException catch does not
        // handle.
        User user = getUserByName(userName);
        long userId = user.getId();
        // Each role name goes through getRoleByName. A duplicated name maps to its first match. An
        // unknown name yields null and a NullPointerException at role.getId(), by which point the
        // mappings for earlier names in the array are already saved in the session.
        for (int i = 0, length = roleNames.length; i < length; i++)
        {
            Role role = getRoleByName(roleNames[i]);
            UserRoleMapId urmId = new UserRoleMapId(userId, role.getId());
            UserRoleMap newUrm = new UserRoleMap(urmId, null, null, new Date(), null);
            template.save(newUrm);
        }
        // A single eviction after the loop covers every mapping saved inside it.
        template.getSessionFactory().getCache().evictQueryRegions();
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(ADD_ROLES_TO_USER_BY_NAME, dae);
    }        
  }
  
   /**
   * Add users to role 
   *
   * @param userNames
   * @param roleName
   * @throws DbAccessException
   */
  @Override
  public void addUsersToRoleByName(String[] userNames, String roleName) throws DbAccessException
  {
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // The role is resolved once. Each user name is then upper-cased and looked up by
        // getUserByName, with the same null and duplicate behaviour as in addRolesToUserByName.
        Role role = getRoleByName(roleName);
        long roleId = role.getId();
        for (int i = 0, length = userNames.length; i < length; i++)
        {
            User user = getUserByName(userNames[i]);
            UserRoleMapId urmId = new UserRoleMapId(user.getId(), roleId);
            UserRoleMap newUrm = new UserRoleMap(urmId, null, null, new Date(), null);
            template.save(newUrm);
        }
        template.getSessionFactory().getCache().evictQueryRegions();
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(ADD_USERS_TO_ROLE_BY_NAME, dae);
    }    
  }

  /**
   * editUsersToRole with all userIds passed a hibernate id list.
   *
   * @param userIds
   * @param roleId
   * @throws DbAccessException
   */
  @Override
  public void editUsersToRole(List<Long> userIds, Long roleId, boolean isCheckBeforeSave) throws DbAccessException
  {
    // userIdp starts at -1, so the error log shows -1 when a failure happens before the first user
    // is reached.
    long userIdp = -1;
    // roleId is unboxed outside the try block, so a null roleId throws NullPointerException here,
    // before any session work.
    long roleIdp = roleId;
    try
    {
        // With FlushMode.COMMIT, the current session stops flushing pending saves before queries
        // and writes them only at commit. The mode stays set on that session after this method
        // returns.
        currentSession().setFlushMode(FlushMode.COMMIT);
        // One timestamp is shared by every mapping created in this call.
        Date nowDate = Calendar.getInstance().getTime();
        for (Long userId : userIds)
        {
            userIdp = userId;
            UserRoleMap oldUrm = null;
            // With the check on, a pair already in the database is skipped. So is an id repeated
            // in userIds, because get also finds the mapping saved earlier in the same session.
            // With the check off, every id is saved unchecked; for example, userIds [5, 5] saves
            // the pair (5, roleId) twice.
            if(isCheckBeforeSave) {
              oldUrm = getUserRoleMap(userIdp, roleIdp);
            }
            if(oldUrm == null) {
              UserRoleMapId urmId = new UserRoleMapId(userIdp, roleIdp);
              // This three-argument constructor receives the shared timestamp in both date
              // positions.
              UserRoleMap newUrm = new UserRoleMap(urmId, nowDate, nowDate);
              getHibernateTemplate().save(newUrm);
            }
        }
        getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
    }
    catch (DataAccessException dae)
    {
      logger.error("error  in RoleDaoImpl.editUsersToRole for userIdp/roleid [" + userIdp + "/" + roleId + "]", dae);
      throw DbAccessException.sql(EDIT_USERS_TO_ROLE, dae);
    }
  }
  
   /**
   * Delete a user from a role
   *
   * @param roleId
   * @param userId
   * @throws DbAccessException
   */
  @Override
  public void deleteUserFromRole(long roleId, long userId) throws DbAccessException
  {
    try
    {
        // The argument order here is roleId first, while the mapping key and addUserToRole take
        // userId first. The bulk HQL delete runs directly in the database. UserRoleMap objects
        // already loaded in the session are not removed from it, and the returned row count is
        // discarded.
        getHibernateTemplate().execute(
            new HibernateCallback()
            {
                public Object doInHibernate(Session session) throws HibernateException {
                Query query = session.getNamedQuery(DELETE_USER_FROM_ROLE);
                query.setParameter("userId", new Long(userId));
                query.setParameter("roleId", new Long(roleId));
                return query.executeUpdate(); 
                }   
                    });

        getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();  

    }   
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(DELETE_USER_FROM_ROLE, dae);
    }     
  }

  /**
   * add role inheritance
   *
   * @param parentRoleId
   * @param roleId
   * @throws DbAccessException
   */
  @Override
  public void addRoleInheritance(long parentRoleId, long roleId) throws DbAccessException
  {
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // The key is built child first, as (roleId, parentRoleId), which is the reverse of this
        // method's argument order. deleteRoleInheritance binds the same two ids by parameter name.
        RoleRoleMapId rrmId = new RoleRoleMapId(roleId, parentRoleId);
        // The constructor has the same shape as UserRoleMap's: of the four values after the key,
        // only the third is filled, with the current time.
        RoleRoleMap newRrm = new RoleRoleMap(rrmId, null, null, new Date(), null);
        template.save(newRrm);
        template.getSessionFactory().getCache().evictQueryRegions();
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(ADD_ROLE_INHERITANCE, dae);
    }   
  }

  /**
   * delete role inheritance
   *
   * @param parentRoleId
   * @param roleId
   * @throws DbAccessException
   */
  @Override
  public void deleteRoleInheritance(long parentRoleId, long roleId) throws DbAccessException
  { 
    try
    {
        getHibernateTemplate().execute(
            new HibernateCallback()
            {
                public Object doInHibernate(Session session) throws HibernateException {
                // Bulk delete of the single child-parent link. A link that does not exist simply
                // deletes zero rows and raises no error.
                Query query = session.getNamedQuery(DELETE_ROLE_INHERITANCE);
                query.setParameter("roleId", new Long(roleId));
                query.setParameter("parentRoleId", new Long(parentRoleId));
                return query.executeUpdate();  
                }   
            });

        getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();  

    }  
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(DELETE_ROLE_INHERITANCE, dae);
    }     
  }

   /**
   * Get all ancestors for a user(all roles this user has and/or inheritss from)
   *
   * @param userId
   * @return
   * @throws DbAccessException
   */
  @Override
  public List getAllAncestorRolesForUser(long userId) throws DbAccessException
  {
    if (logger.isDebugEnabled()) 
    {
      logger.debug("Getting Roles for User: " + userId);
    }
    try
    {
        // The result always starts with the user's direct roles, and inherited roles are added to
        // this same list.
        List<Role> roles = getRolesForUser(userId);
        // On an Oracle dialect, the hierarchy is walked in Java instead of by a recursive query.
        // An Informix dialect fails the isOracle test, so it takes the other branch, using the
        // Oracle-prefixed query name that getRecursiveQuery returns for it.
        if ( isOracle() ) {
            // A LinkedHashMap keyed by role id keeps each role once, in the order reached: direct
            // roles first, then each further level of parents.
            Map<Long, Role> roleIDToRoleMap = new LinkedHashMap<Long, Role>();
            getParentsForRoleOracle(roleIDToRoleMap, roles);
            // Only this branch removes duplicates; the other branch appends the query results to
            // the direct roles as they are returned.
            return new ArrayList<Role>(roleIDToRoleMap.values());
        } else {
            HibernateTemplate template = getHibernateTemplate();
            template.setCacheQueries(true);
            String recursiveQuery = getRecursiveQuery(GET_ALL_ANCESTOR_ROLES_FOR_USER);
            List roleList = null; 
            // The resolved name contains Mariadb only for MySQL or MariaDB dialects. In that case
            // the query runs on the factory's current session, under a name built here as
            // Role.sql.Mariadb.GetAllAncestorRolesForUser rather than the recursiveQuery value.
            if ( recursiveQuery.contains("Mariadb") ) {
               Query namedQuery = ((SessionFactoryImpl)getSessionFactory()).getCurrentSession().getNamedQuery("Role.sql.Mariadb." + GET_ALL_ANCESTOR_ROLES_FOR_USER);
               namedQuery.setLong("userId", userId);
               roleList = namedQuery.list();
            } else {
               roleList = template.findByNamedQueryAndNamedParam(recursiveQuery, "userId", new Long(userId));
            }
            // A null result leaves the direct roles unchanged.
            if ( roleList != null )
                roles.addAll(roleList);
        }
        return roles;
    }
    catch (DataAccessException dae)
    {
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_ANCESTOR_ROLES_FOR_USER), dae);
    }  
  }
  
  /**
   * Breadth-first walk up the role hierarchy. Each call records the roles not yet in the map and
   * collects their direct parents for the next call, stopping when a level is empty. A role
   * already in the map is neither re-added nor re-expanded, so cycles end. For example, with A's
   * parent B and B's parent A, the calls see [A], [B], [A] (already present, nothing queued) and
   * then [], leaving A and B in the map.
   */
  private void getParentsForRoleOracle( Map<Long, Role> roleIDToRoleMap, List<Role> rolesToProcess ) throws DbAccessException
  {
      if ( rolesToProcess.isEmpty() ) {
          return;
      }

      List<Role> parentRolesToProcess = new ArrayList<Role>();
      for( Role role : rolesToProcess ) { 
          if ( !roleIDToRoleMap.containsKey(role.getId()) ) {
              roleIDToRoleMap.put(role.getId(), role);
              parentRolesToProcess.addAll( getParentsForRole(role.getId()) );
          }
      }
      getParentsForRoleOracle( roleIDToRoleMap, parentRolesToProcess );
  }

  /**
   * Get all ancestors for a user by type(all roles this user has and/or inheritss from)
   *
   * @param userId
   * @param type
   * @return
   * @throws DbAccessException
   */
  @Override
  public List getAllAncestorRolesForUserByType(long userId, int type) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting Roles for User: " + userId + ", type:" + type);
    }
    try
    {
        // getRolesForUser is not filtered by type, so the direct roles are filtered in Java below,
        // while the recursive query receives type as a parameter.
        List<Role> directRoles = getRolesForUser(userId);
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        
        String recursiveQuery = getRecursiveQuery(GET_ALL_ANCESTOR_ROLES_FOR_USER_BY_TYPE);
        List roleList = null;
        // Unlike the unfiltered variant, the MariaDB branch runs the resolved name itself and
        // binds type with setInteger; the other branch widens type to long.
        if ( recursiveQuery.contains("Mariadb") ) {
            Query namedQuery = ((SessionFactoryImpl)getSessionFactory()).getCurrentSession().getNamedQuery(recursiveQuery);
            namedQuery.setLong("userId", userId);
            namedQuery.setInteger("type", type);
            roleList = namedQuery.list();
        } else {
            roleList = template.findByNamedQueryAndNamedParam(getRecursiveQuery(GET_ALL_ANCESTOR_ROLES_FOR_USER_BY_TYPE), new String[]{"userId","type"}, new Long[] {userId, (long)type});
        }
        
        // The capacity covers both lists. Direct roles of the requested type come first, then the
        // query rows in their own order. For example, with direct roles of types 2 and 5 and type
        // 5 requested, only the second direct role is kept.
        List<Role> roles = new ArrayList<Role>(directRoles.size() + roleList.size());
        for (Role role: directRoles)
        {
           if (role.getType()==type)
              roles.add(role);
        }
        roles.addAll(roleList);
        
        
        return roles;
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_ANCESTOR_ROLES_FOR_USER_BY_TYPE), dae);
    }
  }

   /**
   * Get all descendants for a user(all roles this user has and/or inheritss from)
   *
   * @param userId
   * @return
   * @throws DbAccessException
   */
  @Override
  public List getAllDescendantRolesForUser(long userId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting Roles for User: " + userId);
    }
    try
    {
        // Direct roles come first, followed by every row of the recursive descendant query. There
        // is no MariaDB-specific branch here, so every dialect goes through
        // findByNamedQueryAndNamedParam with the resolved name.
        List<Role> roles = getRolesForUser(userId);
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        List roleList  = template.findByNamedQueryAndNamedParam(getRecursiveQuery(GET_ALL_DESCENDANT_ROLES_FOR_USER), "userId", new Long(userId));
        roles.addAll(roleList);
        return roles;
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_DESCENDANT_ROLES_FOR_USER), dae);
    }
  }

  /**
   * Get all descendants for a user by type(all roles this user has and/or inheritss from)
   *
   * @param userId
   * @return
   * @throws DbAccessException
   */
  @Override
  public List getAllDescendantRolesForUserByType(long userId, int type) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting Roles for User: " + userId + ", type:" + type);
    }
    try
    {
        // As in the ancestor variant, only direct roles whose type equals type are kept ahead of
        // the recursive rows, which the query filters itself.
        List<Role> directRoles = getRolesForUser(userId);
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        List roleList = template.findByNamedQueryAndNamedParam(getRecursiveQuery(GET_ALL_DESCENDANT_ROLES_FOR_USER_BY_TYPE), new String[]{"userId","type"}, new Long[] {userId, (long)type});
        List<Role> roles = new ArrayList<Role>(directRoles.size() + roleList.size());
        for (Role role: directRoles)
        {
           if (role.getType()==type)
              roles.add(role);
        }
        roles.addAll(roleList);
        return roles;

    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_DESCENDANT_ROLES_FOR_USER), dae);
    }
  }
   /**
   * Get all ancestors
   *
   * @param roleId
   * @throws DbAccessException
   */
  @Override
  public List getAllAncestorRoles(long roleId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all ancestor roles for role with ID: " + roleId);
    }
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        // Returns only what the recursive query yields for roleId; unlike the per-user variants,
        // nothing is prepended.
        return template.findByNamedQueryAndNamedParam(getRecursiveQuery(GET_ALL_ANCESTOR_ROLES), "roleId", new Long(roleId));
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_ANCESTOR_ROLES), dae);
    }
  }

  /**
   * Get all ancestors for a role(all roles this user has and/or inheritss from)
   *
   * @param roleId
   * @param type
   * @return
   * @throws DbAccessException
   */
  @Override
  public List getAllAncestorRolesByType(long roleId, int type) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all ancestor roles for role with ID: " + roleId + ", type:" + type);
    }
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        String recursiveQuery = getRecursiveQuery(GET_ALL_ANCESTOR_ROLES_BY_TYPE);
        List roleList = null;
        // On MySQL or MariaDB dialects, the resolved query runs on the current session with roleId
        // bound as a long and type as an int. Other dialects widen type to long for the template
        // call.
        if ( recursiveQuery.contains("Mariadb") ) {
            Query namedQuery = ((SessionFactoryImpl)getSessionFactory()).getCurrentSession().getNamedQuery(recursiveQuery);
            namedQuery.setLong("roleId", roleId);
            namedQuery.setInteger("type", type);
            roleList = namedQuery.list();
        } else {
            roleList = template.findByNamedQueryAndNamedParam(recursiveQuery, new String[]{"roleId","type"}, new Long[] {roleId, (long)type});
        }
        return roleList;
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_ANCESTOR_ROLES_BY_TYPE), dae);
    }
  }
 /**
   * Get all descendants
   *
   * @param roleId
   * @throws DbAccessException
   */
  @Override
  public List getAllDescendantRoles(long roleId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all descendant roles for role with ID: " + roleId);
    }
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        String recursiveQuery = getRecursiveQuery(GET_ALL_DESCENDANT_ROLES);
        List roleList = null;
        // Same dialect split as getAllAncestorRolesByType, with roleId as the only parameter.
        if ( recursiveQuery.contains("Mariadb") ) {
            Query namedQuery = ((SessionFactoryImpl)getSessionFactory()).getCurrentSession().getNamedQuery(recursiveQuery);
            namedQuery.setLong("roleId", roleId);
            roleList = namedQuery.list();
        } else {
            roleList = template.findByNamedQueryAndNamedParam(recursiveQuery, new String[]{"roleId"}, new Long[] {roleId});
        }
        return roleList;
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_DESCENDANT_ROLES), dae);
    }
  }

 /**
   * Get all descendants by type
   *
   * @param roleId
   * @param type
   * @throws DbAccessException
   */
  @Override
  public List getAllDescendantRolesByType(long roleId, int type) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all descendant roles for role with ID: " + roleId + ", type:" + type);
    }
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        String recursiveQuery = getRecursiveQuery(GET_ALL_DESCENDANT_ROLES_BY_TYPE);
        List roleList = null;
        // Same dialect split again, binding roleId and type for the descendant query.
        if ( recursiveQuery.contains("Mariadb") ) {
            Query namedQuery = ((SessionFactoryImpl)getSessionFactory()).getCurrentSession().getNamedQuery(recursiveQuery);
            namedQuery.setLong("roleId", roleId);
            namedQuery.setInteger("type", type);
            roleList = namedQuery.list();
        } else {
            roleList = template.findByNamedQueryAndNamedParam(recursiveQuery, new String[]{"roleId","type"}, new Long[] {roleId, (long)type});
        }
        return roleList;
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(getRecursiveQuery(GET_ALL_DESCENDANT_ROLES_BY_TYPE), dae);
    }
  }
  /**
   * Delete a user from all roles
   *
   * @param userId
   * @throws DbAccessException
   */
  @Override
  public void deleteUserFromAllRoles(long userId) throws DbAccessException {
      // The HQL is built by concatenating the long userId and the user-defined type constant, so
      // it has no named parameters, and the empty UserRoleMap bean given to findByValueBean binds
      // nothing. Only mappings to user-defined roles are loaded; group mappings survive (see
      // deleteUserFromAllGroups).
      List urms=getHibernateTemplate().findByValueBean("from UserRoleMap urm where urm.id.userId =" + userId+ " and urm.role.type = " + Role.ROLETYPE_USERDEFINED,  new UserRoleMap());
   logger.debug("Deleting roles for "+ userId);
   // deleteAll removes the loaded objects through the session. There is no try block here, so
   // failures surface as Spring DataAccessException rather than DbAccessException.
   getHibernateTemplate().deleteAll(urms);
   getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
  }

  @Override
  public void deleteRoleFromAllUsers(long roleId) throws DbAccessException {

    try
    {
        getHibernateTemplate().execute(
            new HibernateCallback()
            {
                public Object doInHibernate(Session session) throws HibernateException {
                // Removes every user mapping of this role in one bulk statement, without loading
                // the mapping objects.
                Query query = session.getNamedQuery(DELETE_ROLE_FROM_ALL_USERS);
                query.setParameter("roleId", new Long(roleId));
                return query.executeUpdate();  
                }   
            });

        getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();  

    }   
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(DELETE_ROLE_FROM_ALL_USERS, dae);
    }
   }

 /**
     * Get the <code>User</code> object for the specified user
     * @param userName The user for which the returned <code>User</code> object corresponds
     * @return The requested <code>User</code> object
     */
    public User getUserByName(final String userName) {
        return (User) this.getHibernateTemplate().execute(
                new HibernateCallback() {
                    public Object doInHibernate(Session session) throws HibernateException {
                        // The name is bound upper-cased, so the caller's casing does not matter,
                        // while a null userName throws NullPointerException. uniqueResult returns
                        // null when no user matches and throws when several do.
                        Query query = session.getNamedQuery("User.GetUserByName");
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "Getting User object using query: User.GetUserByName. Parameter to the query: " +
                                            userName.toUpperCase());
                        }
                        query.setParameter("userName", userName.toUpperCase());
                        query.setCacheable(true);
                        return (User) query.uniqueResult();
                    }
                }
        );
    }

  /**
   * Get roles for a type
   *
   * @param type
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getAllRolesForType(int type) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all roles for type=" + type);
    }
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        // type is boxed as an Integer for the named parameter, and the query result is cached like
        // the other finders.
        return (List<Role>) template.findByNamedQueryAndNamedParam(GET_ALL_ROLES_FOR_TYPE, "type", new Integer(type));
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ALL_ROLES_FOR_TYPE, dae);
    }
  }

 /**
   * Get roles for an Application
   *
   * @param applicationID
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getAllRolesForApplication(int applicationID) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all roles for Application=" + applicationID);
    }
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
        return (List<Role>) template.findByNamedQueryAndNamedParam(GET_ALL_ROLES_FOR_APPLICATION, "applicationID", new Integer(applicationID));
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ALL_ROLES_FOR_APPLICATION, dae);
    }
  }

  @Override
  public List<Role> getAllRolesForApplicationAndPartition(long partitionId, int application) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all roles for Application=" + application);
    }
    try
    {
        DetachedCriteria c = DetachedCriteria.forClass(RoleImpl.class);
        // A partitionId of -1 means any partition, so only the application restriction is added.
        // Failures are labelled with GET_ALL_ROLES_FOR_APPLICATION.
        c.add(Restrictions.eq("application", new Integer(application)));
        if (partitionId!=-1)
           c.add(Restrictions.eq("partitionId", partitionId));
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
                
        return (List<Role>) template.findByCriteria(c);
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql(GET_ALL_ROLES_FOR_APPLICATION, dae);
    }
  }
   /**
   * Get roles for a type and partitionId
   *
   * @param type
   * @return
   * @throws DbAccessException
   */
  @Override
  public List<Role> getAllRolesForTypeAndPartition(int type, Long partitionId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all roles for type=" + type + ", and partitionId:" + partitionId);
    }
    try
    {
        DetachedCriteria c = DetachedCriteria.forClass(RoleImpl.class);
        // Results are ordered by displayName ascending. A null partitionId or -1 skips the
        // partition restriction; for example, (type 2, null) returns roles of type 2 from every
        // partition.
        c.addOrder(org.hibernate.criterion.Order.asc("displayName"));
        c.add(Restrictions.eq("type", type));
        if ((partitionId!=null) && (partitionId.longValue()!=-1))
          {
          c.add(Restrictions.eq("partitionId", partitionId));
          }
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
                
        return (List<Role>) template.findByCriteria(c);
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql("Error getting all roles for type and partition", dae);
    }
  }  

  @Override
  public List<Role> getAllRolesForTypeAndPartitionCriteria(int firstResult, int numResult, int type, Long partitionId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all roles for type=" + type + ", and partitionId:" + partitionId);
    }
    try
    {
        DetachedCriteria c = DetachedCriteria.forClass(RoleImpl.class);
        c.addOrder(org.hibernate.criterion.Order.asc("displayName"));
        c.add(Restrictions.eq("type", type));
        if ((partitionId!=null) && (partitionId.longValue()!=-1))
          {
          c.add(Restrictions.eq("partitionId", partitionId));
          }
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
                
        // findByCriteria with firstResult and maxResults pages the ordered list. For example,
        // firstResult 20 and numResult 10 return the 21st to the 30th roles by displayName.
        return (List<Role>) template.findByCriteria(c, firstResult, numResult);
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql("Error getting all roles for type and partition", dae);
    }
  }  
  
  @Override
  public List<Role> getAllRolesForTypeAndPartitionForName(String roleName,int type, Long partitionId) throws DbAccessException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Getting all roles for type=" + type + ", and partitionId:" + partitionId);
    }
    try
    {
        DetachedCriteria c = DetachedCriteria.forClass(RoleImpl.class);
        c.addOrder(org.hibernate.criterion.Order.asc("displayName"));
        c.add(Restrictions.eq("type", type));
        // A null roleName drops the name filter, which makes this behave like
        // getAllRolesForTypeAndPartition.
        if(roleName!=null)
        {
          c.add(Restrictions.eq("name", roleName));
        }
        if ((partitionId!=null) && (partitionId.longValue()!=-1))
          {
          c.add(Restrictions.eq("partitionId", partitionId));
          }
        HibernateTemplate template = getHibernateTemplate();
        template.setCacheQueries(true);
                
        return (List<Role>) template.findByCriteria(c);
    }
    catch (DataAccessException dae)
    {
      logger.error("error :", dae);
      throw DbAccessException.sql("Error getting all roles for type and partition", dae);
    }
  }  

  
   /**
   * Delete a user from all group
   *
   * @param userId
   * @throws DbAccessException
   */
  @Override
  public void deleteUserFromAllGroups(long userId) throws DbAccessException {

   // Same steps as deleteUserFromAllRoles, but for group roles, so user-defined role mappings are
   // kept.
   List urms=getHibernateTemplate().findByValueBean("from UserRoleMap urm where urm.id.userId =" + userId + " and urm.role.type = " + Role.ROLETYPE_GROUP,  new UserRoleMap());
   if (logger.isDebugEnabled())
   {
      logger.debug("Deleting groups for "+ userId);
   }
   
   getHibernateTemplate().deleteAll(urms);
   getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
  }


    @Override
    public void deleteUsersFromAllGroups(final List<Long> userIds) throws DbAccessException{
        try {
            getHibernateTemplate().execute(new HibernateCallback()
            {
                public Object doInHibernate(Session session) throws HibernateException {
                    // The session is set to flush only at commit, so the selects below do not
                    // first push pending changes to the database.
                    session.setFlushMode(FlushMode.COMMIT);
                    String queryString = "from UserRoleMap urm where urm.id.userId in (:userIds) and urm.role.type = 103";
                    Query query = session.createQuery(queryString);
                    // Ids are processed in blocks of 1000 to bound the size of each IN list.
                    // Because the loop runs while i <= size, 2500 ids give blocks 0-1000,
                    // 1000-2000 and 2000-2500, and exactly 2000 ids give a final empty block
                    // 2000-2000 that the size check skips.
                    int blocksize = 1000;
                    int ires = 0;
                    int userIdsSize = userIds.size();
                    for(int i = 0; i <= userIdsSize; i+=blocksize) {
                        int toIndex = i + blocksize;
                        if(toIndex > userIdsSize) {
                            toIndex = userIdsSize;
                        }
                        List<Long> userIdsBlock = userIds.subList(i, toIndex);
                        if(userIdsBlock.size() > 0) {
                            // The same select is reused for every block by rebinding its id list.
                            query.setParameterList("userIds", userIdsBlock);
                            List<UserRoleMap> urmList = (List<UserRoleMap>)query.list();
                            int urmsSize = urmList.size();
                            if(urmsSize > 0) {
                                Set<Long> urmUserIds = new HashSet<Long>(urmsSize);
                                Set<Long> urmGroupIds = new HashSet<Long>(urmsSize);
                                for(UserRoleMap urm : urmList) {  
                                    urmUserIds.add(urm.getId().getUserId());
                                    urmGroupIds.add(urm.getId().getRoleId());
                                    // Each loaded mapping is evicted, so the session holds no
                                    // object for a row that the bulk delete is about to remove.
                                    session.evict(urm);
                                }
                                // Deletes by the cross product of the collected user ids and role
                                // ids. Every role id came from a type-103 row and every user id
                                // from this block, so any row matched is one the select already
                                // returned, and no other mappings are touched.
                                String deleteQueryString = "delete from UserRoleMap urm where urm.id.userId in (:urmUserIds) and urm.id.roleId in (:urmGroupIds)";
                                Query deleteQuery = session.createQuery(deleteQueryString);
                                deleteQuery.setParameterList("urmUserIds", urmUserIds);
                                deleteQuery.setParameterList("urmGroupIds", urmGroupIds);
                                ires += deleteQuery.executeUpdate();
                            }
                        }
                    }
                    // The summed delete count is returned to execute, but the caller discards it.
                    return ires;
                }
            });
            getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
        } catch (DataAccessException dae) {
            logger.error("error :", dae);
            throw DbAccessException.sql(DELETE_USERS_FROM_ALL_GROUPS, dae);
        }
    }

  @Override
  public void deleteUserRoleMaps(Collection<UserRoleMap> urms) throws DbAccessException {
   if (logger.isDebugEnabled())
   {
      logger.debug("Deleting user-role mappings:  " + urms);
   }
         
   // Deletes exactly the given mapping objects through the session, then evicts cached query
   // results. Failures propagate as Spring DataAccessException, not DbAccessException.
   getHibernateTemplate().deleteAll(urms);
   getHibernateTemplate().getSessionFactory().getCache().evictQueryRegions();
  }
  
  /**
   * Returns a new list holding the roles whose type equals Role.ROLETYPE_GROUP, in their original
   * order. The input list is not changed, and an empty input gives an empty list.
   */
  public static List<Role> filterGroups(List<Role> roles){
    List<Role> groups = new ArrayList<Role>();
    for (Role role : roles){
      if (role.getType() == Role.ROLETYPE_GROUP){
        groups.add(role);
      }
    }
    return groups;
  }

  /**
   * Same filter as filterGroups, keeping Role.ROLETYPE_USERDEFINED roles in input order in a new
   * list.
   */
  public static List<Role> filterUserDefinedRoles(List<Role> roles){
    List<Role> userDefinedRoles = new ArrayList<Role>();
    for (Role role : roles){
      if (role.getType() == Role.ROLETYPE_USERDEFINED){
        userDefinedRoles.add(role);
      }
    }
    return userDefinedRoles;
  }

  @Override
  public UserRoleMap getUserRoleMap(long userId, long roleId) throws DbAccessException
  {
    UserRoleMapId urmId = new UserRoleMapId(userId, roleId);
    try
    {
        HibernateTemplate template = getHibernateTemplate();
        // Lookup by composite key. It returns null when the pair is not mapped, and
        // editUsersToRole relies on that to decide whether to save.
        return (UserRoleMap)template.get(UserRoleMap.class, urmId);
    }
    catch (DataAccessException dae)
    {
        logger.debug("error :", dae);
        throw DbAccessException.sql("Error Trying to get user-role Map", dae);
    }
  } 

  @Override
  public List<Role> getUpdatedRoles(long partitionId,long startTime,long endTime) throws DbAccessException
    {
      if (logger.isDebugEnabled())
        logger.debug("Getting roles updated between [" + startTime + ", " + endTime + "] for partitionId : [" + partitionId + "]");
    
      // A reversed range is only logged and the query still runs; a BETWEEN whose lower bound
      // exceeds its upper bound matches nothing.
      if (endTime < startTime)
      {
         logger.warn("Start time [" + startTime + "] is > End time [" + endTime + "]");
      }
      try
      {
          DetachedCriteria c = DetachedCriteria.forClass(RoleImpl.class);
          
          // Both bounds are epoch milliseconds and inclusive; for example, startTime 1000 and
          // endTime 2000 include roles updated at exactly 1000 or 2000 ms. The partition
          // restriction has no -1 wildcard, unlike the other partition queries.
          c.add(Restrictions.between("updateDate", new Date(startTime), new Date(endTime)));
          
          c.add(Restrictions.eq("partitionId", partitionId));
          
          HibernateTemplate template = getHibernateTemplate();
          template.setCacheQueries(true);
          
          return (List<Role>)template.findByCriteria(c);
      }
      catch (DataAccessException dae)
      {
          logger.error("error :", dae);
          throw DbAccessException.sql("Error getting updated roles ", dae);
      }
    }

      /**
       * Maps a base query name to a dialect namespace by substring match on the lower-cased
       * Dialect class name. Informix or oracle give Role.Sql.Oracle., mysql or mariadb give
       * Role.Sql.Mariadb., and anything else gives Role.Sql.; for example, MySQL5Dialect turns
       * GetAllDescendantRoles into Role.Sql.Mariadb.GetAllDescendantRoles. Any exception, such as
       * a factory that is not a SessionFactoryImpl, is logged and the generic name is returned.
       */
      private String getRecursiveQuery( String sql ) 
      {
         try
         {
            //check the dialect
            Dialect dialect = ((SessionFactoryImpl)getSessionFactory()).getDialect();
            logger.debug("Dialect class name : " + dialect.getClass().getName());
            if(dialect.getClass().getName().toLowerCase().indexOf("informix") >= 0)
            {
               return "Role.Sql.Oracle." + sql;
            }
            if(dialect.getClass().getName().toLowerCase().indexOf("oracle") >= 0)
            {
               return "Role.Sql.Oracle." + sql;
            }
            if(dialect.getClass().getName().toLowerCase().indexOf("mysql") >= 0 || dialect.getClass().getName().toLowerCase().indexOf("mariadb") >= 0)
            {
                return "Role.Sql.Mariadb." + sql;
            }
            if(dialect.getClass().getName().toLowerCase().indexOf("informix") >= 0)
            {
               return "Role.Sql.Oracle." + sql;
            }
         }
         catch (Exception ex)
         {
            logger.error(ex);
         } 
         return "Role.Sql." + sql;
      }

      /**
       * Matches only oracle in the dialect class name, so Informix, which getRecursiveQuery also
       * maps to Oracle query names, is not treated as Oracle here. A failed cast is not caught in
       * this method.
       */
      private boolean isOracle() 
      {
          SessionFactoryImpl factory = (SessionFactoryImpl) getSessionFactory();
          Dialect dialect = factory.getDialect();
          return dialect.getClass().getName().toLowerCase().indexOf("oracle") >= 0;
      }
      /**
     * Function will get all the role data from the database and fill and return the map.
     * @return
     */
    @Override
    public Map<String, String> getRoleMapFromDatabase(Long roleId) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getRoleMapFromDatabase(" + roleId + ")");
        }
        Connection connection = null;
        PreparedStatement pStmt = null;
        Session openSession = null;
        ResultSet rSet = null;
        Map<String, String> roleDataMap = new HashMap<String, String>();

        try {
            logger.debug("gettting the connection from the 'UnicaPlatformDS' datasource...");
            // Opens a session of its own rather than using the current one, so this read runs on
            // its own connection, outside the current session's pending changes. The finally block
            // closes it.
            openSession = ((SessionFactoryImpl) getSessionFactory()).openSession();
            SessionImpl sessionImpl = (SessionImpl) openSession;
            connection = sessionImpl.connection();
            logger.debug("Got the connection...now creating statement and executing the query..");
            // roleId is concatenated into the SQL text. A null roleId produces ID = null, which
            // matches no row and leaves the map empty.
            String query = "SELECT NAME, DESCRIPTION, DISPLAY_NAME, TYPE, APPLICATION, PARTITION_ID, STATE, NODE_PATH, SYSTEM_DEFINED, CREATE_BY, CREATE_DATE, UPDATE_DATE FROM USM_ROLE WHERE ID = " + roleId;
            logger.debug("Query to execute against the database: " + query);
            pStmt = connection.prepareStatement(query);
            rSet = pStmt.executeQuery();
            logger.debug("Result Set: " + rSet);

            // Every column is read as a string and stored under its column name. If several rows
            // came back, later rows would overwrite earlier ones; with no rows, the map stays
            // empty.
            while (rSet.next()) {

                roleDataMap.put("NAME", rSet.getString("NAME"));
                roleDataMap.put("DESCRIPTION", rSet.getString("DESCRIPTION"));
                roleDataMap.put("DISPLAY_NAME", rSet.getString("DISPLAY_NAME"));
                roleDataMap.put("TYPE", rSet.getString("TYPE"));
                roleDataMap.put("APPLICATION", rSet.getString("APPLICATION"));
                roleDataMap.put("PARTITION_ID", rSet.getString("PARTITION_ID"));
                roleDataMap.put("STATE", rSet.getString("STATE"));
                roleDataMap.put("NODE_PATH", rSet.getString("NODE_PATH"));
                roleDataMap.put("SYSTEM_DEFINED", rSet.getString("SYSTEM_DEFINED"));
                roleDataMap.put("CREATE_BY", rSet.getString("CREATE_BY"));
                roleDataMap.put("CREATE_DATE", rSet.getString("CREATE_DATE"));
                roleDataMap.put("UPDATE_DATE", rSet.getString("UPDATE_DATE"));

            }
        } catch (SQLException excp) {
            // A SQLException is logged and not rethrown, so callers get an empty or partly filled
            // map instead of an error.
            logger.error("Exception while executing query on the database. Cause: " + excp.getMessage(), excp);
        } finally {
            // Resources close in reverse order of opening: result set, statement, connection, then
            // the session that supplied the connection.
            try {

                logger.debug("Closing result set...");
                if(rSet != null) {
                    rSet.close();
                }

                logger.debug("Closing the statement...");
                if(pStmt != null) {
                    pStmt.close();
                }

            } catch (SQLException excp) {
                logger.error("Exception while closing the resultset or statement. Cause: " + excp.getMessage(),
                             excp);
            }
            logger.debug("Closing the Connection...");

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException excp) {
                    logger.error("Exception while closing the connection. Cause: " + excp.getMessage(), excp);
                }

            }
            openSession.close();
        }

        logger.debug("Role data map: " + roleDataMap);

        return roleDataMap;
    }

    /**
     * Stores the value in dbProductName and nothing else.
     */
    @Override
    public void setDBProductName(String dbProductName) {
        this.dbProductName = dbProductName;
        }

}
