/*
 * Provides a suite security manager for setups that do not handle permissions: every user is an
 * administrator. Lookups, listener registration and database-access changes do nothing and hand
 * back null, false or 0, while the fine-grained permission and policy queries throw
 * UnsupportedOperationException. The static getInstance resolves the manager through the inherited
 * Spring application context rather than constructing one. No method keeps or reads state of its
 * own, so all instances behave the same.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.Securable;
import com.galrotor.manager.security.datamodel.SecurityFunctionPermission;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.event.RolePermissionChangeListener;
import com.galrotor.manager.security.event.UserChangeListener;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A SuiteSecurityManager that does not support permissions.
 */
public class NullSecurityManager extends AbstractSuiteSecurityManager
{
    /**
     * Shared by every instance; most methods log nothing, and only the constructor, getInstance,
     * isUserAdmin and the throwing methods write to it.
     */
    private static Logger logger = Logger.getLogger(NullSecurityManager.class);
    /**
     * Shared message for each UnsupportedOperationException thrown below; being protected,
     * subclasses can reuse it.
     */
    protected static final String UNSUPPORTED_OPERATION = "Operation is not supported";

    /**
     * Default constructor.
     */
    public NullSecurityManager()
    {
        // Logs unconditionally at debug level; the constructor does no other setup.
        logger.debug("Entering NullSecurityManager()...");
    } //constructor()

    /**
     * Allows the user to get the instance of the spring defined SuiteSecurityManager through this
     * static convenience method.
     *
     * @return The SuiteSecurityManager instance to be used to establish the rules of users access
     *         and permission in the system.
     */
    public static SuiteSecurityManager getInstance()
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Engering NullSecurityManager.getInstance()...");
        }

        // Returns whatever bean is registered under the name SuiteSecurityManager, which need not
        // be a NullSecurityManager; the cast throws ClassCastException if that bean does not
        // implement the interface.
        SuiteSecurityManager suiteSecurityManager = (SuiteSecurityManager)appContext.getBean("SuiteSecurityManager");

        if(logger.isDebugEnabled())
        {
            logger.debug("suiteSecurityManager: " + suiteSecurityManager);
        }
        return suiteSecurityManager;
    } //getInstance()

    /**
     * Every user id, including 0 or an id that names no user, is treated as an administrator.
     */
    @Override
    public boolean isUserAdmin(long userId) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering isUserAdmin(" + userId + ")...");
        }

        //Not supporting permissions, so any actions performed are OK by us.
        return true;
    }

    //
    // The following methods are not supported. Most of them do nothing and return null, false or 0;
    // the permission checks throw an UnsupportedOperationException.
    //
    @Override
    public void addDbAccess(String partition, String dataSource, String dbLogin, String dbPassword) throws SuiteSecurityException
    {
    }

    /**
     * The listener is not stored, so it never receives change events; false tells the caller it
     * was not added.
     */
    @Override
    public boolean addRolePermissionChangeListener(RolePermissionChangeListener rolePermissionChangeListener)
    {
        return false;
    }

    @Override
    public boolean addUserChangeListener(UserChangeListener userChangeListener)
    {
        return false;
    }

    /**
     * Every credential is rejected by returning null rather than by throwing, so callers must
     * treat null as a failed login.
     */
    @Override
    public User authenticate(String userName, String password) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public AffiniumUser createAffiniumUser(String userName)
    {
        return null;
    }

    /**
     * Accepts any partition and data source and changes nothing, so no SuiteSecurityException is
     * ever thrown.
     */
    @Override
    public void deleteDbAccess(String partition, String dataSource) throws SuiteSecurityException
    {
    }

    /**
     * Returns null instead of an encoded value, so a caller that stores the result stores null.
     */
    @Override
    public String encodePassword(String password)
    {
        return null;
    }

    /**
     * This list lookup and those below return null, not an empty list, so a caller that iterates
     * the result must check for null first.
     */
    @Override
    public List<Role> getAllGroups() throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<User> getAllUsers() throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<User> getAllUsersPage(int firstUser, int numOfUsers, String propertyName, boolean ascending)
                                                                                                            throws SuiteSecurityException
    {
        return null;
    }

    /**
     * The id 0 returned here and by the next id methods does not name a real application or user.
     */
    @Override
    public long getApplicationId()
    {
        return 0;
    }

    @Override
    public long getApplicationIdByName(String appName)
    {
        return 0;
    }

    @Override
    public AffiniumUser getAuthenticatedAffiniumUser()
    {
        return null;
    }

    @Override
    public long getAuthenticatedUserId()
    {
        return 0;
    }

    @Override
    public String getAuthenticatedUserName()
    {
        return null;
    }

    /**
     * Returns null rather than an empty set, so a caller looping over partition names must handle
     * null.
     */
    @Override
    public Set<String> getAvailablePartitionNames() throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getChildrenForRole(long roleId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public USMDBAccess getDbAccess(String userName, String dataSource) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<USMDBAccess> getDbAccess(String userName) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<USMDBAccess> getDbAccessForUser(String userName) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getGroupsForRole(long roleId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getGroupsForUser(long userId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getParentsForRole(long roleId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Permission> getPermissions(long userId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getPolicies(long userId, String appName) throws SuiteSecurityException
    {
        return null;
    }

    /**
     * The call is traced before the exception is thrown, so an unsupported request still leaves a
     * trace entry when tracing is on.
     */
    @Override
    public List<Role> getPoliciesWithAllowedPermission(AffiniumUser affiniumUser, long permissionId)
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering getPoliciesWithAllowedPermission(" + affiniumUser + ", " + permissionId + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    @Override
    public List<Long> getPolicyIdsWithAllowedPermission(AffiniumUser affiniumUser, Collection<SecurityFunctionPermission> permission)
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering getPolicyIdsWithAllowedPermission(" + affiniumUser + ", " + permission + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    @Override
    public Role getRole(long roleId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public Role getRoleByName(String roleName) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getRolesByType(int type) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getRolesForGroup(long groupId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<Role> getRolesForUser(long userId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public User getUser(long userId) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public User getUserByName(String name) throws SuiteSecurityException
    {
        return null;
    }

    @Override
    public List<User> getUsersForGroup(long groupId) throws SuiteSecurityException
    {
        return null;
    }

    /**
     * Answers false for every user and id, unlike isUserAdmin, which answers true; a caller
     * relying on this check is denied rather than getting an error.
     */
    @Override
    public boolean hasGlobalPermission(AffiniumUser affiniumUser, long permissionId) throws SuiteSecurityException
    {
        return false;
    }

    /**
     * The argument is never read, so a null or empty id collection also yields false.
     */
    @Override
    public boolean hasGlobalPermission(AffiniumUser affiniumUser, Collection<Long> permissionIds)
    {
        return false;
    }

    /**
     * Unlike hasGlobalPermission, each per-function check throws UnsupportedOperationException, so
     * callers must catch it or avoid these calls on this manager.
     */
    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctioinId, boolean checkMemberRoles)
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering hasPermission(" + affiniumUser + ", " + securityFunctioinId + ", " + checkMemberRoles + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctioinId, long policyId, boolean checkMemberRoles)
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering hasPermission(" + affiniumUser + ", " + securityFunctioinId + ", " + policyId + ", " + checkMemberRoles + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctioinId, Securable object)
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering hasPermission(" + affiniumUser + ", " + securityFunctioinId + ", " + object + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, Collection<Securable> objects)
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering hasPermission(" + affiniumUser + ", " + securityFunctionId + ", " + objects + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    /**
     * Every application is denied, whatever the user or application name.
     */
    @Override
    public boolean hasPermissionForApp(AffiniumUser affiniumUser, String applicationName)
    {
        return false;
    }

    /**
     * Nothing was ever registered, so there is nothing to remove and the answer is always false.
     */
    @Override
    public boolean removeRolePermissionChangeListener(RolePermissionChangeListener rolePermissionChangeListener)
    {
        return false;
    }

    @Override
    public boolean removeUserChangeListener(UserChangeListener userChangeListener)
    {
        return false;
    }

    /**
     * Like addDbAccess and deleteDbAccess, it accepts any arguments and ignores them, so nothing
     * is stored and no exception is raised.
     */
    @Override
    public void updateDbAccess(String partition, String dataSource, String dbLogin, String dbPassword) throws SuiteSecurityException
    {
    }
}
