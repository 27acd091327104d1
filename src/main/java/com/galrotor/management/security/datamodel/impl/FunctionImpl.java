package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.Function;

/**
 * A right stored as a base entity, with its own displayName because it does not extend
 * DisplayableEntityImpl. The function ID is the entity ID.
 */
public class FunctionImpl extends BaseEntityImpl implements Function
{
    private long applicationID;
    /**
     * containerType is a boxed Long and starts null. The other numeric fields are primitive long
     * and start at 0.
     */
    private Long containerType;
    private String functionState;
    private String displayName;
    private long objectRequired;
    private long displayOrder;
    private long categoryId;
    private long relatedRoleId;
    
    /**
     * Same value as getID. setFunctionID writes through setID.
     */
    public long getFunctionID() {
        return getID();
    }

    public void setFunctionID(long functionID) {
        setID(functionID);
    }

    public long getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(long applicationID) {
        this.applicationID = applicationID;
    }

    /**
     * Constructs a new entity with default values for all properties.
     */
    public FunctionImpl() {
        // Leaves displayName, functionState and containerType null and every long field at 0.
        super();
    }

    /**
     * Get the name of this right to be used for display purposes.
     * @return The display name of this right.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the name of this right to be used for display purposes.
     * @param displayName The display name of this right.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get the container type for this right.
     *
     * @return The container type.
     */
    public Long getContainerType() {
        return containerType;
    }

    /**
     * Set the container type for this right.
     *
     * @param The container type to assign.
     */
    public void setContainerType(Long containerType) {
        this.containerType = containerType;
    }

	/**
	 * Returns the state associated with this function.
	 * @return String The state of the function.
	 */
	public String getFunctionState()
	{
	    return functionState;
	}

	/**
	 * Sets the state of this function.
	 * @param The state for the function.
	 */
	public void setFunctionState(String state)
	{
	    this.functionState = state;
	}

    /**
     * Get the ID of the object level permission that is required for this function.
     * @return The required object ID.
     */
    public long getObjectRequired() {
        return objectRequired;
    }    

  /**
   * Set the ID for a required object level permission.
   * @param The required object ID.
   */
  public void setObjectRequired(long val) {
    this.objectRequired = val;
  }

    /**
     * Get the display order as passed in by an application.
     * 
     * @return The display order value. 
     */
    public long getDisplayOrder() {
        return this.displayOrder;
    }

  /**
   * Set the display order.
   * @param The display order value.
   */
  public void setDisplayOrder(long val) {
    this.displayOrder = val;
  }

	/**
	 * Gets the function_catalog_id of this function
	 * @return Function category ID 
	 */
  	public long getCategoryId() {
    	return this.categoryId;
  	}

  	/**
  	 * Sets the category ID of this function
     * @param The category id for function
     */
  	public void setCategoryId(long val) {
    	this.categoryId = val;
  	}

    /**
     * relatedRoleId is 0 until set. The interface exposes only this getter.
     */
    public long getRelatedRoleId()
    {
        return relatedRoleId;
    }
    
    public void setRelatedRoleId( long relatedRoleId )
    {
        this.relatedRoleId = relatedRoleId;
    }
}
