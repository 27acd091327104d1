/*
 * Serves object-mapping lookups through a Spring bean that passes each query to an injected
 * ObjectMappingDao. Spring calls setApplicationContext, which stores the context in a static
 * field, and setObjectMappingDao; afterPropertiesSet then checks that both are present.
 * getInstance fetches the bean named "ObjectMappingManager" from that stored context on first use
 * and caches it in a static field, so it only works once some instance has received the context.
 * Both getObjectMapping overloads trace their arguments and result and return the DAO's list
 * unchanged.
 */
package com.hcl.unica.assetpicker;

import com.hcl.unica.assetpicker.dao.ObjectMappingDao;
import com.hcl.unica.assetpicker.datamodel.ObjectMapping;
import com.galrotor.manager.exceptions.DbAccessException;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Spring managed access point for object mappings, delegating to the
 * configured {@link ObjectMappingDao}.
 * 
 */
public class ObjectMappingManager implements InitializingBean, ApplicationContextAware {
	
	/**
	 * Bean name that getInstance looks up; it must match the bean id in the Spring configuration,
	 * or getInstance returns null.
	 */
	public static final String OBJECT_MAPPING_MANAGER_BEAN = "ObjectMappingManager";
	
	/**
	 * Cached instance; it stays null until a lookup succeeds, so a failed lookup is retried on the
	 * next call.
	 */
	private static ObjectMappingManager objectMappingManager;
	
	private static Logger logger = Logger.getLogger(ObjectMappingManager.class);

	private ObjectMappingDao objectMappingDao;
	
	/**
	 * Static so the static getInstance can reach it; whichever instance is given a context last
	 * sets the value for all of them.
	 */
	private static ApplicationContext appContext;
	/**
	 * Internal default constructor.
	 */
	protected ObjectMappingManager() {
		if (logger.isTraceEnabled())
			logger.trace("Entering ObjectMappingManager()...");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.context.ApplicationContextAware#setApplicationContext
	 * (org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ObjectMappingManager.setApplicationContext()...");
		appContext = applicationContext;
	}
	
	/**
	 * Implementation of afterPropertiesSet from InitializingBean. Here the
	 * spring fields must be checked.
	 * 
	 * @throws Exception
	 */
	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled())
			logger.trace("Entering ObjectMappingManager.afterPropertiesSet()...");
		// Assert.notNull throws IllegalArgumentException, which stops Spring from finishing the
		// bean when the context or the DAO was not injected.
		Assert.notNull(appContext,
				"ObjectMappingManager.afterPropertiesSet(): appContext cannot be null");
		Assert.notNull(objectMappingDao,
				"ObjectMappingManager.afterPropertiesSet(): personalizationDao cannot be null");
	}

	/**
	 * Factory method to retrieve the instance
	 * 
	 * @return the instance
	 */
	public static ObjectMappingManager getInstance() {
		if (logger.isTraceEnabled())
			logger.trace("Entering ObjectMappingManager.getInstance()...");
		if (objectMappingManager == null) {
			// When appContext is still null, the getBean call throws NullPointerException, which
			// the handler below also catches.
			try {
				objectMappingManager = (ObjectMappingManager) appContext
						.getBean(OBJECT_MAPPING_MANAGER_BEAN);
			} catch (Exception e) {
				logger.error("Cannot get the instance of ObjectMappingManager, cause: "
						+ e.getMessage()
						+ "\n\tSolution: Verify that it is defined in the manager-service.xml file");
				// Leaves the cache empty, so the caller gets null and must check for it.
				objectMappingManager = null;
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("ObjectMappingManager: " + objectMappingManager);
		return objectMappingManager;
	}
	
	/**
	 * Returns every mapping that matches the application, object type and partition; a
	 * DbAccessException from the DAO reaches the caller unchanged.
	 */
	public List<ObjectMapping> getObjectMapping(
			String application1Id, 
			String object1Type,
			Long partition1Id)
			throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("ObjectMappingManager.getObjectMapping( "
					+ application1Id + ", " + object1Type + ", " + partition1Id + ")...");
		// Depends on setObjectMappingDao having been called, which afterPropertiesSet checks for
		// beans built by Spring.
		List<ObjectMapping> objectMappingImpl = objectMappingDao.getObjectMapping(application1Id, object1Type, partition1Id);
		if (logger.isTraceEnabled())
			logger.trace("objectMappingImpl: " + objectMappingImpl);
		return objectMappingImpl;
		}
	
	/**
	 * Same as the three-argument lookup, further narrowed by object1Id.
	 */
	public List<ObjectMapping> getObjectMapping(
			String application1Id, 
			String object1Type,
			Long partition1Id,
			String object1Id)
			throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("ObjectMappingManager.getObjectMapping( "
					+ application1Id + ", " + object1Type + ", " + object1Id + ", " + partition1Id + ")...");
		List<ObjectMapping> objectMappingImpl = objectMappingDao.getObjectMapping(application1Id, object1Type, partition1Id, object1Id);
		if (logger.isTraceEnabled())
			logger.trace("objectMappingImpl: " + objectMappingImpl);
		return objectMappingImpl;
		}
	
	public ObjectMappingDao getObjectMappingDao() {
		return objectMappingDao;
	}

	public void setObjectMappingDao(ObjectMappingDao objectMappingDao) {
		this.objectMappingDao = objectMappingDao;
	}	
}
