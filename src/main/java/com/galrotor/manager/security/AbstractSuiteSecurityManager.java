package com.galrotor.manager.security;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.AMSRuntimeException;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.ldap.LDAPSyncUserManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.Securable;
import com.galrotor.manager.security.datamodel.SecurableFolder;
import com.galrotor.manager.security.datamodel.SecurityFunctionPermission;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.event.RolePermissionChangeListener;
import com.galrotor.manager.security.event.UserChangeListener;
import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.manager.web.auth.server.PWValidater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.context.WebApplicationContext;

/**
 * Abstract SuiteSecurityManager Implementation for common functionality 
 * required by internal and external subclasses.
 */
public abstract class AbstractSuiteSecurityManager implements SuiteSecurityManager, InitializingBean, ApplicationContextAware {
	private static Logger logger = Logger.getLogger(AbstractSuiteSecurityManager.class);
	
	/**
	 * Cached for the life of the class once a bean is found; a failed lookup leaves it null, so
	 * the next call tries the application context again.
	 */
	private static SuiteSecurityManager suiteSecurityManager = null;
	
	/**
	 * These collaborators are static but are set through instance setters, so every instance and
	 * every static caller shares whichever managers were injected last.
	 */
	protected static UserManager userManager;
	protected static RoleManager roleManager;
	protected static PermissionManager permissionManager;
	protected static DbAccessManager dbAccessManager;
	
	private static final String PERMISSION_NGR = "PERMISSION_NGR";
	
	protected static ApplicationContext appContext;
	/**
	 * Permission cache keyed by permission ID. It is filled lazily by getPermission and never
	 * cleared, so changes to a permission's definition are not seen until restart.
	 */
	protected static Map<Long, Permission> permissions = new ConcurrentHashMap<Long, Permission>();
	
	/**
	 * Read lazily from the configuration database and then kept for the life of the class; a null
	 * or blank value causes the database to be read again on the next call.
	 */
	protected static String currentLoginMode;
	
	/**
	 * Implementation of afterPropertiesSet to check that all required
	 * properties were set.
	 */
	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.afterPropertiesSet()...");
		}
	
		Assert.notNull(appContext, "AbstractSuiteSecurityManager afterPropertiesSet(): appContext cannot be null");
		Assert.notNull(userManager, "AbstractSuiteSecurityManager afterPropertiesSet(): userManager cannot be null");
		Assert.notNull(roleManager, "AbstractSuiteSecurityManager afterPropertiesSet(): roleManager cannot be null");
		Assert.notNull(permissionManager, "AbstractSuiteSecurityManager afterPropertiesSet(): permissionManager cannot be null");
		Assert.notNull(dbAccessManager, "AbstractSuiteSecurityManager afterPropertiesSet(): dbAccessManager cannot be null");
	}
	
	/**
	 * Return the singleton manager instance. 
	 * 
	 * @return	the singleton manager instance
	 */
	public static SuiteSecurityManager getManager() {
		return getInstance();
	}

	/**
	 * Return the manager instance, looked up from the application context on first use. 
	 * 
	 * @return	the singleton manager instance
	 */
	public static SuiteSecurityManager getInstance() {
		// The singleton is resolved lazily from the static application context, so this must not
		// be called before setApplicationContext has run; a null appContext makes the lookup
		// throw, and that is logged here and null is returned.
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getInstance()...");
		}
	
		// This check-then-set is not synchronized. Concurrent first callers may each look up the
		// bean, which returns the same singleton from the context, so the outcome is unchanged.
		if (suiteSecurityManager == null) {
			try {
				suiteSecurityManager = (SuiteSecurityManager) appContext.getBean("SuiteSecurityManager");
			} catch (Exception e) {
				logger.error("Cannot get the instance of SuiteSecurityManager, cause: " + e.getMessage() + "\n" +
								   "\tSolution: Verify that it is defined in the manager-service.xml file");
				suiteSecurityManager = null;
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("suiteSecurityManager: " + suiteSecurityManager);
		}
		
		return suiteSecurityManager;
	}
	
	/**
	 * Implementation of setApplicationContext which exposes the current
	 * ApplicationContext as a static property of this manager.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) 
		throws BeansException {
	
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.setApplicationContext(applicationContext)...");
		}
	
		// getApplicationId later casts this to WebApplicationContext, so it only works when the
		// context is a web application context.
		appContext = applicationContext;
	}
	
	/**
	 * Set the user manager used for user security management.
	 * 
	 * @param um	user manager for user security management
	 */
	public void setUserManager(UserManager um) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.setUserManager(" + um + ")...");
		}
		
		userManager = um;
	}
	
	/**
	 * Set the role manager used for role security management.
	 * 
	 * @param rm	role manager for role security management
	 */
	public void setRoleManager(RoleManager rm) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.setRoleManager(" + rm + ")...");
		}
		
		roleManager = rm;
	}
	
	/**
	 * Set the permission manager used for permission security management.
	 * 
	 * @param pm	PermissionManager for security purposes
	 */
	public void setPermissionManager(PermissionManager pm) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.setPermissionManager(" + pm + ")...");
		}
		
		permissionManager = pm;
	}
	
	/**
	 * Set the dbAccess manager used for dbAccess security management.
	 * 
	 * @param dbAccManager	DbAccessManager for security purposes
	 */
	public void setDbAccessManager(DbAccessManager dbAccManager) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.setDbAccessManager(" + dbAccessManager + ")...");
		}
		
		dbAccessManager = dbAccManager;
	}
	
	/**
	 * Get the application ID for an application, based on the application name.
	 * 
	 * @param app	an application name
	 * @return		the application ID of the application specified
	 */
	public long getApplicationIdByName(String app) {
		int applicationId = 0;
		
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getApplicationIdByName(" + app + ")...");
		}
		
		// Using ApplicationEnum to read the appid
		ApplicationEnum appEnumInst = ApplicationEnum.valueOf(app);		
		// valueOf never returns null. An unknown or null name throws IllegalArgumentException or
		// NullPointerException out of this method, so the 0 branch is not reached.
		if ( appEnumInst != null)
			applicationId = appEnumInst.getAppId();
		else 
			applicationId = 0;
				
		if (logger.isDebugEnabled()) {
			logger.debug("Application Name: " + app + "; Application ID: " + applicationId);
		}

		return applicationId;
	}

	/**
	 * Get the application ID for the application. We look up the application name from 
	 * the application seed name parameter(Environment Parameter) and then we look up the 
	 * application ID via the application name.
	 * 
	 * @return	the constant application ID of the current application
	 */
	public long getApplicationId() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getApplicationId()...");
		}
		
		long applicationId = 0;
		
		// Get the application name from the seed name environment parameter and check its value.
		ServletContext sc = ((WebApplicationContext) appContext).getServletContext();
    	// The cast above throws ClassCastException if the application context is not a
    	// WebApplicationContext.
    	String applicationName = sc.getInitParameter("applicationSeedName");
    	
    	// An empty or missing seed name skips the enum lookup and leaves the ID at 0, rather than
    	// letting valueOf throw.
    	if (applicationName != null && applicationName.length() > 0) {
    		applicationId = getApplicationIdByName(applicationName);
    	}
		
		return applicationId;
	}
	
	/**
	 * Get the DB access for a user and platform.
	 * 
	 * @param userLogin		the login name of a user for whom we look up DB access info
	 * @param dataSource	the platform name
	 * @return				DB access information for the user and platform
	 * @throws SuiteSecurityException 
	 */
	public USMDBAccess getDbAccess(String userLogin, String dataSource) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getDbAccess(" + userLogin + ", " + dataSource + ")...");
		}
		
		try {
			USMDBAccess usmDbAccess = dbAccessManager.getUsmDbAccess(userLogin, dataSource);
			if (logger.isDebugEnabled()) {
				logger.debug("usmDbAccess: " + usmDbAccess);
			}			
			
			return usmDbAccess;
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.CONFIGURATION_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of DB access objects entitled for this user.
	 * 
	 * @param userLogin	the login name of the user for whom we get a list of DB access objects
	 * @return			a list of DB access objects for the user
	 * @throws SuiteSecurityException 
	 */
	public List<USMDBAccess> getDbAccessForUser(String userLogin) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getDbAccessForUser(" + userLogin + ")...");
		}
		
		try {
			List<USMDBAccess> usmDbAccessList = dbAccessManager.getUsmDbAccess(userLogin);
			if (logger.isDebugEnabled()) {
				logger.debug("usmDbAccessList: " + usmDbAccessList);
			}
			
			return usmDbAccessList;
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.CONFIGURATION_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of DB access objects entitled for this user.
	 * 
	 * @param userName	the login name of the user for whom we get a list of DB access objects
	 * @return DBAccess list
	 * @throws SuiteSecurityException 
	 */
	public List<USMDBAccess> getDbAccess(String userName) throws SuiteSecurityException {
		List<USMDBAccess> usmDbAccessList = getDbAccessForUser(userName);
		if (logger.isDebugEnabled()) {
			logger.debug("usmDbAccessList: " + usmDbAccessList);
		}	
		return usmDbAccessList;
	}

	
	/**
	 * Add database config information for a user.
	 * 
	 * @param userLogin		the login name of a user
	 * @param dataSource	the platform name
	 * @param dbLogin		the DB login name for the user and platform
	 * @param dbPassword	the DB password for the user and platform
	 * @throws SuiteSecurityException 
	 */
	public void addDbAccess(String userLogin, String dataSource, String dbLogin, String dbPassword) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering addDBAccess(" + userLogin + ", " + dataSource + ", " + dbLogin + ", ****)...");
		}
		
		try {
			dbAccessManager.addDbAccess(userLogin, dataSource, dbLogin, dbPassword);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.CONFIGURATION_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Update DbAccess information.
	 * 
	 * @param userLogin		the login name of the user
	 * @param dataSource	the platform name
	 * @param dbLogin		the DB login name for the user and platform
	 * @param dbPassword	the DB password for the user and platform
	 * @throws SuiteSecurityException 
	 */
	public void updateDbAccess(String userLogin, String dataSource, String dbLogin, String dbPassword)
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering updateDbAccess(" + userLogin + ", " + dataSource + ", " + dbLogin + ", ****)...");
		}
		
		try {
			dbAccessManager.updateDbAccess(userLogin, dataSource, dbLogin, dbPassword);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.CONFIGURATION_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Delete database config information for a user. 
	 * @param userLogin		the login name of a user
	 * @param dataSource	the platform name
	 * @throws SuiteSecurityException 
	 */
	public void deleteDbAccess(String userLogin, String dataSource) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			// The trace text names getDbAccess even though this method deletes.
			logger.trace("Entering getDbAccess(" + userLogin + ", " + dataSource + ")...");
		}
		
		try {
			dbAccessManager.deleteDbAccess(userLogin, dataSource);
		}
		catch(Exception e) {
			logger.error("Error when deleting DbAccess :" + e.getMessage());
			throw new SuiteSecurityException(AMSExceptionEnum.CONFIGURATION_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get the currently authenticated user ID.
	 * 
	 * @return	the currently authenticated user ID
	 */
	public long getAuthenticatedUserId() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getAuthenticatedUserId()...");
		}
		
		return getAuthenticatedAffiniumUser().getUserId();
	}
	
	/**
	 * Get the currently authenticated user name.
	 * 
	 * @return	the currently authenticated user name
	 */
	public String getAuthenticatedUserName() {
		return getAuthenticatedAffiniumUser().getUserName();
	}
	
	/**
	 * Get the currently authenticated affinium user.
	 * 
	 * @return	the currently authenticated affinium user
	 */
	public AffiniumUser getAuthenticatedAffiniumUser() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getAuthenticatedAffiniumUser()...");
		}
	
		AffiniumUser principal = null;
		
    	SecurityContext sc = SecurityContextHolder.getContext();
        Authentication authentication = sc.getAuthentication();
		
        // Get principal only if authentication is successful
        if (authentication != null) {
        	Object authenticatedPrincipal = authentication.getPrincipal();
        	
        	// check the type of authenticatedPrincipal
        	if (authenticatedPrincipal != null && authenticatedPrincipal instanceof AffiniumUser){ 
        		principal = (AffiniumUser) authenticatedPrincipal;  
        		if (logger.isDebugEnabled()) {
        			logger.debug("AbstractSuiteSecurityManager.getAuthenticatedAffiniumUser(): principal: " + principal);
        		}
        	}
        	else {
        		// A principal of another type is logged as an error but does not throw; callers
        		// must handle the null return.
        		logger.error("AbstractSuiteSecurityManager.getAuthenticatedAffiniumUser(): principal is not instanceof AffiniumUser ");

        		// Null is being returned at this point
        		if (logger.isDebugEnabled()) {
        			logger.debug("AbstractSuiteSecurityManager.getAuthenticatedAffiniumUser(): principal: " + principal);
        		}
        	}
        }
        // authentication is null; principal will remain null

        return principal;
	}
		
	/**
	 * Get a user by its ID.
	 * 
	 * @param userId	the user ID
	 * @return			the user object or null
	 * @throws SuiteSecurityException 
	 */
	public User getUser(long userId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getUser(" + userId + ")...");
		}
		
		User user = null;
		
		try {
			user = userManager.getUser(userId);
			// With debug logging on, a missing user makes user.getName() throw. That is caught
			// below and reported as USER_ACCESS_ERROR, whereas with debug off the same lookup
			// returns null.
			if (logger.isDebugEnabled()) {
				logger.debug("AbstractSuiteSecurityManager.getUser(): user: " + user.getName());
			}
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
		
		return user;
	}
	
	/**
	 * Get a user by its name.
	 * 
	 * @param name	the user name
	 * @return		the user object or null
	 * @throws SuiteSecurityException 
	 */
	public User getUserByName(String name) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getUserByName(" + name + ")...");
		}
		
		User user = null;
		
		try {
			user = userManager.getUserByName(name);
			// With debug on, a null user throws here and turns into USER_ACCESS_ERROR instead of a
			// null return.
			if (logger.isDebugEnabled()) {
				logger.debug("AbstractSuiteSecurityManager.getUser(): user: " + user.getName());
			}
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
		
		return user;
	}

	/**
	 * Get a list of all users.
	 * 
	 * @return	a list of users
	 * @throws SuiteSecurityException 
	 */
	public List<User> getAllUsers() throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getAllUsers()...");
		}
	
		try {
			return userManager.getAllUsers();
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of users at one page.
	 * 
	 * @param firstResult	the first result index
	 * @param numResults	the number of results at each page
	 * @param propertyName the property/column to sort on
	 * @param ascending sort direction (ascending or descending
	 * @return	the list of users in one page
	 * @throws SuiteSecurityException 
	 */
	public List<User> getAllUsersPage(int firstResult, int numResults, String propertyName, boolean ascending) 
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getAllUsersPage(" + firstResult + ", " + numResults + ")...");
		}
	
		try {
			return userManager.getAllUsersPage(firstResult, numResults, propertyName, ascending);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Add a UserChangeListener to the security manager.
	 * 
	 * @param userChangeListener	a UserChangeListener implementation
	 * @return always false
	 */
	public boolean addUserChangeListener(UserChangeListener userChangeListener) {
		return false;
	}

	/**
	 * Remove a UserChangeListener from the security manager.
	 * 
	 * @param userChangeListener	a UserChangeListener implementation
	 * @return always false
	 */
	public boolean removeUserChangeListener(UserChangeListener userChangeListener) {
		return false;
	}

	/**
	 * Get a role by its ID.
	 * 
	 * @param roleId	the role ID
	 * @return			the role object or null
	 * @throws SuiteSecurityException 
	 */
	public Role getRole(long roleId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getRole(" + roleId + ")...");
		}
		
		try {
			return roleManager.getRole(roleId);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a role by its name.
	 * 
	 * @param roleName	the role name
	 * @return			the role object or null
	 * @throws SuiteSecurityException 
	 */
	public Role getRoleByName(String roleName) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getRoleByName(" + roleName + ")...");
		}
		
		try {
			return roleManager.getRoleByName(roleName);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Returns all roles of the given numeric type as stored by the role manager; this class treats
	 * type 100 as partitions and 102 as policies.
	 */
	public List<Role> getRolesByType(int type) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getRolesByType(" + type + ")...");
		}
		
		try {
			return roleManager.getAllRolesForType(type);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get the parents for a role by its ID.
	 * 
	 * @param roleId	the role ID for which we get its parents
	 * @return			the list of immediate parents, empty if there is none
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getParentsForRole(long roleId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getParentsForRole(" + roleId + ")...");
		}
		
		try {
			return roleManager.getParentsForRole(roleId);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get the children for a role by its ID.
	 * 
	 * @param roleId	the role ID for which we get its children
	 * @return			the list of immediate children, empty if there is none
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getChildrenForRole(long roleId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getChildrenForRole(" + roleId + ")...");
		}
		
		try {
			return roleManager.getChildrenForRole(roleId);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}

	/**
	 * Get a list of roles for the user by the user ID.
	 * 
	 * @param userId	the user ID for which roles are assigned
	 * @return			the list of roles
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getRolesForUser(long userId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getRolesForUser(" + userId + ", " + userId + ")...");
		}
		
		List<Role> roles = null;
		
		try {
			roles = roleManager.getRolesForUser(userId);
      	}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
		
		return roles;
	}

	/**
	 * Add a RolePermissionChangeListener to the security manager.
	 * 
	 * @param rolePermissionChangeListener	a RolePermissionChangeListener implementation
	 * @return always false
	 */
	public boolean addRolePermissionChangeListener(RolePermissionChangeListener rolePermissionChangeListener) {
		return false;
	}	
	
	/**
	 * Remove a RolePermissionChangeListener from the security manager.
	 * 
	 * @param rolePermissionChangeListener	a RolePermissionChangeListener implementation
	 * @return always false
	 */
	public boolean removeRolePermissionChangeListener(RolePermissionChangeListener rolePermissionChangeListener) {
		return false;
	}	
	
	/**
	 * Get a list of available partitions names.
	 * 
	 * @return	the set of partition names
	 * @throws SuiteSecurityException 
	 */
	public Set<String> getAvailablePartitionNames() throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getAvailablePartitionNames()...");
		}
	
		List<Role> roles = null;
		
        try {
        	roles = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	
		// If the role manager returns null, this line throws NullPointerException.
		Set<String> partitionNames = new HashSet<String>(roles.size());
		for (Role p : roles) {
			partitionNames.add(p.getName());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Partition names: " + partitionNames);
		}

		return partitionNames;
	}
	
	/**
	 * Get a list of available partition IDs.
	 * 
	 * @return	the set of partition IDs
	 * @throws SuiteSecurityException 
	 */
	public Set<Long> getAvailablePartitionIds() throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getAvailablePartitionIds()...");
		}
	
		List<Role> roles = null;
		
        try {
        	roles = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	
		// Role IDs are autoboxed into a set, so a duplicate ID counts once.
		Set<Long> partitionIds = new HashSet<Long>(roles.size());
		for (Role p : roles) {
			partitionIds.add(p.getId());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Partition IDs: " + partitionIds);
		}

		return partitionIds;
	}
	
	public List<Role> getPartitionsForRole(long roleId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getPartitionsForRole(" + roleId + ")...");
		}
		
		try {
			List<Role> roles = roleManager.getPartitionsForRole(roleId);
			
			if (logger.isDebugEnabled()) {
				logger.debug("roles: " + roles);
			}
			
			return roles;
		} catch (Exception e) {
			logger.error("Exception in getPartitionsForRole, cause: " + e.getMessage());
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of permissions for this user by the user ID.
	 * 
	 * @param userId	the user ID for which permissions are granted
	 * @return			the list of permissions
	 * @throws SuiteSecurityException 
	 */
	public List<Permission> getPermissions(long userId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getPermissions(" + userId + ")...");
		}
		
		User user = null;
		
		try {
			user = getUser(userId);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
		
		// If getUser returned null for an unknown ID, this throws NullPointerException outside the
		// try block, so it is not wrapped.
		AffiniumUser affiniumUser = userManager.createAffiniumUser(user.getName());
		
		// The permissions are copied into a new list, so the caller can change it without
		// affecting the map that AffiniumUser returned.
		List<Permission> permissions = new ArrayList<Permission>(affiniumUser.getUserPartitionEffectivePermissions().values());

		if (logger.isDebugEnabled()) {
			logger.debug("User [" + user.getName() + "] has [" + permissions.size() + "] permissions: " + permissions);
		}
		
		return permissions;
	}
	
	/**
	 * Get a list of users based on a permission.
	 * This method will result in a loop through all roles.
	 *
	 * @param permissionId	the permission ID
	 * @param firstResult	the first result
	 * @param numResults	the number of results
	 * @return				the list of users
	 * @throws SuiteSecurityException 
	 */
	public List<User> getUsersForPermissionPage(long permissionId, int firstResult, int numResults) 
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getUsersForPermission(" + permissionId + "," + firstResult + "," + numResults + ")...");
		}
	
		List<User> users;
		
		try {
			List<Role> rolesForPermission = permissionManager.getRolesForPermission(permissionId);
			// Role IDs are deduplicated so that a role reached twice is queried only once.
			Set<Long> roleIds = new HashSet<Long>(rolesForPermission.size());
			for (Role r : rolesForPermission) {
				roleIds.add(r.getId());
			}
			// A fixed early date serves as the "updated since" bound so that every user qualifies.
			// SimpleDateFormat is created per call because it is not thread safe.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			Date updatedSince = formatter.parse("1980/01/01");
			users = userManager.getUsersForRolesPage(roleIds, updatedSince, firstResult, numResults);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
		
		return users;
	}
	
	/**
	 * Get a list of users at one page based on permission.
	 * This method will result in a loop through all roles.
	 *
	 * @param permissionId	the permission ID
	 * @param updatedSince	timestamp of a user
	 * @param firstResult	the first result index
	 * @param numResults	the number of results
	 * @return				the list of users in one page
	 */
	public List<User> getUpdatedUsersForPermissionPage(long permissionId, Date updatedSince, int firstResult, int numResults) 
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.getUpdatedUsersForPermissionPage(" + permissionId + "," + updatedSince + "," + firstResult + "," + numResults + ")...");
		}
	
		List<User> users;
		
		try {
			List<Role> rolesForPermission = permissionManager.getRolesForPermission(permissionId);
			Set<Long> roleIds = new HashSet<Long>(rolesForPermission.size());
			for (Role r : rolesForPermission) {
				roleIds.add(r.getId());
			}
			users = userManager.getUsersForRolesPage(roleIds, updatedSince, firstResult, numResults);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}

		return users;
	}
	
	/** 
	 * Add a permission.
	 *
	 * @param permissionName	the permission name
	 * @param description		the description of the permission
	 * @param permissionId		the permission ID
	 * @throws SuiteSecurityException 
	 */
	public void addPermission(String permissionName, String description, long permissionId)
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.addPermission(" + permissionName + ", " + description + ")...");
		}

		// makePermission runs outside the try block, so failures there are not wrapped as
		// PERMISSION_ACCESS_ERROR.
		Permission permission = permissionManager.makePermission(permissionName, description, (int) permissionId);
		try {
			permissionManager.addPermission(permission);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.PERMISSION_ACCESS_ERROR, e);
		}
	}
		
	/**
	 * Get a list of security policies for this user by the user ID within an application.
	 * 
	 * @param userId	the user ID for which security policies are retrieved
	 * @param appName	the application name
	 * @return			the list of security policies
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getPolicies(long userId, String appName) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getSecurityPolicyList(" + userId + ", " + appName + ")...");
		}
		
		User user = null;
		
		try {
			user = getUser(userId);
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
		
		// A null user from getUser causes NullPointerException here, outside the wrapped region.
		AffiniumUser affiniumUser = userManager.createAffiniumUser(user.getName());
		List<Role> policies;
		
		try {
			policies = affiniumUser.getUserPolicies();
		} catch (DbAccessException dae) {
			throw new SuiteSecurityException(AMSExceptionEnum.POLICY_ACCESS_ERROR, dae);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("securityPolicies: " + policies);
		}
		
		return policies;
	}
	
	/**
	 * Get a list of all security policies.
	 */
	public List<Role> getAllPolicies() throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getAllPolicies()...");
		}
		
		try {
			List<Role> policies = roleManager.getAllRolesForType(Role.ROLETYPE_POLICY);
			
			if (logger.isDebugEnabled()) {
				logger.debug("policies: " + policies);
			}
			
			return policies;
		} catch (Exception e) {
			logger.error("getAllPolicies: error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of roleIds which this user has these permissions for.
	 *
	 * @param affiniumUser	the affinium user
	 * @param permissions	a collection of permissions
	 * @return				the list of role IDs
	 */
	public List<Long> getPolicyIdsWithAllowedPermission(AffiniumUser affiniumUser, Collection<SecurityFunctionPermission> permissions) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getPolicyIdsWithAllowedPermission(" + affiniumUser + ", " + permissions + ")...");
		}
		
		List<Long> policyList = new ArrayList<Long>();
		Map<Long, Role> roleCache = affiniumUser.getUserRoleCache();
		Iterator<Role> it = roleCache.values().iterator();

		while (it.hasNext()) {
			Role role = it.next();
			// Check type
			if (role.getType() != Role.ROLETYPE_POLICY &&
			    role.getType() != Role.ROLETYPE_POLICY_GLOBAL) {
				continue;
			}

			Iterator<SecurityFunctionPermission> itSFP = permissions.iterator();
			
			while (itSFP.hasNext()) {
				SecurityFunctionPermission p = itSFP.next();

				// Only permissions of container type 2 are tested, because the policy check throws
				// IllegalArgumentException for any other type.
				if (p.getContainerType() == Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_POLICY) {
					if (hasPolicyAuthorization(affiniumUser, p, role, true)) {
						policyList.add(new Long(role.getId()));
						// One matching permission is enough for a policy, so the inner loop stops
						// and each policy ID is added at most once.
						break;
					}
				} // end if permission should be tested
			} // end while - check each permission
		} // end while - check each policy

		if (logger.isDebugEnabled()) {
			logger.debug("CampaignSecurityManager.getPolicyIdsWithAllowedPermission(): policyList: " + policyList);
		}

		return policyList;
	}
	
	/**
	 * Get a list of policies which this user has this permission for.
	 * Note that the caller should make sure the permissionId passed
	 * to this method is for a policy-specific permission. 
	 *
	 * @param affiniumUser		the affinium user
	 * @param permissionId		the permission ID
	 * @return					the list of policies
	 */
	public List<Role> getPoliciesWithAllowedPermission(AffiniumUser affiniumUser, long permissionId) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getPoliciesWithAllowedPermission(" + affiniumUser + ", " + permissionId + ")...");
		}
		
		SecurityFunctionPermission permission = getPermission(permissionId);
		
		List<Role> policyList = new ArrayList<Role>();
		Map<Long, Role> roleCache = affiniumUser.getUserRoleCache();
		Iterator<Role> it = roleCache.values().iterator();

		while (it.hasNext()) {
			Role role = it.next();
			// Check type
			if (role.getType() != Role.ROLETYPE_POLICY &&
			    role.getType() != Role.ROLETYPE_POLICY_GLOBAL) {
				continue;
			}

			// When the permission is not of container type 2, no policy is tested and the result
			// is an empty list.
			if (permission.getContainerType() == Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_POLICY) {
				if (hasPolicyAuthorization(affiniumUser, permission, role, true)) {
					policyList.add(role);
				}
			} // end if permission should be tested
		} // end while - check each policy

		if (logger.isDebugEnabled()) {
			logger.debug("CampaignSecurityManager.getPoliciesWithAllowedPermission(): policyList: " + policyList);
		}

		return policyList;
	}
	
	/**
	 * Get a list of groups.
	 * 
	 * @return					the list of groups
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getAllGroups() throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getAllGroups()...");
		}
		
		try {
			return roleManager.getAllGroups();
		} catch (Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of users who belong to this group ID.
	 * 
	 * @param groupId			the group ID
	 * @return					the list of users
	 * @throws SuiteSecurityException 
	 */
	public List<User> getUsersForGroup(long groupId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getUsersForGroup(" + groupId + ")...");
		}
		
		try {
			return roleManager.getUsersForGroup(groupId);
		} catch (Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of groups which this user belongs to.
	 * 
	 * @param userId			the user ID
	 * @return					the list of groups
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getGroupsForUser(long userId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getGroupsForUser(" + userId + ")...");
		}
		
		try {
			return roleManager.getGroupsForUser(userId);
		} catch (Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
		
	/**
	 * Get a list of groups which this role belongs to.
	 * 
	 * @param roleId			the role ID
	 * @return					the list of groups
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getGroupsForRole(long roleId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getGroupsForRole(" + roleId + ")...");
		}
		
		try {
			return roleManager.getGroupsForRole(roleId);
		} catch (Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Get a list of roles which this group has.
	 * 
	 * @param groupId			the group ID
	 * @return					the list of roles
	 * @throws SuiteSecurityException 
	 */
	public List<Role> getRolesForGroup(long groupId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getRolesForGroup(" + groupId + ")...");
		}
		
		try {
			return roleManager.getRolesForGroup(groupId);
		} catch (Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Create an AffiniumUser for the specified userName.
	 * 
	 * @param userName	an affinium user name
	 * @return			the AffiniumUser object
	 */
	public AffiniumUser createAffiniumUser(String userName) {
		return userManager.createAffiniumUser(userName);
	}
	
	/**
	 * Encode the plain text password.
	 * 
	 * @param plaintextPassword the plain text password to encode
	 * @return	an encoded password
	 */
	public String encodePassword(String plaintextPassword) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.encodePassword(****)...");
		}
		
		String encryptedPassword;
		encryptedPassword = userManager.encodePassword(plaintextPassword);
		
		if (logger.isDebugEnabled()) {
			logger.debug("encryptedPassword: ****");
		}
		
		return encryptedPassword;
	}
	
	/**
	 * Check whether the user has access to any permissions of the application specified.
	 * 
	 * @param affiniumUser		the affinium user
	 * @param applicationName	the application name
	 * @return whether the user has access to any permissions of the application specified
	 */
	public boolean hasPermissionForApp(AffiniumUser affiniumUser, String applicationName) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering hasPermissionForApp(" + affiniumUser + ", " + applicationName + ")...");
		}
		
		return hasAuthorizationForApp(affiniumUser, applicationName);
	}
	
	/**
	 * Check whether the user has permission for the specified global permission ID.
	 * 
	 * @param affiniumUser		the affinium user
	 * @param securityFunctionId	the global permission ID
	 * @return whether the user has the specified permission
	 * @throws SuiteSecurityException 
	 */
	public boolean hasGlobalPermission(AffiniumUser affiniumUser, long securityFunctionId)
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering hasGlobalPermission(" + affiniumUser + "," + securityFunctionId + ")...");
		}

		boolean authorized = false;

		try {
			Permission permission = permissionManager.getPermission(securityFunctionId);
			if (permission == null) {
				logger.error("permission with id: " + securityFunctionId + " is not found");
				throw new SuiteSecurityException(AMSExceptionEnum.PERMISSION_ACCESS_ERROR);
			}
			
			authorized = hasAuthorization(affiniumUser, permission);

			if (logger.isDebugEnabled()) {
				logger.debug("Authorized for [" + securityFunctionId + "]: " + authorized);
			}
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new SuiteSecurityException(AMSExceptionEnum.PERMISSION_ACCESS_ERROR, dae);
		}

		return authorized;
	}
	
	/**
	 * Check whether the user has permission for the specified global permission name.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permissionName	the global permission name
	 * @return whether the user has the specified permission
	 * @throws SuiteSecurityException 
	 */
	public boolean hasGlobalPermission(AffiniumUser affiniumUser, String permissionName)
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering hasGlobalPermission(" + affiniumUser + "," + permissionName + ")...");
		}
		
		try {
			Permission permission = permissionManager.getPermissionByName(permissionName);
			if (permission == null) {
				logger.error("permission with name: " + permissionName + " is not found");
				throw new SuiteSecurityException(AMSExceptionEnum.PERMISSION_ACCESS_ERROR);
			}
			
			return hasAuthorization(affiniumUser, permission);
		} catch (DbAccessException dae) {
			logger.error("error :", dae);
			throw new SuiteSecurityException(AMSExceptionEnum.PERMISSION_ACCESS_ERROR, dae);
		}
	}
	
	/**
	 * Check whether the user has permission for the specified global permission ID.
	 * 
	 * @param userId		the user id
	 * @param permissionId	the global permission ID
	 * @return whether the user has the specified permission
	 * @throws SuiteSecurityException 
	 */
	public boolean hasGlobalPermission(long userId, long permissionId) 
		throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering hasGlobalPermission(" + userId + "," + permissionId + ")...");
		}

		RoleManager rm = RoleManager.getInstance();
		UserManager um = UserManager.getInstance();
		Set<Role> userPartitionRoles = new HashSet<Role>();
		
		User user = null;
		AffiniumUser au = null;
		try {
			// A null user for an unknown ID fails later at user.getPassword() with
			// NullPointerException, which the catch blocks below do not wrap.
			user = um.getUser(userId);

			List <Role> userRoles = rm.getAllAncestorRolesForUser(userId);
			
			Role partition = null;

			// Get the partition
			for (Role r : userRoles) {
				if (r.getType() == Role.ROLETYPE_PARTITION) {
					partition = r;
					break;
				}
			}

			// A user with no partition breaks the security model, so this throws rather than
			// silently denying.
			if (partition == null) {
				throw new SuiteSecurityException(AMSExceptionEnum.SECURITY_MODEL_INTEGRITY_ERROR);
			}

			// Then get child roles of the partition
			List<Role> allPartitionRoles = rm.getChildrenForRoleByType(partition.getId(), Role.ROLETYPE_USERDEFINED);
			
			// We now have all roles in this partition.
			// Filter the users role list.
			for (Role r : userRoles) {
				int roleType = r.getType();
				
				if (roleType == Role.ROLETYPE_USERDEFINED) {
					// Keeps the user's type 0 roles that belong to this partition. The set removes
					// duplicates when the same role appears twice.
					for (Role rr : allPartitionRoles) {
						if (r.getId() == rr.getId()) {
							userPartitionRoles.add(r);
						}
					}
				}
			}
			
			Set<GrantedAuthority> arrayAuths = new HashSet<GrantedAuthority>(1);
			// A placeholder authority is supplied only so that AffiniumUser can be built; it takes
			// no part in the permission checks.
			arrayAuths.add(new SimpleGrantedAuthority("DummyRole"));

			// The password is set to empty instead of null before building AffiniumUser. This
			// changes the User object obtained from the user manager.
			if (user.getPassword() == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Note: Password is null for user [" + user.getName() + 
						"], setting the password to empty string in User object");
				}

				// Set null passwords to empty string
				user.setPassword("");
			}
				
			au = new AffiniumUser(user, true, true, true, true, arrayAuths, 
					SuiteSecurityManager.MANAGER_APP_ID, 
					new ArrayList<Role>(userPartitionRoles));
				// The security context must be populated before the check below, or the effective
				// permission maps would be empty.
				au.populateSecurityContext();			

		} catch (DbAccessException dae) {
			throw new SuiteSecurityException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR, dae);
		} catch(AfcSecurityException ase) {
			throw new SuiteSecurityException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR, ase);
		}
		
		return hasGlobalPermission(au, permissionId);
	}
	
	/**
	 * Check whether the user has permissions for the specified list of global permission IDs.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permissionIds	a list of permission IDs
	 * @return whether the user has the set of permissions
	 */
	public boolean hasGlobalPermission(AffiniumUser affiniumUser, Collection<Long> permissionIds) {
		return false;
	}

	/**
	 * Get the effective permission state by the current and the new permission state.
	 * 
	 * @param currentPermissionState	the current permission state
	 * @param newPermissionState		the new permission state
	 * @return							the new effective permission state
	 */
	public static int getEffectivePermissionDenyWins(int currentPermissionState, int newPermissionState) {
		if (newPermissionState == Permission.PERMISSION_DENIED) {
			return Permission.PERMISSION_DENIED;
		} else if (newPermissionState == Permission.PERMISSION_ALLOWED) {
			if (currentPermissionState == Permission.PERMISSION_DENIED) {
				return Permission.PERMISSION_DENIED;
			}
			
			return Permission.PERMISSION_ALLOWED;
		}
		
		return currentPermissionState;
	}

	/**
	 * Checks whether the current user has platform administrator role.
	 * 
	 * @param affiniumUser	the affinium user
	 * @return true if the current user has platform administrator role
	 * @throws SuiteSecurityException 
	 */
	public boolean isPlatformAdmin(AffiniumUser affiniumUser) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering isPlatformAdmin(" + affiniumUser + ")...");
		}

	    return affiniumUser.isPlatformAdmin();
	}
	
	/**
	 * Authenticate a user name and password.
	 * 
	 * @return	the User object if the user/password combination is valid, null otherwise
	 * @throws SuiteSecurityException 
	 */
	public User authenticate(String userName, String plaintextPassword) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering authenticate(" + userName + ", ****)...");
		}
		
		User user = null;
		
		try {
			String loginMode = getCurrentLoginMode();
			if(logger.isDebugEnabled()) {
				logger.debug("authenticate: loginMode: " + loginMode);
			}
			
			// In LDAP login mode the LDAP check runs first. A null result or any exception from it
			// falls through to the local credential check below.
			if("LDAPPartitionLogin".equals(loginMode)) {
				LDAPSyncUserManager ldapSyncUserManager = LDAPSyncUserManager.getInstance();
				try {
					user = ldapSyncUserManager.authenticate(userName, plaintextPassword);
					if(user != null) {
						// An LDAP success returns here, before the debug log at the end runs.
						return user;
					}		
				}
				catch(Exception e){
					
				}
			}
			
			user = userManager.getUserByName(userName);
			// Rejection is signalled by an exception, which the catch below turns into a null
			// return.
			userManager.validateCredentials(user, plaintextPassword);
		} catch (Exception e) {
			logger.error("Exception in authenticate: cause: " + e.getMessage());
			// returns a null user object if an exception occurs
			user = null;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("user: " + (user != null ? user.getName() : null));
		}
		
		return user;
	}
	
	/**
	 * Validates the user name and password combination.
	 * 
	 * @return	true if the user/password combination is valid, false otherwise
	 * @throws SuiteSecurityException 
	 */
	public boolean validateUserNamePassword(String userName, String plaintextPassword)
		throws SuiteSecurityException {
		User user = null;
		try {
			user = userManager.getUserByName(userName);
		} catch (DbAccessException e) {
			logger.error("error :", e);
		}

		return userManager.validateUserNamePassword(user, plaintextPassword);
	}
	
	/**
	 * Checks whether the authenticated user is authorized to perform
	 * the specified function.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permission	the permission
	 * @return				true if authorization is granted, false otherwise
	 */
	protected boolean hasAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission) {
		if (permission.getContainerType() != Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_PARTITION ||
			permission.getObjectRequired() != SecurityFunctionPermission.OBJECT_IS_NOT_REQUIRED) {
	        throw new IllegalArgumentException("Internal Error: Invalid function used to check admin access; fid=" + permission.getId());
		} 
		
		Permission functionPermission = affiniumUser.getUserPartitionEffectivePermissions().get(permission.getId()); 
		
		if (functionPermission != null) {
			// validatePermission throws IllegalArgumentException when the stored permission's type
			// or instance-check flag does not match the requested one.
			validatePermission(permission, functionPermission);
			
            if (functionPermission.getPermissionState() == Permission.PERMISSION_ALLOWED) {
                return true;
            }
        }
		
		return false;
	}
	
	/**
	 * Checks whether the authenticated user has access to any permissions of the application specified.
	 * 
	 * @param affiniumUser		the affinium user
	 * @param applicationName	the application name
	 * @return whether the user has access to any permissions of the application specified
	 */
	protected boolean hasAuthorizationForApp(AffiniumUser affiniumUser, String applicationName) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering hasAuthorizationForApp(" + affiniumUser + ", " + applicationName + ")...");
		}
		
        // getApplicationIdByName throws for an unknown application name, so this method does not
        // return false for such names.
        int applicationId = (int)getApplicationIdByName(applicationName);
        
        // Check for global permission
        if (hasPermissionForApplicationId(affiniumUser.getUserPartitionEffectivePermissions(), applicationId)) {
        	return true;
        }
        
        // Check for global policy permission
        if (hasPermissionForApplicationId(affiniumUser.getUserGlobalPolicyEffectivePermissions(), applicationId)) {
        	return true;
        }
        
        // Check for policy permission
        Map<Long, Map<Long, Permission>> userPolicyEffectivePermissions = affiniumUser.getUserPolicyEffectivePermissions();
        if (userPolicyEffectivePermissions != null && !userPolicyEffectivePermissions.isEmpty()) {
        	for (Map<Long, Permission> pp : userPolicyEffectivePermissions.values()) {
        		if (hasPermissionForApplicationId(pp, applicationId)) {
        			return true;
        		}
        	}
        }
        
        // Check for global member role permission
        Map<Long, Map<Long, Permission>> userPolicyGlobalMemberRolesPermissions = affiniumUser.getUserGlobalPolicyMemberRolesPermissions();
        if (userPolicyGlobalMemberRolesPermissions != null && !userPolicyGlobalMemberRolesPermissions.isEmpty()) {
        	for (Map<Long, Permission> pp : userPolicyGlobalMemberRolesPermissions.values()) {
        		if (hasPermissionForApplicationId(pp, applicationId)) {
        			return true;
        		}
        	}
        }

        // Check for member role permission
        Map<Long, Map<Long, Map<Long, Permission>>> userPolicyMemberRolesPermissions = affiniumUser.getUserPolicyMemberRolesPermissions();
        Map<Long, Permission> pp = null;  // map of permissions
        
        if (userPolicyMemberRolesPermissions != null && !userPolicyMemberRolesPermissions.isEmpty()) {
        	// The member-role permissions are nested three levels (policy, member role type,
        	// permission), so both outer levels are walked before the permissions are tested.
        	for(Long keyLong:userPolicyMemberRolesPermissions.keySet()) 
        		for (Map<Long, Permission> permissionsMap : userPolicyMemberRolesPermissions.get(keyLong).values()) {
        			pp = permissionsMap; 
        			if (hasPermissionForApplicationId(pp, applicationId)) {
        				return true;
        			}
        		}
        }

		return false;
	}

	/**
	 * Checks whether the authenticated user is authorized to perform
	 * the specified function on the entity specified. This method will
	 * check memberRole permissions.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permission	the permission to check
	 * @param object		the entity for which to check access
	 * @return				true if authorization is granted, false otherwise
	 */
	protected boolean hasPolicyAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission, Securable object) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering hasPolicyAuthorization(" + affiniumUser + ", " + permission + ", " + object);
		}
	
		// Only policy permissions (container type 2) can be checked against an entity.
		if (permission.getContainerType() != Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_POLICY) {
			throw new IllegalArgumentException("Internal Error: Invalid permission used to check entity access; pid=[" + permission.getId() + "]");
		}
	                
		// check parent folder
		SecurableFolder parentFolder = object.getSecurableFolder();
		boolean hasFolderSupport = object.hasFolderSupport();
		boolean isFolder = (object instanceof SecurableFolder);

		// check policy role ID
		long roleId = object.getPolicyId();

		// A top-level folder (a folder with no parent) may lack a policy. Every other entity must
		// have a positive policy ID.
		if ((parentFolder == null && isFolder) || roleId > 0) {
			// NO INVALID CONDITIONS FOUND
		} else {
			logger.error("Entity used to check access has invalid policy role id [" + roleId + "]");
	        throw new IllegalArgumentException("Internal Error: Entity used to check access has invalid policy role id: [" + roleId + "]");
		}

		if (isFolder) {
			if (!hasFolderSupport) {
	            throw new IllegalArgumentException("Internal Error: Invalid folder entity used to check access, hasFolderSupport is [" + hasFolderSupport + "]");
			}

			// For a top-level folder the check runs across all of the user's policies, without
			// member roles.
			if (parentFolder == null) {
				return hasPolicyAuthorization(affiniumUser, permission, false);
			} else {
				// The root folder is exempt; any other parent must share the entity's policy.
				if (parentFolder.isRootFolder() == false &&
					parentFolder.getPolicyId() != roleId) {
		            throw new IllegalArgumentException("Internal Error: Entity policy role id [" + roleId + "] doesn't match with its parent folder policy role id [" + parentFolder.getPolicyId() + "]");
				}
			}
		} else {
			if (hasFolderSupport) {
				if (parentFolder == null) {
		            throw new IllegalArgumentException("Internal Error: Folder used to check access is null");
				}
			} else {
				if (parentFolder != null) {
		            throw new IllegalArgumentException("Internal Error: Entity doesn't support folders, but folder is used to check access");
				}
			}

			if ( (parentFolder != null) &&
				 (parentFolder.isRootFolder() == false) &&
				 (parentFolder.getPolicyId() != roleId) ) {
	            throw new IllegalArgumentException("Internal Error: Entity policy role id [" + roleId + "] doesn't match with its parent folder policy role id [" + parentFolder.getPolicyId() + "]");
			}
		}
	        
		// For object-independent permissions, an entity with no folder or one being created in the
		// root is checked against its policy alone. Any other case needs the entity itself to be a
		// folder.
		if (permission.getObjectRequired() == SecurityFunctionPermission.OBJECT_IS_NOT_REQUIRED) {
			if (parentFolder == null ||
				(parentFolder.isRootFolder() && object.isCreating())) {
				return hasPolicyAuthorization(affiniumUser, permission, roleId, false);
			} else {
				if (isFolder) {
					return hasFolderAuthorization(affiniumUser, permission, (SecurableFolder)object);
				} else {
		            throw new IllegalArgumentException("Internal Error: Need folder entity to check access; pid=" + permission.getId());
				}
			}
		} else if (permission.getObjectRequired() == SecurityFunctionPermission.OBJECT_IS_REQUIRED) {
			if (isFolder) {
				return hasFolderAuthorization(affiniumUser, permission, (SecurableFolder)object);
			} else {
				return hasObjectAuthorization(affiniumUser, permission, object);
			}
		}

		// Reached only when objectRequired is neither 0 nor 1, in which case access is denied.
		return false;
	}

	/**
	 * Checks whether the user has the specified permission in any of
	 * the user's policies, or in the global policy if there are none.
	 *
	 * @param permission	the required permission
	 * @param checkMemberRoles  true if we also check member roles for permission
	 * @return				true if authorization is granted, false otherwise
	 */
	protected boolean hasPolicyAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission, boolean checkMemberRoles) {
		if (affiniumUser == null) {
			affiniumUser = getAuthenticatedAffiniumUser(); 
		}

        Map<Long, Map<Long, Permission>> userPolicyPermissions = affiniumUser.getUserPolicyEffectivePermissions();
        
		if (userPolicyPermissions != null && userPolicyPermissions.size() > 0) {
			
			Set<Long> policyIds = userPolicyPermissions.keySet();
				
			// As soon as one policy allows the permission, the user is allowed.
			for (Long l: policyIds) {
				// The first policy that grants the permission ends the search; the iteration order
				// of the map does not affect the result.
				long policyId = l.longValue();
				if (hasPolicyAuthorization(affiniumUser, permission, policyId, checkMemberRoles)) {
					return true;
				}
			}
		} else {
			// No policy permissions; fall back to the global policy
			long userGlobalPolicyId = affiniumUser.getUserGlobalPolicyId();
			if (userGlobalPolicyId > 0) {
				if (hasPolicyAuthorization(affiniumUser, permission, userGlobalPolicyId, checkMemberRoles)) {
					return true;
				}
			}
		}

		return false;		
	}

	/**
	 * Checks whether the authenticated user is authorized to perform
	 * the specified function on the entity specified. This method will
	 * check member Roles permissions if flag is set to true.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permission	the permission to check
	 * @param rolePolicy	the role for which to check access
	 * @return				true if authorization is granted, false otherwise
	 */
	protected boolean hasPolicyAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission, Role rolePolicy, boolean checkMemberRoles) {

		if (rolePolicy != null) {
			if (hasPolicyAuthorization(affiniumUser, permission, rolePolicy.getId(), checkMemberRoles))
				return true;
		}
		
		return false;		
	}

	/**
	 * Checks whether the authenticated user is authorized to perform
	 * the specified function on the entity specified. This method will
	 * check memberRole permissions if flag is set to true.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permission	the permission to check
	 * @param rolePolicyId	the id of the role for which to check access
	 * @return				true if authorization is granted, false otherwise
	 */
	protected boolean hasPolicyAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission, long rolePolicyId, boolean checkMemberRoles) {
		if (permission.getContainerType() != Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_POLICY) {
			throw new IllegalArgumentException("Internal Error: Invalid permission (security function) used to check policy access; permission id=" + permission.getId());
		}

		if (affiniumUser == null) {
			affiniumUser = getAuthenticatedAffiniumUser(); 
		}

		// If user doesn't have effective permission on the role, then user is not allowed 
		// the resource
		long permissionId = permission.getId();
		Permission effectivePermission = affiniumUser.getEffectivePermission(rolePolicyId, permissionId, false); 

		if (effectivePermission != null) {
			validatePermission(permission, effectivePermission);
			
			if (effectivePermission.getPermissionState() == Permission.PERMISSION_DENIED) {
	            return false;
	        } else if (effectivePermission.getPermissionState() == Permission.PERMISSION_ALLOWED) {
	            return true;
	        }
		}

		// When the PERMISSION_NGR system property is "true" (any case) and the policy state is 2,
		// the member-role check is skipped and access is denied.
		String permissionNGR = System.getProperty(PERMISSION_NGR);
		
		if (logger.isTraceEnabled()) {
	           logger.trace("In AbstractSuiteSecurityManager PERMISSION_NGR set to : ( " + permissionNGR + " )");
		}		
		
		// When the property is set and there is an effective permission whose state is not 2,
		// neither branch grants access, so the result is false.
		if (effectivePermission != null && !StringUtils.isEmpty(permissionNGR) && permissionNGR.equalsIgnoreCase("true")) {
			if (effectivePermission.getPermissionState() == Permission.PERMISSION_INHERITED) {
				return false	;
			}
		}
		else if (checkMemberRoles) {
	        int validMemberRoleTypes = permission.getValidMemberRoleTypes();
	        
	        Permission memberRolePermission = null;

			// validMemberRoleTypes is a bit mask: bit 2 selects member-role type 2 and bit 1
			// selects type 1. Each enabled type can grant on its own.
			if ((validMemberRoleTypes & Permission.MEMBER_ROLE_TYPE_FOLDER) > 0) {
				memberRolePermission = affiniumUser.getPolicyMemberRolePermissionByType(rolePolicyId, Role.ROLETYPE_FOLDEROWNER, permissionId);
				if (memberRolePermission != null) {
					validatePermission(permission, memberRolePermission);
					
					if (memberRolePermission.getPermissionState() == Permission.PERMISSION_ALLOWED) {
						return true;
					}						
				}
			}

			if ((validMemberRoleTypes & Permission.MEMBER_ROLE_TYPE_OBJECT) > 0) {
				memberRolePermission = affiniumUser.getPolicyMemberRolePermissionByType(rolePolicyId, Role.ROLETYPE_OBJECTOWNER, permissionId);
				if (memberRolePermission != null) {
					validatePermission(permission, memberRolePermission);
					
					if (memberRolePermission.getPermissionState() == Permission.PERMISSION_ALLOWED) {
						return true;
					}
				}
			}
		}

		return false;		
	}
	
	/**
	 * Checks whether the authenticated user is authorized to perform
	 * the specified function on the list of entities specified.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permission	the permission
	 * @param entities		the list of entities for which to check access
	 * @return				true if authorization is granted for all entities in the list, false otherwise
	 */
	public boolean hasPolicyAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission, Collection<Securable> entities) {
		if (permission.getContainerType() != Permission.PERMISSION_WITH_CONTAINER_TYPE_ROLE_POLICY ||
				permission.getObjectRequired() != SecurityFunctionPermission.OBJECT_IS_REQUIRED) { 
			throw new IllegalArgumentException("Internal Error: Invalid permission (security function) used to check entity access; fid=" + permission.getId());
		} 
		
		if (entities.size() <= 0) {
			throw new IllegalArgumentException("Internal Error: Empty collection used to check access");
		} 
		
		Iterator<Securable> entityIter = entities.iterator();
		while (entityIter.hasNext()) {
			Securable entity = entityIter.next();
			
			if (!hasPolicyAuthorization(affiniumUser, permission, entity)) {
				return false;
			}
		}

		return true;		
	}

	/**
	 * Checks whether the authenticated user is authorized to perform
	 * the specified function on the entity specified.
	 * The effective permission on the policy is checked first, then
	 * the member role permissions.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permission	the permission
	 * @param object		the Securable object
	 * @return				true if authorization is granted, false otherwise
	 */
	private boolean hasObjectAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission, Securable object) {
		
		long permissionId = permission.getId();
		long rolePolicyId = object.getPolicyId();

		if (affiniumUser == null) {
			affiniumUser = getAuthenticatedAffiniumUser(); 
		}
		
		SecurableFolder parentFolder = object.getSecurableFolder();
		
		//Checking role
		Permission perm = affiniumUser.getEffectivePermission(rolePolicyId, permissionId, false);
		if (perm != null) {
			validatePermission(permission, perm);
			
			if (perm.getPermissionState() == Permission.PERMISSION_DENIED) {
	            return false;
	        } else if (perm.getPermissionState() == Permission.PERMISSION_ALLOWED) {
	            return true;
	        }
	        
		}

		Permission memberRolePermission = null;

		// Object created by the user
		if (affiniumUser.getUserId() == object.getCreateBy()) {
			// The permission ID is narrowed to int here but passed as long in
			// hasFolderAuthorization.
			memberRolePermission = affiniumUser.getPolicyMemberRolePermissionByType(rolePolicyId, Role.ROLETYPE_OBJECTOWNER, (int)permissionId);
			if (memberRolePermission != null) {
				validatePermission(permission, memberRolePermission);
				
				if (memberRolePermission.getPermissionState() == Permission.PERMISSION_ALLOWED) {
					return true;
				}						
			}
		}

		// Parent folder created by the user
		if ( (parentFolder != null) && 
				(parentFolder.isRootFolder() == false) &&
				(affiniumUser.getUserId() == parentFolder.getCreateBy()) ) {
			memberRolePermission = affiniumUser.getPolicyMemberRolePermissionByType(rolePolicyId, Role.ROLETYPE_FOLDEROWNER, (int)permissionId);
			if (memberRolePermission != null) {
				// Check for permission state
				validatePermission(permission, memberRolePermission);
				
				if (memberRolePermission.getPermissionState() == Permission.PERMISSION_ALLOWED) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Checks whether the authenticated user is authorized to perform
	 * the specified function on the folder specified.
	 * 
	 * @param affiniumUser	the affinium user
	 * @param permission	the permission
	 * @param folder		the SecurableFolder object
	 * @return				true if authorization is granted, false otherwise
	 */
	private boolean hasFolderAuthorization(AffiniumUser affiniumUser, SecurityFunctionPermission permission, SecurableFolder folder) {
		long permissionId = permission.getId();
		long folderRoleId = folder.getPolicyId();

		if (affiniumUser == null) {
			affiniumUser = getAuthenticatedAffiniumUser(); 
		}
		
		//Checking role
		Permission perm = affiniumUser.getEffectivePermission(folderRoleId, permissionId, false);
		if (perm != null) {
			if (perm.getPermissionState() == Permission.PERMISSION_DENIED) {
	            return false;
	        } else if (perm.getPermissionState() == Permission.PERMISSION_ALLOWED) {
	            return true;
	        }
		}

		// Creator permission
		if (affiniumUser.getUserId() == folder.getCreateBy()) {
			perm = affiniumUser.getPolicyMemberRolePermissionByType(folderRoleId, Role.ROLETYPE_FOLDEROWNER, permissionId);
			if (perm != null && perm.getPermissionState() == Permission.PERMISSION_ALLOWED) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Retrieve the permission from the cache or the database based on the permissionId
	 * 
	 * @param permissionId permission id 
	 * @return	permission instance
	 * 
	 */
	protected SecurityFunctionPermission getPermission(long permissionId) {
		Long id = new Long(permissionId); 
		Permission permission = permissions.get(id);
		if (permission == null) {
			try {
				permission = permissionManager.getPermission(permissionId);
			} catch (DbAccessException e) {
				logger.error("Error at getting permission object from database with the ID = " + permissionId);
				throw new AMSRuntimeException(AMSExceptionEnum.PERMISSION_ACCESS_ERROR, e);
			}
			
			if (permission == null) {
				logger.error("Cannot find permission object in database with the ID = " + permissionId);
				throw new AMSRuntimeException(AMSExceptionEnum.PERMISSION_ACCESS_ERROR);
			}

			// Two threads can load the same ID concurrently; the last put wins, and both
			// permissions came from the same source.
			permissions.put(id, permission);
		}
		
		return permission;
	}

	/**
	 * This validates the permission with the existing permission
	 * 
	 * @param permission permission instance
	 * @param existingPermission permission instance existing in database
	 * 
	 */
	protected void validatePermission(SecurityFunctionPermission permission, Permission existingPermission) {
		if (existingPermission != null) {
			// Check the containerType to validate permission
			if (permission.getContainerType() != existingPermission.getType()) {
				throw new IllegalArgumentException("Security data integrity error: Mismatch in permission types; permission id=" + permission.getId());
			}
			
			// If the object required flag of permission is false, ensure that caller also sets the objectinstance check flag to false
			if (permission.getObjectRequired() == SecurityFunctionPermission.OBJECT_IS_NOT_REQUIRED && existingPermission.getObjectInstanceCheck() != Permission.NO_OBJECT_INSTANCE_CHECK) {
				throw new IllegalArgumentException("Security data integrity error: Mismatch in object instance check field; permission id=" + permission.getId());
			}
		}
	}
	
	/**
	 * Checks for permission - whether atleast one permission has access to the application.
	 * @param permissions permissions map
	 * @param applicationId application id 
	 * @return	returns true if atleast one permission has access to the application else false
	 */
	protected boolean hasPermissionForApplicationId(Map<Long, Permission> permissions, int applicationId) {
		if (permissions != null && !permissions.isEmpty()) {
			for (Permission p : permissions.values()) {
				Integer appId = p.getApplication();
				
				if (appId != null && appId.intValue() == applicationId &&
					p.getPermissionState() == Permission.PERMISSION_ALLOWED) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Appends the Spring Security logout path to the base URL configured for the manager
	 * application.
	 */
	public String getSuiteLogoutURL() {
		String url = ConfigurationManager.getInstance().getProductBaseURL(SuiteSecurityManager.MANAGER_APP_NAME) + 
			"/j_spring_security_logout";
		
		return url;
	}
	
	public String getCurrentLoginMode() {
		// A blank cached value counts as missing, so the database is read again until a non-blank
		// mode is stored.
		if(currentLoginMode == null || currentLoginMode.trim().length() == 0 ) {
			// Reading from the database only 
			currentLoginMode = AMConfigDB.getInstance().getCurrentLoginMode();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("currentLoginMode: " + currentLoginMode);
		}
		
		return currentLoginMode;		
	}
	
	public boolean isWindowsIntegratedLoginMode() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.isWindowsIntegratedLoginMode()...");
		}
		
		boolean isWindowsIntegratedLoginMode = false;
		
		String loginMode = getCurrentLoginMode();
		if("windowsIntegratedPartitionLogin".equals(loginMode)) {
			isWindowsIntegratedLoginMode = true;
		} else {
			isWindowsIntegratedLoginMode = false;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("isWindowsIntegratedLoginMode(): " + isWindowsIntegratedLoginMode);
		}
		
		return isWindowsIntegratedLoginMode;
	}
	
	/**
	 * Change the user password and update its change password duration
	 * 
	 * @param userName	the user name
	 * @param newPassword	new password
	 * @param newPasswordExpDate	the date when the new password expires
	 * @throws SuiteSecurityException
	 */
	public void changePassword(String userName, String newPassword, Date newPasswordExpDate) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.changePassword(" + userName + ",****," + newPasswordExpDate + ")...");
		}

		String oldPassword = null;
		try {
			// check password format and length
	        PWValidater.getInstance().check("changePassword", userName, oldPassword, newPassword);
	        
	        // A false result from resetPassword is turned into an exception, which the catch below
	        // wraps once more.
	        if (!userManager.resetPassword(userName, newPassword, newPasswordExpDate)) {
	        	throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR);
	        }
		} catch (Exception e) {
			logger.error("error:" + e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Add a new user/affinium user.
	 * 
	 * @param user	the user object
	 * @throws SuiteSecurityException
	 */
	public void addUser(User user) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.addUser(" + user.getName() + ")...");
		}
		
		try {
			userManager.addUser(user, true);
		} catch (Exception e) {
			logger.error("error:" + e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
	}
	
	/**
	 * Create a user.
	 * 
	 * @param userName	the name of a user
	 * @param password	the user password
	 * @param passwordExpDate	the date when password expires
	 * @return the user object created
	 */
	public User createUser(String userName, String password, Date passwordExpDate) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.createUser(" + userName + 
				",****," + passwordExpDate + ")...");
		}
		
		try {
			User user = userManager.makeUser(userName, password, passwordExpDate);
			
			// Set the partitionId to default partition id
			long partitionId = roleManager.getDefaultPartitionId();
			user.setPartitionId(partitionId);
			
			// Add new user in default partition
			userManager.addUserAndCreateDefaultRoles(user, null);
			
			return user;
		} catch (Exception e) {
			logger.error("error:" + e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ADD_ERROR, e);
		}
	}
	
	/**
	 * Create a user.
	 * 
	 * @param userName	the name of a user
	 * @param password	the user password
	 * @param passwordExpDate	the date when password expires
	 * @param groupId	group id
	 * @return the user object created
	 */
	public User createUser(String userName, String password, Date passwordExpDate, long groupId) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.createUser(" + userName + 
				",****," + passwordExpDate + "," + groupId + ")...");
		}
		
		Role group;
		try {
			group = roleManager.getRole(groupId);
			// This exception is thrown inside the try block but is not a DbAccessException, so it
			// reaches the caller unwrapped.
			if (group == null) {
				throw new SuiteSecurityException(AMSExceptionEnum.GROUP_ACCESS_ERROR);
			}
		} catch (DbAccessException dbe) {
			logger.error("error:" + dbe);
			throw new SuiteSecurityException(AMSExceptionEnum.GROUP_ACCESS_ERROR, dbe);
		}
		
		try {
			User user = userManager.makeUser(userName, password, passwordExpDate);
			
			// Set the partitionId to default partition id
			long partitionId = roleManager.getDefaultPartitionId();
			user.setPartitionId(partitionId);
			
			// Add new user in default partition
			userManager.addUserAndCreateDefaultRoles(user, group);
			
			return user;
		} catch (Exception e) {
			logger.error("error:" + e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ADD_ERROR, e);
		}
	}

	/**
	 * Update a user.
	 * 
	 * @param user	the user object to update
	 * @throws SuiteSecurityException
	 */
	public void updateUser(User user) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.updateUser(" + user.getName() + ")...");
		}
		
		try {
			userManager.editUser(user);
			// The license count is recomputed after every edit; if that fails, the edit has
			// already been applied.
			userManager.updateUserLicenseCount();
		} catch (Exception e) {
			logger.error("error:" + e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
	}

	/**
	 * Delete a user.
	 * This is done by removing a user from all roles, groups, and removing
	 * the user itself.
	 * 
	 * @param userName	the user name
	 * @throws SuiteSecurityException
	 */
	public void deleteUser(String userName) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering AbstractSuiteSecurityManager.deleteUser(" + userName + ")...");
		}
		
		try {
			User user = userManager.getUserByName(userName);
			long userId = user.getId();
			
			// First remove a user from all roles
			roleManager.deleteUserFromAllRoles(userId);
			
			// Then remove a user from all groups
			roleManager.deleteUserFromAllGroups(userId);
	
			// Finally remove the user
			userManager.deleteUser(user.getId());
		} catch (Exception e) {
			logger.error("error:" + e);
			throw new SuiteSecurityException(AMSExceptionEnum.USER_ACCESS_ERROR, e);
		}
	}

	/**
	 * Get the DB access for a user and platform.
	 * 
	 * @param id	the ID of a user for whom we look up DB access info
	 * @param dataSource	the platform name
	 * @return				DB access information for the user and platform
	 * @throws SuiteSecurityException 
	 */
	public USMDBAccess getDbAccess(long id, String dataSource) throws SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getDbAccess(" + id + ", " + dataSource + ")...");
		}
		
		try {
			USMDBAccess usmDbAccess = dbAccessManager.getUsmDbAccess(id, dataSource);
			if (logger.isDebugEnabled()) {
				logger.debug("usmDbAccess: " + usmDbAccess);
			}			
			
			return usmDbAccess;
		}
		catch(Exception e) {
			logger.error("error :", e);
			throw new SuiteSecurityException(AMSExceptionEnum.CONFIGURATION_ACCESS_ERROR, e);
		}
	}
	
}
