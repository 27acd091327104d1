package com.galrotor.management.security;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.ApplicationDao;
import com.galrotor.management.security.dao.DaoFactory;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Singleton facade over ApplicationDao; every instance shares the one DAO obtained from DaoFactory
 * at construction.
 */
public class ApplicationManager 
{
	
	private static Logger logger = Logger.getLogger(ApplicationManager.class);
	/**
	 * Created eagerly during class initialization, so DaoFactory must be usable by the time this
	 * class is first loaded.
	 */
	private static final ApplicationManager theManager = new ApplicationManager();
	private final ApplicationDao appDao;
	
	
	/**
	 * Constructor
	 *
	 */
	protected ApplicationManager()
	{
		appDao = DaoFactory.getApplicationDao();
	}
	
	/**
	 * Get an instance of the ApplicationManager
	 * @return an instance of the ApplicationManger
	 */
	public static ApplicationManager getManager()
	{
		return theManager;
	}
	
	/**
	 * Get an application ID from an application name.
	 * @param name The name of the application to get the id for.
	 * @return The ID of the application.
	 */
	public long getApplicationId(String name) 
	throws DatamodelException, DbAccessException
	{
		// The -1 is never returned; the method either returns the DAO's id or throws.
		long id = -1;
		try {
			id = appDao.getApplicationId(name);
			return id;			
		}
		catch (DatamodelException de) {
			// The DatamodelException is rethrown unchanged so callers still see the specific model
			// error; only its message context is logged here.
			logger.error("error getting application id for application: " + name);
			throw de;
		}
        catch (DbAccessException dae) {	        	
			logger.error("error getting application id for application: " + name, dae);
        	// DB failures are replaced by a generic error, so the original cause reaches only the
        	// log, not the caller.
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
	}
	
	/**
	 * Get an application name from an application id.
	 * @param appId The ID of the application to get the name for.
	 * @return The name of the application.
	 */
	public String getApplicationName(long appId) 
	throws DatamodelException, DbAccessException
	{
		try {
			// A null application from the DAO would surface here as a NullPointerException, which
			// neither catch block handles.
			return appDao.getApplication(appId).getName();
		}
		catch (DatamodelException de) {
			logger.error("error getting application name for id: " + appId);
			throw de;
		}
        catch (DbAccessException dae) {	        	
			logger.error("error getting application name for id: " + appId, dae);
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
	}
	
	/**
	 * Returns the DAO's list directly; DB failures are rethrown as the generic access error.
	 */
	public List listAllApplications()
	throws DbAccessException
	{
		try {
			return appDao.getAllApplications();
		}
        catch (DbAccessException dae) {	        	
			logger.error("error listing all applications", dae);
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }		
	}
	
}
