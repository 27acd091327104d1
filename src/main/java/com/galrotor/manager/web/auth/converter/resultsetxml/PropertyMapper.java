/*
 * Base for per-entity mappers: each names its data-model classes and fills a property-to-column
 * map in initMappings, which the constructors call after creating that map.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class PropertyMapper {

  //Instance Variables

  private Class[] objectClasses;
  /**
   * ObjectProperty keys compare by identity, so one name registered twice gives two entries, and
   * entry-set order follows hashing, not registration.
   */
  private Map propertyToColumnMap;

  //Constructors

  protected PropertyMapper(Class objectClass) {
    propertyToColumnMap = new HashMap();
    objectClasses = new Class [] {objectClass};
    initMappings();
  }

  protected PropertyMapper(Class [] pobjectClasses) {
    propertyToColumnMap = new HashMap();
    objectClasses = pobjectClasses;
    initMappings();
  }

  //Methods

  public Set getEntrySet() {
    return propertyToColumnMap.entrySet();
  }

  public Class [] getObjectClasses() {
    return objectClasses;
  }

  protected void registerMapping(ObjectProperty objectProperty, DbColumn dbColumn) {
    propertyToColumnMap.put(objectProperty, dbColumn);
  }

  protected abstract void initMappings();
}
