package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.ApplicationDao;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.impl.ApplicationImpl;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Performs persistence operations on Application objects using Hibernate.
 * 
 * <p>
 * <b>Exceptions</b>
 * </p>
 * <ul>
 * <li>DbAccessException - for sql errors encountered</li>
 * </ul>
 * 
 *  
 */
public class ApplicationDaoImpl extends HibernateDaoSupport implements ApplicationDao {
	private static final Logger logger = Logger.getLogger(ApplicationDaoImpl.class);
	
	private static final String GET_APPLICATION = "getApplication";
	private static final String ADD_APPLICATION = "addApplication";
	private static final String EDIT_APPLICATION = "editApplication";
	private static final String DELETE_APPLICATION = "deleteApplication";
	/**
	 * Named query name; it must match the mapping.
	 */
	protected static final String GET_DB_ACCESS_BY_USERID_AND_DATASOURCE = "Application.GetDbAccessByUserIdAndDataSource";
	/**
	 * Must match the name of a named query in the Hibernate mapping; the query takes one
	 * parameter, "appName".
	 */
	public static final String GET_APPLICATION_BY_NAME = "Application.GetApplicationByName";
	
	/**
	 * Default constructor
	 */
	public ApplicationDaoImpl() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationDaoImpl()...");
		}
	}  

	/**
	 * Add an application to the data store
	 * 
	 * @param application Application
	 * @throws DbAccessException - for sql errors encountered
	 * 
	 */
	public void addApplication(Application application) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationDaoImpl.addApplication(" + application + ")...");
		}

		try {
			// Save makes the instance persistent and assigns its identifier.
			getHibernateTemplate().save(application);
			
		} catch (DataAccessException dae) {
			// Spring data access errors are wrapped with the operation name. Unlike the read
			// methods, this path does not log the error first.
			throw DbAccessException.sql(ADD_APPLICATION, dae);
		}
	}

	/**
	 * Get an Application from the data store based on an application id
	 * 
	 * @param appId long
	 * @return application
	 * @throws DbAccessException - for sql errors encountered
	 * 
	 */
	public Application getApplication(long appId) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Entering getApplication(" + appId + ")...");
		}
		Application application = null;

		try {
			HibernateTemplate template = getHibernateTemplate();
			// Hibernate get returns null when no row has this id, so callers must handle a null
			// result. The id is boxed to Long to match the identifier type.
			application = (Application) template.get(ApplicationImpl.class, new Long(appId));
			
		} catch (DataAccessException dae) {
			logger.error("error :", dae);  
			throw DbAccessException.sql(GET_APPLICATION, dae);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("application: " + application);
		}

		return application;
	}

	/**
	 * @see com.galrotor.manager.security.dao.ApplicationDao#getApplicationByName(java.lang.String)
	 */
	public Application getApplicationByName(String appName) throws DbAccessException {

		if (logger.isDebugEnabled()) {
			logger.debug("Entering getApplicationByName(" + appName + ")...");
		}

		try {
			
			HibernateTemplate template = getHibernateTemplate();
			// This sets query caching on the template instance itself, so later queries made
			// through the same template are cached as well.
			template.setCacheQueries(true);
			
			List<?> applications = template.findByNamedQueryAndNamedParam(GET_APPLICATION_BY_NAME, "appName", appName);
			
			// An unknown name gives null, not an exception.
			if (applications.size() == 0) {
				return null;
			}
	
			// When several rows share the name, only the first one the query returns is used.
			return (Application) applications.get(0);
			
		} catch (DataAccessException dae) {
    		logger.error("error :", dae);  			
			throw DbAccessException.sql(GET_APPLICATION_BY_NAME, dae);
		}
	}
	
	/**
	 * Edit the Application
	 * 
	 * @param application
	 * @throws DbAccessException - for sql errors encountered
	 * 
	 */
	public void editApplication(Application application) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationDaoImpl.editApplication(" + application + ")...");
		}

		try {
			// Update attaches the given instance to the session, so it must already have a
			// persisted id.
			getHibernateTemplate().update(application);
			
		} catch (DataAccessException dae) {
			
			throw DbAccessException.sql(EDIT_APPLICATION, dae);
		}
	}

	/**
	 * Delete the application based on an applicationId
	 * 
	 * @param appId long
	 * @throws DbAccessException - for sql errors encountered
	 * 
	 */
	public void deleteApplication(long appId) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationDaoImpl.deleteApplication(" + appId + ")...");
		}

		// Loads the entity first because the Hibernate delete works on an instance, not an id.
		// When no row has this id, there is nothing to delete.
		Application application = this.getApplication(appId);
		if (application == null) {
			return;
		}

		try {
			getHibernateTemplate().delete(application);
			
			logger.debug("Application deleted: " + appId);
			
		} catch (DataAccessException dae) {
			throw DbAccessException.sql(DELETE_APPLICATION, dae);
		}
	}
}
