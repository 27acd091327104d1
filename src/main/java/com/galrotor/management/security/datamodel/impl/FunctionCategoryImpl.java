package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.FunctionCategory;

/**
 * Extends BaseEntityImpl, not DisplayableEntityImpl. It therefore keeps its own displayName field
 * to satisfy DisplayableEntity. That field starts null, and every long field starts at 0 until
 * set.
 */
public class FunctionCategoryImpl extends BaseEntityImpl implements FunctionCategory 
{

  private String displayName;
  private long displayOrder;
  private long parentCatId;
  private long appId; 
  private long containerType; 
  private long objectRequired;


  /**
   * Returns the Id of the corresponding category
   * @return
   */
  public long getFunctionCategoryID() 
  {
      // The category ID is the base entity ID. setFunctionCategoryID and setID change the same
      // value.
      return getID();
  }


  /**
   * Assigns the function category Id to this category
   * @param functionCategoryID
   */
  public void setFunctionCategoryID(long functionCategoryID) 
  {
      setID(functionCategoryID);
  }


  /**
   * Returns the Display name of Category
   * @return
   */
  public String getDisplayName() 
  {
      return displayName;
  }


  /**
   * Assigns the Display name to this category
   * @param val
   */
  public void setDisplayName(String val) 
  {
      this.displayName = val;
  }


  /**
   * Returns the display order of this category
   * @return
   */

  public long getDisplayOrder() 
  {
      return this.displayOrder;
  }


  /**
   * Assigns the display order for this category
   * @param val
   */

  public void setDisplayOrder(long val) 
  {
      this.displayOrder = val;
  }


  /**
   * Returns  ParentCatId of this category
   * @return
   */

  public long getParentCatId() 
  {
    return this.parentCatId;
  }


  /**
   * Assign the Parent catagory ID, to which this category belongs
   */
  public void setParentCatId(long val) 
  {
    this.parentCatId = val;
  }

  /**
   * returns the ApplicationID of this category
   * @return
   */

  public long getAppId() 
  {
      return this.appId;
  }

  /**
   * Assigns the application ID to this category
   */
  public void setAppId(long value) 
  {
      this.appId = value;
  }

  /**
   * Returns the container type corresponding to this catergory
   * @return
   */

  public long getContainerType() 
  {
      return this.containerType;
  }

  /**
   * Assigns the container type for this category.
   */
  public void setContainerType(long value) 
  {
      this.containerType = value;
  }


  /**
   * returns the value of the objectRequired attribute
   */

  public long getObjectRequired() 
  {
      return this.objectRequired;
  }

  /**
   * Assigns the object required value for this function category
   * @param value
   */

  public void setObjectRequired(long value) 
  {
      this.objectRequired = value;
  }

}
