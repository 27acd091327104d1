/*
 * Names one bean property and reads its value from any object by reflection, serving as the key
 * side of a mapper's property-to-column map.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.manager.utils.ReflectionUtil;

public class ObjectProperty {

  //Instance Variables

  private String propertyName;

  //Constructors

  public ObjectProperty(String pPropertyName) {
    propertyName = pPropertyName;
  }

  //Methods

  public Object getValue(Object objInstance) {
    return ReflectionUtil.getPropertyValue(objInstance, propertyName);
  }
}
