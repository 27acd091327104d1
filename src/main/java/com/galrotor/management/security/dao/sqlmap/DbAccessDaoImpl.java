package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DbAccessDao;
import com.galrotor.management.security.datamodel.DbAccess;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * SqlMap implementation of the <code>DbAccessDao</code> interface. This
 * class is thread-safe. It does not maintain a reference to a SqlMap instance
 * but obtains one from the <code>DaoManager</code> at the start of each
 * method.
 * @see com.galrotor.management.security.dao.DbAccessDao
 */

public class DbAccessDaoImpl extends SqlMapDaoTemplate implements DbAccessDao {

    private static final Logger logger =
        Logger.getLogger(DbAccessDaoImpl.class);

    private static final String GET_DB_ACCESS  = "getDbAccess";
    /**
     * The split literal evaluates to "getDbAccessesForUser", which must match the mapped statement
     * id.
     */
    private static final String GET_DB_ACCESSES_FOR_USER  = "getDbAccesses" +
        "ForUser";
    private static final String GET_ALL_DB_ACCESSES  = "getAllDbAccesses";
    private static final String ADD_DB_ACCESS  = "addDbAccess";
    private static final String EDIT_DB_ACCESS  = "editDbAccess";
    private static final String DELETE_DB_ACCESS  = "deleteDbAccess";

    /**
     * The constructor uses the specified <code>DaoManager</code> to establish
     * a connection to the database.
     *
     * @param daoManager A valid daoManager.
     */

    public DbAccessDaoImpl(DaoManager daoManager) {
        super(daoManager);
    }

    /**
     * Retrieves the specified <code>DbAccess</code> from the database.
     *
     * @param userID The userID of the DbAccess being retrieved
     * @param partitionID The partitionID of the DbAccess being retrieved
     * @param dataSource The dataSource of the DbAccess being retrieved
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A <code>DbAccess</code> object containing the data for the
     *         specified object, or null if none exists
     */

    public DbAccess getDbAccess(long userID,
                                long partitionID,
                                String dataSource)
        throws DatamodelException, DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Getting DbAccess: "+dataSource);
        }

        try {
            Map params = getUniqueParameters(userID, partitionID, dataSource);
            // Unlike ApplicationDaoImpl.getApplication, a missing row is returned as null here and
            // no exception is raised.
            return (DbAccess)  getSqlMapExecutor().queryForObject(GET_DB_ACCESS,
                params);
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_DB_ACCESS, se);
        }
    }

    /**
     * Retrieves a list of all DbAccesses for a User/Partition from the
     * database.
     *
     * @param userID The userID of DbAccess being retrieved
     * @param partitionID The partitionID of the DbAccess being retrieved
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A <code>List</code> with <code>DbAccess</code> objects for all
     *         DbAccesses in the datastore defined for a User/Partition.
     */

    public List getDbAccessesForUser(long userID, long partitionID)
        throws DatamodelException, DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Getting DbAccesses for User/Partition: "+
                userID+"/"+partitionID);
        }

        try {
            Map params = getUserPartitionParameters(userID, partitionID);
            // Returns every data source entry for the user within that partition; the result is
            // empty if there are none.
            return getSqlMapExecutor().queryForList(GET_DB_ACCESSES_FOR_USER,
                                                    params);
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_DB_ACCESSES_FOR_USER, se);
        }
    }

    /**
     * Retrieves a list of all DbAccesses from the database.
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A <code>List</code> with <code>DbAccess</code> objects for
     *         all DbAccesses defined in the datastore.
     */

    public List getAllDbAccesses() throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Getting all DbAccesses");
        }

        try {
            return getSqlMapExecutor().queryForList(GET_ALL_DB_ACCESSES,
                                                    null);
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_ALL_DB_ACCESSES, se);
        }
    }

    /**
     * Add the specified DbAccess to the datastore.
     *
     * @param newDbAccess the DbAccess object to add to the datastore
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     */

    public void addDbAccess(DbAccess newDbAccess)
        throws DatamodelException, DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Adding DbAccess: "+newDbAccess);
        }

        try {
            getSqlMapExecutor().insert(ADD_DB_ACCESS, newDbAccess);
        }
        catch (SQLException se) {
            throw DbAccessException.sql(ADD_DB_ACCESS, se);
        }
    }


    /**
     * Edit the attributes of the DbAccess.
     *
     * @param dbAccess The DbAccess object with updated values
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     */
    public void editDbAccess(DbAccess dbAccess)
        throws DatamodelException, DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Editing DbAccess: "+dbAccess);
        }

        try {
            // The row count is only logged. Zero updated rows raises no error, so editing a
            // nonexistent record fails silently.
            int rowsUpdated = getSqlMapExecutor().update(EDIT_DB_ACCESS,
                                                         dbAccess);
            logger.debug("DbAccesses updated: "+rowsUpdated);
        }
        catch (SQLException se) {
            throw DbAccessException.sql(EDIT_DB_ACCESS, se);
        }
    }

    /**
     * Remove the specified DbAccess from the datastore.
     *
     * @param userID The userID of DbAccess being deleted
     * @param partitionID The partitionID of DbAccess being deleted
     * @param dataSource The dataSource of DbAccess being deleted
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     */
    public void deleteDbAccess(long userID,
                               long partitionID,
                               String dataSource)
        throws DatamodelException, DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Deleting DbAccess: "+dataSource);
        }

        try {
            Map params = getUniqueParameters(userID, partitionID, dataSource);
            // Deleting a nonexistent record is not an error; the count of zero is only logged.
            int rowsDeleted = getSqlMapExecutor().delete(DELETE_DB_ACCESS,
                                                         params);
            logger.debug("DbAccesses deleted: "+rowsDeleted);
        }
        catch (SQLException se) {
            throw DbAccessException.sql(DELETE_DB_ACCESS, se);
        }
    }


    //
    // Map of parameters for unique queries
    //
    private Map getUniqueParameters(long userID,
                                    long partitionID,
                                    String dataSource) {

        // The map keys must match the parameter property names used in the mapped statements. The
        // three values together identify a single DbAccess row.
        Map params = new HashMap(3);
        params.put("userID", new Long(userID));
        params.put("partitionID", new Long(partitionID));
        params.put("dataSource", dataSource);
        return params;
    }

    //
    // Map of parameters for user/partition queries
    //
    private Map getUserPartitionParameters(long userID, long partitionID) {

        // Uses the same key names as getUniqueParameters, without dataSource.
        Map params = new HashMap(2);
        params.put("userID", new Long(userID));
        params.put("partitionID", new Long(partitionID));
        return params;
    }
}
