/*
 * Spring bean that registers personalizable object types and reports whether one exists for a
 * given application and name. It keeps the injected application context in a static field so the
 * static getInstance can fetch the bean named by PERSONALIZABLE_OBJECT_TYPE_MANAGER_BEAN and cache
 * it. Both operations pass straight to the object type DAO, which must be set through
 * setObjectTypeDao before use.
 */
package com.galrotor.manager.personalization;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.dao.ObjectTypeDao;
import com.galrotor.manager.personalization.datamodel.ObjectType;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PersonalizableObjectTypeManager implements InitializingBean, ApplicationContextAware
{
    public static final String PERSONALIZABLE_OBJECT_TYPE_MANAGER_BEAN = "PersonalizableObjectTypeManager";
    private static PersonalizableObjectTypeManager personalizableObjectTypeManager;
    /**
     * Log output from this class appears under the PersonalizableObjectManager category, and the
     * messages below name that class too, which matters when searching logs.
     */
    private static Logger logger = Logger.getLogger(PersonalizableObjectManager.class);
    private static ApplicationContext appContext;
    private ObjectTypeDao objectTypeDao;

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizableObjectManager.setApplicationContext()...");
        }
        // Spring calls this on the bean it creates. Because the field is static, getInstance can
        // then use the context from static callers.
        appContext = applicationContext;
    }

    /**
     * Returns the instance of PersonalizableObjectTypeManager that is created and injected as bean in the
     * service layer application context
     * 
     * @return
     */
    public static PersonalizableObjectTypeManager getInstance()
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizableObjectManager.getInstance()...");
        }
        // The bean is cached only after a successful lookup. A failed lookup leaves the field
        // null, so the next call retries.
        if (personalizableObjectTypeManager == null) {
            try {
                personalizableObjectTypeManager = 
                    (PersonalizableObjectTypeManager) 
                    appContext.getBean(PERSONALIZABLE_OBJECT_TYPE_MANAGER_BEAN);
            } catch (Exception e) {
                logger.error("Cannot get the instance of " 
                    + PersonalizableObjectManager.class.getSimpleName()
                    + ", cause: " 
                    + e.getMessage()
                    + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
                personalizableObjectTypeManager = null;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(PersonalizableObjectManager.class.getSimpleName() 
                    + ": "
                    + personalizableObjectTypeManager);
        }
        return personalizableObjectTypeManager;
    }

    @Override
    public void afterPropertiesSet()
        throws Exception
    {
        //
        // no implementation required
        //
    }
    
    public void addPersonaliableObjectType(Collection<ObjectType> listofObjectType) 
    throws DbAccessException
    {
        //
        // Add all the list of ObjectType
        //
        objectTypeDao.addObjectTypes(listofObjectType);
    }

    /**
     * Validate the presence of ObjectType considering ObjectTypeName and ApplicationEnum
     * 
     * @param applicationEnum to use in fetching ObjectType
     * @param objectType to use in fetching ObjectType
     * @return true if the ObjectType is present otherwise false
     * @throws DbAccessException
     */
    public boolean personalizableObjectTypeExists(ApplicationEnum applicationEnum, 
        String objectType) throws DbAccessException
    {
        // Unlike PersonalizationUtils.checkObjectTypeExists, an absent type gives false rather
        // than an exception. A DbAccessException from the DAO still propagates.
        ObjectType existingObjectType = objectTypeDao.getObjectType(applicationEnum, objectType);
        if (existingObjectType == null) {
            return false;
        }
        return true;
    }

    public ObjectTypeDao getObjectTypeDao()
    {
        return objectTypeDao;
    }

    public void setObjectTypeDao(ObjectTypeDao objectTypeDao)
    {
        this.objectTypeDao = objectTypeDao;
    }

}
