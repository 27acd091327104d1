/*
 * Maps function objects' properties to the function table's columns and SQL type names for the
 * result-set converter, registered for both the Function interface and its implementation.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.impl.FunctionImpl;

public class FunctionPropertyMapper extends PropertyMapper {

  //Constructors

  public FunctionPropertyMapper() {
    // The manager keys its lookup on every listed class, so either type resolves to this single
    // mapper instance.
    super(
            new Class[] {Function.class,
                         FunctionImpl.class});
  }

  //Methods

  protected void initMappings() {
    //        Object Property                           Db Column
    registerMapping(new ObjectProperty("functionID"),    new DbColumn("func_id", "Integer"));
	registerMapping(new ObjectProperty("applicationID"), new DbColumn("app_id", "Integer"));
	registerMapping(new ObjectProperty("name"),          new DbColumn("func_name", "VarChar"));
	registerMapping(new ObjectProperty("description"),   new DbColumn("func_desc", "VarChar"));
	registerMapping(new ObjectProperty("displayName"),   new DbColumn("display_name", "VarChar"));
  }
}
