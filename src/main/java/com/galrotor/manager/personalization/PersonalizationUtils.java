/*
 * Package-private helpers that turn lookup keys into entities and throw InvalidArgumentException
 * instead of returning null. The managers in this package can therefore use the result without a
 * null check.
 */
package com.galrotor.manager.personalization;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.dao.ObjectTypeDao;
import com.galrotor.manager.personalization.datamodel.ObjectType;
import com.galrotor.manager.personalization.exception.InvalidArgumentException;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;

class PersonalizationUtils {

    static ObjectType checkObjectTypeExists(
            ApplicationEnum applicationEnum, 
            String objectTypeName, 
            ObjectTypeDao objectTypeDao)
        throws DbAccessException {
        
        // The caller passes in the DAO, so each manager queries through its own injected
        // ObjectTypeDao.
        ObjectType objectType = 
            objectTypeDao.getObjectType(applicationEnum, objectTypeName);
        if (objectType == null) {
            throw new InvalidArgumentException("The ApplicationEnum and ObjectTypeName do not have a corresponding entry in Object Type entries");
        }
        
        return objectType;
    }

    static User checkUserNameExists(long userID)
        throws DbAccessException {
        
        // The user comes from the UserManager singleton rather than from a parameter, so this
        // check depends on that manager being reachable.
        UserManager userManager = UserManager.getInstance();
        
        User user = userManager.getUser(userID);
        if (null == user) {
            throw new InvalidArgumentException("userID parameters is not valid");
        }
        
        return user;
        
    }
}
