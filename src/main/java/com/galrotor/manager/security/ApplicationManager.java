package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.ApplicationDao;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.impl.ApplicationImpl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionImpl;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
* Manager class for Application object
* <BR>
* corresponding bean name: <i>ApplicationManager</i>
*/
public class ApplicationManager implements InitializingBean, ApplicationContextAware {

	/**
	* The bean name of the ApplicationManager in the Spring framework
	*/
	public final static String APPLICATION_MANAGER_BEAN = "ApplicationManager";

	/** Singleton instance **/
	private static ApplicationManager applicationManager = null;

	/** logger **/
	private static Logger logger = Logger.getLogger(ApplicationManager.class);

	/** DB interface **/
	private ApplicationDao applicationDao;

	/** ApplicationContext. Populated in method setApplicationContext() **/
	private static ApplicationContext appContext;

	/**
	* Default constructor
	*/
	protected ApplicationManager() {

		// The guard keeps the message string from being built when trace logging is off.
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager()...");
		}
	}

	/**
	* @param applicationDao
	*            the applicationDao to set
	*/
	public void setApplicationDao(ApplicationDao applicationDao) {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.setApplicationDao(" + applicationDao + ")...");
		}

		this.applicationDao = applicationDao;

		if (logger.isDebugEnabled()) {
			logger.debug("this.applicationDao: " + this.applicationDao);
		}
	}

	/**
	* @return the ApplicationDao
	*/
	protected ApplicationDao getApplicationDao() {
		return this.applicationDao;
	}

	/**
	* @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	*/
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.setApplicationContext()...");
		}

		// Stored in a static field, so getInstance() and getColumnLength() use it on any instance;
		// both fail until Spring has called this setter.
		appContext = applicationContext;
	}

	/**
	* @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	*/
	public void afterPropertiesSet() throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.afterPropertiesSet()...");
		}

		// Stops the context here if either dependency was not injected, so later calls do not fail
		// with a null pointer.
		Assert.notNull(appContext, "ApplicationManager.afterPropertiesSet(): appContext cannot be null");

		Assert.notNull(applicationDao, "ApplicationManager.afterPropertiesSet(): applicationDao cannot be null");
	}

	/**
	* Returns the instance of this ApplicationManager
	*
	* @return the ApplicationManager instance
	*/
	public static ApplicationManager getInstance() {

		// Lazily caches the Spring bean. This is not synchronized, so two threads may both look it
		// up, but they get the same bean. If appContext is still null, the exception is caught and
		// null is returned.
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.getInstance()...");
		}

		// Get the Manager instance
		if (applicationManager == null) {
			try {
				applicationManager = (ApplicationManager) appContext.getBean(APPLICATION_MANAGER_BEAN);
			} catch (Exception e) {
				logger.error("Cannot get the instance of " + APPLICATION_MANAGER_BEAN + ", cause: " + e.getMessage()
						+ "\n\tSolution: Verify that it is defined in the manager-service.xml file");
				// Leaves the cache empty so a later call can try the lookup again.
				applicationManager = null;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("ApplicationManager: " + applicationManager);
		}

		return applicationManager;
	}

	/**
	* Create a new Application Business object
	*
	* @param id
	* @param name
	* @param description
	* @param token
	* @param displayName
	* @return the newly created Application
	*/
	public Application makeApplication(long id, String name, String description, String token, String displayName) {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.makeApplication(" + id + ", " + name + ", " + description + ", " + token + ", "
					+ displayName + ")...");
		}

		// An id of 0, or a name or displayName that is null or only whitespace, is rejected.
		// Description and token may be null.
		if ((id == 0) || ((name == null) || (name.trim().length() == 0)) || ((displayName == null) || (displayName.trim().length() == 0))) {
			throw new IllegalArgumentException("appId, appName and displayName parameters must be specified");
		}

		ApplicationImpl applicationImpl = new ApplicationImpl();

		// An exception thrown by a setter is only logged, so a partly filled object can still be
		// returned.
		try {

			applicationImpl.setAppId(id);
			applicationImpl.setAppName(name);
			applicationImpl.setAppDesc(description);
			applicationImpl.setAppToken(token);
			applicationImpl.setDisplayName(displayName);

			if (logger.isTraceEnabled()) {
				logger.trace("applicationImpl: " + applicationImpl);
			}
		} catch (Exception e) {
			logger.error("error in makeApplication:", e);
		}

		return applicationImpl;
	}

	/**
	* Returns the application corresponding to the specified id
	*
	* @param id
	*            the application id
	* @return an instance of Application with the application id id
	* @throws DbAccessException
	*             when true error occur.
	*/
	public Application getApplication(long id) throws DbAccessException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.getApplication(" + id + ")...");
		}

		Application application = this.applicationDao.getApplication(id);

		if (logger.isDebugEnabled()) {
			logger.debug("application: " + application);
		}

		return application;
	}

	/**
	* Returns the application corresponding to the specified name.
	*
	* @param name
	*            the application name
	* @return an instance of Application with the application name "name"
	* @throws DbAccessException
	*             when true error occur.
	* @throws DatamodelException
	*             any issue
	*/
	public Application getApplicationByName(String name) throws DatamodelException, DbAccessException {

		// Unlike the other methods here, this one has no trace log and no null check on name
		// before handing it to the DAO.
		Application application = this.applicationDao.getApplicationByName(name);
		if (logger.isDebugEnabled()) {
			logger.debug("application: " + application);
		}

		return application;
	}

	/**
	* Add an Application entity
	*
	* @param application
	* @throws DbAccessException
	*             when true error occur.
	*/
	public void addApplication(Application application) throws DbAccessException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.addApplication(" + application + ")...");
		}

		this.applicationDao.addApplication(application);
	}

	/**
	* Update an Application entity
	*
	* @param application
	* @throws DbAccessException
	*             when true error occur.
	*/
	public void editApplication(Application application) throws DbAccessException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ApplicationManager.editApplication(" + application + ")...");
		}

		this.applicationDao.editApplication(application);
	}
	
	/**
	 * Returns the length of the column mapped to the specified property
	 *
	 * @param className
	 *            the class name
	 * @param propertyName
	 *            the property name
	 * @return the column size, or 0 when it cannot be determined
	 * @throws AMSCheckedException
	 */
	public int getColumnLength(String className, String propertyName) throws AMSCheckedException {
		// Looks up the table and first mapped column for an entity property through Hibernate
		// metadata, then asks JDBC for that column's COLUMN_SIZE.
		Session session = null;
		Connection connection = null;
		ResultSet rs = null;
		int columnSize = 0;
		try {
			// The bean named "sessionFactory" must be Hibernate's internal SessionFactoryImpl, and
			// the persister an AbstractEntityPersister, or the casts throw and the error is
			// wrapped below.
			SessionFactoryImpl sessionFactory =
					(SessionFactoryImpl) appContext.getBean("sessionFactory");
			ClassMetadata classMetadata = sessionFactory.getClassMetadata(className);
			AbstractEntityPersister persister = (AbstractEntityPersister) classMetadata;
			String tableName = persister.getTableName();
			String[] columnNames = persister.getPropertyColumnNames(propertyName);
			String physicalColumnName = "";
			// A property mapped to more than one column reports only its first column. An empty
			// mapping returns 0 without opening a session.
			if (columnNames.length > 0) {
				physicalColumnName = columnNames[0];
			}
			if (!physicalColumnName.isEmpty()) {
				session = sessionFactory.openSession();
				connection = ((SessionImpl) session).connection();
				DatabaseMetaData databaseMetadata = connection.getMetaData();
				// Catalog and schema are null, so any table with a matching name and column in any
				// schema may answer, and only the first row is read. The name match may depend on
				// the identifier case the database stores.
				rs = databaseMetadata.getColumns(null, null, tableName, physicalColumnName);
				if (rs.next()) {
					columnSize = rs.getInt("COLUMN_SIZE");
				}
			}
		} catch (Exception e) {
			logger.error("Exception caught when trying to get column size of " + className + " and property "
					+ propertyName, e);
			// Every failure, including a missing bean or unknown class, is reported as the same
			// generic DB access error.
			throw new AMSCheckedException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR, e);
		} finally {
			// Resources are closed in reverse order of opening. Each close has its own try block,
			// so one failing close does not skip the rest.
			try {
				if (rs != null && !rs.isClosed())
					rs.close();
			} catch (SQLException e) {
				logger.error("Error while closing resultset", e);
			}
			try {
				if (connection != null && !connection.isClosed())
					connection.close();
			} catch (SQLException e) {
				logger.error("Error while closing connection", e);
			}
			if (session != null && session.isOpen())
				session.close();
		}
		return columnSize;
	}
}
