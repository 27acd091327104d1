package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.FunctionDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.galrotor.management.security.datamodel.impl.RolesAndApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * SqlMap implementation of the <code>FunctionDao</code> interface. This
 * class is thread-safe. It does not maintain a reference to a SqlMap instance
 * but obtains one from the <code>DaoManager</code> at the start of each
 * method.
 * @see com.galrotor.management.security.dao.FunctionDao
 */

public class FunctionDaoImpl extends BaseSqlMapDao implements FunctionDao
{
    private static final Logger logger =
        Logger.getLogger(FunctionDaoImpl.class);

    // Sequence key for function table
    public static final SequenceKey SEQUENCE_KEY = new SequenceKey("usm_function", "func_id");

    private static final String GET_FUNCTION_BY_ID = "getFunctionByID";
    private static final String GET_ALL_FUNCTIONS  = "getAllFunctions";
    /**
     * The split literals evaluate to "getFunctionsForRole", "getFunctionsForRoles" and
     * "getFunctionsForRolesAndApp".
     */
    private static final String GET_FUNCTIONS_FOR_ROLE  = "getFunctionsFor" +
        "Role";
    private static final String GET_FUNCTIONS_FOR_ROLE_BY_APPLICATION  =
        "getFunctionsForRoleByApplication";
    private static final String GET_FUNCTIONS_FOR_ROLES  = "getFunctionsFor" +
        "Roles";
    private static final String GET_FUNCTIONS_FOR_ROLES_AND_APP = "getFunctionsFor" +
        "RolesAndApp";
    private static final String GET_FUNCTION_CATEGORIES  = "getFunctionCategories";
    private static final String GET_ALLFN_PERMISSIONS_BY_POLICY  = "getAllFnPermissionsByPolicy";
    private static final String GET_ALLFN_PERMISSIONS_BY_PARTITION  = "getAllFnPermissionsByPartition";
    private static final String REMOVE_FN_PERMISSION  = "removeFnPermission";
    private static final String ADD_FN_PERMISSION = "addFnPermission";


    /**
     * The constructor uses the specified <code>DaoManager</code> to establish
     * a connection to the database.
     *
     * @param daoManager A valid daoManager.
     */

    
    public FunctionDaoImpl(DaoManager daoManager) {
    	super(daoManager,SEQUENCE_KEY);
    }

    /**
     * Get the <code>Function</code> identified by the given ID.
     *
     * @param functionID ID of the Function
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return The Function object
     */

    public Function getFunction(long functionID) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Getting Function: "+functionID);
        }

        try {
            // Returns null when no function has this ID. Display names are not localized here,
            // unlike the list methods below.
            return (Function) getSqlMapExecutor().queryForObject(GET_FUNCTION_BY_ID,
                                                                 new Long(functionID));
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_FUNCTION_BY_ID, se);
        }
    }

    /**
     * Retrieves a list of all known functions from the database.
     *
     * @throws DbAccessException If an error occurs while accessing the database
     *
     * @return A <code>List</code> with <code>Function</code> objects for
     *         all functions defined in the datastore.
     */

    public List getAllFunctions()
                      throws DbAccessException
    {
        logger.debug("Getting all Functions");

        try {
            List result = getSqlMapExecutor().queryForList(GET_ALL_FUNCTIONS,
                                                                   null);
            // Function display names are localized after loading. The locale comes from the call
            // context, then the configured default, then en_US.
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
            
            return result;
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_ALL_FUNCTIONS, se);
        }
    }

    /**
     * Get a list of Function objects for the specified role.
     *
     * @param roleID ID of the Role
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A List of Function objects for the role
     */

    public List getFunctionsForRole(long roleID)
                        throws DbAccessException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Functions for Role: "+
                         roleID);
        }

        try {
            List result = getSqlMapExecutor().queryForList(GET_FUNCTIONS_FOR_ROLE,
                                                                  new Long(roleID));
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
        
            return result;
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_FUNCTIONS_FOR_ROLE, se);
        }
    }

    /**
     * Get a list of Function objects for the specified role and application.
     *
     * @param roleID ID of the Role
     * @param applicationID ID of the Application
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A List of Function objects for the role
     */

    public List getFunctionsForRole(long roleID, long applicationID)
                        throws DbAccessException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Functions for Role: "+
                         roleID+
                         "  and Application: "+
                         applicationID);
        }

        try {
            // The keys roleID and applicationID must match the property names in the mapped
            // statement.
            Map params = new HashMap(2);
            params.put("roleID", new Long(roleID));
            params.put("applicationID", new Long(applicationID));
            List result = getSqlMapExecutor().
                queryForList(GET_FUNCTIONS_FOR_ROLE_BY_APPLICATION, params);
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
            
            return result;
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_FUNCTIONS_FOR_ROLE_BY_APPLICATION,
                                        se);
        }
    }

    /**
     * Get a list of Function objects for the specified roles in all applications.
     *
     * @param roleObjs list of objects implementing the Role interface
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A List of Function objects for the roles
     */
    public List getFunctionsForRoles(List roleObjs)
                       throws DbAccessException
    {
        // An empty list short-circuits before any query, which avoids running a statement over an
        // empty role set. A null list throws NullPointerException.
        if (roleObjs.size() == 0) {
            return new ArrayList();
        }

        if (logger.isDebugEnabled()) {

            logger.debug("Getting functions for all applications and the following roles:");
            Iterator scan = roleObjs.iterator();
            while (scan.hasNext()) {
                // Every element is cast to Role here, so a list holding anything else throws
                // ClassCastException, but only when debug logging is on.
                logger.debug("---> roleID "+((Role)scan.next()).getID());
            }
        }
        try {
            // Wraps the roles for the statement. This overload passes no application ID, so the
            // query covers every application.
            RolesAndApp inputData =
                new RolesAndApp(roleObjs);
            List result = getSqlMapExecutor().
                queryForList(GET_FUNCTIONS_FOR_ROLES, inputData);
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
        
            return result;
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_FUNCTIONS_FOR_ROLES,
                                        se);
        }
    }

    /**
     * Get a list of Function objects for the specified roles.
     *
     * @param roleObjs list of objects implementing role interface
     * @param applicationID ID of the Application
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A List of Function objects for the roles
     */
    public List getFunctionsForRoles(List roleObjs,
                                     long applicationID)
                       throws DbAccessException
    {
        // Same empty-list short-circuit as the all-applications overload.
        if (roleObjs.size() == 0) {
            return new ArrayList();
        }

        if (logger.isDebugEnabled()) {

            logger.debug("Getting functions for Application: "+
                         applicationID+
                         " and the following roles:");
            Iterator scan = roleObjs.iterator();
            while (scan.hasNext()) {
                logger.debug("---> roleID "+((Role)scan.next()).getID());
            }
        }
        try {
            RolesAndApp inputData =
                new RolesAndApp(roleObjs, applicationID);
            List result = getSqlMapExecutor().
                queryForList(GET_FUNCTIONS_FOR_ROLES_AND_APP, inputData);
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
        
            return result;
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_FUNCTIONS_FOR_ROLES_AND_APP,
                                        se);
        }
    }
    
    /**
     * Returns localized function categories. The empty map is passed because the statement takes
     * no parameters.
     */
    public List getFunctionCategories()
                      throws DbAccessException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Function Categories");
        }

        try {
            // An empty map, not null, is passed as the parameter object.
            Map params = new HashMap(0);
            List result = getSqlMapExecutor().
            queryForList(GET_FUNCTION_CATEGORIES, params);
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
        
            return result;
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_FUNCTION_CATEGORIES, se);
        }
    }

    /**
     * Get a list of all the function permissions objects in a policy
     * 
     * @param policyID ID of the Policy
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A List of function permission objects for the policy
     */

    public List getAllFunctionPermissionsByPolicy(long policyID) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Getting Functions for Policy: "+policyID);
        }

        try {
        	// Permission rows are returned as mapped and are not localized.
        	return getSqlMapExecutor().queryForList(GET_ALLFN_PERMISSIONS_BY_POLICY, new Long(policyID));
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_ALLFN_PERMISSIONS_BY_POLICY, se);
        }
    }

    /**
     * Get a list of all the function permissions objects in a partition
     * 
     * @param partitionID ID of the partition
     *
     * @throws DbAccessException If an error occurs while accessing the
     *         database
     *
     * @return A List of function permission objects for the partition
     */

    public List getAllFunctionPermissionsByPartition(long partitionID) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Getting Functions for partition: "+partitionID);
        }

        try {
        	return getSqlMapExecutor().queryForList(GET_ALLFN_PERMISSIONS_BY_PARTITION, new Long(partitionID));
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_ALLFN_PERMISSIONS_BY_PARTITION, se);
        }
    }
    
    /**
     * Removes a set of function permissions in one batch
     *
     * @param permissions An array of PermissionBean objects to remove.
     */

    public void removeFunctionPermissions(PermissionBean[] permissions) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Removing Function Permissions");
        }

        try {
        	// Deletes are queued and sent together at executeBatch; nothing reaches the database
        	// one statement at a time. An empty array sends an empty batch.
        	getSqlMapExecutor().startBatch();
        	for(int i=0; i<permissions.length; ++i) {
        		// Each call fetches the executor again from the DaoManager; the batch relies on
        		// these calls sharing the current thread's session.
        		getSqlMapExecutor().delete(REMOVE_FN_PERMISSION, permissions[i]);
        	}
        	getSqlMapExecutor().executeBatch();
        }
        catch (SQLException se) {
            // Any failure, including during executeBatch, is reported under the remove statement
            // name. Earlier deletes in the batch are rolled back only if a surrounding transaction
            // is ended without commit.
            throw DbAccessException.sql(REMOVE_FN_PERMISSION, se);
        }
    }
    
    /**
     * Adds a set of function permissions in one batch
     *
     * @param permissions An array of PermissionBean objects to add.
     */

    public void addFunctionPermissions(PermissionBean[] permissions) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Adding Function Permissions");
        }

        try {
        	// Inserts are batched the same way as removals and sent only at executeBatch.
        	getSqlMapExecutor().startBatch();
        	for(int i=0; i<permissions.length; ++i) {
        		getSqlMapExecutor().insert(ADD_FN_PERMISSION, permissions[i]);
        	}
        	getSqlMapExecutor().executeBatch();
        }
        catch (SQLException se) {
            throw DbAccessException.sql(ADD_FN_PERMISSION, se);
        }
    }


}
