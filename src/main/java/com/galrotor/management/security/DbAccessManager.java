/*
 * Wraps the DbAccessDao from DaoFactory behind one shared instance, offering lookup, listing, add,
 * edit and delete of DbAccess records keyed by user ID, partition ID and data source. Each method
 * passes its arguments to the DAO unchanged. When the DAO throws DbAccessException, the method
 * logs it with its cause and throws a new DbAccessException that carries only
 * GENERIC_DB_ACCESS_ERROR, so callers see one generic error code. Other exceptions are not caught
 * here and reach the caller as thrown.
 */
package com.galrotor.management.security;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.DbAccessDao;
import com.galrotor.management.security.datamodel.DbAccess;

import java.util.List;

import org.apache.log4j.Logger;

public class DbAccessManager 
{
    private static final Logger logger=Logger.getLogger(DbAccessManager.class);
    /**
     * Built during class initialization, so DaoFactory.getDbAccessDao runs once, when the class
     * first loads, and every caller of getManager shares this DAO.
     */
    private static final DbAccessManager theManager=new DbAccessManager();
    private final DbAccessDao dbaccessDao;
    
    
    protected DbAccessManager()
    {
        dbaccessDao=DaoFactory.getDbAccessDao();
    }
    
    public static DbAccessManager getManager()
    {
        return theManager;
    }
    
    /**
     * A lookup by all three keys, user, partition and data source, returns the DAO's single result
     * directly.
     */
    public DbAccess getDbAccess(long userID, long partitionID, String dataSource)
    throws DatamodelException, DbAccessException
    {
        try {
            return dbaccessDao.getDbAccess(userID, partitionID, dataSource);
        } catch (DbAccessException de) {	       
        	logger.error("error in getDbAccess:", de);
            // The original exception and its message survive only in the log; the rethrown
            // exception holds just the enum code.
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
    }
    
    public List getALLDbAccesses() throws DbAccessException
    {
        try {
            return dbaccessDao.getAllDbAccesses();
        }
        catch (DbAccessException dae) {	        	
        	logger.error("error in getALLDbAccesses:", dae);
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
        
    }

    /**
     * Unlike getDbAccess, this narrows only by user and partition, so it returns the entries for
     * every data source.
     */
    public List getDbAccesses(long userID, long partitionID)
            throws DatamodelException, DbAccessException
    {
        try {
            return dbaccessDao.getDbAccessesForUser(userID, partitionID);
        }
        catch (DbAccessException dae) {	        	
        	logger.error("error in getDbAccesses:", dae);
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
    }
    
    public void addDbAccess(DbAccess newDbAccess)
            throws DatamodelException, DbAccessException
    {
        try {
            dbaccessDao.addDbAccess(newDbAccess);
        } catch (DbAccessException dae) {	        
 	        logger.error("error in addDbAccess:", dae);
           	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
    } 
    
    public void editDbAccess(DbAccess dbaccess) throws DatamodelException, DbAccessException
    {
        try {
            dbaccessDao.editDbAccess(dbaccess);        	
        } catch (DbAccessException dae) {	        
        	logger.error("error in editDbAccess:", dae);
           	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
    }

    /**
     * Deletion is keyed by the same triple as getDbAccess, so a row read there can be removed with
     * its three values.
     */
    public void deleteDbAccess(long userID, long partitionID, String dataSource) 
            throws DatamodelException, DbAccessException
    {
        try {
            dbaccessDao.deleteDbAccess(userID, partitionID, dataSource);
        } catch (DbAccessException e) {	        
        	logger.error("error in deleteDbAccess:", e);            
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
    }
}
