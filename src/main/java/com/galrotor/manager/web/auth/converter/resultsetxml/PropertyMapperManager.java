/*
 * Holds one lazily created, synchronized singleton that builds every entity mapper once and
 * indexes each by all the classes it lists, so converters fetch a mapper by the class of the
 * object they hold.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import java.util.HashMap;
import java.util.Map;

public class PropertyMapperManager  {

  //Class Variables

  private static PropertyMapperManager theManager;

   //Static Methods

  public static synchronized PropertyMapperManager getManager() {
    if (theManager == null) {
      theManager = new PropertyMapperManager();
    }
    return theManager;
  }

  //Instance Variables

  private Map classToPropertyMapper;

  //Constructors

  private PropertyMapperManager() {
    classToPropertyMapper = new HashMap();
    registerPropertyMapper(new UserPropertyMapper());
	registerPropertyMapper(new DbAccessPropertyMapper());
	registerPropertyMapper(new FunctionPropertyMapper());
	registerPropertyMapper(new PartitionPropertyMapper());
	registerPropertyMapper(new GroupPropertyMapper());
	registerPropertyMapper(new RolePermissionsBeanMapper());
	registerPropertyMapper(new RolePropertyMapper());
  }

  //Methods

  public PropertyMapper getPropertyMapper(Class datamodelObjectClass) {
    // Returns null for a class no mapper lists; lookup is by exact class, so a subclass does not
    // match its parent's entry.
    return (PropertyMapper) classToPropertyMapper.get(datamodelObjectClass);
  }

  private void registerPropertyMapper(PropertyMapper propertyMapper) {
    for (int i=0; i < propertyMapper.getObjectClasses().length; i++) {
      classToPropertyMapper.put(propertyMapper.getObjectClasses()[i], propertyMapper);
    }
  }
}
