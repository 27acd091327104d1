/*
 * Keeps the database's user records in step with the users in an LDAP directory. fullSync checks
 * the configuration and then calls sync, which reads the last sync time, loads every database user
 * into the static _existingUsersMap and binds to LDAP. It then runs two steps in order. The first
 * inserts new users, updates changed ones, marks users missing from LDAP and adjusts their "All
 * Users" mappings, all in one database transaction. The second assigns known users to the groups
 * mapped to each LDAP reference through UserToGroupMap. Only when both steps succeed is the end
 * time stored as the new last sync time; the progress flag is cleared and LDAP is disconnected
 * whatever the outcome.
 */
package com.pridaria.auth.ldap;

import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.TimeProperty;
import com.galrotor.management.configuration.remote.URLFactory;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.SequenceDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.dao.sqlmap.UserDaoImpl;
import com.pridaria.auth.control.UserControl;
import com.pridaria.auth.data.USMGroupAndUsers;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.FormatData;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One shared instance is created in the static block. Its list fields are rebuilt on every run,
 * while the users map, the LDAP handles and the progress flag are static and shared.
 */
public class LDAPSyncUserManager
{
    /**
     * Assigned only in the static block and used to read and write the last sync property; if the
     * lookup there throws, it stays null.
     */
    private static IConfigMaster configMaster;
    private static Logger logger = Logger.getLogger(LDAPSyncUserManager.class);

    /**
     * Returned by getInstance; it stays null if the configuration lookup before it in the static
     * block throws.
     */
    protected static LDAPSyncUserManager _LDAPSyncUserManager;
    /**
     * Lock shared by buildExistingUsersList and synchUsersByLdapReferenceForAmUserCreation, so
     * loading users and writing user changes never interleave between threads.
     */
    protected static String DB_UPDATE_MUTEX = "";

    /**
     * Action name passed to UserControl.controlParameters whenever a user row is checked before
     * insert or update.
     */
    public static final String ACTION_LDAP_SYNC = "LdapSynchronization";

    /**
     * Dates loaded in buildExistingUsersList are formatted with this pattern, and the update loop
     * parses pw_expiration back with it, so the two must keep the same pattern.
     */
    private SimpleDateFormat _xferFormat = new SimpleDateFormat("MM dd yyyy HH:mm:ss");  //java.sql.Date formatter

    /**
     * Keyed by the upper-cased login, so logins that differ only in case share one entry; replaced
     * by buildExistingUsersList and extended with new LDAP users in
     * buildCreateUpdateDeleteUsersLists.
     */
    protected static HashMap _existingUsersMap = new HashMap();

    /**
     * New users to insert; filled by buildCreateUpdateDeleteUsersLists and drained by the insert
     * loop of step one.
     */
    protected List _insertUsersList;
    /**
     * Users whose row must be rewritten, including users newly marked as deleted from LDAP.
     */
    protected List _updateUsersList;
    /**
     * Users whose group mappings are removed by login during step one.
     */
    protected USMGroupAndUsers _deleteGroupAndUsers;
    /**
     * Users mapped to the "All Users" group in step one; its group name and id are set just before
     * insertion.
     */
    protected USMGroupAndUsers _insertGroupAndUsers;


    /**
     * Replaced with a fresh filter at the start of each group-map step.
     */
    protected static GroupListFilter _groupFilter = null;
    /**
     * Volatile, so isUserSyncInProgress sees the latest value without taking a lock.
     */
    protected static volatile boolean _userSyncInProgress = false;

    protected static ILDAPConfiguration _ldapConfiguration;
    protected static LDAPAccess _ldapAccess;
    
    /**
     * Order matters: the configuration master is looked up first, then the instance is built, then
     * the LDAP handles are taken. An exception at any step is only logged, so the fields after it
     * stay null.
     */
    static 
    {
        try{
        	configMaster = (IConfigMaster) ImplFactory.getImplInstance(IConfigMaster.class, URLFactory.getConfigurationURL());
        	_LDAPSyncUserManager = new LDAPSyncUserManager();
            _ldapAccess = LDAPAccess.getInstance();
            _ldapConfiguration = LDAPAccess.getInstance().getLdapConfiguration();
        }catch(Exception e){
        	logger.error("Exception initializing!" + e.getMessage());
        }
    }
    
    /**
     * Starts with empty collections so the fields are never null before the first run.
     */
    public LDAPSyncUserManager()
    {
        _insertUsersList = new ArrayList();
        _updateUsersList = new ArrayList();
        _deleteGroupAndUsers = new USMGroupAndUsers();
        _insertGroupAndUsers = new USMGroupAndUsers();
    }

    public static LDAPSyncUserManager getInstance()
    {
        logger.trace("Entering getInstance()...");
        return _LDAPSyncUserManager;
    }

    /**
     * Runs one complete sync. The last sync date is read before the try block, so a failure there
     * is thrown without setting the progress flag or disconnecting. Step two must follow step one:
     * step one adds new users to _existingUsersMap and gives them ids, and step two only maps
     * users that have a non-blank id.
     */
    public void sync(boolean fullSync)
            throws Exception
    {
        Date lastSyncDate = getLdapLastSync();

        logger.trace("Entering sync(" + lastSyncDate + ", " + fullSync + ")...");

        Calendar endSyncCalendar = null;
        try
        {
            setUserSyncInProgress(true);

            String fullPeriodical = fullSync ? "Full" : "Periodical";
            logger.info(fullPeriodical + " LDAP sync started on:  " + Calendar.getInstance().getTime());

            // Must run before step one, because the list building compares LDAP users against this
            // freshly loaded map.
            buildExistingUsersList();

            _ldapAccess.bindToLDAPServer();

            logger.info("Performing step 1 of the users' synchronization based on LDAP References for AM user creation...");
            synchUsersByLdapReferenceForAmUserCreation(_existingUsersMap, lastSyncDate, fullSync);
            logger.info("Performed step 1 of the users' synchronization based on LDAP References for AM user creation!");
        	
            logger.info("Performing step 2 of the users' synchronization based on LDAP References to AM group map...");
            syncUserByLdapReferenceToAMGroupMap(_existingUsersMap, lastSyncDate, fullSync);
            logger.info("Performed step 2 of the users' synchronization based on LDAP References to AM group map...");

        	// The end time is taken only after both steps succeed, and milliseconds are cleared so
        	// the stored value has whole-second precision. If a step fails, the previous value
        	// stays, and the next periodical run starts again from the old time.
        	endSyncCalendar = Calendar.getInstance();
            endSyncCalendar.set(Calendar.MILLISECOND, 0);
            setLdapLastSync(endSyncCalendar.getTime());
            logger.info(fullPeriodical + " LDAP Sync completed on: " + endSyncCalendar.getTime());
        }
        catch (Exception e)
        {
            // Only the message is logged here; the same exception is rethrown after the finally
            // block clears the flag and disconnects.
            logger.error("Couldn't sync, cause: " + e.getMessage());
            throw e;
        }
        finally
        {
            setUserSyncInProgress(false);
            _ldapAccess.disconnectFromLDAPServer();
        }
    }

    // Set date/time in config file of last ldap sync performed
    protected static void setLdapLastSync(Date date)
            throws Exception
    {
        logger.trace("Entering setLdapLastSync(" + date + ")...");
        logger.debug("Path: suite|security|ldapSynchronization|ldapProperties|ldapLastSync");
        // The element is read through a configuration master built from the configuration URL, but
        // the update goes through the static configMaster. Any failure, including a failed cast to
        // TimeProperty, is replaced by a new Exception carrying only this fixed message.
        try
        {
        	URL url = URLFactory.getConfigurationURL();
             IConfigMaster commander = (IConfigMaster)ImplFactory.getImplInstance(IConfigMaster.class, url); 
        	ConfigurationElement element = commander.getElementByPath("suite|security|ldapSynchronization|ldapProperties|ldapLastSync");
            TimeProperty lastSyncProperty = (TimeProperty) element;
            lastSyncProperty.setDate_value(date);
            configMaster.update(lastSyncProperty);
        }
        catch (Exception e)
        {
            throw new Exception("Couldn't write the time of the last sync in the database! " +
                    "Please make sure that the database files are not read only!");
        }
    }

    // Get date/time from config file of last ldap sync performed
    protected static Date getLdapLastSync()
            throws Exception
    {
        logger.trace("Entering getLdapLastSync()...");

        // The element at this path is cast to TimeProperty, so an element of another type gives a
        // ClassCastException to the caller of sync.
        ConfigurationElement element =
             configMaster.getElementByPath("suite|security|ldapSynchronization|ldapProperties|ldapLastSync"); 

        TimeProperty lastSyncProperty = (TimeProperty) element;
        Date lastSync = lastSyncProperty.getDate_value();
        logger.info("Date of last sync: " + lastSync);
        return lastSync;
    }

    /**
     * Step one. The user lists are built first, outside the lock. Then, in one transaction, the
     * method inserts new users, removes group mappings of users deleted from LDAP, maps users to
     * "All Users" in blocks, updates changed users, commits and purges the login cache. A
     * validation failure skips only that user. Any other exception rolls back all of the work and
     * is rethrown.
     */
    protected void synchUsersByLdapReferenceForAmUserCreation(HashMap userList, Date lastSyncDate, boolean fullSync)
            throws Exception
    {
        logger.trace(" Entering synchUsersByLdapReferenceForAmUserCreation(" + userList + ", " + lastSyncDate + ", " + fullSync + ")...");
        
        // Number of logins sent in each MapUsersToGroup call. Example: 600 users give 600 / 256 =
        // 2 blocks with a remainder of 88, so a third block is added: [0,256), [256,512) and
        // [512,600).
        int BLOCK_SIZE = 256;
        boolean TRUNCATE_DATA = true;
        
        // This reads LDAP and throws a RuntimeException on failure before any database connection
        // is opened.
        buildCreateUpdateDeleteUsersLists(lastSyncDate, fullSync);

               synchronized (DB_UPDATE_MUTEX)
        {
            SQLCaller sql = new SQLCaller();
            sql.setServer(Configuration.getDataSourceType());
            DBConnection conn = null;
            DBConnector connector = null;
            try
            {
                connector = new DBConnector();
                conn = connector.getConnection();
                // Auto-commit is off, so every statement below belongs to one transaction that is
                // committed once, after the update loop.
                conn.conn.setAutoCommit(false);
                conn.conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

                // Inserting the new users
                java.sql.Date now = new java.sql.Date((new Date()).getTime());
                // The same "now" date is used as the create date, update date and password
                // expiration for every inserted user.
                logger.debug("Inserting " + _insertUsersList.size() + " user(s) in the usm_user table...");
                for (int i = 0; i < _insertUsersList.size(); i++)
                {
                    USMUser usmUser = (USMUser) _insertUsersList.get(i);
                    HashMap parameters = USMUser.createMapping(usmUser);
                    try
                    {
                        // If validation throws, the user is skipped before a sequence key is
                        // drawn, so no id is used up and no AddUser call is made for it.
                        UserControl.controlParameters(parameters, ACTION_LDAP_SYNC, TRUNCATE_DATA);
                    }
                    catch (Exception e)
                    {
                        logger.error("While trying to insert user: " + usmUser.getUserLogin() + " -- " + e.getMessage());
                        logger.debug("Stack Trace:\n", e);
                        continue;
                    }
                    // Each id comes from the sequence DAO. It is set on the parameters and on the
                    // USMUser itself, which is the same object stored in _existingUsersMap, so
                    // step two sees the id.
                    SequenceKey key = UserDaoImpl.SEQUENCE_KEY;
                    SequenceDao seqDao=DaoFactory.getSequenceDao();
                    long newUserId=seqDao.getNextKey(key);
                    parameters.put("user_id", ""+newUserId);
                    usmUser.setUserId(""+newUserId);

                    // Fixed values for every LDAP-created row: created and updated by the LDAP
                    // user id, no failed tries, no reset, and status taken from the USMUser.
                    parameters.put("create_by", UserToGroupMap.LDAP_USER_ID + "");
                    parameters.put("update_by", UserToGroupMap.LDAP_USER_ID + "");
                    parameters.put("create_date", now);
                    parameters.put("update_date", now);
                    parameters.put("pw_failed_tries", "0");
                    parameters.put("pw_reset", "0");
                    parameters.put("pw_expiration", now);
                    parameters.put("user_status", usmUser.getUserStatusAsInt() + "");
                    parameters.put("system_defined", "2");
                    parameters.put("partition_id", "0");

                    // Runs the statement named "AddUser" from the API XML with these parameters on
                    // the shared transactional connection.
                    sql.execute(Configuration.getApiXml(), conn.conn, "AddUser", parameters);

                    logger.debug("Inserted the user [" + usmUser.getUserLogin() + "] ;user_id=" +
                            usmUser.getUserId() + "; user_status=" + usmUser.getUserStatusAsInt() + " in the database!");

                }

                // Deleting from user-group mappings table
                List userGroupMappingToDelete = _deleteGroupAndUsers.getUsmUsers();
                // If getUsmUsers returns null, no mapping is deleted; an empty list simply makes
                // the loop run zero times.
                if (userGroupMappingToDelete != null)
                {
                    for (int i = 0; i < userGroupMappingToDelete.size(); i++)
                    {
                        
                        HashMap userGroupParams = new HashMap();

                        USMUser usmUser = (USMUser) userGroupMappingToDelete.get(i);
                        String userLogin = usmUser.getUserLogin();
                        userGroupParams.put("user_login", userLogin);
                        logger.debug("Deleting user-group map for [" + userLogin + "] from the usm_user_grp_map table in the database!");
                        // Mappings are removed by login, one call per user, inside the same
                        // transaction.
                        sql.execute(Configuration.getApiXml(), conn.conn, "RemoveUserFromUserGroupTable", userGroupParams);
                        logger.debug("Successfully deleted user-group map for [" + userLogin + "] from the usm_user_grp_map table in the database!");
                    }
                }
                else
                {
                    logger.debug("deleteUserGroupParams is null or empty, so no user-group mapping to delete!");
                }

                // Inserting in user-group mappings table
                String allUsersGroupId = null;  // Getting All users' group id
                HashMap groupParams = new HashMap();
                groupParams.put("group_name", "All Users");
                ResultSet rs = null;
                // The id of the "All Users" group is looked up by name. If no row comes back,
                // allUsersGroupId stays null and is still passed as group_id to MapUsersToGroup.
                rs = sql.execute(Configuration.getApiXml(), conn.conn, "GetGroupID", groupParams);
                if ((rs != null) && (rs.next()))
                {
                    allUsersGroupId = rs.getString("group_id");
                    logger.debug("Group_ID for ALL_USERS: " + allUsersGroupId);
                }

                _insertGroupAndUsers.setGroupName("All Users");  // TODO externalize?
                _insertGroupAndUsers.setGroupId(allUsersGroupId);

                ArrayList userGroupMappingToInsert = _insertGroupAndUsers.getUsmUsers();
                if ((userGroupMappingToInsert != null) && (userGroupMappingToInsert.size() > 0))
                {
                    // The parameter map is shared by all blocks. Only user_login is replaced on
                    // each pass, while map_by, group_name and group_id stay fixed.
                    HashMap userGroupParams = new HashMap();
                    userGroupParams.put("map_by", UserToGroupMap.LDAP_USER_ID);
                    userGroupParams.put("group_name", _insertGroupAndUsers.getGroupName());
                    userGroupParams.put("group_id", _insertGroupAndUsers.getGroupId());


                    int INITIAL_LIST_SIZE = userGroupMappingToInsert.size();
                    // Ceiling division: a remainder adds one more, shorter block.
                    int numberOfBlocks = INITIAL_LIST_SIZE / BLOCK_SIZE;
                    if(INITIAL_LIST_SIZE % BLOCK_SIZE>0)
                    {
                        numberOfBlocks++;
                    }

                    for (int i = 0; i < numberOfBlocks; i++)
                    {
                        int lower = i * BLOCK_SIZE;
                        int upper = lower + BLOCK_SIZE;

                        // Clamps only the last block to the list size, so subList never goes past
                        // the end.
                        if (upper > INITIAL_LIST_SIZE)
                        {
                            upper = INITIAL_LIST_SIZE;
                        }
                        List subList = userGroupMappingToInsert.subList(lower, upper);
                        // Each block is sent as one statement whose logins are joined into a
                        // comma-separated string.
                        String userLogins = UserToGroupMap.createCommaSeparatedListOfUserLogins(subList);

                        userGroupParams.put("user_login", userLogins);
                        logger.debug("Inserting " + subList.size() + " user-group map(s) in the usm_user_grp_map table...");
                        rs = sql.execute(Configuration.getApiXml(), conn.conn, "MapUsersToGroup", userGroupParams);
                    }

                    logger.debug("Successfully inserted " + userGroupMappingToInsert.size() +
                            " user(s) to the usm_user_grp_map DB table!");
                }
                else
                {
                    logger.debug("_insertGroupAndUsersList is null or empty, so no user-group mapping to insert!");
                }
                
                // Updating changes users in the usm_user table
                for (int i = 0; i < _updateUsersList.size(); i++)
                {
                    USMUser curUser = (USMUser) _updateUsersList.get(i);
                    HashMap params = USMUser.createMapping(curUser);
                    params.put("update_date", now);

                    // A missing or empty pw_expiration falls back to now. Otherwise the string is
                    // parsed with _xferFormat. A ParseException is not caught here, so it reaches
                    // the outer catch and rolls back the whole transaction.
                    String pwdExp = (String) params.get("pw_expiration");
                    if (pwdExp == null || pwdExp.equals(""))
                        params.put("pw_expiration", now);
                    else
                        params.put("pw_expiration", new java.sql.Date(_xferFormat.parse(pwdExp).getTime()));

                    try
                    {
                        // As with inserts, a validation failure skips only this user's update.
                        UserControl.controlParameters(params, ACTION_LDAP_SYNC, TRUNCATE_DATA);
                    }
                    catch (Exception e)
                    {
                        logger.error("While trying to update user: " + curUser.getUserLogin() + " -- " + e.getMessage());
                        logger.debug("Stack Trace:\n", e);
                        continue;
                    }

                    rs = sql.execute(Configuration.getApiXml(), conn.conn, "UpdateUser", params);

                    logger.debug("Successfully updated the user [" + curUser.getUserLogin() +
                            "] with user_id [" + curUser.getUserId() + "] in the usm_user DB table!");
                }

                // Single commit point for inserts, mapping deletions, mapping inserts and updates.
                conn.conn.commit();

                logger.debug("Committed to the database!");

                // The login cache is purged only after the commit, so it reloads committed rows.
                UserManager.getManager().purgeUserLoginCache();

                // The configured references are read only for this log message.
                ArrayList userGroupsList = LDAPAccess.getInstance().
                        getLdapConfiguration().getLdapReferencesForAmUserCreation();
                logger.info("Performed the synchronization for AM Users creation for [" + userGroupsList + "]");

            }
            catch (Exception e)
            {
                // Rollback runs only if a connection was obtained. The original exception is then
                // rethrown, and the finally block still releases the connection and cleans up.
                logger.error("This transaction is rolled back, because: " + e);
                if (conn != null)
                {
                    conn.conn.rollback();
                }
                throw e;
            }
            finally
            {
                if ((connector != null) && (conn != null))
                {
                    connector.releaseConnection(conn);
                }
                sql.cleanUp();
            }
        }
        logger.debug(Calendar.getInstance().getTime() + " Exiting synchUsersByLdapReferenceForAmUserCreation(lastSyncDate)...");
    }

    /**
     * Step two. For each LDAP reference in the group map, the method fetches its users, keeps
     * those already in the database with a non-blank id, checks the mapped group names against
     * existing groups and adds the pairs to one UserToGroupMap. The database is written once at
     * the end. Failures in one reference are logged and do not stop the others.
     */
    protected void syncUserByLdapReferenceToAMGroupMap(HashMap existingUserList, Date lastSyncDate, boolean fullSync)
            throws Exception
    {
        logger.trace("Entering syncUserByLdapReferenceToAMGroupMap(" + existingUserList.size() + " user(s), " + lastSyncDate + ")...");

        ArrayList ldapReferences = _ldapConfiguration.getLdapReferenceToAmGroupMap();

        // An empty reference list ends the step early, and no filter or map is built.
        if(ldapReferences.size()==0)
        {
            logger.info("No users to sync based on LDAP reference to AM group map!");
            return;
        }
        
        boolean needToUpdateDatabase = false;

        UserToGroupMap userToGroupMap = null;
        userToGroupMap = new UserToGroupMap();
        _groupFilter = new GroupListFilter(); // Used to filter out the valid ASM groups that are included in the configuration

        for (int i = 0; i < ldapReferences.size(); i++)
        {
            List users = null;
            String ldapRef = (String) ldapReferences.get(i);
            ArrayList groups = _ldapConfiguration.getMappedGroupName(ldapRef);

            // "All Users" is taken out because step one already maps users to that group.
            if (groups.contains("All Users"))  // All Users will be mapped automatically
            {
                groups.remove("All Users");
            }

            try
            {
                if (true)
                {
                    lastSyncDate = null; // Always perform a full sync
                }

                // With lastSyncDate forced to null, every user under the reference is requested.
                users = _ldapAccess.getUsers(ldapRef, lastSyncDate);

                logger.debug("syncUserByLdapReferenceToAMGroupMap(): newly created/updated users on LDAP server: " + users);

                // An empty result only skips this reference; mappings built for earlier references
                // are kept.
                if (users.size() > 0)  // There are only users to map if there are users to sync or users already in AM
                {
                    // The USMUser objects come from the existing map rather than from LDAP, so
                    // they carry database ids.
                    List actualASMUserObjects = returnOnlyCurrentUsers(existingUserList, users); // List of USMUser's
                    // validateGroups may throw InvalidASMGroupReferenceException, which is caught
                    // below and skips only this reference.
                    List actualASMGroupObjects =_groupFilter.validateGroups(groups);   //List of Strings

                    logger.debug("actualASMGroupObjects.size: " + actualASMGroupObjects.size());

                    // Assignments build up across references in the same UserToGroupMap and are
                    // written together after the loop.
                    userToGroupMap.assignUsersToGroups(actualASMUserObjects, actualASMGroupObjects);
                    needToUpdateDatabase = true;
                    logger.info("Performed the synchronization for [" + ldapRef + "]-[" + groups + "] AM group mapping!");
                }
                else
                {
                    logger.info("Skipping the synchronization for  [" + ldapRef + "]-[" + groups + "] AM group mapping because no new users to sync!");
                }
            }
            catch (InvalidASMGroupReferenceException iagre)
            {
               // The specific catches come before the general Exception catch, so each case gets
               // its own warning.
               logger.warn("Skipping the synchronization for  [" + ldapRef + "]-[" + groups + "] AM group mapping because group(s) not in AM!");
               logger.debug("Stack Trace:\n", iagre);
            }
            catch (InvalidLDAPReferenceException ilre)
            {
               logger.warn("Skipping the synchronization for  [" + ldapRef + "]-[" + groups + "] AM group mapping because invalid LDAP reference!");
               logger.debug("Stack Trace:\n", ilre);
            }
            catch (Exception e)
            {
                logger.warn("Skipping the synchronization for  [" + ldapRef + "]-[" + groups + "] AM group mapping because " + e.getMessage());
                logger.debug("Stack Trace:\n", e);
            }

        }
        // The database is written only if at least one reference returned users, even when those
        // users matched no stored user.
        if (needToUpdateDatabase)
        {
            userToGroupMap.updateDatabase();
        }
    }

    /**
     * Sorts LDAP users into new users to insert, existing users to update, and, on a full sync,
     * synced users missing from LDAP to mark deleted. All lists, including the delete list, are
     * reset at the start of each run.
     */
    protected void buildCreateUpdateDeleteUsersLists(Date lastSyncDate, boolean fullSync)
    {
        logger.trace("Entering buildCreateUpdateDeleteUsersList(" + lastSyncDate + ", " + fullSync + ")...");

        _insertUsersList = new ArrayList();
        _updateUsersList = new ArrayList();
        _insertGroupAndUsers = new USMGroupAndUsers();
        _deleteGroupAndUsers = new USMGroupAndUsers();

        List ldapUsersList = new ArrayList();  // list of USMUser objects
        // Looked up by the upper-cased login to find users present in LDAP.
        HashMap ldapUsersMap = new HashMap(); // map of USMUser objects


        try
        {
            // A failure reading LDAP stops the sync before any list is built.
            ldapUsersList = LDAPAccess.getInstance().getUsersForAmUserCreation(lastSyncDate);
            logger.debug("ldapUsersList.size(): " + ldapUsersList.size());
            // Read right after getUsersForAmUserCreation, from LDAPAccess's static state.
            ldapUsersMap = LDAPAccess.getLdapUsersMap();
            logger.debug("ldapUsersMap.size(): " + ldapUsersMap.size());
        }
        catch (Exception e)
        {
            throw new RuntimeException("Couldn't read the users from the LDAP directory: " + e.getMessage(), e);
        }


        // Deletions are detected only on a full sync. A user is marked only if it is a synched
        // user, its upper-cased login is missing from the LDAP map and it is not already marked.
        // Example: an active synched user missing from LDAP gets STATUS_DELETED_FROM_LDAP, is
        // queued for update and has its mappings queued for removal; on the next full sync it is
        // skipped because it is already marked.
        if (fullSync)
        {
            Set existingUserKeySet = _existingUsersMap.keySet();

            for (Iterator existingUserIterator = existingUserKeySet.iterator(); existingUserIterator.hasNext();)
            {
                String key = (String) existingUserIterator.next();
                USMUser existingUser = (USMUser) _existingUsersMap.get(key);
                if(	existingUser.getSystemDefinedAsInt()==USMUser.SystemDefined.SYNCHED
                     && ! ldapUsersMap.containsKey(existingUser.getUserLogin().toUpperCase())
                     && existingUser.getUserStatusAsInt() !=USMUser.STATUS_DELETED_FROM_LDAP)
                {
                    logger.debug("External user [" + existingUser.getUserLogin() + "] deleted from LDAP directory");
                    // The status is changed on the object in _existingUsersMap itself, so later
                    // steps in this run see the user as deleted.
                    existingUser.setUserStatusAsInt(USMUser.STATUS_DELETED_FROM_LDAP);
                    _updateUsersList.add(existingUser);
                    _deleteGroupAndUsers.addUser(existingUser);
                }
            }
        }

        String nowStr;
        try
        {
            // Formatted date used as update and expiration values when a user is converted to a
            // synched user; on DatamodelException it falls back to an empty string.
            nowStr = FormatData.formatDateBaseToASM(new java.sql.Date((new Date()).getTime()));
        }
        catch(DatamodelException e)
        {
            nowStr="";
        }


        // Only configured attributes whose mapped LDAP name is non-empty are compared later. If
        // reading the configuration throws, the list stays empty, and only type conversion or
        // re-creation can mark a user as changed.
        ArrayList mappedAttrs=new ArrayList();
        //get mapped attributes from config
        try
        {
            Map attribs = LDAPConfigurationMaster.getInstance().getUserAttributesMap();
            if(attribs != null)
            {
                Set attrKeys = attribs.keySet();
                Iterator keyIt = attrKeys.iterator();
                while(keyIt.hasNext())
                {
                    String key = (String) keyIt.next();
                    String val=(String)attribs.get(key);
                    if( (val!=null) && (!val.equals("")) )
                    {
                        mappedAttrs.add(key);
                    }
                }
            }
        }
        catch (Exception e)
        {
            //do nothing
        }

        USMUser ldapUser=null;
        for (int i=0; i<ldapUsersList.size(); i++)
        {
            boolean entryChanged = false;
            ldapUser = (USMUser)ldapUsersList.get(i);
            // The upper-cased login decides the path: a known login goes to comparison, an unknown
            // login goes to insertion.
            if (_existingUsersMap.containsKey(ldapUser.getUserLogin().toUpperCase()))
            {
                if ((_existingUsersMap == null) ||
                        (ldapUsersList.size() == 0) ||
                        (_existingUsersMap.size() == 0))
                    return;
                USMUser curLdapUser = (USMUser) ldapUsersList.get(i);
                USMUser existingUser = (USMUser) _existingUsersMap.get(curLdapUser.getUserLogin().toUpperCase());
                // The "asm_admin" login is never updated from LDAP.
                if ((existingUser != null) && (!existingUser.getUserLogin().equals("asm_admin")))
                {
                    HashMap ldapUserAttrs = USMUser.createMapping(curLdapUser);
                    HashMap existingUserAttrs = USMUser.createMapping(existingUser);
                    String existingUserAttr = (String)existingUserAttrs.get("system_defined");
                    // A user that is not yet synched is converted. Its attributes are cleared and
                    // replaced by a minimal set that makes it active and synched. The mapped
                    // attributes below are then copied in, so the update writes only these keys.
                    if ((existingUserAttr == null) || (!existingUserAttr.equals(String.valueOf(USMUser.SystemDefined.SYNCHED))))
                    {
                        entryChanged=true;
                        existingUserAttrs.clear(); // remove internal user
                        existingUserAttrs.put("user_login",existingUser.getUserLogin());
                        existingUserAttrs.put("user_id",existingUser.getUserId());
                        existingUserAttrs.put("update_by", UserToGroupMap.LDAP_USER_ID + "");
                        existingUserAttrs.put("update_date", nowStr);
                        existingUserAttrs.put("pw_failed_tries", "0");
                        existingUserAttrs.put("pw_reset", "0");
                        existingUserAttrs.put("pw_expiration", nowStr);
                        existingUserAttrs.put("user_status", String.valueOf(USMUser.STATUS_ACTIVE));
                        existingUserAttrs.put("system_defined", String.valueOf(USMUser.SystemDefined.SYNCHED));
                        logger.debug("user ["+existingUser.getUserLogin()+" ]type changed to synched user");
                    }
                    else
                    {
                        // it is external, check if recreated
                        if(existingUser.getUserStatusAsInt()==USMUser.STATUS_DELETED_FROM_LDAP)
                        {
                            // A synched user that was marked deleted and is back in LDAP is set
                            // active, queued for update and re-added for the "All Users" mapping.
                            logger.debug("Recreated LDAP user ["+existingUser.getUserLogin()+" ] ");
                            existingUserAttrs.put("user_status", String.valueOf(USMUser.STATUS_ACTIVE));
                            _updateUsersList.add(USMUser.createInstance(existingUserAttrs));
                            _insertGroupAndUsers.addUser(existingUser);
                        }
                    }
                    // Only non-null LDAP values that differ from the stored value are copied, so
                    // an attribute missing in LDAP never blanks the database value.
                    for (int j=0; j<mappedAttrs.size(); j++)
                    {
                        String key=(String)mappedAttrs.get(j);
                        String ldapUserAttr = (String)ldapUserAttrs.get(key);
                        existingUserAttr = (String)existingUserAttrs.get(key);
                        if( (ldapUserAttr != null) && (!ldapUserAttr.equals(existingUserAttr)) )
                        {
                            entryChanged=true;
                            existingUserAttrs.put(key,ldapUserAttr);
                        }
                    }
                    if (entryChanged)
                    {
                        // The update instance is built from the merged attributes, not from the
                        // LDAP object.
                        _updateUsersList.add(USMUser.createInstance(existingUserAttrs));
                        HashMap userAttributes = USMUser.createMapping(existingUser);
                        _insertGroupAndUsers.setGroupData(userAttributes);
                    }
                }
            }
            else
            {
                // New users are inserted as active and queued for the "All Users" mapping. They
                // are also put into _existingUsersMap, so step two can find them; a later
                // duplicate login in the same LDAP list takes the existing-user path.
                ldapUser.setUserStatusAsInt(USMUser.STATUS_ACTIVE);
                _insertUsersList.add(ldapUser);
                _insertGroupAndUsers.addUser(ldapUser); // for mapping new users to "ALL USERS" group
                _existingUsersMap.put(ldapUser.getUserLogin().toUpperCase(), ldapUser);
            }
        }

        logger.debug("buildCreateUpdateDeleteUsersLists(): _insertUsersList.size(): " + _insertUsersList.size());
        logger.debug("buildCreateUpdateDeleteUsersLists(): _updateUsersList.size(): " + _updateUsersList.size());
        logger.debug(Calendar.getInstance().getTime() + " Exiting buildCreateUpdateDeleteUsersList(ldapUsers, existingUsers)...");
    }

    /**
     * Reloads every user from the database into _existingUsersMap. Errors are logged and
     * rethrown, so the sync stops instead of using an empty or partly filled map.
     */
    protected void buildExistingUsersList()
    {
        // Runs under the same lock as the write step. The query runs in a read-committed
        // transaction that is committed after reading.
        logger.trace("Entering buildExistingUsersList()...");

        ResultSet rs = null;
        synchronized (DB_UPDATE_MUTEX)
        {
            SQLCaller sql = new SQLCaller();
            sql.setServer(Configuration.getDataSourceType());
            DBConnection conn = null;
            DBConnector connector = null;
            // The map is replaced before the query, so after a failure it is the new, empty or
            // partly filled map.
            _existingUsersMap = new HashMap();
            try
            {
                connector = new DBConnector();
                conn = connector.getConnection();
                conn.conn.setAutoCommit(false);
                conn.conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                java.sql.Date now = new java.sql.Date((new Date()).getTime());
                java.sql.Date then = null;

                rs = sql.execute(Configuration.getApiXml(), conn.conn, "ListAllUsers", null);
                if (rs != null)
                {
                    while (rs.next())
                    {
                        USMUser user = new USMUser();
                        // A null update_date or pw_expiration defaults to the current time, so
                        // every loaded user has both strings in the _xferFormat pattern that the
                        // update loop parses.
                        then = rs.getDate("update_date");
                        if (then == null || rs.wasNull())
                            user.setUpdateDate(_xferFormat.format(now));
                        else
                            user.setUpdateDate(_xferFormat.format(new Date(then.getTime())));

                        then = rs.getDate("pw_expiration");
                        if (then == null || rs.wasNull())
                            user.setPwExpiration(_xferFormat.format(now));
                        else
                            user.setPwExpiration(_xferFormat.format(new Date(then.getTime())));

                        user.setUserLogin(rs.getString("user_login"));
                        user.setUserId(rs.getString("user_id"));
                        user.setCountry(rs.getString("country"));
                        user.setDepartment(rs.getString("department"));
                        user.setFirstName(rs.getString("first_name"));
                        user.setLastName(rs.getString("last_name"));
                        user.setOrganization(rs.getString("organization"));
                        // update_by is not read from the row; every loaded user is stamped with
                        // the LDAP user id.
                        user.setUpdateBy(UserToGroupMap.LDAP_USER_ID + "");
                        user.setUserEmail(rs.getString("user_email"));
                        user.setUserStatus(rs.getString("user_status"));
                        user.setUserTitle(rs.getString("user_title"));
                        user.setNbFailedLogin(rs.getString("pw_failed_tries"));
                        user.setAlternateLogin(rs.getString("alternate_login"));
                        user.setAddress1(rs.getString("address1"));
                        user.setAddress2(rs.getString("address2"));
                        user.setPhone1(rs.getString("phone1"));
                        user.setPhone2(rs.getString("phone2"));
                        user.setPhone3(rs.getString("phone3"));
                        user.setPartitionId(rs.getString("partition_id"));
                        user.setSystemDefined(rs.getString("system_defined"));

                        // Rows whose logins match after upper-casing overwrite each other, so the
                        // last such row wins.
                        _existingUsersMap.put(user.getUserLogin().toUpperCase(), user);
                    }
                }
                conn.conn.commit();
                logger.debug("Commited to the database!");
            }
            catch (Exception e)
            {
                // Rollback errors are swallowed so that the RuntimeException below, with the
                // original cause, is the one that reaches sync.
                logger.error(e);
                if (conn != null)
                {
                    try
                    {
                        conn.conn.rollback();
                    }
                    catch (Exception e1)
                    {
                        // do nothing;
                    }

                }
                throw new RuntimeException("Couldn't list the existing users: " + e.getMessage(), e);
            }
            finally
            {
                // Errors while releasing the connection or cleaning up are ignored, so they cannot
                // hide the outcome of the query.
                if ((connector != null) && (conn != null))
                {
                    try
                    {
                        connector.releaseConnection(conn);
                    }
                    catch (Exception e)
                    {
                        // do nothing
                    }
                }
                try
                {
                    sql.cleanUp();
                }
                catch (Exception e1)
                {
                    // ignore exception
                }
            }
        }
        logger.debug("buildExistingUsersList(): _existingUsersMap.size(): " + _existingUsersMap.size());
    }

    /**
     * Maps each LDAP user to the stored USMUser with the same upper-cased login and keeps it only
     * if its id is non-blank. The result follows the LDAP list order, repeats a user listed twice,
     * and is empty when nothing matches.
     */
    protected ArrayList returnOnlyCurrentUsers(HashMap userList, List ldapUsers)
    {
        logger.trace("Entering returnOnlyCurrentUsers(" + userList + ", " + ldapUsers.size() + " user(s))...");

        USMUser user;

        ArrayList result=new ArrayList();

        for (int i=0; i<ldapUsers.size(); i++)
        {
            USMUser u=(USMUser)ldapUsers.get(i);
            user = (USMUser) userList.get(u.getUserLogin().toUpperCase());
            if ((user != null) && (user.getUserId() != null) && (user.getUserId().trim().length() != 0))
            {
                result.add(user);
            }
        }

        logger.debug("Returning " + result.size() + " current users");

        return result;
    }

    /**
     * Returns the live map, not a copy. Each buildExistingUsersList run replaces the map, so a
     * reference kept from an earlier call keeps pointing to the old map.
     */
    public static HashMap getExistingUsersMap()
    {
        logger.debug("Entering sync()...");
        return _existingUsersMap;
    }


    public static boolean isUserSyncInProgress()
    {
        return _userSyncInProgress;
    }

    /**
     * This flag is a volatile static field; full syncs check and run it under the class lock in
     * fullSync().
     */
    public static void setUserSyncInProgress(boolean syncInProgress)
    {
        _userSyncInProgress = syncInProgress;
    }

    /**
     * The synchronization category must always exist. The other checks run only when sync is
     * enabled: they reject the "[CHANGE ME]" placeholder in user-creation references, group-map
     * references and mapped group names, and they require a non-blank login attribute.
     */
    protected static void checkPreConditions()
            throws Exception
    {
        logger.trace("Entering checkPreConditions()...");

        if (!LDAPConfigurationMaster.getInstance().isSynchronizationCategoryExist()) //LDAP Synchronization category is not present, migration not performed
        {
            throw new Exception("Missing the LDAP configuration data in the database, please perform the migration!");
        }

        if (_ldapConfiguration.isSyncEnabled())
        {
            ArrayList ldapReferences = _ldapConfiguration.getLdapReferencesForAmUserCreation();

            for (int i=0; i<ldapReferences.size(); i++)
            {
                // The list element is compared with equals, so only an exact "[CHANGE ME]" entry
                // is rejected.
                if (ldapReferences.get(i).equals("[CHANGE ME]"))
                {
                    throw new Exception("Invalid LDAP reference for AM user creation [" + ldapReferences.get(i) + "]!");
                }
            }

            ArrayList ldapReferencesMapping = _ldapConfiguration.getLdapReferenceToAmGroupMap();
            for (int i = 0; i < ldapReferencesMapping.size(); i++)
            {
                String ldapReference = (String) ldapReferencesMapping.get(i);
                if (ldapReference.equals("[CHANGE ME]"))
                {
                    throw new Exception("Invalid LDAP reference in LDAP-AM mapping [" + ldapReference + "]!");
                }
                ArrayList mappedGroups = _ldapConfiguration.getMappedGroupName(ldapReference);
                for (int j = 0; j < mappedGroups.size(); j++)
                {
                    String mappedGroup = (String) mappedGroups.get(j);
                    if (mappedGroup.equals("[CHANGE ME]"))
                    {
                        throw new Exception("Invalid group in LDAP-AM mapping [" + mappedGroup + "]!");
                    }
                }
            }

            try
            {
                String ldapLoginAttributeName = _ldapConfiguration.getUserLogin();
                logger.debug("User Login: " + ldapLoginAttributeName);

                // A null or whitespace-only login attribute is rejected, since users cannot be
                // built from LDAP entries without it.
                if ((ldapLoginAttributeName == null) || (ldapLoginAttributeName.trim().length() == 0))
                {
                    throw new Exception("Cannot create ASM User objects from LDAP objects because " +
                            "the ASM user login attribute has not been mapped to a valid LDAP attribute name in the config file:\n" +
                            "e.g.  <user_login>uid</user_login>");
                }
            }
            catch (Exception e)
            {
                // Rethrows the same exception unchanged.
                throw e;
            }
        }
    }

    /**
     * Static synchronized, so the lock is the class object. Preconditions are checked before the
     * flag, so a configuration error stops the call before any sync state changes.
     */
    public static synchronized void fullSync()
            throws Exception
    {
        logger.trace("Entering fullSync()...");
        checkPreConditions();

        logger.debug("fullSync(): Is sync in progress? " + _userSyncInProgress);
        // Checking the flag and starting the sync run under the class lock, so full syncs do not overlap.
        if (!_userSyncInProgress)
        {
            getInstance().sync(true);
        }
        else
        {
            // A second full sync is rejected, not queued; the caller has to try again later.
            throw new Exception("Sync already in progress, please try again later!");
        }
    }
}
