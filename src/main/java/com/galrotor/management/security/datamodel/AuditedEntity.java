package com.galrotor.management.security.datamodel;

import java.util.Date;

/**
 * Types within the security data model that implement this interface are capable
 * of being auditable, in the sense that they include information about their
 * creation and modification history.
 */
public interface AuditedEntity extends DisplayableEntity
{
    /**
     * Values for the system defined flag of Group, Partition, Role and User. USER_DEFINED (0)
     * marks an entity created in the current installation. SYSTEM_DEFINED (1) marks one from a
     * standard installation that should not be changed or deleted. GroupImpl and PartitionImpl
     * throw IllegalArgumentException for any other value.
     */
    static final int USER_DEFINED = 0;
	static final int SYSTEM_DEFINED = 1;

    /**
     * Get the date this entity was created.
     * @return The date this entity was created.
     */
    Date getCreateDate();
    
    /**
     * Get the date this entity was created.
     * @return The date this entity was created.
     */
    String getCreateDateString();
    
    /**
     * Set the date this entity was created.
     */
    void setCreateDate(Date createDate);
    
    /**
     * Get the ID of the user that created this entity.
     * @return The ID of the user that created this entity.
     */
    Long getCreateBy();
    
    /**
     * Set the ID of the user that created this entity.
     * @param userID The ID of the user that created this entity.
     */
    void setCreateBy(Long userID);
    
    /**
     * Get the date of the last modification to this entity.
     * @return The date of the last modification to this entity.
     */
    Date getUpdateDate();
    
    /**
     * Get the date of the last modification to this entity.
     * @return The date of the last modification to this entity.
     */
    String getUpdateDateString();
    
    /**
     * Set the date of the last modification to this entity.
     */
    void setUpdateDate(Date updateDate);
    
    /**
     * Get the ID of the user that last modified to this entity.
     * @return The ID of the user that last modified to this entity.
     */
    Long getUpdateBy();
    
    /**
     * Set the ID of the user that last modified to this entity.
     * @param userID The ID of the user that last modified to this entity.
     */
    void setUpdateBy(Long userID);
}
