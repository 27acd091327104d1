/*
 * Declares how a group's object properties correspond to database columns. The constructor gives
 * the group interface and its implementation class to the PropertyMapper base, and initMappings
 * pairs each property with a column name and a type name.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.impl.GroupImpl;

public class GroupPropertyMapper extends PropertyMapper {

  //Constructors

  public GroupPropertyMapper() {
    super(
            new Class[] {Group.class,
                         GroupImpl.class});
  }

  //Methods

  protected void initMappings() {
    //        Object Property                           Db Column
    registerMapping(new ObjectProperty("groupID"),          new DbColumn("group_id", "Integer"));
    // Several column names here are the same keys GroupControl checks: group_id, group_name,
    // group_desc, parent_group_id and deactivated.
    registerMapping(new ObjectProperty("name"),             new DbColumn("group_name", "VarChar"));
    registerMapping(new ObjectProperty("description"),      new DbColumn("group_desc", "VarChar"));
    registerMapping(new ObjectProperty("displayName"),      new DbColumn("display_name", "VarChar"));
    registerMapping(new ObjectProperty("parentGroupId"),    new DbColumn("parent_group_id", "VarChar"));
    registerMapping(new ObjectProperty("deactivated"),      new DbColumn("deactivated", "Integer"));
    registerMapping(new ObjectProperty("systemDefined"),    new DbColumn("system_defined", "Integer"));
    // partitionID is mapped to a VarChar column, so it is carried as text rather than as a number.
    registerMapping(new ObjectProperty("partitionID"),    new DbColumn("partition_id", "VarChar"));
  }
}
