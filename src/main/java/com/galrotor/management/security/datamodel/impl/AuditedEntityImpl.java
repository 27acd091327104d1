package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.AuditedEntity;

import java.util.Date;

/**
 * Security entities that are auditable as to their date of creation and
 * last modification history derive from this base class, which handles
 * those properties.
 */
public class AuditedEntityImpl extends DisplayableEntityImpl implements AuditedEntity {
    /**
     * All four audit fields start null. Nothing in this class fills them, so getters return null
     * until the matching setter is called.
     */
    private Date createDate;
    private Long createBy;
    private Date updateDate;
    private Long updateBy;

    /**
     * Initializes a new entity with default values for all properties.
     */
    public AuditedEntityImpl() {
        super();
    }

    /**
     * Initializes a new entity with a specific ID and name. Values for all
     * other properties are set to default.
     * @param id   The id to assign to the new entity.
     * @param name The name to assign to the new entity.
     */
    public AuditedEntityImpl(long id, String name) {
        // The name also becomes the display name, through DisplayableEntityImpl.
        super(id, name);
    }

    /**
     * Get the date this entity was created.
     * @return The date this entity was created.
     */
    public Date getCreateDate() {
        return createDate;
    }

    
    public String getCreateDateString() {
    	return null;
    }

    /**
     * Set the date this entity was created.
     */
    public void setCreateDate(Date createDate) {
        // Keeps the caller's Date object itself, not a copy. Later changes to that Date show
        // through getCreateDate.
        this.createDate = createDate;
    }

    /**
     * Get the ID of the user that created this entity.
     * @return The ID of the user that created this entity.
     */
    public Long getCreateBy() {
        return createBy;
    }

    /**
     * Set the ID of the user that created this entity.
     * @param userID The ID of the user that created this entity.
     */
    public void setCreateBy(Long userID) {
        this.createBy = userID;
    }

    /**
     * Get the date of the last modification to this entity.
     * @return The date of the last modification to this entity.
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUpdateDateString() {
    	return null;
    }
    
    /**
     * Set the date of the last modification to this entity.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Get the ID of the user that last modified to this entity.
     * @return The ID of the user that last modified to this entity.
     */
    public Long getUpdateBy() {
        return updateBy;
    }

    /**
     * Set the ID of the user that last modified to this entity.
     * @param userID The ID of the user that last modified to this entity.
     */
    public void setUpdateBy(Long userID) {
        this.updateBy = userID;
    } // setUpdateBy()

    /**
     * Display the contents of this entity.
     */
    public String toString() {
        // Adds both dates to the base description. An unset date prints as the text null.
        return super.toString() + " [Created: " + createDate + "  Updated: " + updateDate + "]";
    } // toString()
}
