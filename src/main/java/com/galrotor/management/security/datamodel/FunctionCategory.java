package com.galrotor.management.security.datamodel;

/**
 * This interface extends <code>DisplayableEntity</code>.
 * It Corresponds to the columns within table USM_FN_CATALOG
 */
public interface FunctionCategory extends DisplayableEntity 
{
  /**
   * Returns the Id of the corresponding category
   * @return
   */
  public long getFunctionCategoryID();


  /**
   * Returns the display order of this category
   * @return
   */
  public long getDisplayOrder(); 

     
  /**
   * Returns  ParentCatId of this category
   * @return
   */
  public long getParentCatId() ;

  /**
   * returns the ApplicationID of this category
   * @return
   */
  public long getAppId();


  /**
   * Returns the container type corresponding to this catergory
   * @return
   */
  public long getContainerType();


  /**
   * returns the value of the objectRequired attribute
   */
  public long getObjectRequired();

}
