/*
 * Stores, reads, updates and deletes one personalization text per user, object type and object id.
 * Each operation first turns the user id into a User through UserManager and the application plus
 * type name into an ObjectType; both lookups throw InvalidArgumentException when nothing is found.
 * It then looks for an existing record through the private getPersonlization before acting through
 * the personalization DAO. The Spring context is kept in a static field so the static getInstance
 * can return the bean registered under PERSONALIZATION_MANAGER_BEAN. afterPropertiesSet fails
 * startup if the context or the personalization DAO is missing. Empty data means nothing to store:
 * personalize ignores it and editPersonalization turns it into a delete.
 */
package com.galrotor.manager.personalization;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.dao.ObjectTypeDao;
import com.galrotor.manager.personalization.dao.PersonalizationDao;
import com.galrotor.manager.personalization.datamodel.ObjectType;
import com.galrotor.manager.personalization.datamodel.Personalization;
import com.galrotor.manager.personalization.datamodel.impl.PersonalizationImpl;
import com.galrotor.manager.personalization.exception.InvalidArgumentException;
import com.galrotor.manager.security.datamodel.User;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * <p>PersonalizationManager class manages the personalization data stored in the 
 * Personalization table for a user.</p>
 * 
 * <p>Personalization data is stored, fetched, edited and deleted by the keys 
 * application enum, objectTypeName, userID and objectID.</p>
 * 
 */
public class PersonalizationManager implements InitializingBean, ApplicationContextAware {

    public static final String PERSONALIZATION_MANAGER_BEAN = "PersonalizationManager";

    /**
     * Holds the cached bean that getInstance returns. Because it is static, it is shared by every
     * caller of this class.
     */
    private static PersonalizationManager personalizationManager;
    private static Logger logger = Logger.getLogger(PersonalizationManager.class);
    /**
     * Must be injected, because afterPropertiesSet rejects null.
     */
    private PersonalizationDao personalizationDao;
    private ObjectTypeDao objectTypeDao;
    private static ApplicationContext appContext;

    /**
     * Protected, so instances come from Spring or a subclass. Other code reaches the managed bean
     * through getInstance.
     */
    protected PersonalizationManager() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizationManager()...");
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizationManager.setApplicationContext()...");
        }
        appContext = applicationContext;
    }

    public void afterPropertiesSet() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizationManager.afterPropertiesSet()...");
        }
        // Spring calls setApplicationContext before this method. A null here means the context
        // never reached this bean, and Assert.notNull then throws IllegalArgumentException,
        // stopping the bean from starting.
        Assert.notNull(appContext, "PersonalizationManager.afterPropertiesSet(): appContext cannot be null");
        Assert.notNull(personalizationDao, "PersonalizationManager.afterPropertiesSet(): personalizationDao cannot be null");
    }

    /**
     * Returns the instance of PersonalizationManager that is created and injected as bean in 
     * the service layer application context.
     * 
     * @return
     */
    public static PersonalizationManager getInstance() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PersonalizationManager.getInstance()...");
        }
        // The bean is cached after the first successful lookup. On failure the field stays null
        // and later calls try again.
        if (personalizationManager == null) {
            try {
                personalizationManager = 
                    (PersonalizationManager) appContext.getBean(PERSONALIZATION_MANAGER_BEAN);
            } catch (Exception e) {
                logger.error("Cannot get the instance of " 
                    + PersonalizationManager.class.getSimpleName()
                    + ", cause: " 
                    + e.getMessage()
                    + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
                personalizationManager = null;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(PersonalizationManager.class.getSimpleName() + ": " + personalizationManager);
        }
        return personalizationManager;
    }

    /**
     * <p>Stores the data into the Personalization repository(table) for 
     * applicationEnum, objectType Name, and combination of userID and 
     * objectID as a primary key.</p>
     * 
     * @param applicationEnum
     * @param userID
     * @param objectTypeName
     * @param personalizationData
     * @param objectId
     */
    public void personalize(ApplicationEnum applicationEnum, Long userID, String objectTypeName, 
            String personalizationData, Long objectId){

        if (logger.isTraceEnabled()) {
            logger.trace("PersonalizationManager.personalize( "           
                            + applicationEnum 
                            + ", " 
                            + userID 
                            + ", "
                            + objectTypeName 
                            + ", "
                            + personalizationData
                            + ", "
                            + objectId 
                            + ")...");
        }

        // StringUtils.isEmpty is true for null and for a zero-length string, so both return here
        // before any lookup. Whitespace such as a single space is not empty and is stored.
        if (StringUtils.isEmpty(personalizationData)) {
            logger.warn("The personalization data found empty for User - " + userID 
                    + " and Object type " + objectTypeName 
                    + " and objectID " 
                    + objectId 
                    +" which is not supported... Returning from this method... ");
            return;
        } else {
            logger.debug("Found personalization data...Storing in the database...");
        }

        // Filled in only after the user and object type are confirmed, so a failed check never
        // reaches the DAO.
        PersonalizationImpl personalizationImpl = new PersonalizationImpl();

        try {
            ObjectType objectType = PersonalizationUtils.checkObjectTypeExists(applicationEnum, objectTypeName, objectTypeDao);

            User user = PersonalizationUtils.checkUserNameExists(userID);

            personalizationImpl.setUser(user);
            personalizationImpl.setObjectType(objectType);
            personalizationImpl.setObjectID(objectId);
            personalizationImpl.setPersonalizationData(personalizationData);
            // The two timestamps come from separate Date objects created one after the other, so
            // they can differ by a few milliseconds.
            personalizationImpl.setCreateDate(new Date());
            personalizationImpl.setUpdateDate(new Date());

            if (logger.isTraceEnabled()) {
                logger.trace("personalizationImpl: " + personalizationImpl);
            }

            // Passing the already resolved objectType with the check turned off avoids a second
            // object type query. A found record means this key is taken, so the insert is refused
            // and each user, type and object id has at most one record.
            if (getPersonlization(
                    applicationEnum, 
                    user.getId(), 
                    objectType.getName(), 
                    objectId, 
                    objectType, 
                    false) != null) {

                throw new InvalidArgumentException("The personalization for User - " + user.getName() 
                        + " and Object type " + objectTypeName + " and objectID "  
                        + objectId + " already exists");
            }

            personalizationDao.addPersonalization(personalizationImpl);

        } catch (DbAccessException dae) {
            // A DbAccessException from any step, including the duplicate lookup or the insert, is
            // logged and swallowed. The caller therefore cannot tell a stored record from a failed
            // one.
            logger.error("Error in makePersonalizationImpl:", dae);
        }

    }

    /**
     * <p>Fetches the data from the Personalization repository table for applicationEnum, objectType Name, 
     * userId and objectID.</p>
     * 
     * <p>Returns the personalization data of the provided parameterized keys.</p>
     * 
     * @param applicationEnum of enum ApplicationEnum
     * @param userID
     * @param objectTypeName
     * @param objectID
     * @return String
     */
    public String getPersonlization(
            ApplicationEnum applicationEnum, 
            long userID, 
            String objectTypeName, 
            long objectID) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("PersonalizationManager.personalize( " 
                            + applicationEnum 
                            + ", " 
                            + userID 
                            + ", "
                            + objectTypeName 
                            + ", "
                            + objectID 
                            + ")...");
        }

        // Passing null for the object type works only because performCheck is true, which makes
        // the private overload resolve the type itself.
        Personalization personalizationImpl = getPersonlization(
                applicationEnum, 
                userID, 
                objectTypeName, 
                objectID, 
                null, 
                true);

        String personalizationData = null;

        // No record gives null rather than an exception. An unknown user or object type still
        // throws from the lookup.
        if (personalizationImpl != null) {
            personalizationData = personalizationImpl.getPersonalizationData();
        }

        if (logger.isTraceEnabled()) {
            logger.trace("personalizationData: " + personalizationData);
        }

        return personalizationData;
    }

    /**
     * Looks up the personalization record; when performCheck is set, the object type is 
     * resolved from applicationEnum and objectTypeName instead of the given objectType.
     */
    private Personalization getPersonlization(ApplicationEnum applicationEnum, long userID, String objectTypeName,
            long objectID, ObjectType objectType, boolean performCheck) throws DbAccessException {

        // The user is checked first, so an unknown id throws even when performCheck is false.
        User user = PersonalizationUtils.checkUserNameExists(userID);

        if (logger.isTraceEnabled()) {
            logger.trace("PersonalizationManager.personalize( " + applicationEnum + ", " + userID
                    + ", " + objectTypeName + ", " + objectID + ", " + objectType + ", " + performCheck + ")...");
        }

        // When performCheck is false, the caller's objectType is used as given and must be
        // non-null, because its id is read next. In that case applicationEnum and objectTypeName
        // appear only in the trace log.
        if (performCheck) {
            objectType = PersonalizationUtils.checkObjectTypeExists(applicationEnum, objectTypeName, objectTypeDao);
        }

        // The DAO is keyed by the User, the object type id and the object id. Its result, possibly
        // null, is returned unchanged.
        Personalization personalizationImpl = personalizationDao.getPersonalization(user, objectType.getId(), objectID);

        if (logger.isTraceEnabled()) {
            logger.trace("personalizationImpl: " + personalizationImpl);
        }

        return personalizationImpl;
    }

    /**
     * <p>Updates the data into the Personalization repository(table) for 
     * applicationEnum, objectType Name, and primary key combination of 
     * userID and objectID.</p>
     * 
     * <p>An empty personalizationData deletes the existing record, if any.</p>
     * 
     * @param applicationEnum of enum ApplicationEnum
     * @param userID 
     * @param objectTypeName
     * @param personalizationData
     * @param objectID
     * @return true if the record was edited
     */
    public boolean editPersonalization(
            ApplicationEnum applicationEnum, 
            long userID, 
            String objectTypeName, 
            String personalizationData, 
            Long objectID) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("PersonalizationManager.editPersonalization( " 
                    + applicationEnum 
                    + ", " +
                    userID 
                    + ", "
                    + objectTypeName 
                    + ", "
                    + personalizationData 
                    + ", "
                    + objectID 
                    + ")...");
        }

        // Both start false so that a non-empty update with no matching record returns false.
        Boolean isDeleted = false;
        Boolean isEdited = false;

        // Empty data means delete. With a record, the delete returns true, the edit block is
        // skipped and the method returns false. Without a record, the edit block runs, finds
        // nothing and also returns false, so empty data never yields true.
        if (StringUtils.isEmpty(personalizationData)) {

            logger.debug("Deleting the personalization record, if found, of user: "
                    + userID 
                    + " with Object Id: "
                    + objectID 
                    + " and object type: "
                    + objectTypeName 
                    + " because of an empty personalization data...");

            // objectID is unboxed here and below, so a null objectID throws NullPointerException.
            isDeleted = deletePersonalization(applicationEnum, userID, objectTypeName, objectID);
        } 

        logger.debug("editPersonalization(): Record deleted: " + isDeleted);

        if (!isDeleted) {
            logger.debug("Editing Personalization record we have found personalization data...");

            ObjectType objectType = PersonalizationUtils.checkObjectTypeExists(applicationEnum, objectTypeName, objectTypeDao);

            User user = PersonalizationUtils.checkUserNameExists(userID);

            Personalization personalizationImpl = getPersonlization(
                    applicationEnum, 
                    user.getId(), 
                    objectType.getName(), 
                    objectID, 
                    objectType, 
                    false);

            // Only an existing record is changed and none is created here. A missing key returns
            // false, and adding a record is left to personalize.
            if (personalizationImpl != null) {
                personalizationImpl.setPersonalizationData(personalizationData);
                // Only the data and update date change on the fetched object. User, object type,
                // object id and create date keep their stored values.
                personalizationImpl.setUpdateDate(new Date());
                personalizationDao.editPersonalization(personalizationImpl);
                isEdited = true;
            }
        } 

        logger.debug("editPersonalization(): Is personalization data edited: " + isEdited);

        // Returns true only when an existing record was rewritten with non-empty data.
        return isEdited;
    }

    /**
     * Deletes the personalization data for the provided params.
     * 
     * Delete call for params: applicationEnum, objectType Name, and primary key combination of userID and objectID.
     * 
     * @param userID 
     * @param objectTypeName
     * @param objectID
     */
    public boolean deletePersonalization(ApplicationEnum applicationEnum, long userID, String objectTypeName, long objectID) 
        throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("PersonalizationManager.deletePersonalization( " 
                    + applicationEnum 
                    + ", " 
                    + userID 
                    + ", "
                    + objectTypeName 
                    + ", "
                    + objectID 
                    + ")...");
        }

        Boolean isDeleted = false;

        User user = PersonalizationUtils.checkUserNameExists(userID);
        // Both checks throw when the user or type is unknown. A false result therefore means the
        // user and type exist but no record matches the object id.
        ObjectType objectType = PersonalizationUtils.checkObjectTypeExists(applicationEnum, 
                objectTypeName, objectTypeDao);

        Personalization personalizationImpl = getPersonlization(
                applicationEnum, 
                user.getId(), 
                objectType.getName(), 
                objectID, 
                objectType, 
                false);

        if (personalizationImpl != null) {
            // The method deletes and reports true only when a record was found; a missing record
            // is not treated as an error.
            personalizationDao.deletePersonalization(personalizationImpl);
            isDeleted = true;
        } 

        logger.debug("deletePersonalization(): Is personalization data deleted: " + isDeleted);

        return isDeleted;
    }

    public ObjectTypeDao getObjectTypeDao() {
        return objectTypeDao;
    }

    public void setObjectTypeDao(ObjectTypeDao objectTypeDao) {
        this.objectTypeDao = objectTypeDao;
    }

    public PersonalizationDao getPersonalizationDao() {
        return personalizationDao;
    }

    public void setPersonalizationDao(PersonalizationDao personalizationDao) {
        this.personalizationDao = personalizationDao;
    }

}
