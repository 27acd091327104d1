package com.galrotor.manager.ldap;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.dao.ldap.UserDaoLdapImpl;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.UserRoleMap;
import com.galrotor.manager.security.datamodel.impl.UserRoleMapId;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.util.NameValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.ldap.core.DistinguishedName;

/**
 * Manager of the LDAPSyncUserManager bean. This manager defines a set of
 * business functions related to the users assigned to LDAP groups synchronized
 * with Platform groups.
 *
 */
public class LDAPSyncUserManager implements SuiteLdapContext, ApplicationContextAware {

    protected static final String LDAP_SYNC_USER_MANAGER_BEAN = "LDAPSyncUserManager";

    private static Logger logger = Logger.getLogger(LDAPSyncUserManager.class);

    protected static LDAPSyncUserManager instance = null;

    protected static String DB_UPDATE_MUTEX = "";

    /**
     * existingUsersMap: All users, with a unique list of users, with the user
     * names in uppercase.  Used for faster access to check if a user exists,
     * instead of having to loop through the whole user collection.
     */
    protected static Map<String, User> existingUsersMap;


    /**
     * Lists used to save user records in each step of processing.  Applies to
     * the external users.
     *
     * insertUsersList:  Users to insert with data obtained from LDAP server.
     * They need to be persisted in Platform DB for the first time.
     *
     * updateUsersList:  List of existing users to update, either because their
     * mapped attributes or status changed, or because they were deleted from
     * the LDAP server.
     */

    protected List<User> insertUsersList;

    protected List<User> updateUsersList;

    /**
     * deleteGroupAndUsers:  List of user IDs of the external users that are no
     * longer found in the LDAP server.  These users are deassigned from all
     * groups.
     */
    protected List<Long> deleteGroupAndUsers;

    /**
     * ldapReferenceGroupsMap: Map object that saves the LDAP Reference attribute
     * value and the Platform group names mapped to it.  Obtained from the LDAP
     * configuration.
     *
     * e.g. key = cn=Executives,ou=People, ou=groups value = [Group2]
     */
    private Map<String, List<String>> ldapReferenceGroupsMap;

    /**
     * ldapUsersMap: Map object that saves users obtained from the LDAP server.
     * The key is the userLogin attribute value in uppercase.  This is a unique
     * map, with all externally synchronized users.
     *
     * e.g. key = PM06 value = <User PM06>;
     */
    private Map<String, User> ldapUsersMap;

    /**
     * usersDnsMap: Map object that saves the user DNs obtained from the LDAP
     * server.   The key is the full user DN and the value is the user name
     * (userLogin attribute value).
     */
    private Map<String, String> usersDnsMap;

    /**
     * ldapGroupUsersMap: Map object that saves all users found under each LDAP
     * Reference attribute value.  The key is the LDAP Reference attribute value
     * and the value is a java.util.List object with all user names for each
     * LDAP Reference.
     *
     * e.g. key = cn=Executives,ou=People, ou=groups value = [AT01, AT03, AT05,
     * PM01, PM02...]
     */
    private Map<String, List<String>> ldapGroupUsersMap;

    private Map<String, Boolean> ldapGroupModifiedMap;

    private Map<String, Set<String>> ldapGroupUsersDnsMap;

    /**
     * ldapUserLogin: LDAP attribute representing the name of the user in LDAP.
     */
    private String ldapUserLogin;

    /**
     * userReferenceAttributeName - This attribute defines LDAP attribute name
     * for reference attribute. i.e. 'entryUUID' for sun-one
     */
    private String userReferenceAttributeName;

    /**
     * Map containing attribute key to attribute bean config names.
     */
    private Map<String, String> userAttributesMap;

    /**
     * List containing user mapped attributes in ldap.
     */
    private List<String> userMappedAttributes;

    /**
     * List containing attribute keys which are mapped to value.
     */
    private List<String> userMappedAttributeKeys;

    /**
     * List containing mapped references defined by user in LDAP map
     * configuration
     */
    private List<String> ldapReferencesToAmGroupMap;

    /**
     * ldapReferenceDelimiter: LDAP Reference configuration delimiter between
     * values.
     */
    private String ldapReferenceDelimiter;

    protected static GroupListFilter groupFilter;

    /**
     * Boolean indicating if a user synchronization is running. True, when user
     * sync is in progress, false otherwise.
     */
    protected static boolean userSyncInProgress = false;

    /**
     * Boolean indicating if a full synchronization is running. True, when a
     * full synch is in progress, false otherwise.
     */
    protected static boolean fullSync = false;

    /**
     * LDAPConfiguration bean instance.
     */
    protected static ILDAPConfiguration ldapConfiguration;

    /**
     * Platform UserManager instance.
     */
    protected static UserManager userManager;

    /**
     * Platform RoleManager instance.
     */
    protected static RoleManager roleManager;

    /**
     * Instance of UserDaoLdapImpl
     */
    protected UserDaoLdapImpl userDaoLdap;

    private static ApplicationContext appContext;

    public static long LDAP_USER_ID = -1000;

    public String getLdapUserLogin() {
		return ldapUserLogin;
	}

	public void setLdapUserLogin(String ldapLogin) {
		this.ldapUserLogin = ldapLogin;
	}

	public String getUserReferenceAttributeName() {
		return userReferenceAttributeName;
	}

	public void setUserReferenceAttributeName(String userReferenceAttributeName) {
		this.userReferenceAttributeName = userReferenceAttributeName;
	}

	public Map<String, String> getUserAttributesMap() {
		return userAttributesMap;
	}

	public void setUserAttributesMap(Map<String, String> userAttributesMap) {
		this.userAttributesMap = userAttributesMap;
	}

	public List<String> getUserMappedAttributes() {
		return userMappedAttributes;
	}

	public List<String> getUserMappedAttributeKeys() {
		return userMappedAttributeKeys;
	}

	public Map<String, List<String>> getLdapGroupUsersMap() {
		return ldapGroupUsersMap;
	}

	public Map<String, List<String>> getLdapReferenceGroupsMap() {
		return ldapReferenceGroupsMap;
	}

	public static Map<String, User> getExistingUsersMap() {
		return existingUsersMap;
	}

	public String getLdapReferenceDelimiter() {
        return ldapReferenceDelimiter;
    }

    public static boolean isUserSyncInProgress() {
        if (logger.isDebugEnabled()) {
            logger.debug("LdapSyncUserManager.isSyncInProgress(): userSyncInProgress: " + userSyncInProgress);
        }
        return userSyncInProgress;
    }

    public static void setUserSyncInProgress(boolean syncInProgress) {
        userSyncInProgress = syncInProgress;
        if (logger.isDebugEnabled()) {
            logger.debug("LdapSyncUserManager.setSyncInProgress(): userSyncInProgress: " + syncInProgress);
        }
    }

    public static boolean isFullSync() {
        if (logger.isDebugEnabled()) {
            logger.debug("LdapSyncUserManager.isFullSync(): fullSync: " + fullSync);
        }
        return fullSync;
    }

    public static void setFullSync(boolean fullSync) {
        LDAPSyncUserManager.fullSync = fullSync;
        if (logger.isDebugEnabled()) {
            logger.debug("LdapSyncUserManager.setFullSync(): fullSync: " + fullSync);
        }
    }

    public void setUserDaoLdap(UserDaoLdapImpl userDaoLdap) {
        this.userDaoLdap = userDaoLdap;
    }

    public static void setLdapConfiguration(ILDAPConfiguration ldapConfiguration) {
        LDAPSyncUserManager.ldapConfiguration = ldapConfiguration;
    }

    public static ILDAPConfiguration getLdapConfiguration() {
        return ldapConfiguration;
    }

    public static void setUserManager(UserManager userManager) {
        LDAPSyncUserManager.userManager = userManager;
    }

    public static void setRoleManager(RoleManager roleManager) {
        LDAPSyncUserManager.roleManager = roleManager;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        if (logger.isTraceEnabled()) {
            logger.info("Entering UserManager.setApplicationContext(" + applicationContext + ")...");
        }
        appContext = applicationContext;
    }

    public List<String> getLdapReferencesToAmGroupMap() {
        return ldapReferencesToAmGroupMap;
    }

    public void setLdapReferencesToAmGroupMap(List<String> ldapReferencesToAmGroupMap) {
        this.ldapReferencesToAmGroupMap = ldapReferencesToAmGroupMap;
    }

    /**
     * Default constructor.
     */
    public LDAPSyncUserManager() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager()...");
        }
        ldapConfiguration = LDAPConfigurationMaster.getInstance();
        userManager = UserManager.getInstance();
        roleManager = RoleManager.getInstance();
    }

    public static LDAPSyncUserManager getInstance() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.getInstance()...");
        }

        if (instance == null) {
            try {
                instance = (LDAPSyncUserManager) appContext.getBean(LDAP_SYNC_USER_MANAGER_BEAN);
            } catch (Exception e) {
                logger.error("Cannot get the instance of LDAPSyncUserManage, cause: " + e.getMessage()
                        + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
                instance = null;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("instance: " + instance);
        }

        return instance;
    }

    public User authenticate(String userName, String password) throws Exception {
        return userDaoLdap.authenticate(userName, password);
    }

    /**
     * Performs a full synchronization between the Unica users/roles and the LDAP users/roles.
     *
     * @throws Exception
     */
    public void fullSync() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.fullSync()...");
        }
        checkPreConditions(true);
        Date lastSyncDate = ldapConfiguration.getLdapLastSync();
        /**
         * lastSyncCalendar: Time of the last successful synchronization, as
         * stored in the LDAP configuration.
         */
        Calendar lastSyncCalendar = Calendar.getInstance();
        lastSyncCalendar.setTime(lastSyncDate);
        /**
         * currentCalendar: Calendar instance representing the time when this
         * synchronization request was made.
         */
        Calendar currentCalendar = Calendar.getInstance();
        // Milliseconds are cleared to match the stored times, which are also truncated to whole
        // seconds.
        currentCalendar.set(Calendar.MILLISECOND, 0);
        // The persisted start/end times are checked first so that a sync from another process is
        // also caught; the static flag below only covers this JVM.
        if (!isSyncInProgress(lastSyncCalendar, currentCalendar)) {
            if (logger.isDebugEnabled()) {
                logger.debug("LDAPSyncUserManager.fullSync(): Is user sync in progress? " + isUserSyncInProgress());
            }
            if (!isUserSyncInProgress()) {
                sync(lastSyncDate, true);
            } else {
                logger.error("Sync already in progress, please try again later!");
                throw new Exception("Sync already in progress, please try again later!");
            }
        } else {
            logger.info("Skipping full sync because another synchronization is in progress!");
            throw new Exception("Synchronization is already in progress, please try again later!");
        }
    }

    /**
     * The synch method synchronizes the Unica users and roles with the external
     * LDAP users and roles (depending of the case). Basically this method's role
     * is to synchronize external users to Unica - LDAP group mapping. The fullSync
     * flag is a flag parameter that determines whether you need to perform a
     * full sync from LDAP or only a partial (time-based) synchronization.
     *
     * @throws Exception
     */
    synchronized public void sync(Date lastSyncDate, boolean fullSync) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.sync(" + fullSync + ")...");
        }
        if (logger.isInfoEnabled()) {
            logger.info("Date of last sync: " + lastSyncDate);
        }
        Calendar endSyncCalendar = null;
        Date previousLdapLastSyncStart = null;
        try {
            this.setUserSyncInProgress(true);
            this.setFullSync(fullSync);
            /**
             * ldapLastSyncStartCalendar: Start time of the current
             * synchronization.  It is saved as the last sync start in the LDAP
             * configuration; the previous value is restored if the
             * synchronization fails.
             */
            Calendar ldapLastSyncStartCalendar = Calendar.getInstance();
            // Truncated to whole seconds so it compares with the stored last-sync end, which is
            // truncated the same way.
            ldapLastSyncStartCalendar.set(Calendar.MILLISECOND, 0);
            Date currentTime = ldapLastSyncStartCalendar.getTime();
            // The previous start is kept so it can be written back if this run fails; otherwise a
            // failed run would look like a sync still in progress until the timeout ran out.
            previousLdapLastSyncStart = ldapConfiguration.getLdapLastSyncStart();
            // The start is stored before any work is done so that isSyncInProgress blocks other
            // callers for the whole run.
            ldapConfiguration.setLdapLastSyncStart(currentTime);
            String fullPeriodical = fullSync ? "Full" : "Periodical";
            if (logger.isInfoEnabled()) {
                logger.info(fullPeriodical + " LDAP sync started on:  " + currentTime);
            }

            // Load the LDAP mapped references from the configuration
            ldapReferenceGroupsMap = ldapConfiguration.getLdapReferenceGroupMap();
            ldapReferencesToAmGroupMap = ldapConfiguration.getLdapReferencesToAmGroupMap();
            //Ldap reference delimiter
            ldapReferenceDelimiter = ldapConfiguration.getLdapReferenceConfigDelimiter().trim();
            //LDAP User Login Atrribute Name
            ldapUserLogin = ldapConfiguration.getUserLogin().trim();
            userReferenceAttributeName = ldapConfiguration.getLdapUserReferenceAttributeName().trim();
            userAttributesMap = ldapConfiguration.getUserAttributesMap();
            userMappedAttributes = new ArrayList<String>();
            userMappedAttributeKeys = new ArrayList<String>();
            // The two lists are filled in the same loop so that index i of one list pairs with
            // index i of the other.
            if (userAttributesMap != null) {
                for (String attr : userAttributesMap.keySet()) {
                    String val = userAttributesMap.get(attr);
                    userMappedAttributes.add(val);
                    userMappedAttributeKeys.add(attr);
                }
            }

            // Get the existing users using the non-LDAP class functions
            buildExistingUsersList();
            /**
             * Step 1 - Synchronize the users.  If there is an error during the
             * users synchronization, the exception thrown by the syncUsers
             * method is caught below, in the catch block.
             */
            syncUsers(lastSyncDate, fullSync);
            /**
             * Final step - Map LDAP users to Unica groups.  If there is an
             * error during the mapping, the exception thrown by the
             * mapUsersToGroups method is caught below, again, in the
             * catch block.
             */
            mapUsersToGroups(lastSyncDate, fullSync);
            endSyncCalendar = Calendar.getInstance();
            endSyncCalendar.set(Calendar.MILLISECOND, 0);
            // The end time is written only after both steps succeed; a failed run leaves the old
            // end time, so the next periodical sync queries again from the same date.
            ldapConfiguration.setLdapLastSync(endSyncCalendar.getTime());
            if (logger.isInfoEnabled()) {
                logger.info(fullPeriodical + " LDAP Sync completed on: " + endSyncCalendar.getTime());
            }
        } catch (Exception e) {
            // When an exception occurs, log the error message and throw the same exception
        	e.printStackTrace();
            logger.error("Couldn't sync, cause: " + e.getMessage(), e);
            // The start is restored only when a previous value existed; on the first ever run the
            // new start stays in place and counts as in progress until the timeout.
            if(previousLdapLastSyncStart != null){
            	if (logger.isTraceEnabled()) {
                    logger.trace("Setting The last sync success time as current is failed");
                }
                ldapConfiguration.setLdapLastSyncStart(previousLdapLastSyncStart);
            }
            throw e;
        } finally {
            // The in-memory flag is cleared on success and on failure, so one failed run does not
            // block later calls to fullSync.
            this.setUserSyncInProgress(false);
        }
    }

    /**
     * Synchronizes users with LDAP server
     *
     * @param lastSyncDate
     * @param fullSync
     * @throws Exception
     */
    protected void syncUsers(Date lastSyncDate, boolean fullSync) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.synchUsers(" + lastSyncDate + ", " + fullSync + ")...");
        }
        // Build the lists of users to insert, update and deassign
        buildCreateUpdateDeleteUsersLists(lastSyncDate, fullSync);
        try {
            java.sql.Date d = new java.sql.Date(new Date().getTime());
            if (logger.isDebugEnabled()) {
                logger.debug("Inserting " + insertUsersList.size() + " user(s) in the usm_user table...");
            }

            // Set the mandatory fields for the external users being inserted
            for (int i = 0; i < insertUsersList.size(); i++) {
                User user = insertUsersList.get(i);
                user.setCreateBy(LDAP_USER_ID);
                user.setUpdateBy(LDAP_USER_ID);
                user.setCreateDate(d);
                user.setUpdateDate(d);
                user.setFailedTries(0);
                user.setPasswordReset(0);
                // External users get an empty local password; authentication goes through
                // userDaoLdap.
                user.setPassword("");
                user.setPasswordExpirationDate(d);
                user.setPasswordExpirationPolicy(0);
                user.setStatus(USMUser.STATUS_ACTIVE);
                // The full-sync deletion check only looks at users of this type.
                user.setSystemDefined(User.SYNCHED);
            }
            // Persist external users into Unica DB
            if(insertUsersList.size() > 0)
            	addUsersWithRoles(insertUsersList,fullSync);
            // Deassign the users deleted from the LDAP server from all groups
            if (deleteGroupAndUsers != null && deleteGroupAndUsers.size() > 0) {
            	// Deassignment runs before the update list is saved; both come from the same
            	// full-sync pass over existing external users.
            	deassignUsersFromAllGroups(deleteGroupAndUsers);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("userGroupMappingToDelete is null or empty, so no user-group mapping to delete!");
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Updating " + updateUsersList.size() + " user(s) in the usm_user table...");
            }
            // Set the password expiration date for the users that will be updated
            for (int i = 0; i < updateUsersList.size(); i++) {
                User curUser = updateUsersList.get(i);
                // Every updated user gets its password expiration reset to today, the same as for
                // newly inserted users.
                curUser.setPasswordExpirationDate(d);
                if (logger.isDebugEnabled()) {
                    logger.debug("curUser: " + curUser);
                    logger.debug("Successfully updated the user [" + curUser.getName() + "] with user_id [" + curUser.getId()
                            + "] in the usm_user DB table!");
                }
            }
            if(updateUsersList.size() > 0)
            	userManager.editUsers(updateUsersList);
        } catch (Exception e) {
            logger.error("This transaction is rolled back, because: " + e, e);
            throw e;
        } finally {
            logger.debug("In the finally block of the method syncUsers()...");
        }
    }

    protected void mapUsersToGroups(Date lastSyncDate, boolean fullSync) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.mapUsersToGroups(" + lastSyncDate + ", " + fullSync + ")...");
        }

        Map<String, List<String>> ldapReferenceGroupsMap = getLdapReferenceGroupsMap();
        // Returns early on an empty map, so the group-map fields are not read in that case.
        if (ldapReferenceGroupsMap.size() == 0) {
            if (logger.isInfoEnabled()) {
                logger.info("No users to sync based on LDAP reference to Unica group map!");
            }
            return;
        }

        Set<String> ldapReferences = ldapReferenceGroupsMap.keySet();
        Iterator<String> ldapReferenceIterator = ldapReferences.iterator();

        Map<String, List<Long>> ldapGroupUserIdsMap = new HashMap<String, List<Long>>();

        while (ldapReferenceIterator.hasNext()) {
            String ldapReference = ldapReferenceIterator.next();
            List<Long> actualUserObjectIds = new ArrayList<Long>();
            try {
                List<String> userNames = null;
                if (ldapGroupUsersMap != null) {
                    userNames = ldapGroupUsersMap.get(ldapReference);
                }
                if (userNames != null) {
                    for (String userName : userNames) {
                        // Names are looked up in uppercase because existingUsersMap keys are
                        // uppercase, whatever the case stored in ldapGroupUsersMap.
                        User user = existingUsersMap.get(userName.toUpperCase());
                        long userId = 0;
                        if (user != null) {
                            userId = user.getId();
                            // An ID of 0 means the user was never saved, for example when
                            // addUsersWithRoles skipped it because no partition was found.
                            if (userId != 0) {
                            	// A user is mapped only when its partition matches the partition
                            	// of the first group mapped to the reference. Other users are
                            	// logged and left alone rather than moved.
                            	if (validateUserPartition(user, ldapReference)) {
                            		actualUserObjectIds.add(userId);

                                } else {
                                    logger.warn("Skipping the updation process for user "
                                                    + user
                                                    + " as the partition id does not match with LDAP Reference map's partition ID. If you want to change it, please delete the user from Platform and then re-synch using proper LDAP reference map. ");
                                }
                            }

                        }
                    }
                }
                if (actualUserObjectIds.size() > 0) {
                    ldapGroupUserIdsMap.put(ldapReference, actualUserObjectIds);
                }
            } catch (Exception e) {
                logger.error("Skipping processing for  [" + ldapReference + "] Unica group mapping. Cause: " + e.getMessage(), e);
                logger.error("Stack Trace:\n", e);
            }
        }
        //LDAP roles deassignment is done when full Sync is done
        if(fullSync)
        {
        	Iterator<String> lgIterator = ldapReferences.iterator();
        	while (lgIterator.hasNext()) {
        		String ldapReference = lgIterator.next();
        		List<String> amGroups = ldapReferenceGroupsMap.get(ldapReference);
        		if (logger.isDebugEnabled()) {
        			logger.debug("LdapSyncUserManager.mapUsersToGroups(): groups: " + amGroups);
        		}
        		try {
        			List<Long> actualUserObjectIds = ldapGroupUserIdsMap.get(ldapReference);
        			if (actualUserObjectIds != null) {
        				// deassign the users of the LDAP group from all groups,
        				// if there are any
        				if (actualUserObjectIds.size() > 0) {
        					deassignUsersFromAllGroups(actualUserObjectIds);
        					if (logger.isInfoEnabled()) {
        						logger.info("Deassigned [" + actualUserObjectIds.size() + "] user(s) from LDAP group [" + ldapReference
        								+ "] to Unica group(s) [" + amGroups + "]");
        					}
        				} else {
        					logger.warn("No LDAP users to deassign from group");
        				}
        			} else {
        				logger.info("Skipping the deassign for  [" + ldapReference + "], because no users to deassign!");
        			}
        		} catch (Exception e) {
        			logger.warn("Skipping the deassignment for  [" + ldapReference + "]-[" + amGroups + "] Unica group mapping. Cause: "
        					+ e.getMessage(), e);
        			logger.debug("Stack Trace:\n", e);
        		}
        	}
        }
        Exception assignmentFailure = null;
        groupFilter = new GroupListFilter();
        Iterator<String> lgIterator = ldapReferences.iterator();
        while (lgIterator.hasNext()) {
        	// Built fresh for each reference; during pruning the users of the other references
        	// mapped to the same group are added as well.
        	Map<Long,Set<Long>> allUsersPerAmGroup = new HashMap<Long,Set<Long>>();
            String ldapReference = lgIterator.next();
            List<String> amGroups = ldapReferenceGroupsMap.get(ldapReference);
            if (logger.isDebugEnabled()) {
                logger.debug("LdapSyncUserManager.mapUsersToGroups(): groups: " + amGroups);
            }
            try {
                // For each LDAP group, assign users to each Unica group defined
                // in the reference map
                List<Long> actualUserObjectsIds = ldapGroupUserIdsMap.get(ldapReference);
                if (actualUserObjectsIds != null) {
                    // assign the users from LDAP group to Unica groups, if there
                    // are any LDAP
                    // users to assign to groups
                    if (actualUserObjectsIds.size() > 0) {
                        // The mapped group names are resolved to group IDs; an unknown name throws
                        // InvalidASMGroupReferenceException, which is caught below and skips only
                        // this reference.
                        List<Long> actualGroupObjectsIds = groupFilter.validateGroups(amGroups, true);
                        if (logger.isDebugEnabled()) {
                            logger.debug("mapUsersToGroups():actualGroupObjects.size: " + actualGroupObjectsIds.size());
                        }
                        // For each LDAP group a List of users is persisted
                        try {
                            assignUsersToGroups(actualUserObjectsIds, actualGroupObjectsIds, true);
                        } catch (RuntimeException re) {
                            assignmentFailure = re;
                            throw re;
                        }
                        for(Long groupId:actualGroupObjectsIds)
                        {
                        	Set<Long> userIdsForGroup = allUsersPerAmGroup.get(groupId);
                        	if(userIdsForGroup == null)
                        	{
                        		userIdsForGroup = new HashSet<Long>();
                        	}
                        	userIdsForGroup.addAll(actualUserObjectsIds);
                        	allUsersPerAmGroup.put(groupId, userIdsForGroup);
                        }
                        if (logger.isInfoEnabled()) {
                            logger.info("Assigned [" + actualUserObjectsIds.size() + "] user(s) from LDAP group [" + ldapReference
                                    + "] to Unica group(s) [" + amGroups + "]");
                        }
                    } else {
                        logger.warn("No LDAP users to assign group [" + amGroups + "] with");
                    }
                } else {
                    logger.info("Skipping the synchronization for  [" + ldapReference + "]-[" + amGroups
                            + "] Unica group mapping because no new/updated LDAP users to sync!");
                }
                // ldapGroupModifiedMap is filled only in the periodical base-DN search path, so
                // this pruning happens only there.
                Boolean groupIsModified = ldapGroupModifiedMap.get(ldapReference);
                //For modified groups, remove the group members in the db that are not among the synchronized LDAP users
                if(!fullSync && groupIsModified != null && groupIsModified)
                {
                	Set<UserRoleMap> userRoleMapsForDelete = new HashSet<UserRoleMap>();
                	Date nowDate = Calendar.getInstance().getTime();
                	// Only groups that received users in this run are pruned; if no users matched,
                	// allUsersPerAmGroup is empty and nothing is removed.
                	for(Long groupId:allUsersPerAmGroup.keySet())
                	{
                		// A group also mapped to a reference whose full membership is not known in
                		// this run is not pruned.
                		Set<Long> otherReferencesUserIds = getUserIdsFromOtherReferences(groupId, ldapReference, ldapGroupUserIdsMap);
                		if(otherReferencesUserIds == null)
                		{
                			continue;
                		}
                		List<User> currentUsersForGroupFromDb = userManager.getUsersForRole(groupId);
                		Set<Long> currentUsersForGroupFromLdapConfig = allUsersPerAmGroup.get(groupId);
                		currentUsersForGroupFromLdapConfig.addAll(otherReferencesUserIds);
                		Map<Long,Long> userIdsMap = new HashMap<Long,Long>();
                		for(Long id:currentUsersForGroupFromLdapConfig)
                		{
                			userIdsMap.put(id,id);
                		}
                		for(User u:currentUsersForGroupFromDb)
                		{
                			long uid = u.getId();
                			if(userIdsMap.get(uid) == null)
                			{
                				UserRoleMapId urmId = new UserRoleMapId(uid, groupId);
                				// The create and update dates are filled only to build the key
                				// object; deletion uses the user/role ID pair.
                				UserRoleMap newUrm = new UserRoleMap(urmId, nowDate, nowDate);
                				userRoleMapsForDelete.add(newUrm);
                			}
                		}
                	}
                	roleManager.deleteUserRoleMaps(userRoleMapsForDelete);
                	// The audit runs after the delete, so an audit failure cannot stop the
                	// removal.
                	auditGroupRemovalForUsers(userRoleMapsForDelete);
                }
            } catch (InvalidASMGroupReferenceException iagre) {
                logger.warn("Skipping the synchronization for  [" + ldapReference + "]-[" + amGroups
                        + "] Unica group mapping because group(s) not in AM. Cause: " + iagre.getMessage());
                logger.debug("Stack Trace:\n", iagre);
            } catch (Exception e) {
                logger.error("Skipping the synchronization for  [" + ldapReference + "]-[" + amGroups + "] Unica group mapping. Cause: "
                        + e.getMessage(), e);
                logger.error("Stack Trace:\n", e);
            }
        }
        if (assignmentFailure != null) {
            throw assignmentFailure;
        }
    }

    /**
     * @param userRoleMapSet
     */
    private void auditGroupRemovalForUsers(Set<UserRoleMap> userRoleMapSet) {
        // Auditing is done only when global auditing is on and the ldapMembershipEvent is not
        // disabled.
        if (AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("ldapMembershipEvent")) {
        	String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("ldapMembershipEvent");
        	for(UserRoleMap map:userRoleMapSet)
        	{
        		try {
					User user = UserManager.getInstance().getUser(map.getId().getUserId());
					String userName = user.getName();
					String groupName = RoleManager.getInstance().getRole(map.getId().getRoleId()).getName();
					String desc= "audit.ldapUserRemovedDesc-@@-" + userName + "-##-" + groupName;
					logger.debug("Auditing removal of user " + userName + " from Group " + groupName);
                    Audit.getInstance().logEvent("N/A", severity, desc, "UsersRemovedFromGroupOnLDAPServer",
                            19, user.getPartitionId());
				} catch (DbAccessException excp) {
					logger.error("Error accessing user information for auditing.", excp);
					// On the first lookup failure the remaining entries are not audited; the
					// removals themselves have already been made.
					break;
				}
        	}
        }
		
	}

	/**
     * @param actualUserObjectIds
     */
    private void auditAllGroupsDeletion(List<Long> actualUserObjectIds) {
        if (AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("ldapMembershipEvent")) {
        	String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("ldapMembershipEvent");
        	// All users are logged in one event under the partition of the last user read, or -1
        	// if no user could be read.
        	Long partitionId = -1L;
        	List<String> userNames = new ArrayList<String>();
        	for(Long userId:actualUserObjectIds)
        	{
        		try {
					User user = UserManager.getInstance().getUser(userId);
					userNames.add(user.getName());
					partitionId = user.getPartitionId();
				} catch (DbAccessException e) {
					logger.error("Error accessing user information for auditing.", e);
					break;
				}
        	}
        	if(actualUserObjectIds != null && actualUserObjectIds.size() > 0)
        	{
        		 String desc= "audit.ldapGroupAssignmentsRemovedDesc-@@-" + actualUserObjectIds.size();
                 String detail = "audit.ldapGroupAssignmentsRemovedDetail-@@-" + userNames.toString();
                 // The detail text is cut to 2000 characters; long user lists are truncated.
                 if (detail != null && detail.length() > 2000)
                 {
                     detail = detail.substring(0, 2000);
                 }
                 logger.trace("Auditing removing of users " + actualUserObjectIds.size() + " from all Groups");
                 Audit.getInstance().logEvent("N/A", severity, desc, detail, "UsersRemovedFromLDAPServerGroup",
                         17, partitionId);
        	}
        }
		
	}

	/**
     * @param userObjectIds
     * @param groupId
     */
    private void auditLdapGroupAssign(List<Long> userObjectIds, Long groupId) {
         if (AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("ldapMembershipEvent")) {
        	 String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("ldapMembershipEvent");
        	 Long partitionId = -1L;
        	 List<String> userNames = new ArrayList<String>();
        	 List<String> updatedUserNames = new ArrayList<String>();
        	 // On a periodical sync only users inserted or updated in this run are audited, so
        	 // unchanged users who are merely reassigned produce no audit entry.
        	 if(!isFullSync())
        	 {
        		 for(User user:insertUsersList)
        		 {
        			 updatedUserNames.add(user.getName());
        		 }
        		 for(User user:updateUsersList)
        		 {
        			 updatedUserNames.add(user.getName());
        		 }
        	 }
        	 for(Long userId:userObjectIds)
         	{
         		try {
 					User user = UserManager.getInstance().getUser(userId);
 					if(!isFullSync() && !updatedUserNames.contains(user.getName()))
 					{
 						continue;
 					}
 					userNames.add(user.getName());
 					partitionId = user.getPartitionId();
 				} catch (DbAccessException excp) {
 					logger.error("Error accessing user information for auditing.", excp);
 					break;
 				}
         	}
        	 String groupName = null;
        	 try {
				groupName = RoleManager.getInstance().getRole(groupId).getName();
			} catch (DbAccessException e) {
				logger.error("Error accessing group information for auditing.", e);
			}
        	 // On a periodical sync the count and the listed names come from updatedUserNames (all
        	 // changed users in the run), not only the ones in this group.
        	 int size = isFullSync()?userNames.size():updatedUserNames.size();
        	 if(size > 0)
        	 {
        		 String desc= "audit.ldapGroupAssignmentsAddedDesc-@@-" + groupName + "-##-" + size;
                 String detail = "audit.ldapGroupAssignmentsAddedDetail-@@-" + groupName + "-##-" + (isFullSync()?userNames.toString():updatedUserNames.toString());
                 if (detail != null && detail.length() > 2000)
                 {
                     detail = detail.substring(0, 2000);
                 }
                 Audit.getInstance().logEvent("N/A", severity, desc, detail, "UsersAddedToGroupOnLDAPServer",
                         18, partitionId);
        	 }
         }
		
	}

	/**
     * Modifies the insertUsersList, updateUsersList, deleteGroupAndUsers lists
     * objects depending on the users obtained from the LDAP server for a
     * specific date (last user synchronization).
     *
     * This method build the following:
     *
     * 1.  List of users to update to Platform usm_user table (added). 2.  List
     * of users to update to Platform usm_user table (modified).
     *
     * @param lastSyncDate
     *            Date of last synchronization used to filter out out what user
     *            data to retrieve from the LDAP server (i.e. get users added
     *            after that date only).
     *
     * @throws Exception
     */

    protected void buildCreateUpdateDeleteUsersLists(Date lastSyncDate, boolean fullSync)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.buildCreateUpdateDeleteUsersList(" + lastSyncDate + ", " + fullSync + ")...");
        }

        // All per-run collections are recreated here, so nothing from an earlier run is carried
        // over into this one.
        insertUsersList = new ArrayList<User>();
        updateUsersList = new ArrayList<User>();
        deleteGroupAndUsers = new ArrayList<Long>();
        ldapUsersMap = new HashMap<String, User>();
        ldapGroupUsersMap = new HashMap<String, List<String>>();
        usersDnsMap = new HashMap<String, String>();
        ldapGroupUsersDnsMap = new HashMap<String, Set<String>>();
        ldapGroupModifiedMap = new HashMap<String, Boolean>();

        List<User> ldapUsersList = new ArrayList<User>();

        // Validate the LDAP reference groups
        validateLDAPReferenceGroups();
        ldapUsersList = getLdapUsersAndGroups(lastSyncDate, fullSync);

        if (logger.isInfoEnabled()) {
            logger.info("[" + ldapUsersList.size() + "] LDAP user(s) to synchronize");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("LDAPSyncUserManagerbuildCreateUpdateDeleteUsersLists(): ldapUsersMap.size(): " + ldapUsersMap.size());
        }
          // FULL SYNC from all the synchronized user lists.
        if (fullSync) {
            Set<String> existingUserKeySet = existingUsersMap.keySet();
            // Get the users deleted from LDAP
                for (String key : existingUserKeySet) {
                    User existingUser = existingUsersMap.get(key);
                    // only the external users (used for updation and deletion
                    // from ldap)
                    if (existingUser.getSystemDefined() == User.SYNCHED) {
                        if (!ldapUsersMap.containsKey(existingUser.getName().toUpperCase())) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("External user [" + existingUser.getName() + "] deleted from LDAP directory");
                            }
                            // Users already marked deleted are not updated again, but they are still
                            // deassigned from all groups on each full sync.
                            if (existingUser.getStatus() != USMUser.STATUS_DELETED_FROM_LDAP) {
                                existingUser.setStatus(USMUser.STATUS_DELETED_FROM_LDAP);
                                updateUsersList.add(existingUser);
                            }
                            deleteGroupAndUsers.add(existingUser.getId());
                        } else {
                        	logger.debug("This external user in the database is still in the LDAP Directory, will be handled in the next loop...");
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("LDAPSyncUserManager.buildCreateUpdateDeleteUsersLists(): Internal user [" + existingUser.getName()
                                    + "]");
                        }
                    }
                }
        }

        Date now = new Date();
        List<String> mappedAttrKeys = this.getUserMappedAttributeKeys();
        User ldapUser = null;
        for (int i = 0; i < ldapUsersList.size(); i++) {
        	boolean entryChanged = false;
            ldapUser = ldapUsersList.get(i);

            String ldapUserName = ldapUser.getName().toUpperCase();
            if (existingUsersMap.containsKey(ldapUserName)) {

                User existingUser = existingUsersMap.get(ldapUserName);
                /*
                 * locks the internal user to change the status of user as a synced user
                 */
                if (existingUser != null) {
                	// The asm_admin account is never changed by sync, even when LDAP has a user
                	// with the same name.
                	if(existingUser.getName().equals("asm_admin"))
	                {
	                	continue;
	                }
                    int existingUserAttr = existingUser.getSystemDefined();
                    // An existing external user counts as changed only when it comes back from
                    // STATUS_DELETED_FROM_LDAP or a mapped attribute differs.
                    if (existingUserAttr == User.SYNCHED ) {
                        if (existingUser.getStatus() == USMUser.STATUS_DELETED_FROM_LDAP) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Recreated LDAP user [" + existingUser.getName() + " ] ");
                            }
                          entryChanged = true;
                          existingUser.setStatus(USMUser.STATUS_ACTIVE);
                        }
                    }else{
                        // locks the user account to internal to synced user
                        // and makes the status active
                        entryChanged = true;
                        existingUser.setUpdateBy(LDAP_USER_ID);
                        existingUser.setUpdateDate(now);
                        existingUser.setFailedTries(0);
                        existingUser.setPasswordReset(0);
                        existingUser.setPasswordExpirationDate(now);                  
                        existingUser.setStatus(USMUser.STATUS_ACTIVE);
                        existingUser.setSystemDefined(User.SYNCHED);
                        if (logger.isDebugEnabled()) {
                            logger.debug("user [" + existingUser.getName() + " ]type changed to synched user");
                        }
                    }
                    entryChanged |= checkAndUpdateMappedAttributes(existingUser, ldapUser, mappedAttrKeys);
                    if(entryChanged){
                    	updateUsersList.add(existingUser);
                    }
                }
            } else {
                // New users are also added to existingUsersMap so that mapUsersToGroups can find
                // them once they have IDs after insert.
                ldapUser.setStatus(USMUser.STATUS_ACTIVE);
                insertUsersList.add(ldapUser);
                existingUsersMap.put(ldapUserName, ldapUser);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("buildCreateUpdateDeleteUsersLists(): insertUsersList.size(): " + insertUsersList.size());
            logger.debug("buildCreateUpdateDeleteUsersLists(): updateUsersList.size(): " + updateUsersList.size());
        }
    }

    /**
     * Loops through all internal and external users in a Platform installation,
     * and builds in memory the existingUsersMap object.
     */
    protected void buildExistingUsersList() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.buildExistingUsersList()...");
        }
        existingUsersMap = new HashMap<String, User>();
        Date now = Calendar.getInstance().getTime();
        Date when = null;
        try {
        	// If loading fails, the error is logged and rethrown so that the sync stops.
        	List<User> users = userManager.getAllUsers();
            for (User user : users) {
                when = user.getUpdateDate();
                // Missing update and expiration dates are filled with the current time before the
                // users are saved again by editUsers.
                if (when == null) {
                    user.setUpdateDate(now);
                }

                when = user.getPasswordExpirationDate();
                if (when == null) {
                    user.setPasswordExpirationDate(now);
                }

                // Keys are uppercase, so names that differ only in case collapse into one entry
                // and the last one read wins.
                existingUsersMap.put(user.getName().toUpperCase(), user);
            }
        } catch (Exception e) {
            logger.error("LDAPSyncUserManager.buildExistingUsersList(): Cannot get all users", e);
            throw new RuntimeException(e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("buildExistingUsersList(): existingUsersMap.size(): " + existingUsersMap.size());
        }
    }

    public void assignUsersToGroups(List<Long> users, List<Long> groups, boolean IsCheckBeforeSave) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering assignUsersToGroup(" + users.size() + "users, " + groups + ")...");
        }
        // Assign the users to each group in the list
        if (users.size() == 0) {
            logger.error("assignUsersToGroups(): No users to assign since no users in usmUsers list");
            return;
        }
        try {
            for (Long group : groups) {
                persistUsersToGroup(users, group, IsCheckBeforeSave);
                auditLdapGroupAssign(users, group);
            }
        } catch (Exception e) {
            logger.error("Exception in assignUsersToGroups(), cause: " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Persists the mapping of each user in the userIds list to the group
     * specified in the groupId parameter.
     *
     * @param userIds
     *            List of IDs of users assigned to group with ID groupId.
     * @param groupId
     *            ID of the group that the users should be assigned to.
     *
     * @throws Exception
     */
    public void persistUsersToGroup(List<Long> userIds, Long groupId, boolean IsCheckBeforeSave) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering persistUsersToGroup(" + userIds + ", " + groupId + ", " + IsCheckBeforeSave + ")...");
        }
        if (userIds.size() == 0) {
            logger.error("No users-group assignment to persist since no user IDs in the userIds list");
            return;
        }
        if (groupId == null) {
            logger.error("Cannot persist the user-group mapping, since the groupId is null!");
            throw new IllegalArgumentException("Cannot persist the user-group mapping, since the groupId is null!");
        }
        // IsCheckBeforeSave is passed through unchanged to RoleManager.updateUsersToGroup.
        roleManager.updateUsersToGroup(userIds, groupId, IsCheckBeforeSave);
    }

    public void deassignUsersFromAllGroups(List<Long> userIds) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering deassignUsersFromAllGroups(" + userIds.size() + " userIds)...");
        }
        if (userIds.size() == 0) {
            logger.error("deassignUsersFromAllGroups(): No users to deassign since no user IDs in userIds list");
            return;
        }
        try {
            roleManager.deleteUsersFromAllGroups(userIds);
            auditAllGroupsDeletion(userIds);
        } catch (Exception e) {
            logger.error("Exception in deassignUsersFromAllGroups(), cause: " + e.getMessage(), e);
        }
    }

    /**
     * Checks for pre-conditions that must be valid, before executing a
     * synchronization process, otherwise an exception is thrown, describing the
     * problem.
     *
     * @throws Exception
     */
    public static void checkPreConditions(boolean fullSync) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPSyncUserManager.checkPreConditions()...");
        }
        boolean isSyncEnabled = false;
        try {
            isSyncEnabled = ldapConfiguration.isSyncEnabled();
        } catch (Exception ex) {
            throw new Exception("Missing the LDAP configuration data in the database, please perform the migration!", ex);
        }
        // When sync is disabled, none of the checks below run and the method returns without
        // error.
        if (isSyncEnabled) {
            // Validate the synchronization interval.
            int syncInterval = ldapConfiguration.getSyncInterval();
            // A zero or negative interval is allowed only for a full sync, which does not depend
            // on the schedule.
            if (syncInterval <= 0 && !fullSync) {
                throw new Exception("Invalid LDAP synchronization interval:  " + syncInterval);
            }
            // Validate that the LDAP-AM Group Mapping has been properly field out
            List ldapReferencesMapping = ldapConfiguration.getLdapReferencesToAmGroupMap();
            for (int i = 0; i < ldapReferencesMapping.size(); i++) {
                String ldapReference = (String) ldapReferencesMapping.get(i);
                // The literal [CHANGE ME] placeholder, in a reference or in a mapped group, stops
                // the sync with an error.
                if (ldapReference.equals("[CHANGE ME]")) {
                    throw new Exception("Invalid LDAP reference in LDAP-AM mapping [" + ldapReference + "]!");
                }
                List mappedGroups = ldapConfiguration.getMappedGroupName(ldapReference);
                for (int j = 0; j < mappedGroups.size(); j++) {
                    String mappedGroup = (String) mappedGroups.get(j);
                    if (mappedGroup.equals("[CHANGE ME]")) {
                        throw new Exception("Invalid group in LDAP-AM mapping [" + mappedGroup + "]!");
                    }
                }
            }
            // Validate that user login name, which is the user_login mapped in the config file is not null or empty.
            try {
				String ldapLoginAttributeName = ldapConfiguration.getUserLogin();
				if (logger.isDebugEnabled()) {
	            	logger.debug("User Login: " + ldapLoginAttributeName);
	            }
	            if (ldapLoginAttributeName == null || ldapLoginAttributeName.trim().length() == 0) {
	                throw new Exception("Cannot create Platform User objects from LDAP objects because the Platform user login attribute "
	                    + "has not been mapped to a valid LDAP attribute name in the config file:\n"
	                    + "e.g.  <user_login>uid</user_login>");
	            }
            	}
            	catch (Exception e) {
	             logger.error("Exception in method checkPreConditions(" + fullSync + "). Cause: " +e.getMessage(),e);
	             throw e;
            	}
        }
    }

    /**
     * Checks and updates the mapped attributes of an existing user.
     *
     * @param existingUser - user from platform
     * @param ldapUser - user from ldap
     * @param mappedAttrs - user mapped ldap attribute keys
     * @return true if any mapped attribute of the existing user was changed
     */
     protected boolean checkAndUpdateMappedAttributes(User existingUser , User ldapUser , List<String> mappedAttrs){
    	 boolean entryChanged = false;
    	 for(String attr : mappedAttrs){
    		 // Attribute keys are matched without regard to case. A null LDAP value never clears
    		 // an existing value; it only leaves it unchanged.
    		 if(attr.equalsIgnoreCase("user_login")){
    			 String ldapUserName = ldapUser.getName();
    			 // Renaming is case-sensitive here, while the user lookup is case-insensitive, so
    			 // a change in case only updates the stored name.
    			 if(ldapUserName != null && !ldapUserName.equals(existingUser.getName())){
    				 existingUser.setName(ldapUserName);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("country")){
    			 String ldapUserCountry = ldapUser.getCountry();
    			 if(ldapUserCountry != null &&  !ldapUserCountry.equals(existingUser.getCountry())){
    				 existingUser.setCountry(ldapUserCountry);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("department")){
    			 String ldapUserDepartment = ldapUser.getDepartment();
    			 if(ldapUserDepartment != null && !ldapUserDepartment.equals(existingUser.getDepartment())){
    				 existingUser.setDepartment(ldapUserDepartment);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("first_name")){
    			 String ldapUserFirstName = ldapUser.getFirstName();
    			 if(ldapUserFirstName != null &&  !ldapUserFirstName.equals(existingUser.getFirstName())){
    				 existingUser.setFirstName(ldapUserFirstName);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("last_name")){
    			 String ldapUserLastName = ldapUser.getLastName();
    			 if(ldapUserLastName != null &&  !ldapUserLastName.equals(existingUser.getLastName())){
    				 existingUser.setLastName(ldapUserLastName);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("organization")){
    			 String ldapUserOrganization = ldapUser.getOrganization();
    			 if(ldapUserOrganization != null &&  !ldapUserOrganization.equals(existingUser.getOrganization())){
    				 existingUser.setOrganization(ldapUserOrganization);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("user_email")){
    			 String ldapUserEmail = ldapUser.getEmail();
    			 if(ldapUserEmail != null &&  !ldapUserEmail.equals(existingUser.getEmail())){
    				 existingUser.setEmail(ldapUserEmail);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("user_title")){
    			 String ldapUserTitle = ldapUser.getTitle();
    			 if(ldapUserTitle != null &&  !ldapUserTitle.equals(existingUser.getTitle())){
    				 existingUser.setTitle(ldapUserTitle);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("alternate_login")){
    			 String ldapUserAltLogin = ldapUser.getAltLogin();
    			 if(ldapUserAltLogin != null && !ldapUserAltLogin.equals(existingUser.getAltLogin())){
    				 existingUser.setAltLogin(ldapUserAltLogin);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("address1")){
    			 String ldapUserAddress1 = ldapUser.getAddress1();
    			 if(ldapUserAddress1 != null &&  !ldapUserAddress1.equals(existingUser.getAddress1())){
    				 existingUser.setAddress1(ldapUserAddress1);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("address2")){
    			 String ldapUserAddress2 = ldapUser.getAddress2();
    			 if(ldapUserAddress2 != null &&  !ldapUserAddress2.equals(existingUser.getAddress2())){
    				 existingUser.setAddress2(ldapUserAddress2);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("phone1")){
    			 String ldapUserPhone1 = ldapUser.getPhone1();
    			 if(ldapUserPhone1 != null &&  !ldapUserPhone1.equals(existingUser.getPhone1())){
    				 existingUser.setPhone1(ldapUserPhone1);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("phone2")){
    			 String ldapUserPhone2 = ldapUser.getPhone2();
    			 if(ldapUserPhone2 != null &&  !ldapUserPhone2.equals(existingUser.getPhone2())){
    				 existingUser.setPhone2(ldapUserPhone2);
    				 entryChanged = true;
    			 }
    		 }else if(attr.equalsIgnoreCase("phone3")){
    			 String ldapUserPhone3 = ldapUser.getPhone3();
    			 if(ldapUserPhone3 != null && !ldapUserPhone3.equals(existingUser.getPhone3())){
    				 existingUser.setPhone3(ldapUserPhone3);
    				 entryChanged = true;
    			 }
    		 }
    	 }
    	 return entryChanged;
     }

    /**
     * Gets all users under all LDAP references defined in the configuration,
     * and adds them to the ldapUsersMap object.
     *
     * @param lastSyncDate
     *            Date object representing the previous synchronization.
     * @param fullSync
     *            true to get all users, false to get only the users
     *            created/modified after lastSyncDate.
     *
     * @return List containing User objects for each user found in the LDAP
     *         server under the configured groups.
     * @throws Exception
     *
     */
    protected List<User> getLdapUsersAndGroups(Date lastSyncDate, boolean fullSync) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("LDAPSyncUserManager.getLdapUsersAndGroups(" + lastSyncDate + ")...");
        }
        List<User> users = new ArrayList<User>();
        Map<String, String> uDnsMap = new HashMap<String, String>();
        Set<String> usersDns = null;
        String userLdapReference;
        Set<String> ldapGroupUserNames;
        Set<String> ldapReferenceList = ldapReferenceGroupsMap.keySet();
        if (ldapReferenceList.size() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("No users to sync based on LDAP reference to Unica group map!");
            }
            return Collections.emptyList();
        }

        // One LDAP context is shared by all queries in this call and destroyed once at the end. It
        // is not destroyed if an exception escapes before that.
        SuiteSingleLdapContext ldapContext = new SuiteSingleLdapContext(SuiteLdapContextSourceFactory.getInstance(LDAP_SYNCHRONIZATION_CONTEXT_SOURCE));

        // A periodical sync with a known last date queries only changes since that date; a full
        // sync or a null date falls through to the full per-reference query.
        if (!fullSync && lastSyncDate != null) {
            boolean baseDNSearch = false;
            // Checking for base DN search enabled
            baseDNSearch = LDAPConfigurationMaster.getInstance().getBooleanValueByPath("Affinium|suite|security|ldapSynchronization|ldapProperties|ldapBaseDNSyncSearchEnabled");
            if (logger.isDebugEnabled()) {
                logger.debug("Base DN Search is :-" + baseDNSearch);
            }
            if (!baseDNSearch) {
                Iterator iterator = ldapReferenceList.iterator();
                while (iterator.hasNext()) {
                    String groupNameSearchBase = (String) iterator.next();
                    usersDns = userDaoLdap.getLdapUserDnsByReference(groupNameSearchBase, false, lastSyncDate, ldapContext);
                    if (usersDns != null && usersDns.size() > 0) {
                        Map<String, String> ldapUsersDnsMap = new HashMap<String, String>();
                        List<User> ldapUsersByDns = userDaoLdap.getLdapUsersByDns(usersDns, ldapUsersDnsMap, true, lastSyncDate, ldapContext);
                        ldapGroupUserNames = new HashSet<String>();
                        Iterator iterator2 = ldapUsersByDns.iterator();
                        while (iterator2.hasNext()) {
                            User UserObj = (User) iterator2.next();
                            if (UserObj != null) {
                                String userName = UserObj.getName().trim();
                                // On this path, ldapGroupUsersMap keeps names in their original
                                // case, while the full-sync path stores uppercase names.
                                // findGroupPartitionIdForUser depends on that difference.
                                ldapUsersMap.put(userName.toUpperCase(), UserObj);
                                ldapGroupUserNames.add(userName);
                            } else if (logger.isDebugEnabled()) {
                                logger.debug("Users Obj is null");
                            }
                        }
                        ldapGroupUsersMap.put(groupNameSearchBase, new ArrayList<String>(ldapGroupUserNames));
                    } else if (logger.isDebugEnabled()) {
                        logger.debug("No users found in the group:-" + groupNameSearchBase);
                    }
                }
                // Search using BaseDn
            } else {
                Map<String, String> muDnsMap = new HashMap<String, String>();
                Map<String, User> modUsersMap = new HashMap<String, User>();
                String usersSearchBase = AMConfigDB.getInstance().getLdapBasedn();
                List<User> modUsers = userDaoLdap.getLdapUsers(muDnsMap, true, lastSyncDate, ldapContext, usersSearchBase);
                for(User u : modUsers){
                	if(u != null){
                		String un = u.getName();
                		if (StringUtils.isNotBlank(un)){
                			modUsersMap.put(un.trim(), u);
                		}
                	}
                }
                for (String ldapReference : ldapReferenceList) {
                	ldapGroupUserNames = new HashSet<String>();
                	Set<String> modMemberUsersDns = null;
                    userLdapReference = ldapReference.trim();
                    if (logger.isDebugEnabled()) {
                        logger.debug("LDAPSyncUserManager.getLdapUsersAndGroups(): userLdapReference: " + userLdapReference);
                    }
                    // find the User DNs of the new/modified users in the LDAP
                    // groups
                    if(modUsers.size() > 0)
                    {
                    	usersDns = userDaoLdap.getLdapUserDnsByReference(userLdapReference, false, lastSyncDate, ldapContext);
                    	ldapGroupUsersDnsMap.put(userLdapReference, usersDns);
                    	for(String uDn:usersDns)
                    	{
                    		if(uDn != null){
                    			DistinguishedName uDnObj = new DistinguishedName(uDn);
                    			// The last RDN of the parsed DN is used as the key into the DN map
                    			// from the base-DN search.
                    			String userCn = uDnObj.getLdapRdn(uDnObj.size()-1).getValue();
                    			String userName = muDnsMap.get(userCn);
                    			if (StringUtils.isNotBlank(userName)){
                    				userName = userName.trim();
                    				ldapGroupUserNames.add(userName);
                    				usersDnsMap.put(uDn, userName);
                    				// A name found in muDnsMap but not in modUsersMap stores a
                    				// null value here.
                    				ldapUsersMap.put(userName.toUpperCase(), modUsersMap.get(userName));
                    			}
                    		}
                    	}
                    }
                    // The second query (the true flag) gets the members of groups whose membership
                    // changed; any result marks the reference as modified for pruning in
                    // mapUsersToGroups.
                    modMemberUsersDns = userDaoLdap.getLdapUserDnsByReference(userLdapReference, true, lastSyncDate, ldapContext);
                    Map<String, String> mmuDnsMap = new HashMap<String, String>();
                    Map<String, User> modMemberUsersMap = new HashMap<String, User>();
                    if (modMemberUsersDns.size() > 0) {
                        ldapGroupModifiedMap.put(userLdapReference, Boolean.TRUE);
                        List<User> modMemberUsers = userDaoLdap.getLdapUsersByDns(modMemberUsersDns, mmuDnsMap, false, lastSyncDate, ldapContext);
                        for(User u : modMemberUsers){
                        	String un = u.getName();
                    		if (StringUtils.isNotBlank(un)){
                    			modMemberUsersMap.put(un.trim(), u);
                    		}
                        }
                        for (String uDn : modMemberUsersDns) {
                            String userName = mmuDnsMap.get(uDn);
                            if (StringUtils.isNotBlank(userName)) {
                            	userName = userName.trim();
                            	ldapGroupUserNames.add(userName);
                            	usersDnsMap.put(uDn, userName);
                            	ldapUsersMap.put(userName.toUpperCase(), modMemberUsersMap.get(userName));
                            }
                        }
                    }
                    // Each reference gets an entry even when it is empty; a modified group with no
                    // synchronized users then prunes nothing, because no group IDs are collected
                    // for it.
                    ldapGroupUsersMap.put(userLdapReference, new ArrayList<String>(ldapGroupUserNames));
                    if (logger.isInfoEnabled()) {
                    	logger.info("Successfully obtained [" + ldapGroupUserNames.size() + "] created/modified users for LDAP Reference [" + userLdapReference
                                    + "]");
                    }
                    }
                }
        } else {

            for (String ldapReference : ldapReferenceList) {
                userLdapReference = ldapReference.trim();
                if (logger.isDebugEnabled()) {
                    logger.debug("LDAPSyncUserManager.getLdapUsersAndGroups(): userLdapReference: " + userLdapReference);
                }
                users = new ArrayList<User>();
                ldapGroupUserNames = new HashSet<String>();
                uDnsMap = new HashMap<String, String>();
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info("Performing users' synchronization for LDAP Reference [" + userLdapReference + "]");
                    }
                    usersDns = userDaoLdap.getLdapUserDnsByReference(userLdapReference, false, lastSyncDate, ldapContext);
                    users = userDaoLdap.getLdapUsersByDns(usersDns, uDnsMap, false, lastSyncDate, ldapContext);
                    usersDnsMap.putAll(uDnsMap);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Users from LDAP: " + users);
                        logger.debug("Fetching " + users.size() + " users from LDAP Reference:" + userLdapReference);
                    }
                    for (int j = 0; j < users.size(); j++) {
                        User u = users.get(j);
                        // Full-sync names are stored in uppercase both as map keys and in the
                        // group lists.
                        String userName = u.getName().toUpperCase();
                        ldapUsersMap.put(userName, u);
                        ldapGroupUserNames.add(userName);
                    }
                    ldapGroupUsersMap.put(userLdapReference, new ArrayList<String>(ldapGroupUserNames));
                    if (logger.isInfoEnabled()) {
                        logger.info("Successfully obtained [" + users.size() + "] users for LDAP Reference [" + userLdapReference + "]");
                    }
                } catch (Exception ex) {
                    logger.error("Skipping userGroup: " + userLdapReference + " Reason: " + ex.getMessage(), ex);
                    ldapContext.destroy();
                    throw ex;
                }
            }
        }
        ldapContext.destroy();
        // Drop the users whose login name is not valid
        if(ldapUsersMap != null && !ldapUsersMap.isEmpty()){
        	// Check The User Login Name 
        	Iterator<String> loginNameIterator = ldapUsersMap.keySet().iterator();
        	while(loginNameIterator.hasNext()){
        		String userLoginNameKey = loginNameIterator.next();
        		// Blank keys are kept; only non-blank names that fail the validator are removed.
        		if (StringUtils.isNotBlank(userLoginNameKey)){
        			Boolean valid = NameValidator.isLoginNameValid(userLoginNameKey);
                	if(!valid)
                	{
                		logger.warn("Skipping user " + userLoginNameKey + " Because user login name is invalid. Please see the Administration docuementation for allowed characters in login name.");
                		// Removed through the iterator so that the key set can be changed while it
                		// is being walked.
                		loginNameIterator.remove();
                	}
        		}
        	}
        }
        // The result comes from the deduplicated map, so a user found under several references
        // appears once.
        List<User> ldapUsersList = new ArrayList<User>(ldapUsersMap.values());
        if (logger.isDebugEnabled()) {
            logger.debug("getLdapUsersAndGroups(): Obtained " + ldapUsersList.size() + " users from LDAP server!");
        }
        return ldapUsersList;
    }

    /**
     * Checks if there is a synchronization in progress, globally.
     *
     * @param lastSyncCalendar
     *            Time of the last synchronization end saved in the
     *            configuration.
     * @param currentCalendar
     *            Current time.
     *
     * @return true, if a synchronization is in progress, false otherwise.
     * @throws Exception
     */
    protected static boolean isSyncInProgress(Calendar lastSyncCalendar, Calendar currentCalendar) throws Exception {
        if (logger.isDebugEnabled() && (lastSyncCalendar != null)) {
            logger.debug("isSyncInProgress with ldapLastSync=" + lastSyncCalendar.getTimeInMillis());
        }
        LDAPConfigurationMaster ldapConfiguration = LDAPConfigurationMaster.getInstance();
        int syncTimeoutInMinutes = ldapConfiguration.getLdapSyncTimeout();
        if (logger.isInfoEnabled()) {
            logger.info("Sync timeout in minutes: " + syncTimeoutInMinutes);
        }
        Date lastSyncStartDate = ldapConfiguration.getLdapLastSyncStart();
        // Get the time of the sync attempt
        Calendar lastSyncStartCalendar = Calendar.getInstance();
        // With no recorded start, a date one year back is used, so it is earlier than any recent
        // end and no sync is reported as running.
        if (lastSyncStartDate == null) {
            lastSyncStartCalendar.add(Calendar.YEAR, -1);
        } else {
            lastSyncStartCalendar.setTime(lastSyncStartDate);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("lastSyncStartTime in milliseconds: " + lastSyncStartCalendar.getTimeInMillis());
        }
        // A sync counts as running only when its recorded start is later than the last recorded
        // end, so a finished run (end after start) never blocks a new one.
        boolean syncStarted = (lastSyncStartCalendar.getTimeInMillis() > lastSyncCalendar.getTimeInMillis());
        if (logger.isDebugEnabled()) {
            logger.debug("lastSyncStartTime - ldapLastSync:" + ((lastSyncStartCalendar.getTimeInMillis() - lastSyncCalendar.getTimeInMillis())));
        }
        // The timeout turns a start that never got an end into a stale lock: e.g. with a 30-minute
        // timeout, a start recorded 31 minutes ago no longer counts as running. A timeout of 0 or
        // less means nothing is ever in progress.
        boolean syncNotTimedOut = (currentCalendar.getTimeInMillis() - lastSyncStartCalendar.getTimeInMillis()) < (syncTimeoutInMinutes * 60 * 1000);
        if (logger.isDebugEnabled()) {
            logger.debug("currentTime ? lastSyncStartTime: "
                    + ((currentCalendar.getTimeInMillis() - lastSyncStartCalendar.getTimeInMillis())));
            logger.debug("syncTimeout - (currentCalendar- lastSyncStartTime): "
                    + ((syncTimeoutInMinutes * 60 * 1000) - (currentCalendar.getTimeInMillis() - lastSyncStartCalendar.getTimeInMillis())));
        }
        if (logger.isInfoEnabled()) {
            logger.info("Last sync start date: " + lastSyncStartCalendar.getTime());
            logger.info("Last sync end date: " + lastSyncCalendar.getTime());
            logger.info("Current date: " + currentCalendar.getTime());
            logger.info("Is sync in progress: " + (syncStarted && syncNotTimedOut));
        }
        // Both conditions must hold; a stale or finished start never blocks a new sync.
        return syncStarted && syncNotTimedOut;
    }

    /**
     *
     * Checks if the configured synchronization interval has elapsed since the
     * last synchronization.
     *
     * @param lastSyncCalendar
     *            Time of the last synchronization end saved in the
     *            configuration.
     * @param currentCalendar
     *            Current time.
     *
     * @return true, if a synchronization should take place, false
     *         otherwise.
     * @throws Exception
     */
    public static boolean isTimeToSync(Calendar lastSyncCalendar, Calendar currentCalendar) throws Exception {
        boolean timeToSync;
        LDAPConfigurationMaster ldapConfiguration = LDAPConfigurationMaster.getInstance();
        int intervalInSeconds = ldapConfiguration.getSyncInterval();
        Calendar nextSyncCalendar = Calendar.getInstance();
        nextSyncCalendar.setTime(lastSyncCalendar.getTime());
        // The interval is read in seconds: e.g. a last sync at 10:00:00 with an interval of 600
        // gives a next sync at 10:10:00.
        nextSyncCalendar.add(Calendar.SECOND, intervalInSeconds);
        logger.info("Next sync time: [" + nextSyncCalendar.getTime() + "]");
        if (currentCalendar.getTimeInMillis() < nextSyncCalendar.getTimeInMillis()) {
            timeToSync = false;
        } else {
            timeToSync = true;
        }
        return timeToSync;
    }

    public static boolean isFullSyncInProgress() {
        return isUserSyncInProgress();
    }

    /**
     * Validates the LDAP reference groups defined in the
     * ldapReferenceGroupsMap, based on the following criteria: 1. At least
     * one mapped AM group. 2. Valid AM group name.
     *
     * @throws Exception
     *             if any of the validations above fail
     */
    private void validateLDAPReferenceGroups() throws Exception {
        Set<String> ldapReferences = ldapReferenceGroupsMap.keySet();
        if (ldapReferences == null || ldapReferences.size() == 0) {
            throw new Exception(
                    "LDAPSynchUserManager.valudateLDAPReferenceGroups : Configuration error. No LDAP Reference Maps defined.");
        }
        GroupListFilter groupFilter = new GroupListFilter();
        for (String ldapReference : ldapReferences) {
            List<String> amGroups = ldapReferenceGroupsMap.get(ldapReference);
            // Only the first group name is checked for blank, because partition lookups elsewhere
            // always use the first group.
            if (amGroups == null || amGroups.size() == 0 || amGroups.get(0).trim().equals("")) {
                throw new Exception(
                        "LDAPSynchUserManager.valudateLDAPReferenceGroups : Configuration error. LDAP Reference map ["
                                + ldapReference + "] does not have any AM groups defined.");
            } else {
                try {
                    groupFilter.validateGroups(amGroups, true);
                } catch (InvalidASMGroupReferenceException ex) {
                    throw new Exception(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Used to find partition id for a particular group to which the user will be added
     *
     * @param u user to find the partitionId of the group it will be added to
     * @param isFullSync true if user names in ldapGroupUsersMap are in uppercase
     * @return the group partitionId, or -1 if not found
     * @throws Exception
     */

    private long findGroupPartitionIdForUser (User u,boolean isFullSync) throws Exception{
    	Set<String> ldapReferences  = null;
    	ldapReferences = ldapGroupUsersMap.keySet();
    	Iterator<String> ldapReferenceIterator = ldapReferences.iterator();
    	String userName = u.getName();
    	// Names are uppercased only for a full sync, to match how each path stores names in
    	// ldapGroupUsersMap.
    	if(isFullSync)
    	{
    		userName = userName.toUpperCase();
    	}
    	GroupListFilter groupFilter = new GroupListFilter();
    	while(ldapReferenceIterator.hasNext()) {
    		String ldapReferenceKey = ldapReferenceIterator.next();
    		if(ldapGroupUsersMap.get(ldapReferenceKey).contains(userName)) {
    			List<String> amGroups = ldapReferenceGroupsMap.get(ldapReferenceKey);
    			// The partition always comes from the first group mapped to the first reference
    			// that contains the user.
    			String groupName = amGroups.get(0);
    			groupName=groupName.toUpperCase();
    			Role groupObject = groupFilter.getGroupMap().get(groupName);
    			return groupObject.getPartitionId();
    		}
    	}
		// -1 means no reference contains the user; the caller then skips inserting it.
		return -1;
    }

    /**
     *
     * @param insertUsersList
     * @param isFullSync
     * @throws Exception
     */
    private void addUsersWithRoles(List<User> insertUsersList, boolean isFullSync) throws Exception{
    	Iterator<User> userList = insertUsersList.iterator();
    	while(userList.hasNext()) {
    		User user = userList.next();
    		long partitionId = findGroupPartitionIdForUser(user, isFullSync);
    		// Users without a partition are not inserted and keep ID 0, so mapUsersToGroups skips
    		// them later.
    		if (partitionId != -1)
    		{
    			user.setPartitionId(partitionId);
    			userManager.addUsersWithRoles(user, partitionId);
    		} else {
    			logger.warn("LDAPSynchUserManager.addUsersWithRoles: Skipping addition for user "
    	                     + user + " as partition ID of the group to which it will be mapped could not be found.");
    		}
    	}
    }

    /**
     *
     * @param user
     * @param ldapReference
     * @return true if user partition ID is same as LDAP reference map's partition ID
     * @throws Exception
     */
    private boolean validateUserPartition(User user, String ldapReference) throws Exception{
    	List<String> amGroups = ldapReferenceGroupsMap.get(ldapReference);
    	// Compared against the first mapped group only, the same group findGroupPartitionIdForUser
    	// uses when inserting.
    	Role role_group = roleManager.getRoleByName(amGroups.get(0));
    	return user.getPartitionId().longValue()==role_group.getPartitionId().longValue();
    }

    /**
     * Collects the user IDs synchronized for the other LDAP references mapped to the same group.
     *
     * @return the user IDs, or null if another reference mapped to the group was not modified
     * @throws Exception
     */
    private Set<Long> getUserIdsFromOtherReferences(Long groupId, String ldapReference, Map<String, List<Long>> ldapGroupUserIdsMap) throws Exception {
        Set<Long> userIds = new HashSet<Long>();
        for (String otherReference : ldapReferenceGroupsMap.keySet()) {
            if (otherReference.equals(ldapReference)
                    || !groupFilter.validateGroups(ldapReferenceGroupsMap.get(otherReference), true).contains(groupId)) {
                continue;
            }
            if (!Boolean.TRUE.equals(ldapGroupModifiedMap.get(otherReference))) {
                return null;
            }
            List<Long> ids = ldapGroupUserIdsMap.get(otherReference);
            if (ids != null) {
                userIds.addAll(ids);
            }
        }
        return userIds;
    }
}
