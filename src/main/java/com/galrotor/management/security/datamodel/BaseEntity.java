package com.galrotor.management.security.datamodel;

/**
 * Root of the data model interfaces. Every entity has a numeric ID, also readable as a string,
 * plus a name and a description.
 */
public interface BaseEntity
{
    /**
     * Get the unique ID of this entity.
     * @return The unique ID of this entity.
     */
    long getID();
    
    /**
     * Get the unique ID of this entity as a string.
     * @return The unique ID of this entity as a string.
     */
    String getIDAsString();
    
    /**
     * Get the name of this entity.
     * @return The name of this entity.
     */
    String getName();
        
    /**
     * Get the description of this entity.
     * @return The description of this entity.
     */
    String getDescription();
}
