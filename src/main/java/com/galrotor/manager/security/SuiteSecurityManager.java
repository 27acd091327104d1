package com.galrotor.manager.security;

import com.galrotor.manager.common.ApplicationEnum;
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
import java.util.Date;
import java.util.List;
import java.util.Set;

/** Manages all security in an Affinium Suite. Specifically, it handles:
 * <IL>
 *   <LI> security context, users, roles and functions in the security database
 *   <LI> definitions of applications in the Suite
 * </IL>
 */
public interface SuiteSecurityManager {
   
	  /**
	   * Each id is read from ApplicationEnum when this interface is initialised. They are not
	   * compile-time constants, so they cannot be used as switch case labels, and changing an enum
	   * id changes these values without any edit here.
	   */
	  public static final int MANAGER_APP_ID        = ApplicationEnum.Manager.getAppId();
	    public static final int    CAMPAIGN_APP_ID       = ApplicationEnum.Campaign.getAppId();
	    public static final int    PLAN_APP_ID           = ApplicationEnum.Plan.getAppId();
	    public static final int    DELIVER_APP_ID        = ApplicationEnum.Deliver.getAppId();
	    public static final int    OPTIMIZE_APP_ID       = ApplicationEnum.ACO.getAppId();
	    /**
	     * This is an alias, not a separate application. Both constants always hold the same id, so
	     * a switch on app ids cannot list both as cases.
	     */
	    public static final int    ACO_OPTIMIZE_APP_ID  = OPTIMIZE_APP_ID;
	    public static final int    INTERACT_APP_ID       = ApplicationEnum.interact.getAppId();
	    public static final int    LEADS_CONTACT_APP_ID  = ApplicationEnum.LeadsContact.getAppId();
	    public static final int    REPORT_APP_ID         = ApplicationEnum.Report.getAppId();
	    public static final int    LEADS_APP_ID          = ApplicationEnum.Leads.getAppId();
	    public static final int    COLLABORATE_APP_ID    = ApplicationEnum.Collaborate.getAppId();
	    public static final int    INSIGHT_APP_ID        = ApplicationEnum.Insight.getAppId();
	    public static final int    NET_INSIGHT_APP_ID    = ApplicationEnum.NetInsight.getAppId();
	    public static final int    IMS_OD_APP_ID         = ApplicationEnum.IMS_OD.getAppId();
	    public static final int    INTERACTION_HISTORY_APP_ID    = ApplicationEnum.InteractionHistory.getAppId();
	    public static final int    ATTRIBUTION_MODELER_APP_ID    = ApplicationEnum.AttributionModeler.getAppId();
	    public static final int    DETECT_APP_ID         = ApplicationEnum.Detect.getAppId();
	    public static final int    OFFER_APP_ID          = ApplicationEnum.Offer.getAppId();
	    public static final int    JOURNEY_APP_ID        = ApplicationEnum.Journey.getAppId();
	    /**
	     * The BIRT constants map to the Insights enum entry, not to Insight, which INSIGHT_APP_ID
	     * uses.
	     */
	    public static final int    BIRT_APP_ID           = ApplicationEnum.Insights.getAppId();
	    /**
	     * An alias of LEADS_APP_ID. Its name constant, AFFINIUM_LEADS_APP_NAME, is a fixed literal
	     * rather than taken from ApplicationEnum, so the two can diverge.
	     */
	    public static final int    AFFINIUM_LEADS_APP_ID = LEADS_APP_ID;


    public static final String SUITE_NAME = "Affinium";

    public static final String MANAGER_APP_NAME = ApplicationEnum.Manager.getAppName();
    public static final String CAMPAIGN_APP_NAME = ApplicationEnum.Campaign.getAppName();
    public static final String PLAN_APP_NAME = ApplicationEnum.Plan.getAppName();
    public static final String DELIVER_APP_NAME = ApplicationEnum.Deliver.getAppName();
    public static final String ACO_APP_NAME = ApplicationEnum.ACO.getAppName();
    /**
     * This comes from the ACO entry's description, not its name. It can therefore differ from
     * ACO_APP_NAME even though both refer to the same application.
     */
    public static final String OPTIMIZE_APP_NAME = ApplicationEnum.ACO.getAppDesc();
    public static final String INTERACT_APP_NAME = ApplicationEnum.interact.getAppName();
    public static final String LEADS_CONTACT_APP_NAME = ApplicationEnum.LeadsContact.getAppName();
    public static final String REPORT_APP_NAME = ApplicationEnum.Report.getAppName();
    public static final String LEADS_APP_NAME = ApplicationEnum.Leads.getAppName();
    public static final String COLLABORATE_APP_NAME = ApplicationEnum.Collaborate.getAppName();
    public static final String INSIGHT_APP_NAME = ApplicationEnum.Insight.getAppName();
    public static final String NET_INSIGHT_APP_NAME = ApplicationEnum.NetInsight.getAppName();
    public static final String IMS_OD_APP_NAME = ApplicationEnum.IMS_OD.getAppName();
    public static final String INTERACTION_HISTORY_APP_NAME = ApplicationEnum.InteractionHistory.getAppName();
    public static final String ATTRIBUTION_MODELER_APP_NAME = ApplicationEnum.AttributionModeler.getAppName();
    public static final String DETECT_APP_NAME = ApplicationEnum.Detect.getAppName();
    public static final String COREMETRICS_APP_NAME = ApplicationEnum.Coremetrics.getAppName();
    public static final String SPSS_APP_NAME = ApplicationEnum.SPSS.getAppName();

    public static final String OFFER_APP_NAME = ApplicationEnum.Offer.getAppName();
    public static final String JOURNEY_APP_NAME = ApplicationEnum.Journey.getAppName();
    public static final String BIRT_APP_NAME = ApplicationEnum.Insights.getAppName();
	   

    /**
     * Lists every application name except BIRT_APP_NAME and AFFINIUM_LEADS_APP_NAME. It holds both
     * the ACO name and its description, so one application appears twice under different strings.
     * This is a mutable array shared by all callers, so writing to an element changes it for
     * everyone.
     */
    public static final String[] APP_NAMES = {
        MANAGER_APP_NAME,
        CAMPAIGN_APP_NAME,
        PLAN_APP_NAME,
        DELIVER_APP_NAME,
        ACO_APP_NAME,
        OPTIMIZE_APP_NAME,
        INTERACT_APP_NAME,
        LEADS_CONTACT_APP_NAME,
        REPORT_APP_NAME,
        LEADS_APP_NAME,
        COLLABORATE_APP_NAME,
        INSIGHT_APP_NAME,
        NET_INSIGHT_APP_NAME,
        IMS_OD_APP_NAME,
        INTERACTION_HISTORY_APP_NAME,
        ATTRIBUTION_MODELER_APP_NAME,
        DETECT_APP_NAME,
        COREMETRICS_APP_NAME,
        SPSS_APP_NAME,
        OFFER_APP_NAME,
        JOURNEY_APP_NAME
    };

    /**
     * This literal is not taken from ApplicationEnum and is not included in APP_NAMES.
     */
    public static final String AFFINIUM_LEADS_APP_NAME = "AffiniumLeads";

	
    /**
     * The authentication mode strings below are the values that getCurrentLoginMode can be
     * compared against. Changing one breaks any stored configuration that uses the old text.
     */
    public final static String DATABASE_AUTHENTICATION = "asmPartitionLogin";
    public final static String WINDOWS_INTEGRATED_LOGIN_AUTHENTICATION = "windowsIntegratedPartitionLogin";
    public final static String LDAP_AUTHENTICATION = "LDAPPartitionLogin";
    public final static String SITEMINDER_AUTHENTICATION = "siteMinderPartitionLogin";
    public final static String SAML_AUTHENTICATION = "SAMLLogin";
    public final static String OPEN_ID_CONNECT_AUTHENTICATION = "OpenIdConnect";
    /**
     * The bean name under which an implementation of this interface is looked up.
     */
    public final static String SECURITY_MANAGER_BEAN="SuiteSecurityManager";

    public User getUser(long userId) throws SuiteSecurityException;
    
    /** Get the user with the given user name, regardless of
     *  the partition to which this user belongs. 
     */
    public User getUserByName(String userName) throws SuiteSecurityException;
    
    /** Get the list of all users registered in the security database
     */
    public List<User> getAllUsers() throws SuiteSecurityException;

    /**
     * Returns one page of users, ordered by sortProperty. Ascending order is used when isSortAscen
     * is true.
     */
    public List<User> getAllUsersPage(int pageIndex, int pagesize, String sortProperty, boolean isSortAscen) throws SuiteSecurityException;

    public boolean isUserAdmin(long userId) throws SuiteSecurityException;
	/**
	 * The check is made against an AffiniumUser, whereas isUserAdmin takes a user id.
	 */
	public boolean isPlatformAdmin(AffiniumUser user) throws SuiteSecurityException;
	/**
     * Create user with no partition
     * @param userName
     */
    public AffiniumUser createAffiniumUser(String userName) ;
    /**
     * Add a user to the security database. This method will automatically add
     * the user to the "Default" partition.
     *
     * @param user - a User object containing parameters for the new user
     */
    public void addUser(User user) throws SuiteSecurityException;
    
    /**
     * Add a user to the security database. This method will automatically add
     * the user to the "Default" partition.
     *
     * @return the user generated
     */
    public User createUser(String userName, String password, Date expirationDate) throws SuiteSecurityException;

    /**
     * Add a user to the security database. This method will automatically add
     * the user to the specified partitionId
     *
     * @return the user generated
     */
    public User createUser(String userName, String password, java.util.Date expirationDate, long partitionId) throws SuiteSecurityException;

    /** Update the information (first name etc.) about a user 
     */
    public void updateUser(User user) throws SuiteSecurityException;

    /**
     * Remove a user from the system.
     */
    public void deleteUser(String userName) throws SuiteSecurityException;

    /**
     * change a user's password
     */
    public void changePassword(String userName, String newPassword, Date expirationDate) throws SuiteSecurityException;

    
    /** Register a change listener on the SecurityManager */
    public boolean addUserChangeListener(UserChangeListener lis); 

    /** De-register a change listener */
    public boolean removeUserChangeListener(UserChangeListener lis); 


    public Role getRole(long roleId) throws SuiteSecurityException;

    public Role getRoleByName(String roleName) throws SuiteSecurityException;

    /**
     * The roleType value is passed through as given and is not checked against a list of known
     * types here.
     */
    public List<Role> getRolesByType(int roleType) throws SuiteSecurityException;

    /**
     * Get roles inherited (linearly) by the given role
     */
    public List<Role> getParentsForRole(long roleId) throws SuiteSecurityException;

    /**
     * Get all the direct children (one level) of the given role
     */
    public List<Role> getChildrenForRole(long roleId) throws SuiteSecurityException;

    /** Get all roles that have a "policy" with grant point for the given function.
     *
     */
    public List<Role> getPoliciesWithAllowedPermission(AffiniumUser user, long permissionId);

    /** Get all the IDs for roles that have 
     * grant point for the given list of permissions.
     */

	public List<Long> getPolicyIdsWithAllowedPermission(AffiniumUser user,Collection<SecurityFunctionPermission> securityFunctionPermissions);

    /**
     * Get the list of all {@link Role} instances.
     *
     * @return all {@link Role} instances
     */
    public List<Role> getAllPolicies() throws SuiteSecurityException;

    
    /**
     * Check if a user is granted access to a function, using the global security context
     */
    public boolean hasGlobalPermission(AffiniumUser user, long permissionId) throws SuiteSecurityException;
    
    /**
     * Check if a user is granted access to a function, using the global security context
     */
    public boolean hasGlobalPermission(long userId, long permissionId) throws SuiteSecurityException;

    /**
     * Check if a user is granted access to a function, using the global security context
     */
    public boolean hasGlobalPermission(AffiniumUser user, String permissionName) throws SuiteSecurityException;

	/**
     * Check if a user is granted access to a list of function, using the global security context
     */
	public boolean hasGlobalPermission(AffiniumUser user, Collection<Long> permissionIds);


    /** Check if the user has the given permission in the application table.
     *
     * @param user the user in the current session
     * @param objectId the ID of the object (folder, campaign, etc.) whose security permission is being queried
     * @param allowed true to return the permission list of a function in a group, false to return the permission list of a group for a function
     */
    public boolean hasPermission(AffiniumUser user, long objectId, boolean allowed);

    /**
     * Check if the user has the given permission in the application table.
     *
     * @param user the user in the current session
     * @param objectType the predefined application id in the application table 
     * @param objectId the ID of the object (folder, campaign, etc.) whose security permission is being queried
     * @param allowed true to return the permission list of a function in a group, false to return the permission list of a group for a function
     */
    public boolean hasPermission(AffiniumUser user, long objectType, long objectId, boolean allowed);

    /**
     * Check if the given user has a certain permission on the Securable. 
     *
     * @param user - the {@link AffiniumUser} object
     * @param appId - the ID for an Affinium application
     * @param securable - the {@link Securable} object to be checked
     *
     */    
    public boolean hasPermission(AffiniumUser user, long appId, Securable securable);

    /**
     * Check if the given user has a certain permission on the collection of Securables. 
     * If one of the Securables in the collection is not granted with the permission, then 
     * the method returns false. Note: to remove a check from the collection, simply do
     * <pre>
     *    securableCollection.remove(s);
     * </pre>
     *
     * @param user - the {@link AffiniumUser} object
     * @param appId - the ID for an Affinium application
     * @param securables - the collection of {@link Securable} objects to be checked
     *
     */
    public boolean hasPermission(AffiniumUser user, long appId, Collection<Securable> securables);

    
    /** Get the list of permission for a Role.
     *
     */
    public List<Permission> getPermissions(long roleId) throws SuiteSecurityException;

    /** Get the list of users who have a specific permissionId and get query the users in pages
     *
     */
    public List<User> getUsersForPermissionPage(long permissionId, int pageIndex, int pageSize) throws SuiteSecurityException;

    /** Get the list of users whose permission is updated since the given date
     *
     */
    public List<User> getUpdatedUsersForPermissionPage(long permissionId, Date updatedSince, int pageIndex,int pagesize) throws SuiteSecurityException;
    /** Get the list of roles for a given user.
     */ 
    public List<Role> getRolesForUser(long userId) throws SuiteSecurityException;

    /**
     * register a RolePermissionChange listener on the SecurityManager.
     */ 
    public boolean addRolePermissionChangeListener(RolePermissionChangeListener lis);

    /** 
     * de-register a RolePermissionChange listener.
     */

    public boolean removeRolePermissionChangeListener(RolePermissionChangeListener lis); 

    /** Get the authenticated UserId */

    public long getAuthenticatedUserId();

    public String getAuthenticatedUserName();

    public AffiniumUser getAuthenticatedAffiniumUser();

    /*** getEncrypted password
	 * @param passwString
	 */
	public String encodePassword(String passwString);

    public boolean hasPermissionForApp(AffiniumUser user, String appPermission);

    public long getApplicationIdByName(String appName);

    public long getApplicationId();

    /**
     * return the partition names of a user
     */

    public Set<String> getAvailablePartitionNames() throws SuiteSecurityException;
	/**
	 * Raw Set. Callers must cast its elements to the type the implementation stores.
	 */
	public Set getAvailablePartitionIds() throws SuiteSecurityException;
	public List<Role> getPartitionsForRole(long roleId) throws SuiteSecurityException;

    /** 
     * Get the information about database access for the current user.
     * The method will return an {@link USMDBAccess} object for the data source
     * user has access to.
     */
    public USMDBAccess getDbAccess(String dbName, String partitionName) throws SuiteSecurityException;

    /**
     * Returns every data-source access entry for the partition, whereas getDbAccessForUser is
     * scoped by its name to the current user.
     */
    public List<USMDBAccess> getDbAccess(String partitionName) throws SuiteSecurityException;
    public List<USMDBAccess> getDbAccessForUser(String partitionName) throws SuiteSecurityException;
    
    /**
     * The login and password are for the data source, not the suite account. Entries are addressed
     * by loginName and partitionName, as deleteDbAccess shows.
     */
    public void addDbAccess(String loginName, String password, String
            partitionName, String dbName) throws SuiteSecurityException;
    public void updateDbAccess(String loginName, String password, String
            partitionName, String dbName) throws SuiteSecurityException;
    public void deleteDbAccess(String loginName, String partitionName) throws SuiteSecurityException;
    public List<Role> getPolicies(long userId, String partitionName) throws SuiteSecurityException;

    public List<Role> getAllGroups() throws SuiteSecurityException;
    public List<User> getUsersForGroup(long groupId) throws SuiteSecurityException;
    public List<Role> getGroupsForUser(long userId) throws SuiteSecurityException;
    public List<Role> getGroupsForRole(long roleId) throws SuiteSecurityException;
    public List<Role> getRolesForGroup(long groupId) throws SuiteSecurityException;

    /* Authenticating */
    public User authenticate(String userName, String password) throws SuiteSecurityException;
    /**
     * Returns a boolean for the credential check, whereas authenticate returns the User.
     */
    public boolean validateUserNamePassword(String userName, String password) throws SuiteSecurityException;
    
    public String getSuiteLogoutURL();
    
    /**
     * Returns the authentication mode as specified in the configuration 
     */
    public String getCurrentLoginMode();
    public boolean isWindowsIntegratedLoginMode();

	/**
	 * Looks up access by data source id rather than by partition name, unlike the overload above.
	 */
	public USMDBAccess getDbAccess(long dataSourceId, String dbName)
			throws SuiteSecurityException;

}
