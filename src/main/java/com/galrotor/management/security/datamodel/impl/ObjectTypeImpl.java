package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.ObjectType;

/**
 * Keeps its own displayName because it extends BaseEntityImpl directly. The object type ID is the
 * entity ID.
 */
public class ObjectTypeImpl extends BaseEntityImpl implements ObjectType
{
    private long applicationID;
    /**
     * Boxed Long, so an object type with no parent can hold null here.
     */
    private Long parentObjectTypeID;
    private String displayName;

  public long getObjectTypeID() {
      return getID();
  }

  public void setObjectTypeID(long objectTypeID) {
      setID(objectTypeID);
  }

  public long getApplicationID() {
      return applicationID;
  }

  public void setApplicationID(long applicationID) {
      this.applicationID = applicationID;
  }

  /**
   * Get the name of this object type to be used for display purposes.
   * @return The display name of this object type.
   */
  public String getDisplayName() {
	  return displayName;
  }
  
  /**
   * Set the name of this object type to be used for display purposes.
   * @param displayName The display name of this object type.
   */
  public void setDisplayName(String displayName) {
      this.displayName = displayName;
  }

  public Long getParentObjectTypeID() {
      return parentObjectTypeID;
  }

  public void setParentObjectTypeID(Long parentObjectTypeID) {
      this.parentObjectTypeID = parentObjectTypeID;
  }
}
