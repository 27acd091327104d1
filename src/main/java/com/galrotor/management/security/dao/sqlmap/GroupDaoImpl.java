/*
 * Group data access on iBatis SQL maps: each method runs one mapped statement, named by a string
 * constant, through getSqlMapExecutor() and turns any SQLException into a DbAccessException that
 * names that statement. getGroup and getAllGroups also set locale display names through
 * DaoI18NHelper before returning. deleteGroup removes a whole subtree of groups, children first,
 * and clears each group's user, role and assignment links before the group row itself. It opens
 * its own transaction only when the caller has not already started one. The parent-chain methods
 * turn one group, a list of groups or a user's groups into an int array of those ids followed by
 * every ancestor id.
 */
package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.engine.impl.StandardDaoManager;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.GroupDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.impl.GroupImpl;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Database Access Class for the Group model object. This object contains all
 * db access methods for Group handling
 * 
 * 
 */
public class GroupDaoImpl extends BaseSqlMapDao implements GroupDao
{

        /**
         * Most debug calls below sit behind isDebugEnabled, so their string building is skipped
         * when debug logging is off.
         */
        private static Logger logger = Logger.getLogger(GroupDaoImpl.class
                        .getName());

        /*
         * Static constants defining the sequence key to use to generate new group
         * ids
         */
        public static final SequenceKey SEQUENCE_KEY = new SequenceKey("usm_group",
                        "group_id");

        /**
         * Each constant is the id of a mapped statement in the SQL map configuration; the executor
         * looks up the string value, not the field name.
         */
        private static final String GET_GROUP_BY_ID = "getGroupByID";
        private static final String GET_GROUP_ID_FOR_NAME = "getGroupIdForName";
        private static final String GET_ALL_GROUPS = "getAllGroups";
        private static final String GET_GROUPS_FOR_USER = "getGroupsForUser";
        private static final String GET_GROUP_IDS_FOR_USER = "getGroupIdsForUser";
        private static final String ADD_GROUP = "addGroup";
        private static final String ADD_GROUP_TO_PARENT_GROUP = "addGroupToParentGroup";
        private static final String EDIT_GROUP = "editGroup";
        private static final String DELETE_GROUP = "deleteGroup";
        private static final String GET_GROUPS_FOR_ROLE = "getGroupsForRole";
        private static final String GET_GROUPS_NOT_FOR_ROLE = "getGroupsNotForRole";
        private static final String GET_SUBGROUPS_FOR_GROUP = "getSubGroupsForGroup";
        private static final String ADD_USER_TO_GROUP = "addUserToGroup";
        private static final String DELETE_USER_FROM_GROUP = "deleteUserFromGroup";
        private static final String DELETE_ALL_USERS_FROM_GROUP = "deleteAllUsersFromGroup";
        private static final String DELETE_USER_FROM_ALL_GROUPS = "deleteUserFromAllGroups";
        /**
         * The statement id ends in 2, so it differs from the constant name; the id string is what
         * gets executed.
         */
        private static final String DELETE_GROUP_FROM_ALL_ROLES = "deleteGroupFromAllRoles2";
        private static final String LIST_ALL_GROUP_NAMES = "listAllGroupNames";

        /**
         * Used only as the label in a debug message; listGroupIdsForUserIncludeAllParentGroups
         * actually runs GET_GROUP_IDS_FOR_USER.
         */
        private static final String LIST_GROUP_IDS_FOR_USER_INCLUDE_ALL_PARENT_GROUPS = "listGroupIdsForUserIncludeAllParentGroups";

        private static final String DELETE_GROUP_FROM_OLS_ASSIGNMENTS = "deleteGroupFromOlsAssignments";

        /**
         * Constructor - Uses the DaoManager to get a sql map executor. See iBatis
         * doc for more details on this
         * 
         * @param daoManager
         */
        public GroupDaoImpl(DaoManager daoManager)
        {
                // Hands SEQUENCE_KEY to the base class; addGroup depends on this through
                // assignNextID to get a new group_id.
                super(daoManager, SEQUENCE_KEY);
        }

        /**
         * getGroupByID
         * 
         * @param groupID
         * @return Group
         * @throws DbAccessException
         */
        public Group getGroup(long groupID) throws DbAccessException
        {
                // The guard keeps the concatenation from running when debug is disabled.
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Group: " + groupID);
                }
                try
                {
                        // The id is boxed because the executor takes an Object parameter.
                        Group result = (Group) getSqlMapExecutor().queryForObject(
                                        GET_GROUP_BY_ID, new Long(groupID));
                        // The display name is set for the helper's current locale, so callers get
                        // a localized name.
                        Locale loc = DaoI18NHelper.getInstance().getLocale();
                        DaoI18NHelper.getInstance().setDisplayName(result, loc);
                        return result;
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_GROUP_BY_ID, ex);
                }
        }

        /**
         * getGroupId
         * 
         * @param groupName
         * @return
         * @throws DbAccessException
         */
        public long getGroupId(String groupName) throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Group ID: " + groupName);
                }
                try
                {
                        // The Long result is auto-unboxed into a long, so if no row matches, the
                        // null result throws NullPointerException, not DbAccessException.
                        long id = (Long) getSqlMapExecutor().queryForObject(
                                        GET_GROUP_ID_FOR_NAME, groupName);
                        return id;
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_GROUP_ID_FOR_NAME, ex);
                }
        }

        /**
         * getAllGroups
         * 
         * @return List of total Groups
         * @throws DbAccessException
         */
        public List getAllGroups() throws DbAccessException
        {
                logger.debug("Getting all Groups");
                try
                {
                        // The statement takes no parameter, so null is passed; every element of
                        // the list then gets its display name for the current locale.
                        List result = getSqlMapExecutor().queryForList(GET_ALL_GROUPS, null);
                        Locale loc = DaoI18NHelper.getInstance().getLocale();
                        DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
                        return result;
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_ALL_GROUPS, ex);
                }
        }

        /**
         * getAllGroupsMap
         * 
         * @return Map of total Groups
         * @throws DbAccessException
         */
        public Map getAllGroupsMap() throws DbAccessException
        {
                logger.debug("Getting all Groups (Mapped)");
                try
                {
                        // Runs the same statement as getAllGroups but keys each row by its groupID
                        // property; no display names are applied here.
                        return getSqlMapExecutor().queryForMap(GET_ALL_GROUPS, null,
                                        "groupID");
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_ALL_GROUPS, ex);
                }
        }

        /**
         * addGroup
         * 
         * @param newGroup
         * @throws DbAccessException
         */
        public void addGroup(Group newGroup) throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Adding Group: " + newGroup);
                }
                try
                {
                        // The cast means only GroupImpl instances are accepted; any other Group
                        // fails with ClassCastException before anything is inserted. The id is
                        // assigned first so both inserts below carry it.
                        assignNextID((GroupImpl) newGroup);
                        newGroup.setCreateDate(new Date());
                        getSqlMapExecutor().insert(ADD_GROUP, newGroup);
                        // A link row to the parent is written only when the parent id is positive;
                        // 0 leaves the group top-level. No transaction is opened here, so whether
                        // both rows commit together depends on the caller.
                        if (newGroup.getParentGroupId() > 0)
                                getSqlMapExecutor().insert(ADD_GROUP_TO_PARENT_GROUP, newGroup);
                } catch (SQLException ex)
                {
                        // A failure in either insert is reported under ADD_GROUP.
                        throw DbAccessException.sql(ADD_GROUP, ex);
                }
        }

        /**
         * editGroup
         * 
         * @param group
         * @throws DbAccessException
         */
        public void editGroup(Group group) throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Editing Group: " + group);
                }
                try
                {
                        // The update date is set on the caller's object itself, then written by
                        // the statement.
                        group.setUpdateDate(new Date());
                        // The row count is only logged; updating a nonexistent id gives 0 and is
                        // not treated as an error.
                        int rowsUpdated = getSqlMapExecutor().update(EDIT_GROUP, group);
                        logger.debug("Groups updated: " + rowsUpdated);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(EDIT_GROUP, ex);
                }
        }

        /**
         * deleteGroup
         * 
         * @param groupID
         * @throws DbAccessException
         */
        public void deleteGroup(long groupID) throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Deleting Group: " + groupID);
                }
                // The cast gives access to isExplicitTransaction, which the plain DaoManager
                // interface used elsewhere does not offer.
                StandardDaoManager sdm = (StandardDaoManager) daoManager;
                // Read once and reused for the commit and the finally block, so both follow the
                // same decision made on entry.
                boolean isExplicitTransaction = sdm.isExplicitTransaction();
                try
                {
                        // The transaction starts before the subgroup recursion, so with no outer
                        // transaction the whole tree commits or rolls back together.
                        if (!isExplicitTransaction)
                        {
                                daoManager.startTransaction();
                        }

                        // Subgroups are deleted first, depth first, by recursion, so every child
                        // row is gone before its parent; each recursive call joins this
                        // transaction.
                        List subGroups = getSubGroupsForGroup(groupID);
                        if (subGroups != null)
                        {
                                Iterator sgIt = subGroups.iterator();
                                while (sgIt.hasNext())
                                {
                                        Group sg = (Group) sgIt.next();
                                        long sgId = sg.getGroupID();
                                        // Example: if group 1 lists children 2 and 3, and 3 lists
                                        // child 4, group rows are deleted in the order 2, 4, 3, 1.
                                        deleteGroup(sgId);
                                }
                        }

                        // The user, role and assignment links are cleared before the group's own
                        // row is deleted.
                        deleteAllUsersFromGroup(groupID);
                        deleteGroupFromAllRoles(groupID);
                        deleteGroupFromOlsAssignments(groupID);

                        // The row count is only logged; a missing id deletes 0 rows without error.
                        int rowsDeleted = getSqlMapExecutor().delete(DELETE_GROUP,
                                        new Long(groupID));

                        if (!isExplicitTransaction)
                        {
                                // Reached only when every delete above succeeded; any exception
                                // skips the commit.
                                daoManager.commitTransaction();
                        }
                        logger.debug("Groups deleted: " + rowsDeleted);

                } catch (SQLException se)
                {
                        // Only SQLException is wrapped here; a DbAccessException from a nested
                        // call passes through unchanged, and the finally block still runs.
                        throw DbAccessException.sql(DELETE_GROUP, se);
                } finally
                {
                        // Ending a transaction that was never committed rolls it back, subgroups
                        // included.
                        if (!isExplicitTransaction)
                        {
                                // Runs on success too, after the commit, and on failure, when
                                // nothing was committed.
                                daoManager.endTransaction();
                        }
                }
        }

        /**
         * get groups (Group model objects) for a role
         * 
         * @param roleId
         * @return
         * @throws DbAccessException
         */
        public List getGroupsForRole(long roleId) throws DbAccessException
        {
                try
                {
                        // Unlike getAllGroups, the returned groups get no localized display names.
                        return getSqlMapExecutor().queryForList(GET_GROUPS_FOR_ROLE,
                                        new Long(roleId));
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(GET_GROUPS_FOR_ROLE, se);
                }
        }

        /**
         * get groups (Group model objects) NOT for a role
         * 
         * @param roleId
         * @return
         * @throws DbAccessException
         */
        public List getGroupsNotForRole(long roleId) throws DbAccessException
        {
                try
                {
                        // The returned groups get no localized display names either.
                        return getSqlMapExecutor().queryForList(GET_GROUPS_NOT_FOR_ROLE,
                                        new Long(roleId));
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(GET_GROUPS_NOT_FOR_ROLE, se);
                }
        }

        /**
         * getSubGroupsForGroup
         * 
         * @param groupId
         * @return
         * @throws DbAccessException
         */
        public List getSubGroupsForGroup(long groupId) throws DbAccessException
        {

                List result = new ArrayList();
                try
                {
                        // deleteGroup uses this result to find the children it must delete before
                        // the parent.
                        result = getSqlMapExecutor().queryForList(GET_SUBGROUPS_FOR_GROUP,
                                        new Long(groupId));
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(GET_SUBGROUPS_FOR_GROUP, se);
                }
                return result;

        }

        /**
         * getIdArrayForGroupIncludeAllParentGroups
         * 
         * @param groupId
         * @return
         * @throws DbAccessException
         */
        public int[] getIdArrayForGroupIncludeAllParentGroups(long groupId)
                        throws DbAccessException
        {
                // A single id is wrapped in a one-element list so the list version does all the
                // work.
                List<Long> groupIdList = new ArrayList<Long>();
                groupIdList.add(new Long(groupId));
                return getIdArrayForGroupListIncludeAllParentGroups(groupIdList);
        }

        /**
         * getIdArrayForGroupListIncludeAllParentGroups
         * 
         * @param groupIds
         * @return
         * @throws DbAccessException
         */
        public int[] getIdArrayForGroupListIncludeAllParentGroups(List<Long> groupIds)
                        throws DbAccessException
        {
                // Ancestors shared by several input groups are added once per group. Example:
                // input [5, 6], where both have parent 2 and 2 has parent 0, gives [5, 2, 6, 2].
                List<Integer> resultList = new ArrayList<Integer>();
                if (groupIds != null)
                {
                        Iterator groupIt = groupIds.iterator();
                        while (groupIt.hasNext())
                        {
                                // Each element must be a Long; any other type throws
                                // ClassCastException.
                                long curGroupId = (Long) groupIt.next();
                                // One getGroup call per level, each running a query and setting a
                                // display name.
                                Group curGroup = this.getGroup(curGroupId);
                                // The (int) cast keeps only the low 32 bits, so ids above
                                // Integer.MAX_VALUE come out changed.
                                resultList.add(new Integer((int) curGroupId));

                                long parentGroupId = curGroup.getParentGroupId();
                                // A parent id of 0 ends the walk; each step loads the parent and
                                // reads its parent id.
                                while (parentGroupId != 0)
                                {
                                        resultList.add(new Integer((int) parentGroupId));
                                        curGroup = this.getGroup(parentGroupId);
                                        parentGroupId = curGroup.getParentGroupId();
                                }
                        }
                }

                // Copies the Integer list into a primitive array, keeping the order: each input
                // id, then its ancestors nearest first.
                int[] result = new int[resultList.size()];
                Iterator listIt = resultList.iterator();
                int i = 0;
                while (listIt.hasNext())
                {
                        result[i] = (Integer) listIt.next();
                        i++;
                }
                return result;
        }

        /**
         * adds a user to a group
         * 
         * @param groupId
         * @param userId
         * @param mapById
         * @throws DbAccessException
         */
        public void addUserToGroup(long groupId, long userId, long mapById)
                        throws DbAccessException
        {
                // The key names must match the parameter names used by the mapped statement.
                Map<Object, Object> params = new HashMap<Object, Object>();
                params.put("group_id", new Long(groupId));
                params.put("user_id", new Long(userId));
                params.put("map_by", new Long(mapById));
                // The mapping date is the current time, wrapped as a java.sql.Timestamp for JDBC.
                params.put("map_date", new Timestamp(new Date().getTime()));
                try
                {
                        getSqlMapExecutor().insert(ADD_USER_TO_GROUP, params);
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(ADD_USER_TO_GROUP, se);
                }
        }

        /**
         * deletes a user from a group
         * 
         * @param groupId
         * @param userId
         * @throws DbAccessException
         */
        public void deleteUserFromGroup(long groupId, long userId)
                        throws DbAccessException
        {
                // Both keys are needed, so only that one user-group link is targeted.
                Map<Object, Object> params = new HashMap<Object, Object>();
                params.put("group_id", new Long(groupId));
                params.put("user_id", new Long(userId));
                try
                {
                        getSqlMapExecutor().delete(DELETE_USER_FROM_GROUP, params);
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(DELETE_USER_FROM_GROUP, se);
                }
        }

        /**
         * deleteAllUsersFromGroup
         * 
         * @param groupId
         * @throws DbAccessException
         */
        public void deleteAllUsersFromGroup(long groupId) throws DbAccessException
        {
                try
                {
                        // deleteGroup calls this for each group in the subtree before deleting the
                        // group row.
                        getSqlMapExecutor().delete(DELETE_ALL_USERS_FROM_GROUP,
                                        new Long(groupId));
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(DELETE_ALL_USERS_FROM_GROUP, se);
                }
        }

        /**
         * deleteUserFromAllGroups
         * 
         * @param userId
         * @throws DbAccessException
         */
        public void deleteUserFromAllGroups(long userId) throws DbAccessException
        {
                try
                {
                        // The reverse of deleteAllUsersFromGroup: it is keyed by user id, not
                        // group id.
                        getSqlMapExecutor().delete(DELETE_USER_FROM_ALL_GROUPS,
                                        new Long(userId));
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(DELETE_USER_FROM_ALL_GROUPS, se);
                }
        }

        /**
         * deleteGroupFromAllRoles
         * 
         * @param groupId
         * @throws DbAccessException
         */
        public void deleteGroupFromAllRoles(long groupId) throws DbAccessException
        {
                try
                {
                        // deleteGroup calls this alongside the user and assignment cleanup.
                        getSqlMapExecutor().delete(DELETE_GROUP_FROM_ALL_ROLES,
                                        new Long(groupId));
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(DELETE_GROUP_FROM_ALL_ROLES, se);
                }
        }

        /**
         * deleteGroupFromOlsAssignments
         * 
         * @param groupId
         * @throws DbAccessException
         */
        public void deleteGroupFromOlsAssignments(long groupId)
                        throws DbAccessException
        {
                try
                {
                        // The last link cleanup in deleteGroup before the group row is deleted.
                        getSqlMapExecutor().delete(DELETE_GROUP_FROM_OLS_ASSIGNMENTS,
                                        new Long(groupId));
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(DELETE_GROUP_FROM_OLS_ASSIGNMENTS, se);
                }
        }

        /**
         * listAllGroupNames
         * 
         * @return group names
         * @throws DbAccessException
         */
        public List listAllGroupNames() throws DbAccessException
        {
                try
                {
                        // The element type of the list depends on the result mapping of the
                        // statement.
                        return getSqlMapExecutor().queryForList(LIST_ALL_GROUP_NAMES,
                                        null);
                } catch (SQLException se)
                {
                        throw DbAccessException.sql(LIST_ALL_GROUP_NAMES, se);
                }
        }

        /**
         * Gets the Groups for a User
         * 
         * @param userId
         * @return List of Group model objects
         * @throws DbAccessException
         */
        public List getGroupsForUser(long userId) throws DbAccessException
        {
                // Unlike the guarded calls, this concatenation runs even when debug logging is
                // off.
                logger.debug("executing " + GET_GROUPS_FOR_USER);
                try
                {
                        return getSqlMapExecutor().queryForList(GET_GROUPS_FOR_USER,
                                        new Long(userId));
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_GROUPS_FOR_USER, ex);
                }
        }

        /**
         * listGroupIdsForUserIncludeAllParentGroups
         * 
         * @param userId
         * @return
         * @throws DbAccessException
         */
        public int[] listGroupIdsForUserIncludeAllParentGroups(long userId)
                        throws DbAccessException
        {
                logger.debug("executing "
                                + LIST_GROUP_IDS_FOR_USER_INCLUDE_ALL_PARENT_GROUPS);
                try
                {
                        // Fetches the user's direct group ids, then adds each one's ancestors.
                        // Only this query's SQLException is caught here; failures while walking
                        // parents already arrive as DbAccessException from getGroup.
                        List<Long> groupIds = getSqlMapExecutor().queryForList(
                                        GET_GROUP_IDS_FOR_USER, new Long(userId));
                        return getIdArrayForGroupListIncludeAllParentGroups(groupIds);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_GROUP_IDS_FOR_USER, ex);
                }
        }

}
