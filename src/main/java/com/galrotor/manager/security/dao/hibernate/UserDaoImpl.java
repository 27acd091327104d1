/*
 * Reads and writes user records through Hibernate using Spring's HibernateTemplate, and the
 * database methods rethrow Spring's DataAccessException as a DbAccessException labelled with a
 * query name or message. Lookups run in one of three ways: as named queries, as Criteria built
 * from optional status, partition and search filters, or inside HibernateCallbacks where parameter
 * lists, paging or a native count need direct Query access. Several read methods switch query
 * caching on for the DAO's single template, and the setting stays on for later calls through it.
 * Writes set the create or update date first. Edits evict any copy of the user already in the
 * current session before reattaching it, and deletes clear the cached query regions afterwards.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserImpl;
import com.galrotor.manager.utils.LazyIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.PersistenceContext;
import org.hibernate.internal.SessionImpl;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.dao.DataAccessException;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * The template comes from HibernateDaoSupport, so a SessionFactory must be configured before any
 * method runs. editUser and evictUserById also call getCurrentSession(), so they need a session
 * bound to the current context.
 */
public class UserDaoImpl extends HibernateDaoSupport implements UserDao {

    private static final Logger log = Logger.getLogger(UserDaoImpl.class);

    /**
     * Used only as the error label when getUser fails; no query by this name is run.
     */
    private static final String GET_USER_BY_ID = "getUserByID";

    /**
     * Names of Hibernate named queries. Each method passes its name both to the query call and, on
     * failure, to DbAccessException.sql as the label.
     */
    public static final String GET_USER_BY_NAME = "User.GetUserByName";
    public static final String GET_USERS_BY_NAME = "User.GetUsersByName";

    public static final String GET_USERS_BY_FULLNAME = "User.GetUsersByFullName";

    public static final String GET_ALL_USERS_BY_STATUS = "User.GetAllUsersByStatus";

    public static final String GET_ALL_USERS_BY_PARTITION_AND_STATUS = "User.GetAllUsersByPartitionAndStatus";
    public static final String GET_USER_COUNT_BY_STATUS = "User.GetUserCountByStatus";
    private static final String GET_USERS_FOR_ROLE = "User.GetUsersForRole";
    private static final String GET_USERS_FOR_ROLES = "User.GetUsersForRoles";
    private static final String GET_USERS_FOR_ROLES_BY_PARTITION_AND_STATUS = "User.GetUsersForRolesByPartitionAndStatus";
    private static final String GET_USERS_OUT_OF_ROLE = "User.GetUsersOutOfRole";
    /**
     * ADD_USER, EDIT_USER and DELETE_USER serve only as error labels, not as query names.
     */
    private static final String ADD_USER = "addUser";
    private static final String EDIT_USER = "editUser";
    private static final String DELETE_USER = "deleteUser";
    private static final String DELETE_USER_FROM_ALL_ROLES = "User.DeleteUserFromAllRoles";
    private static final String UPDATE_PASSWORD = "updatePassword";

    @Override
    public User getUser(long userID) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting User: " + userID);
        }
        User user;
        try {
            HibernateTemplate tpl = getHibernateTemplate();
            // A session get returns null rather than throwing when no row has this id, so callers
            // must be ready for a null user.
            user = (User) tpl.get(UserImpl.class, new Long(userID));
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(GET_USER_BY_ID, dae);
        } 
        return user;
    }

    @Override
    @SuppressWarnings("unchecked")
    public User getUserByName(String userName) throws DbAccessException {

        if (log.isDebugEnabled()) {
            log.debug("Getting User by name: " + userName);
        }
        User userObj = null;

        try {
            HibernateTemplate tpl = getHibernateTemplate();

            // Turns on query caching for this DAO's shared template, and the flag stays set for
            // every later query through the same template.
            tpl.setCacheQueries(true);
            if (log.isDebugEnabled()) {
                log.debug("Getting User object using query: " + GET_USER_BY_NAME + ". Parameter to the query: " + userName.toUpperCase());
            }
            // The parameter is upper-cased before binding, so userName must not be null; for
            // example, a lookup for "jdoe" binds "JDOE".
            List<User> list = (List<User>) tpl.findByNamedQueryAndNamedParam(GET_USER_BY_NAME, "userName", userName.toUpperCase());
            if (list.size() == 0) {
                return null;
            } else {
                // If several rows match, only the first in query order is returned.
                userObj = list.get(0);
            }
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(GET_USER_BY_NAME, dae);
        } 
        if (log.isDebugEnabled()) {
            log.debug("UserDaoImpl.getUserByName(): user: " + userObj.getName());
        }
        return userObj;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<User> getUsersByName(Set<String> userNames) throws DbAccessException {

        if (log.isDebugEnabled()) {
            log.debug("Getting Users by name: " + userNames);
        }
        Set<User> result = null;

        try {
            HibernateTemplate tpl = getHibernateTemplate();

            tpl.setCacheQueries(true);
            // A null set gives back null. An empty set gives an empty HashSet, because the batch
            // loop body never runs.
            if (userNames != null) {
                result = new HashSet<>();
                ArrayList<String> usernamesinList = new ArrayList<>();
                usernamesinList.addAll(userNames);
                // query the names in batches of 2000
                for (int i = 0; i < userNames.size(); i += 2000) {
                    // end is capped at the list size. For 4500 names the batches are [0,2000),
                    // [2000,4000) and [4000,4500), and Spring binds each subList as a parameter
                    // list.
                    int end = usernamesinList.size() > i + 2000 ? i + 2000 : usernamesinList.size();
                    List<User> list = (List<User>) tpl.findByNamedQueryAndNamedParam(GET_USERS_BY_NAME, "userNames", usernamesinList.subList(i, end));
                    result.addAll(list);
                }
            }
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(GET_USERS_BY_NAME, dae);
        } 
        if (log.isDebugEnabled()) {
            log.debug("UserDaoImpl.getUsersByName(): users: " + result);
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public User getUserByFullName(String fullname) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting User by fullname: " + fullname);
        }
        User user = null;
        try {
            HibernateTemplate tpl = getHibernateTemplate();

            tpl.setCacheQueries(true);
            if (log.isDebugEnabled()) {
                log.debug("Getting User object using query: " + GET_USERS_BY_FULLNAME + ". Parameter to the query: " + fullname.toUpperCase());
            }
            // Uses the same upper-casing as getUserByName, so fullname must not be null. When
            // several users share a full name, the first row returned wins.
            List<User> list = (List<User>) tpl.findByNamedQueryAndNamedParam(GET_USERS_BY_FULLNAME, "fullName", fullname.toUpperCase());
            if (list.size() == 0) {
                user = null;
            } else {
                user = (User) list.get(0);
            }
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(GET_USERS_BY_FULLNAME, dae);
        } 
        if (log.isDebugEnabled()) {
            log.debug("UserDaoImpl.getUserByFullName(): user: " + user);
        }
        return user;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getAllUsers() throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting all Users");
        }
        List<User> userList;
        try {
            HibernateTemplate tpl = getHibernateTemplate();

            List<UserImpl> list = (List<UserImpl>) tpl.loadAll(UserImpl.class);
            // The copy only widens the element type from UserImpl to User.
            userList = new ArrayList<>(list);
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql("Error getting all users", dae);
        } 
        return userList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getAllUsersByStatus(Integer... status) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting all Users by status = " + status);
        }
        List<User> userList;

        try {
            HibernateTemplate tpl = getHibernateTemplate();

            tpl.setCacheQueries(true);
            // Spring binds an Object[] value with setParameterList, so the varargs become a list
            // parameter for the named query.
            userList = (List<User>) tpl.findByNamedQueryAndNamedParam(GET_ALL_USERS_BY_STATUS, "status", status);
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql("Error getting all users by status = " + status, dae);
        } 
        return userList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getAllUsersByPartitionAndStatus(Long partitionId, Integer... status) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting all Users by partition ID = " + partitionId);
        }
        List<User> userList;
        try {

            DetachedCriteria c = DetachedCriteria.forClass(UserImpl.class);
            c.addOrder(Order.asc("name"));
            // A null or empty status skips the status filter, and a partitionId of null or -1
            // skips the partition filter. Calling with just -1L therefore returns every user,
            // sorted by name.
            if (status != null && status.length != 0) {
                c.add(Restrictions.in("status", status));
            }
            if (partitionId != null && partitionId != -1L) {
                c.add(Restrictions.eq("partitionId", partitionId));
            }

            HibernateTemplate tpl = getHibernateTemplate();
            tpl.setCacheQueries(true);
            userList = (List<User>) tpl.findByCriteria(c);

        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql("Error getting all users by partition and status page", dae);
        } 
        return userList;
    }

    @Override
    public long getUserCountByStatus(final Integer... status) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting all Users by status = " + status);
        }
        try {
            HibernateTemplate tpl = getHibernateTemplate();

            // A callback gives direct Query access, so the query can be marked cacheable and its
            // single count row read through uniqueResult. The result is cast to Long and unboxed
            // to the long return type.
            return (Long) tpl.execute(new HibernateCallback() {

                @Override
                public Object doInHibernate(Session session) throws HibernateException {
                    Query query = session.getNamedQuery(GET_USER_COUNT_BY_STATUS);
                    // The varargs array is bound as a list, one entry per status value.
                    query.setParameterList("status", status);
                    query.setCacheable(true);
                    return query.uniqueResult();
                }
            });

        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql("Error getting all users by status = " + status, dae);
        } 
    }

    @Override
    public long getUserCountByStatus(final Long partitionId, String searchText, final Integer... status) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting all Users by status = " + status);
        }
        try {

            DetachedCriteria c = DetachedCriteria.forClass(UserImpl.class);
            // The rowCount projection makes the criteria yield a single Long instead of entities;
            // it is read from the head of the list below.
            c.setProjection(Projections.rowCount());
            // As in the page query, a null or empty status means no status filter.
            if (status != null && status.length != 0) {
                c.add(Restrictions.in("status", status));
            }
            if (partitionId != null && partitionId != -1L) {
                c.add(Restrictions.eq("partitionId", partitionId));
            }
            // The search text matches name, firstName, lastName or email as a substring. These
            // likes ignore case, like the ones in getAllUsersPage, so counts agree with page
            // sizes.
            if (searchText != null && searchText.trim().length() != 0) {
                LogicalExpression orExp1 = Restrictions.or(Restrictions.like("name", searchText, MatchMode.ANYWHERE).ignoreCase(),
                        Restrictions.like("firstName", searchText, MatchMode.ANYWHERE).ignoreCase());
                LogicalExpression orExp2 = Restrictions.or(orExp1,
                        Restrictions.like("lastName", searchText, MatchMode.ANYWHERE).ignoreCase());
                c.add(Restrictions.or(orExp2,
                        Restrictions.like("email", searchText, MatchMode.ANYWHERE).ignoreCase()));
            }
            HibernateTemplate tpl = getHibernateTemplate();
            tpl.setCacheQueries(true);
            List list = tpl.findByCriteria(c);
            return (Long) list.get(0);
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql("Error getting all users by partitionId and status = " + partitionId + "," + status, dae);
        } 
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getAllUsersPage(int firstResult,
            int numResults,
            String propertyName,
            boolean isAscending,
            Long partitionId,
            String searchText,
            Integer... status) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting all Users page, firstResult=" + firstResult + " numResults=" + numResults + " propertyName=" + propertyName + " ascending=" + isAscending + " status=" + status);
        }
        List<User> userList;
        try {

            DetachedCriteria c = DetachedCriteria.forClass(UserImpl.class);
            // propertyName goes straight into the order clause, so it must be a mapped property of
            // UserImpl, such as name.
            if (isAscending) {
                c.addOrder(Order.asc(propertyName));
            } else {
                c.addOrder(Order.desc(propertyName));
            }
            if (status != null && status.length != 0) {
                c.add(Restrictions.in("status", status));
            }
            // Each like wraps the text in % on both sides and ignores case, so "smi" matches a
            // name "JSmith" or an email starting "Smith". The four likes are OR'ed together, and
            // that group is ANDed with the other filters.
            if (searchText != null && searchText.trim().length() != 0) {
                LogicalExpression orExp1 = Restrictions.or(Restrictions.like("name", searchText, MatchMode.ANYWHERE).ignoreCase(),
                        Restrictions.like("firstName", searchText, MatchMode.ANYWHERE).ignoreCase());
                LogicalExpression orExp2 = Restrictions.or(orExp1,
                        Restrictions.like("lastName", searchText, MatchMode.ANYWHERE).ignoreCase());
                c.add(Restrictions.or(orExp2,
                        Restrictions.like("email", searchText, MatchMode.ANYWHERE).ignoreCase()));
            }
            if (partitionId != null && partitionId != -1L) {
                c.add(Restrictions.eq("partitionId", partitionId));
            }

            HibernateTemplate tpl = getHibernateTemplate();
            tpl.setCacheQueries(true);
            // firstResult is a zero-based offset and numResults is the page size: page 3 at 20 per
            // page is firstResult 40, numResults 20. Spring applies the offset only when it is 0
            // or more and the limit only when it is above 0.
            userList = (List<User>) tpl.findByCriteria(c, firstResult, numResults);
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql("Error getting all users page", dae);
        } 
        return userList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getUsersForRole(long roleID) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting Users for Role: " + roleID);
        }
        List<User> users;
        try {
            HibernateTemplate tpl = getHibernateTemplate();
            tpl.setCacheQueries(true);
            // Query caching was switched on just before this call, so a repeat call for the same
            // role can be answered from the query cache.
            users = (List<User>) tpl.findByNamedQueryAndNamedParam(GET_USERS_FOR_ROLE, "roleId", new Long(roleID));

        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(GET_USERS_FOR_ROLE, dae);
        } 
        return users;
    }

    @Override
    public List<User> getUsersForRolesPage(Collection<Long> roleIds,
            final Date updatedSince,
            final int firstResult,
            final int numResults) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting Users for Roles: " + roleIds + "," + updatedSince + "," + firstResult + "," + numResults);
        }
        // Null or empty roleIds return an immutable empty list without touching the database.
        if (roleIds == null || roleIds.size() <= 0) {
            return Collections.emptyList();
        } else {
            // The ids are copied to an array in a final local so the anonymous callback can read
            // them and bind them as a parameter list.
            final Long[] roleIdsArray = roleIds.toArray(new Long[roleIds.size()]);
            try {
                return (List<User>) getHibernateTemplate().execute(new HibernateCallback() {

                    @Override
                    public Object doInHibernate(Session session) throws HibernateException {
                        Query query = session.getNamedQuery(GET_USERS_FOR_ROLES);
                        query.setParameterList("roleIds", roleIdsArray);
                        // updatedSince is bound as the date parameter, and the page window is then
                        // cut from the query's own result order.
                        query.setParameter("date", updatedSince);
                        query.setFirstResult(firstResult);
                        query.setMaxResults(numResults);
                        query.setCacheable(true);
                        return query.list();
                    }
                });
            } catch (DataAccessException dae) {
                log.error("error :", dae);
                throw DbAccessException.sql(GET_USERS_FOR_ROLES, dae);
            }
        }
    }

    @Override
    public List<User> getUsersForRolesByPartitionAndStatus(Collection<Long> roleIds,
            final long partitionId,
            final int status) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting Users for Roles: " + roleIds);
        }
        // Uses the same empty-input shortcut as getUsersForRolesPage, returning before any session
        // work.
        if (roleIds == null || roleIds.size() <= 0) {
            return Collections.emptyList();
        } else {
            final Long[] roleIdsArray = roleIds.toArray(new Long[roleIds.size()]);
            try {
                return (List<User>) getHibernateTemplate().execute(new HibernateCallback() {

                    @Override
                    public Object doInHibernate(Session session) throws HibernateException {
                        Query query = session.getNamedQuery(GET_USERS_FOR_ROLES_BY_PARTITION_AND_STATUS);
                        // Role ids are bound as a list, while partitionId and status are bound as
                        // single values.
                        query.setParameterList("roleIds", roleIdsArray);
                        query.setParameter("partitionId", partitionId);
                        query.setParameter("status", status);
                        query.setCacheable(true);
                        return query.list();
                    }
                });
            } catch (DataAccessException dae) {
                log.error("error :", dae);
                throw DbAccessException.sql(GET_USERS_FOR_ROLES_BY_PARTITION_AND_STATUS, dae);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getUsersOutOfRole(long roleID) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting Users out of Role: " + roleID);
        }
        List<User> users;
        try {
            HibernateTemplate tpl = getHibernateTemplate();
            tpl.setCacheQueries(true);
            users = (List<User>) tpl.findByNamedQueryAndNamedParam(GET_USERS_OUT_OF_ROLE, "roleId", new Long(roleID));
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(GET_USERS_OUT_OF_ROLE, dae);
        } 
        return users;
    }

    @Override
    public void addUser(User user) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Adding User: " + user);
        }
        try {
            // The create date is set before save so that it is part of the insert.
            user.setCreateDate(new Date());

            // save returns the generated identifier, which is cast to Long and written back so the
            // caller's object carries its new id.
            final long id = (Long) getHibernateTemplate().save(user);
            user.setId(id);
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(ADD_USER, dae);
        }
    }

    @Override
    public void editUser(User user) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Editing User: " + user);
        }
        try {
            // evict any cached copy of this user from the current session before updating
            user.setUpdateDate(new Date());
            // Hibernate's update throws NonUniqueObjectException when another instance with the
            // same id is already in the session, so that instance has to be evicted first.
            evictUserById(user.getId(), getHibernateTemplate().getSessionFactory().getCurrentSession());
            // update reattaches the passed object to the session, and its changes are written at
            // flush.
            getHibernateTemplate().update(user);
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(EDIT_USER, dae);
        }

    }

    @Override
    public void deleteUser(long userID) throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Deleting User: " + userID);
        }
        try {
            // The lookup goes through getUser, so a failed read surfaces as a DbAccessException
            // with the get-by-id label rather than DELETE_USER.
            User user = getUser(userID);
            HibernateTemplate tpl = getHibernateTemplate();
            // refresh reloads the row's state into the instance before it is deleted.
            tpl.refresh(user);
            tpl.delete(user);
            // drop cached query results
            tpl.getSessionFactory().getCache().evictQueryRegions();
 
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql(DELETE_USER, dae);

        }
    }

    public User findUserByLdapDn(DistinguishedName dn) {
        return null;
    }

    /**
     * Evicts at most one User entity from the persistence context of the factory's current
     * session; the session argument is used only to reach its factory.
     */
    protected void evictUserById(long userId, Session session) {
        if (log.isDebugEnabled()) {
            log.debug("Evict User with id: " + userId + " and session: " + session);
        }
        // The cast to SessionImpl is needed to reach the PersistenceContext, which the Session
        // interface does not expose.
        SessionImpl impl = (SessionImpl) session.getSessionFactory().getCurrentSession();
        PersistenceContext pc = impl.getPersistenceContext();

        // Walks the persistence context's entities by key through LazyIterator, testing each one
        // for a User with the given id.
        for (Iterator itr = new LazyIterator(pc.getEntitiesByKey()); itr.hasNext();) {
            Object obj = itr.next();
            if (obj instanceof User) {
                User thisUser = (User) obj;
                if (thisUser.getId() == userId) {
                    impl.evict(obj);
                    // Stops at the first match, so no further entities are checked after the
                    // eviction.
                    break;
                }
            }
        }

    }

    public List<User> getUsersByLdapGroup(String groupDn) throws DbAccessException {
        //do nothing
        return null;
    }

    @Override
    public long getActiveUserCount() throws DbAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Getting all active users count ");
        }
       Long aCount = (long) 0;
        // Native SQL counts rows with status 1 whose NAME is outside three fixed account names,
        // instead of using a named query.
        final String sql = "select count(*) as count from USM_USER where status=1 and NAME NOT IN('asm_admin','platform_admin','demo')";
        try {
            HibernateTemplate tpl = getHibernateTemplate();
            // Clears all cached query results before counting; the native query itself is not
            // marked cacheable.
            tpl.getSessionFactory().getCache().evictQueryRegions();
            aCount = (Long) tpl.execute(new HibernateCallback() {
                @Override
                public Object doInHibernate(Session session) throws HibernateException {
                    NativeQuery query = session.createSQLQuery(sql);
                    // addScalar types the count column as LONG, so uniqueResult returns a Long
                    // that the cast accepts rather than whatever numeric type the driver reports.
                    query.addScalar("count", StandardBasicTypes.LONG);
                    return query.uniqueResult();
                }
            });
        } catch (DataAccessException dae) {
            log.error("error :", dae);
            throw DbAccessException.sql("Error getting all active users count ", dae);
        } 
        return aCount;
    }
}
