/*
 * Spring bean that turns the stored attributes of a personalizable object type into
 * PersonalizableAttributes objects. Spring hands it the application context, which is kept in a
 * static field so the static getInstance can later fetch this bean by name and cache it. A lookup
 * first resolves the object type from the application and type name. It then asks the attribute
 * DAO for that type's attributes and copies each one into a new PersonalizableAttributes. Both
 * DAOs arrive through setters and are used without checks, so they must be wired before any
 * lookup.
 */
package com.galrotor.manager.personalization;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.dao.ObjectAttributeDao;
import com.galrotor.manager.personalization.dao.ObjectTypeDao;
import com.galrotor.manager.personalization.datamodel.ObjectAttribute;
import com.galrotor.manager.personalization.datamodel.ObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PersonalizableObjectManager implements InitializingBean, ApplicationContextAware
{
    public static final String PERSONALIZABLE_OBJECT_MANAGER_BEAN = "PersonalizableObjectManager";
    private static PersonalizableObjectManager personalizableObjectManager;
    private static Logger logger = Logger.getLogger(PersonalizableObjectManager.class);
    private ObjectAttributeDao objectAttributeDao;
    private ObjectTypeDao objectTypeDao;
    /**
     * Static so that getInstance can reach it. It is set only by setApplicationContext, which must
     * run before the first getInstance call.
     */
    private static ApplicationContext appContext;

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizableObjectManager.setApplicationContext()...");
        }
        appContext = applicationContext;
    }

    /**
     * Returns the instance of PersonalizableObjectManager that is created and injected as bean in the
     * service layer application context
     * 
     * @return
     */
    public static PersonalizableObjectManager getInstance()
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizableObjectManager.getInstance()...");
        }
        // The bean is cached only on success. After a failure the field stays null and the next
        // call tries the lookup again.
        if (personalizableObjectManager == null) {
            try {
                personalizableObjectManager = 
                    (PersonalizableObjectManager) appContext.getBean(PERSONALIZABLE_OBJECT_MANAGER_BEAN);
            } catch (Exception e) {
                logger.error("Cannot get the instance of " 
                    + PersonalizableObjectManager.class.getSimpleName()
                    + ", cause: " 
                    + e.getMessage()
                    + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
                personalizableObjectManager = null;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(PersonalizableObjectManager.class.getSimpleName() 
                    + ": "
                    + personalizableObjectManager);
        }
        return personalizableObjectManager;
    }

    public void afterPropertiesSet() throws Exception
    {
        //
        // no initialization required
        //
    }

    /**
     * Returns list of PersonalizableAttributes for the PersonalizableObjectType
     * 
     * @param objectTypeName to get the list of PersonalizableAttributes
     * @return List of PersonalizableAttributes
     * @see PersonalizableAttributes
     * @see ObjectAttribute
     * @throws DbAccessException
     */
    public List<PersonalizableAttributes> getAttributesForObjectType(ApplicationEnum app, String objectTypeName) 
        throws DbAccessException
    {
        // Throws InvalidArgumentException when the application and name have no object type, so an
        // unknown type never reaches the attribute query.
        ObjectType objectType = PersonalizationUtils.checkObjectTypeExists(app, objectTypeName, objectTypeDao);

        List<ObjectAttribute> list = objectAttributeDao.getPersonalizableAttributes(objectType.getId());
        // A null list from the DAO is passed on as null, whereas an empty list becomes an empty
        // result list.
        if (list == null) {
            return null;
        }
        return convertToPersonalizableAttributes(list);

    }

    /**
     * Converts the List<ObjectAttribute> to List<PersonalizableAttributes>
     * 
     * @param list
     * @return
     */
    private List<PersonalizableAttributes> convertToPersonalizableAttributes(List<ObjectAttribute> list)
    {
        // Builds a new list in the same order as the input; the input list is only read.
        List<PersonalizableAttributes> personalizableAttributesList = new ArrayList<PersonalizableAttributes>();

        for (ObjectAttribute objectAttribute : list) {
            PersonalizableAttributes attribute = new PersonalizableAttributes();

            attribute.setAttributeDataType(objectAttribute.getAttributeDataType());
            attribute.setAttributeName(objectAttribute.getAttributeName());
            attribute.setDefaultValue(objectAttribute.getDefaultValue());

            // The stored flag is numeric: any positive value such as 1 maps to true, while 0 or a
            // negative value maps to false.
            if (objectAttribute.getIsMandatory() > 0) {
                attribute.setIsMandatory(true);
            } else {
                attribute.setIsMandatory(false);
            }

            personalizableAttributesList.add(attribute);
        }

        return personalizableAttributesList;
    }

    public ObjectAttributeDao getObjectAttributeDao()
    {
        return objectAttributeDao;
    }

    public void setObjectAttributeDao(ObjectAttributeDao objectAttributeDao)
    {
        this.objectAttributeDao = objectAttributeDao;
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
