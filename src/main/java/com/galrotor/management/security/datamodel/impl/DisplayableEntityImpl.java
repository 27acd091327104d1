package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.DisplayableEntity;

/**
 * Security entities that have a display name separate from their entity name derive from this class.
 */
public class DisplayableEntityImpl extends BaseEntityImpl implements DisplayableEntity {
    /**
     * Null after the no-argument constructor. The two-argument constructor copies the name into
     * it.
     */
    private String displayName;

    /**
     * Constructs a new entity with default values for all properties.
     */
    public DisplayableEntityImpl() {
        super();
    }

    /**
     * Constructs a new entity with a specific ID and name.
     * @param id   The id to assign to the new entity.
     * @param name The name to assign to the new entity.
     */    
    public DisplayableEntityImpl(long id, String name) {
        super(id, name);
        // With no separate display name given, the name doubles as the display name until
        // setDisplayName changes it.
        this.displayName = name;
    }

    /**
     * Constructs a new entity with a specific ID, name and display name.
     * @param id   The id to assign to the new entity.
     * @param dName The display name to assign to the new entity.
     */    
    public DisplayableEntityImpl(long id, String name, String dName) {
        super(id, name);
        this.displayName = dName;
    }
    
    /**
     * Get the name of this entity to be used for display purposes.
     * @return The display name of this entity.
     */
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Set the name of this entity to be used for display purposes.
     * @param displayName The display name of this entity.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
