/*
 * Declares how object types are read by application and name and how many of them are added at
 * once, with both reporting database failures as DbAccessException.
 */
package com.galrotor.manager.personalization.dao;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.datamodel.ObjectType;

import java.util.Collection;

public interface ObjectTypeDao
{
    /**
     * The lookup key is the pair of application and type name.
     */
    ObjectType getObjectType(ApplicationEnum application, String name) throws DbAccessException;
    
    /**
     * Add a ObjectType list to DB
     * @param objTypes
     * @throws DbAccessException
     */
    void addObjectTypes(Collection<ObjectType> objTypes) throws DbAccessException;
}
