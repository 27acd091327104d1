package com.galrotor.management.security.datamodel;

/**
 * Defines a right that can be associated to a user through membership in a role.
 */
public interface Function extends DisplayableEntity
{
    /**
     * Get the unique ID for this right.
     * @return The right's ID.
     */
    long getFunctionID();

    /**
     * Get the ID of the application with which this right is associated.
     * @return The associated application ID.
     */
    long getApplicationID();
    
    /**
     * Set the name of this right.
     * @param name The right's name.
     */
    void setName(String name);
    
    /**
     * Set the description of this right.
     * @param description The right's description.
     */
    void setDescription(String description);
    
    /**
     * Get the container type for this right.
     * @return The right's container type.
     */
    Long getContainerType();
    
    /**
     * Returns the state associated with this right.
     * @return The state associated with this right.
     */
	String getFunctionState();
	
	/**
	 * Sets the state of this right.
	 * @param state New state for the right
	 */
	void setFunctionState(String state);
	
	/**
	 * Get the ID of the object level permission that is required for this function.
	 * @return The required object ID.
	 */
	long getObjectRequired();
	
	/**
	 * Get the display order as passed in by an application.
	 * 
	 * @return The display order value. 
	 */
	long getDisplayOrder();
	
	/**
	 * Gets the function_catalog_id of this function
	 * @return Function category ID 
	 */
	long getCategoryId();
	
	
	/**
	 * 
	 * @return RelatedRoleId 
	 */
	long getRelatedRoleId();
}
