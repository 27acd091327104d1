/*
 * Reads and writes user records through named iBATIS SQL Map statements, using the executor and
 * DAO manager supplied by BaseSqlMapDao. Every method turns a SQLException into a
 * DbAccessException tagged with the statement name or a message. addUser and deleteUser each run
 * several statements as one unit. They open, commit and end their own transaction only when the
 * DAO manager is not already inside an explicit one, so a caller can fold them into a larger
 * transaction. Other methods run a single statement and manage no transaction.
 */
package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.engine.impl.StandardDaoManager;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.dao.UserDao;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.UserImpl;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserDaoImpl
        extends BaseSqlMapDao
        implements UserDao
{
    /**
     * Debug calls are wrapped in isDebugEnabled checks so the message strings are only built when
     * debug logging is on.
     */
    private static final Logger logger = Logger.getLogger(UserDaoImpl.class);
    /**
     * Table and column pair handed to the base class in the constructor.
     */
    public static final SequenceKey SEQUENCE_KEY = new SequenceKey("usm_user", "user_id");

    /**
     * Name of query in sqlmap file.
     */
    private static final String GET_USER_BY_ID = "getUserByID";

    /**
     * Name of query in sqlmap file.
     */
    private static final String GET_ALL_USERS = "getAllUsers";

    /**
     * Name of query in sqlmap file.
     */
    private static final String GET_USERS_BY_GROUP = "getUsersByGroup";

    /**
     * Name of query in sqlmap file.
     */
    private static final String GET_USERS_BY_ROLE = "getUsersByRole";

    /**
     * Name of query in sqlmap file.
     */
    private static final String GET_USERS_FOR_SINGLE_FUNCTION_ROLE = "getUsersForSingleFunctionRole";

    /**
     * Name of query in sqlmap file.
     */
    private static final String LIST_UPDATED_USERS = "listUpdatedUsers";

    /**
     * Name of query in sqlmap file.
     */
    private static final String ADD_USER = "addUser";

    /**
     * Name of query in sqlmap file.
     */
    private static final String EDIT_USER = "editUser";

    /**
     * Name of query in sqlmap file.
     */
    private static final String DELETE_USER = "deleteUser";

    /**
     * Name of query in sqlmap file.
     */
    private static final String DELETE_USER_FROM_ALL_GROUPS = "deleteUserFromAllGroups";

    /**
     * Name of query in sqlmap file.
     */
    private static final String DELETE_USER_FROM_ALL_ROLES = "deleteUserFromAllRoles";

    /**
     * Name of query in sqlmap file.
     */
    private static final String DELETE_USER_FROM_ALL_DBACCESS = "deleteUserFromAllDbAccess";

    /**
     * Name of query in sqlmap file.
     */
    private static final String DELETE_USER_FROM_OLS_ASSIGNMENTS = "deleteUserFromOlsAssignments";

    /**
     * Statement used by updatePassword, which binds a map of four named values.
     */
    private static final String UPDATE_PASSWORD = "updatePassword";

    /**
     * The manager is kept by the base class as daoManager, and later cast to StandardDaoManager by
     * addUser and deleteUser.
     */
    public UserDaoImpl(DaoManager daoManager) {
        super(daoManager, SEQUENCE_KEY);
    }

    /**
     * Add the given user to the data store and to the
     * 'All Users' group.
     */
    public void addUser(User newUser) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding User: " + newUser);
        }

        // The cast throws ClassCastException unless the manager is a StandardDaoManager.
        StandardDaoManager sdm = (StandardDaoManager) daoManager;

        // Read once, so the same value decides whether this method starts, commits and ends the
        // transaction. When true, the caller owns the transaction and its commit.
        boolean isExplicitTransaction = sdm.isExplicitTransaction();
        try {
            // The ID is set on the object before the insert, so the group mapping below can read
            // it back with getUserID.
            assignNextID((UserImpl) newUser);

            newUser.setCreateDate(new Date());
            if (!isExplicitTransaction) {
                daoManager.startTransaction();
            }

            // Runs inside the transaction, so on a later failure it is left uncommitted together
            // with the group mapping.
            getSqlMapExecutor().insert(ADD_USER, newUser);


            // Immediately add the user to the 'All Users'
            // group.
            Long userId =  new Long(newUser.getUserID());
            // The mapping is credited to whoever created the user. The mapping date is a new Date,
            // so it may differ slightly from the create date.
            Long mapBy = newUser.getCreateBy();
            Date mapDate = new Date();

            // The keys must match the parameter names in the addUserToNamedGroup statement, which
            // finds the group by its name rather than by an ID.
            Map params = new HashMap();
            params.put("user_id", userId);
            params.put("group_name", "All Users");
            params.put("map_by", mapBy);
            params.put("map_date", mapDate);

            // A failure here is reported under the ADD_USER name, since both inserts share the
            // catch below.
            getSqlMapExecutor().insert("addUserToNamedGroup", params);

            // Commit happens only after both inserts succeed. If either throws, this is skipped
            // and the finally ends the transaction uncommitted.
            if (!isExplicitTransaction) {
                daoManager.commitTransaction();
            }
        } catch (SQLException ex) {
            throw DbAccessException.sql(ADD_USER, ex);
        } finally {
            // Runs on success and failure alike, so a transaction this method opened is always
            // ended.
            if (!isExplicitTransaction) {
                daoManager.endTransaction();
            }
        }
    }

    /**
     * Update the existing User, based on the userID value
     * in the @User element.
     */
    public void editUser(User user) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Editing User: " + user);
        }

        try {
            // The update date is stamped on the caller's object before the update, so the caller
            // sees the new value afterwards.
            user.setUpdateDate(new Date());
            // A count of zero, as for an unknown user ID, is only logged and raises no error.
            int rowsUpdated = getSqlMapExecutor().update(EDIT_USER, user);
            logger.debug("Users updated: " + rowsUpdated);
        } catch (SQLException ex) {
            throw DbAccessException.sql(EDIT_USER, ex);
        }
    }

    /**
     * Update the existing user's password.
     *
     * @param  userId the id of the user whose password is changed.
     * @param  pwdHash the new value to set the password to.
     * @param  updateById the id of the user making this change.
     */
    public void updatePassword(long userId, String pwdHash, long updateById) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("updatePassword: " + userId);
        }

        try {
            Date now = new Date();

            // For example, userId 42 changed by updateById 7 binds id=42 and updateBy=7. The hash
            // is stored exactly as given.
            Map params = new HashMap();
            params.put("updateDate", now);
            params.put("updateBy", new Long(updateById));
            params.put("id", new Long(userId));
            params.put("password", pwdHash);

            // As in editUser, zero updated rows is logged but not treated as an error.
            int rowsUpdated = getSqlMapExecutor().update(UPDATE_PASSWORD, params);
            logger.debug("updatePassword: " + rowsUpdated);
        } catch (SQLException ex) {
            throw DbAccessException.sql(UPDATE_PASSWORD, ex);
        }
    }
    /**
     * Delete the user.
     */
    public void deleteUser(long userID) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting User: " + userID);
        }

        StandardDaoManager sdm = (StandardDaoManager) daoManager;

        // Same ownership rule as in addUser: a transaction already started by the caller is
        // joined, not committed here.
        boolean isExplicitTransaction = sdm.isExplicitTransaction();

        try {
            if (!isExplicitTransaction) {
                daoManager.startTransaction();
            }

            // The mapping rows are removed before the user row. Each helper wraps its own
            // SQLException as a DbAccessException. That exception skips the catch below, but the
            // finally still ends the transaction without a commit.
            deleteUserFromAllGroups(userID);
            deleteUserFromAllRoles(userID);
            deleteUserFromAllDbAccess(userID);
            deleteUserFromOlsAssignments(userID);

            // The count is only logged, so deleting a missing ID completes quietly.
            int rowsDeleted = getSqlMapExecutor().delete(DELETE_USER, new Long(userID));

            if (!isExplicitTransaction) {
                daoManager.commitTransaction();
            }

            logger.debug("Users deleted: " + rowsDeleted);
        } catch (SQLException ex) {
            throw DbAccessException.sql(DELETE_USER, ex);
        } finally {
            if (!isExplicitTransaction) {
                daoManager.endTransaction();
            }
        }
    }

    public User getUser(long userID) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting User: " + userID);
        }

        try {
            // queryForObject gives null when no row matches, so callers must handle a null User.
            return (User) getSqlMapExecutor().queryForObject(GET_USER_BY_ID, new Long(userID));
        } catch (SQLException ex) {
            throw DbAccessException.sql(GET_USER_BY_ID, ex);
        }
    }

    public Map getUserLoginMap() throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting UserID to UserLogin map");
        }

        try {
            // Reuses the all-users query and keeps only two properties per row: userID as key,
            // userLogin as value. A repeated userID would leave only the last row's login.
            return getSqlMapExecutor().queryForMap(GET_ALL_USERS, null, "userID", "userLogin");
        } catch (SQLException ex) {
            throw DbAccessException.sql(GET_ALL_USERS, ex);
        }
    }

    public List getAllUsers() throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting all Users");
        }

        try {
            return getSqlMapExecutor().queryForList(GET_ALL_USERS, null);
        } catch (SQLException ex) {
            // Unlike the other methods, the wrapped error carries a descriptive message instead of
            // the statement name.
            throw DbAccessException.sql("Error getting all users", ex);
        }
    }

    public List getUsersForGroup(long groupID) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Users for Group: " + groupID);
        }

        try {
            return getSqlMapExecutor().queryForList(GET_USERS_BY_GROUP, new Long(groupID));
        } catch (SQLException ex) {
            throw DbAccessException.sql(GET_USERS_BY_GROUP, ex);
        }
    }

    public List getUsersForRole(long roleID) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Users for Role: " + roleID);
        }

        try {
            return getSqlMapExecutor().queryForList(GET_USERS_BY_ROLE, new Long(roleID));
        } catch (SQLException ex) {
            throw DbAccessException.sql(GET_USERS_BY_ROLE, ex);
        }
    }

    /**
     * This helper and the three below open no transaction. Called from deleteUser they share its
     * transaction; called directly they run on their own.
     */
    public void deleteUserFromAllGroups(long userId) throws DbAccessException {
        try {
            getSqlMapExecutor().delete(DELETE_USER_FROM_ALL_GROUPS, new Long(userId));
        } catch (SQLException ex) {
            throw DbAccessException.sql(DELETE_USER_FROM_ALL_GROUPS, ex);
        }
    }

    public void deleteUserFromAllRoles(long userId) throws DbAccessException {
        try {
            getSqlMapExecutor().delete(DELETE_USER_FROM_ALL_ROLES, new Long(userId));
        } catch (SQLException ex) {
            throw DbAccessException.sql(DELETE_USER_FROM_ALL_ROLES, ex);
        }
    }

    public void deleteUserFromAllDbAccess(long userId) throws DbAccessException {
        try {
            getSqlMapExecutor().delete(DELETE_USER_FROM_ALL_DBACCESS, new Long(userId));
        } catch (SQLException ex) {
            throw DbAccessException.sql(DELETE_USER_FROM_ALL_DBACCESS, ex);
        }
    }

    public void deleteUserFromOlsAssignments(long userId) throws DbAccessException {
        try {
            getSqlMapExecutor().delete(DELETE_USER_FROM_OLS_ASSIGNMENTS, new Long(userId));
        } catch (SQLException ex) {
            throw DbAccessException.sql(DELETE_USER_FROM_OLS_ASSIGNMENTS, ex);
        }
    }

    public List listUsersForSingleFunctionRole(String role, String appName)
            throws DbAccessException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting users for single function role: " + role + "," + appName);
        }

        try {
            Map params = new HashMap();
            params.put("role_name", role);
            params.put("app_name", appName);
            // The role and application names are bound as role_name and app_name. How they filter
            // is decided by the statement.
            return getSqlMapExecutor().queryForList(GET_USERS_FOR_SINGLE_FUNCTION_ROLE, params);
        } catch (SQLException ex) {
            throw DbAccessException.sql(GET_USERS_FOR_SINGLE_FUNCTION_ROLE, ex);
        }
    }

    public List listUpdatedUsers(String function, String appName, Date sinceWhen,
            String lastSeen)
            throws DbAccessException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting updated users for a function/role: " + function + "," +
                    appName);
        }

        try {
            Map params = new HashMap();

            params.put("role_name", function);
            params.put("app_name", appName);
            // sinceWhen must not be null. A null throws NullPointerException, which the
            // SQLException catch does not handle. Converting to Timestamp binds the full date and
            // time.
            params.put("since_when", new Timestamp(sinceWhen.getTime()));
            // lastSeen is passed through unchanged. Its meaning lies in the LIST_UPDATED_USERS
            // statement.
            params.put("last_seen", lastSeen);

            return getSqlMapExecutor().queryForList(LIST_UPDATED_USERS, params);
        } catch (SQLException ex) {
            throw DbAccessException.sql(LIST_UPDATED_USERS, ex);
        }
    }
}
