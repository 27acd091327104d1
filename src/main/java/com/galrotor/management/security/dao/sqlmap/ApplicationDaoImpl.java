package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.ApplicationDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.datamodel.Application;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SqlMap implementation of the <code>ApplicationDao</code> interface. This
 * class is thread-safe. It does not maintain a reference to a SqlMap instance
 * but obtains one from the <code>DaoManager</code> at the start of each
 * method.
 * @see com.galrotor.management.security.dao.ApplicationDao
 */

public class ApplicationDaoImpl extends BaseSqlMapDao implements ApplicationDao
{
    private static final Logger logger =
                    Logger.getLogger(ApplicationDaoImpl.class);

    // Sequence key for application table
    public static final SequenceKey SEQUENCE_KEY = new SequenceKey("usm_application", "app_id");

    /**
     * Statement IDs naming mapped statements in the SqlMap configuration; each must match a mapped
     * statement id exactly or the query fails at run time.
     */
    private static final String GET_APPLICATION_BY_ID = "getApplicationByID";
    private static final String GET_ALL_APPLICATIONS  = "getAllApplications";
    private static final String GET_APPLICATION_ID  = "getApplicationId";


    /**
     * The constructor uses the specified <code>DaoManager</code> to establish
     * a connection to the database.
     *
     * @param daoManager A valid daoManager.
     */
    public ApplicationDaoImpl(DaoManager daoManager) {
    	// Passes this class's sequence key so getNextKey draws new IDs from the app_id sequence of
    	// usm_application.
    	super(daoManager,SEQUENCE_KEY);
    }

    /**
     * Retrieves the specified <code>Application</code> from the database.
     *
     * @param applicationID The application ID of the object being retrieved
     *
     * @throws DatamodelException If the specified object doesn't exist in the database
     *
     * @throws DbAccessException If an error occurs while accessing the database
     *
     * @return A <code>Application</code> object containing the data for the
     *         specified object
     */

    public Application getApplication(long applicationID)
                                throws DatamodelException, DbAccessException
    {
        Application result = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Getting Application: "+applicationID);
        }

        try {
            result = (Application) getSqlMapExecutor().
                queryForObject(GET_APPLICATION_BY_ID,
                       new Long(applicationID));
            // A missing row comes back as null rather than an SQLException, so it is turned into a
            // DatamodelException carrying the requested ID.
            if (result == null) {
                throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND, new Serializable[] {new Long(applicationID)});
            }
        }
        catch (SQLException se) {
            // The statement name is passed along so the resulting DbAccessException identifies
            // which query failed.
            throw DbAccessException.sql(GET_APPLICATION_BY_ID, se);
        }

        return result;
    }

    /**
     * Retrieves a list of all known applications from the database.
     *
     * @throws DbAccessException If an error occurs while accessing the database
     *
     * @return A <code>List</code> with <code>Application</code> objects for
     *         all applications defined in the datastore.
     */

    public List getAllApplications()
                      throws DbAccessException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting all Applications");
        }

        try {
            // No parameter object is passed; the statement takes no input. An empty table yields
            // an empty list, not null.
            return getSqlMapExecutor().queryForList(GET_ALL_APPLICATIONS,
                                                      null);
        }
        catch (SQLException se) {
            throw DbAccessException.sql(GET_ALL_APPLICATIONS, se);
        }
    }
    
    /**
     * Looks up an application's ID by name. Throws DatamodelException with MODEL_NAMENOTFOUND when
     * no row matches, and DbAccessException on SQL errors.
     */
    public long getApplicationId(String appName) throws DbAccessException, DatamodelException {

        logger.debug("Executing getApplicationId");

        try 
        {
        	Long appId = (Long) getSqlMapExecutor().queryForObject(GET_APPLICATION_ID, appName);
        	// The query returns null when no application has this name; checking first keeps the
        	// unboxing below from throwing NullPointerException.
        	if(appId == null) {
        		throw new DatamodelException(AMSExceptionEnum.MODEL_NAMENOTFOUND, new Serializable[] {appName});
        	}
            return appId;
        }
        
        catch (SQLException se)
        {
            throw DbAccessException.sql(GET_APPLICATION_ID, se);
        }
    }

}
