package com.galrotor.management.security.datamodel;

/**
 * Types within the security data model that implement this interface exhibit
 * their display name separately from their name.
 */
public interface DisplayableEntity extends BaseEntity
{
    /**
     * Get the name of this entity to be used for display purposes.
     * @return The display name of this entity.
     */
    String getDisplayName();
    
    /**
     * Set the name of this entity to be used for display purposes.
     * @param displayName The display name of this entity.
     */
    void setDisplayName(String displayName);
}
