package com.pridaria.auth.ldap;

import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The client should add a list of users to each group. The same user may 
 * belong to multiple groups. This class stores user-to-group mapping in 
 * hash tables and processes these data against the database.
 *
 */
public class UserToGroupMap {

	/**
	 * Instances are not thread-safe; only the database writes are serialized, by the shared static
	 * mutex.
	 */
	private static Logger logger = Logger.getLogger(UserToGroupMap.class.getName());

	/**
	 * Recorded as map_by on every mapping row this class writes.
	 */
	public static String LDAP_USER_ID = "-1000";

    /**
     * Every instance locks on this same object, so database updates run one at a time across all
     * instances. It is an interned string literal, so any other code that locks on the same
     * literal shares this lock.
     */
    protected static String DB_UPDATE_MUTEX = "";
    
    protected HashMap _groupUsersMap = new HashMap();

    /**
     * The key is the group name in the form of the LDAP DN.
     */
    protected HashMap _allGroups = new HashMap();
    
    /**
     * The key is a user login (NOT user id!)
     * Also, the value is the USMUser object containing all user attributes.
     */
    protected HashMap _allUsers = new HashMap();

    /**
     * This method updates users-to-group mapping in the temporary cache.
     * @param users a list of users assigned to group
     * @param group a group that users are assigned to
     */
    public void assignUsersToGroup(List users, USMGroup group) {
        // Users are keyed by login inside each group, so a user listed twice, or assigned again
        // later, replaces the earlier entry. Groups are keyed by name, so a later group object
        // with the same name replaces the stored one, while the users already collected for that
        // name are kept.
        logger.trace("Entering assignUsersToGroup(" + users.size() + " users, " + group + ")...");
        _allGroups.put(group.getGroupName(), group);
        HashMap currentUserListForThatGroup = (HashMap) _groupUsersMap.get(group.getGroupName());
        if (currentUserListForThatGroup == null) {
            currentUserListForThatGroup = new HashMap();
            _groupUsersMap.put(group.getGroupName(), currentUserListForThatGroup);
        }
        for (int i=0; i<users.size(); i++) {
            USMUser u = (USMUser) users.get(i);
            currentUserListForThatGroup.put(u.getUserLogin(), u);
            _allUsers.put(u.getUserLogin(), u);            
        }
        logger.debug("assignUsersToGroup(): _allUsers.size: " + _allUsers.size());
    }
    
    /**
     * This method updates users-to-group mapping in the temporary cache.
     * @param users a list of users assigned to the groups
     * @param groups a list of groups that users are assigned to
     */
    public void assignUsersToGroups(List users, List groups) {
        logger.trace("Entering assignUsersToGroup(" + users.size() + "users, " + groups + ")...");
        for (int i=0; i<groups.size(); i++) {
            assignUsersToGroup(users, (USMGroup) groups.get(i));
        }
    }
    
    /**
     * This method updates the database by populating mapping of users to 
     * groups in the usm_user_grp_map.
     * 
     * <b>Important:</b> This method is not thread-safe. In fact, the method processing 
     * the groups of users is not re-entrable. Two managers using the same caching object 
     * will corrupt this object.
     * 
     */
    public void updateDatabase() throws Exception {
        logger.trace("Entering udpateDatabase()...");
        // When no group was ever assigned, there is nothing to delete or map, and no connection is
        // opened.
        if (_allGroups.size() == 0) {
            logger.debug("No LDAP groups to update");
            return;
        }
        synchronized (DB_UPDATE_MUTEX) {
            String API_XML = Configuration.getApiXml();
        	SQLCaller sql = new SQLCaller();
        	sql.setServer( Configuration.getDataSourceType() );
        	DBConnection conn = null;
        	DBConnector connector = null;
        	HashMap attributes = new HashMap();
        	try {
        		connector = new DBConnector();
        		conn = connector.getConnection();
        		conn.conn.setAutoCommit(false);
        		conn.conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        		//Remove existing user-group mapping for the corresponding groups
                String groups = createCommaDelimitedListOfGroupIds(_allGroups);
                attributes.put("group_id", groups);
                logger.debug("updateDatabase(): Removing user-group mapping for the group(s) [" + groups + "]");
                sql.execute(Configuration.getApiXml(), 
                            conn.conn, 
                            "RemoveUserMappingsForSpecifiedGroups", 
                            attributes);
                // The same attributes map is reused for the inserts. group_id is overwritten for
                // each group below, and user_id for each group that has users.
                attributes.put("map_by", LDAP_USER_ID);
                attributes.put("map_date", new Timestamp(new Date().getTime()));                
                //Get all users for each group to be processed
                for (Iterator groupIter = _allGroups.values().iterator(); groupIter.hasNext(); ) {
                    USMGroup group = (USMGroup) groupIter.next();
                    logger.debug("updateDatabase(): Updating the group: " + group);
                    attributes.put("group_id", group.getGroupId());
                    // Never null, because assignUsersToGroup creates a user map for each group
                    // name it stores.
                    HashMap usersList = (HashMap) _groupUsersMap.get(group.getGroupName());
                    Vector usersForGroup = new Vector();
                    for (Iterator usersListIterator = usersList.values().iterator(); usersListIterator.hasNext(); ) {
                        USMUser user = (USMUser) usersListIterator.next();
                        usersForGroup.add(user.getUserId());

                        String userIdAsString = user.getUserId();
                        String groupPartitionIdAsString = group.getPartitionId(); 
                        //If the partition ID is missing in the group, e.g., a LDAP group, then set the group's partition to be a default one.
                        if (groupPartitionIdAsString == null) {
                            // A null partition means partition "0". Each user is moved to the
                            // partition of the group being processed, so a user in several groups
                            // ends up in the partition of whichever group the map iterates last.
                            groupPartitionIdAsString = "0";
                        }
                        //The user's partition ID is set to the group's partition ID
                        HashMap setPartitionIdQueryAttributes = new HashMap();
                        setPartitionIdQueryAttributes.put("user_id", userIdAsString);
                        setPartitionIdQueryAttributes.put("partition_id", groupPartitionIdAsString);
                        logger.debug("Updating the partition [" + groupPartitionIdAsString + "] for the user [" + user.getUserLogin() + "] in the usm_user table");
                        sql.execute(API_XML, 
                                    conn.conn, 
                                    "SetUserPartition", 
                                    setPartitionIdQueryAttributes);
                        logger.debug("updateDatabase(): Updated partition_id [" + groupPartitionIdAsString + "] for the user [" + user + "] in the usm_user table");
                    }
                    //If any users are assigned to the group, map them to the group.
                    if (usersForGroup.size() > 0) {
                        attributes.put("user_id", usersForGroup);
                        logger.debug("Updating usm_user_grp_map table with group [" + 
                                group.getGroupName() + " and user(s) [" + usersForGroup + "]");
                        sql.execute(API_XML, 
                                conn.conn, 
                                "MapUsersToSpecifiedGroup", 
                                attributes, 
                                usersForGroup.size());
                    }                    
                    logger.debug("Inserted users [" + usersForGroup + "] in the usm_user_grp_map [" + attributes + "] table");
                }
                conn.conn.commit();                
        	} catch (Exception e) {
        		logger.error(e);
        		// Rolls back and then rethrows the original exception. The connection is still
        		// released in finally.
        		if (conn != null) conn.conn.rollback();
                throw e;
            } finally {
                if (connector != null && conn != null) {
                    connector.releaseConnection(conn);
                }
        		sql.cleanUp();
            }            
        }
    }
    
    /**
     * This method persists user-to-group mapping for a single group.
     * @param usersList a list of USMUser objects to persist
     * @param group a group to which the users are assigned
     */
    public void persistUsersToGroup(ArrayList usersList, USMGroup group) throws Exception {
        logger.trace("Entering persistUsersToGroup(usersList, " + group + ")...");
        // An empty list or a null group is only logged; nothing is written and no exception is
        // thrown.
        if (usersList.size() == 0) {
            logger.error("Cannot persist the user-group mapping, since the list of users to persist is empty");
            return;
        }
        if (group == null) {
            logger.error("Cannot persist the user-group mapping, since the group is null!");
            return;
        }
        synchronized (DB_UPDATE_MUTEX) {
            SQLCaller sql = new SQLCaller();
            sql.setServer( Configuration.getDataSourceType() );
            DBConnection conn = null;
            DBConnector connector = null;
            HashMap attributes = new HashMap();
            try {
                connector = new DBConnector();
                conn = connector.getConnection();
                conn.conn.setAutoCommit(false);
                conn.conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                
                attributes.put("map_by", LDAP_USER_ID);
                attributes.put("map_date", new Timestamp(new Date().getTime()));
                attributes.put("group_id", group.getGroupId());
                for (int i=0; i<usersList.size(); i++) {
                    USMUser user = (USMUser)usersList.get(i);
                    // user_id is given the login, which the mapping statement matches as well as
                    // the user id. Each iteration runs the mapping statement once, for a single user.
                    attributes.put("user_id", user.getUserLogin());
                    sql.execute(Configuration.getApiXml(), 
                                conn.conn, 
                                "MapUsersToSpecifiedGroup", 
                                attributes, 
                                1);
                }
                logger.debug("Inserted users [" + usersList + "] in the group [" + attributes + "] table");
                conn.conn.commit();                
            } catch (Exception e) {
                logger.error(e);
                if (conn != null) conn.conn.rollback();
                throw e;
            } finally {
                if (conn != null && connector != null) {
                    connector.releaseConnection(conn);
                }
                sql.cleanUp();
            }
        }
    }
    
    public static String createCommaSeparatedListOfUserLogins(List usersLoginList) {
        logger.trace("Entering createCommaSeparatedListOfUserLogins(" + usersLoginList + ")...");
        // Six characters per login is only a starting capacity; the buffer grows as needed.
        StringBuffer usersSb = new StringBuffer(usersLoginList.size() * 6);
        for (int i=0; i<usersLoginList.size(); i++) {            
            USMUser user = (USMUser) usersLoginList.get(i);
            usersSb.append(user.getUserLogin()).append(",");
        }
        // Removes the trailing comma: users "a" and "b" give "a,b". An empty list gives "".
        if (usersSb.length() > 0) usersSb.deleteCharAt(usersSb.length() - 1);
        return usersSb.toString();
    }
    
    /**
     * This method creates a comma-delimited represetation of the IDs of the given groups.
     * @param groupsIdMap A map of group-name-to-group objects
     */
    protected String createCommaDelimitedListOfGroupIds(HashMap groupsIdMap) {
        logger.trace("Entering createCommaDelimitedListOfGroupIds(" + groupsIdMap + ")...");
        // Iterates the map's values, so the order of the IDs follows HashMap iteration. Two groups
        // with IDs 5 and 12 give "5,12" or "12,5".
        StringBuffer sb = new StringBuffer(groupsIdMap.size() * 3);
        for (Iterator i = groupsIdMap.values().iterator(); i.hasNext(); ) {
            USMGroup group = (USMGroup) i.next();
            sb.append(group.getGroupId()).append(",");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    } 
}
