package com.galrotor.management.security.dao;

import com.ibatis.dao.client.Dao;
import com.galrotor.management.security.datamodel.ObjectType;

import java.util.List;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link ObjectType} objects.
 * 
 * 
 */
public interface ObjectTypeDao extends Dao
{
    /**
     * Finds an <code>ObjectType</code> by its object type ID.
     * 
     * @param objectTypeId The (internal) object type ID to find.
     * 
     * @return The <code>ObjectType</code>, or {@code null} if the object type ID is not found.
     */
    ObjectType getObjectType(long objectTypeId);

    /**
     * Returns all object types that exist in the data store.
     * 
     * @return A <code>List</code> of all <code>ObjectType</code>s, which may be empty.
     */
    List getAllObjectTypes();
}
