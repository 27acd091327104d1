package com.galrotor.management.security;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.GroupDao;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.impl.GroupImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The Class GroupManager.
 */
public class GroupManager {

    /** The logger. */
    private static Logger logger = Logger.getLogger(GroupManager.class.getName());

    /** The instance is a Singleton implementation. */
    private static final GroupManager theManager = new GroupManager();

    /** constant for the name of the default All Users group. */
    public static final String ALL_USERS_GROUP = "All Users";

    /** The data access object for Group. */
    private GroupDao groupDao;

    /**
     * Instantiates a new group manager.
     */
    protected GroupManager() {
        groupDao = DaoFactory.getGroupDao();
    }

    /**
     * Gets the single instance of GroupManager.
     *
     * @return the manager
     */
    public static GroupManager getManager() {
        return theManager;
    }

    /**
     * Sets the group dao.
     *
     * @param groupDao the new group dao
     */
    void setGroupDao(GroupDao groupDao) {
        this.groupDao = groupDao;
    }

    /**
     * Creates a Group object, but does not save it to the database.
     *
     * @param name Group Name
     * @param description Group Description
     * @param userID The ID of the user who creates the group.
     * @return A newly created group object.
     */
    public Group makeGroup(String name, String description, long userID) {
        GroupImpl groupImpl = new GroupImpl();

        logger.trace("Entering makeGroup(" + name + ", " + description + ", " + userID + ")...");
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("name parameter must be specified");
        }
        // A null description becomes an empty string so the stored group never carries null here;
        // blank names are rejected above, but the name is stored untrimmed.
        String safeDescription = null;
        if (description == null) {
            logger.warn(this.getClass().getName()+ " called with null description.");
            safeDescription = "";
        } else {
            safeDescription = description;
        }
        Date now = new Date();
        // A new group has no stored ID yet; -1 marks it as unsaved until the DAO assigns one on
        // insert.
        groupImpl.setGroupID(-1L);
        groupImpl.setName(name);
        groupImpl.setDescription(safeDescription);
        groupImpl.setCreateBy(new Long(userID));
        groupImpl.setCreateDate(now);
        groupImpl.setUpdateBy(new Long(userID));
        groupImpl.setUpdateDate(now);
        groupImpl.setDeactivated(0);
        // Parent ID 0 means a root group: the parent walks below stop at any ID that is not
        // greater than zero.
        groupImpl.setParentGroupID(new Long(0L));
        groupImpl.setSystemDefined(Group.USER_DEFINED);

        return groupImpl;
    }

    /**
     * gets the Group for a particular Id.
     *
     * @param groupID the group id
     * @return the group
     * @throws DbAccessException the db access exception
     */
    public Group getGroup(long groupID) throws DbAccessException {
        logger.trace("Entering getGroup(" + groupID + ")...");

        try {
            // Any DbAccessException from the DAO is logged with its cause and replaced by a
            // generic one, so callers never see the underlying detail.
            return groupDao.getGroup(groupID);
        }catch(DbAccessException dbe) {
            logger.error("error :",dbe);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
    }

    /**
     * get the id of a Group.
     *
     * @param groupName the group name
     * @return the id
     * @throws DbAccessException the db access exception
     */
    public long getGroupId(String groupName) throws DbAccessException {
        logger.trace("Entering getGroupId(" + groupName + ")...");
        return groupDao.getGroupId(groupName);
    }

    /**
     * lists all the groups.
     *
     * @return the all groups
     * @throws DbAccessException the db access exception
     */
    public List getAllGroups() throws DbAccessException {
        logger.trace("Entering getAllGroups()...");
        return groupDao.getAllGroups();
    }

    /**
     * get a collection of all groups as a tree, with each element in the collection being a root
     * group and child groups under it.
     *
     * @return the group tree
     * @throws DbAccessException the db access exception
     */
    public Collection<Group> getGroupTree() throws DbAccessException {
        logger.trace("Entering getGroupTree()...");
        Collection<Group> groups = new LinkedList<Group>();
        Map<Object, Group> groupMap = groupDao.getAllGroupsMap();

        // Map iteration order is not relied upon: each group is attached to its parent object
        // directly, so children can be visited before or after their parent.
        for (Group group : groupMap.values()) {
            // for each one, add it to its parent or if its parent is
            // not defined or not present, then add to the top elements.
            Long parentGroupID = group.getParentGroupId();
            if (parentGroupID == null) {
                groups.add(group);
            } else {
                // Parent IDs are looked up as Long keys; this only finds the parent if the DAO map
                // is keyed by Long values with matching IDs.
                Group parentGroup = groupMap.get(parentGroupID);
                if (parentGroup == null) {
                    // A group whose parent ID is not in the map is treated as a root, so an
                    // orphaned group still appears in the tree.
                    groups.add(group);
                } else {
                    parentGroup.addChildGroup(group);
                }
            }
        }

        return groups;
    }

    /**
     * Adds the group.
     *
     * @param newGroup the new group
     * @throws DbAccessException the db access exception
     * @throws DatamodelException the datamodel exception
     */
    public void addGroup(Group newGroup) throws DbAccessException, DatamodelException {
        logger.trace("Entering addGroup(" + newGroup + ")...");
        //check for duplicate names
        List existingGroupNames = groupDao.listAllGroupNames();
        // Names are compared trimmed and case-insensitively, so "Sales" and " sales " count as
        // duplicates; getName() must not be null.
        String newGroupName = newGroup.getName().trim();
        //Iterate through the existing names and compare each one to the new one.
        Serializable[] params = null;
        Iterator groupNameIt = existingGroupNames.iterator();
        while (groupNameIt.hasNext()) {
            String currentGroupName = (String) groupNameIt.next();
            // The check reads all names and then inserts separately, so it does not by itself stop
            // two concurrent adds of the same name.
            if (currentGroupName.equalsIgnoreCase(newGroupName)) {
                params = new Serializable[] { newGroupName };
                throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME, params);
            }
        }
        groupDao.addGroup(newGroup);
    }

    /**
     * Edits the group.
     *
     * @param group the group
     * @throws DbAccessException the db access exception
     */
    public void editGroup(Group group) throws DbAccessException {
        logger.trace("Entering editGroup(" + group + ")...");
        groupDao.editGroup(group);
    }

    /**
     * Deletes a group.
     *
     * @param groupID A group Id
     * @throws DbAccessException If problems occur with the data store.
     */
    public void deleteGroup(long groupID) throws DbAccessException {
        logger.trace("Entering deleteGroup(" + groupID + ")...");
        groupDao.deleteGroup(groupID);
    }

    /**
     * Deletes a group.
     *
     * @param groupName A group name
     * @throws DbAccessException If problems occur with the data store.
     */
    public void deleteGroup(String groupName) throws DbAccessException {
        logger.trace("Entering deleteGroup(" + groupName + ")...");
        // Only the "All Users" group is protected, matched case-insensitively; other
        // system-defined groups are not checked here.
        if (null != groupName && !groupName.equals("") &&
                groupName.equalsIgnoreCase(ALL_USERS_GROUP)) {
            throw new RuntimeException("Cannot delete the system defined group: " +
                    ALL_USERS_GROUP);
        }
        long id = groupDao.getGroupId(groupName);
        deleteGroup(id);
    }

    /**
     * Gets the list of parent groups for a given group by group ID.
     *
     * @param groupId A group Id.
     * @return The list of parent groups as a comma separated list.
     * @throws DbAccessException If there is a problem accessing the
     *             database.
     */
    public String getAllParentGroupsStringForGroup(long groupId)
            throws DbAccessException {
        logger
                .trace("Entering getAllParentGroupsStringForGroup(" + groupId
                        + ")...");
        String result = "";
        Group curGroup = getGroup(groupId);

        if (curGroup != null) {
            // The walk climbs until a parent ID of 0 or less; e.g. group 7 with parent 4, whose
            // parent is 0, yields "4". A cycle in parent IDs would never end, and a missing parent
            // makes getGroup return null and fails on the next step.
            while (curGroup.getParentGroupId() > 0) {
                result = result + Long.toString(curGroup.getParentGroupId())
                        + ",";
                curGroup = getGroup(curGroup.getParentGroupId());
            }
            if (!result.equals("")) {
                // The trailing comma is cut off, so "4,2," becomes "4,2"; with no parents the
                // empty string is returned.
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * lists all the groups associated with a particular Role.
     *
     * @param roleId the role id
     * @return the groups for role
     * @throws DbAccessException the db access exception
     */
    public List getGroupsForRole(long roleId) throws DbAccessException {
        logger.trace("Entering getGroupsForRole(" + roleId + ")...");
        return groupDao.getGroupsForRole(roleId);
    }

    /**
     * lists all the groups that are not associated with a particular Role.
     *
     * @param roleId the role id
     * @return the groups not for role
     * @throws DbAccessException the db access exception
     */
    public List getGroupsNotForRole(long roleId) throws DbAccessException {
        logger.trace("Entering getGroupsNotForRole(" + roleId + ")...");
        return groupDao.getGroupsNotForRole(roleId);
    }

    /**
     * Gets a comma separated string containing both the groups that a user
     * belongs to AND the parent groups from which those groups are derived.
     *
     * @param userId A user Id.
     * @return A string containing the comma separated list of ids
     * @throws DbAccessException the db access exception
     */
    public String getAllGroupsStringForUser(long userId)
            throws DbAccessException {
        logger.trace("Entering getAllGroupsStringForUser(" + userId + ")...");
        String result = "";
        // Get the user's groups together with all their parent groups.
        List<Group> allGroups = getGroupsForUserWithParentGroups(userId);
        Iterator<Group> grIt = allGroups.iterator();
        while (grIt.hasNext()) {
            Group curGroup = grIt.next();
            result = result + Long.toString(curGroup.getGroupID()) + ",";
        }
        // For a user with no groups the result is the empty string, not null.
        if (!result.equals("")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * lists the groups that a user directly belongs to.
     *
     * @param userId A user Id.
     * @return the groups for user
     * @throws DbAccessException the db access exception
     */
    public List getGroupsForUser(long userId) throws DbAccessException {
        logger.trace("Entering getGroupsForUser(" + userId + ")...");
        return groupDao.getGroupsForUser(userId);
    }

    /**
     * Gets the list of groups that a user belongs to AND the parent groups from
     * which those groups are derived.
     *
     * @param userId A user Id.
     * @return A list of groups (of type Group).
     * @throws DbAccessException If there is a problem accessing the database.
     */
    public List<Group> getGroupsForUserWithParentGroups(long userId)
            throws DbAccessException {
        logger.trace("Entering getGroupsForUserWithParentGroups(" + userId
                + ")...");
        List<Group> result = new ArrayList<Group>();
        //Build a map with the groups as values, keyed by their string IDs.
        Map<String, Group> groupMap = new HashMap<String, Group>();
        // Iterate through the list of groups for the user.
        List groups = getGroupsForUser(userId);
        Iterator groupIt = groups.iterator();
        while (groupIt.hasNext()) {
            Group curGroup = (Group) groupIt.next();
            // Put the group into the map.
            groupMap.put(curGroup.getIDAsString(), curGroup);
            // Then iterate through the parent group hierarchy.
            long parentGroupId = curGroup.getParentGroupId();
            // Each ancestor is fetched one by one until a parent ID of 0 or less; a cyclic parent
            // chain would loop forever.
            while (parentGroupId > 0) {
                // Fetch the parent Group object.
                Group parentGroup = getGroup(parentGroupId);
                // Put the parent group into the map
                groupMap.put(parentGroup.getIDAsString(), parentGroup);
                // Proceed to the next level up
                parentGroupId = parentGroup.getParentGroupId();
            }
        }
        // The result follows HashMap key order, so neither hierarchy nor input order is kept.
        Set<String> keys = groupMap.keySet();
        Iterator<String> keyIt = keys.iterator();
        while (keyIt.hasNext()) {
            String keyStr = keyIt.next();
            Group curGroup = groupMap.get(keyStr);
            result.add(curGroup);
        }
        return result;
    }

    /**
     * associate a user with a given group.
     *
     * @param groupId A group Id.
     * @param userId A user Id.
     * @param mapById The Id of the user who adds the mapping
     * @throws DbAccessException If there is a problem accessing the database.
     */
    public void addUserToGroup(long groupId, long userId, long mapById)
            throws DbAccessException {
        logger.trace("Entering addUserToGroup(" + groupId + ", " + userId
                + ", " + mapById + ")...");
        groupDao.addUserToGroup(groupId, userId, mapById);
    }

    /**
     * Removes all users from the membership of a group.
     *
     * @param groupId A group Id.
     * @throws DbAccessException If there is a problem accessing the data in the database.
     */
    public void clearGroupMembership(long groupId) throws DbAccessException {
        logger.trace("Entering clearGroupMembership(" + groupId + ")...");
        // Only the memberships are removed; the group itself stays.
        groupDao.deleteAllUsersFromGroup(groupId);
    }

}
