/*
 * Maps partition objects' properties to partition columns with their type names: id, name and
 * description, plus creation and update audit fields recording who and when.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.impl.PartitionImpl;

public class PartitionPropertyMapper extends PropertyMapper {

  //Constructors

  public PartitionPropertyMapper() {
    super(
            new Class[] {Partition.class,
                         PartitionImpl.class});
  }

  //Methods

  protected void initMappings() {
    //        Object Property                           Db Column
    registerMapping(new ObjectProperty("partitionID"),    new DbColumn("partition_id", "Integer"));
	    registerMapping(new ObjectProperty("name"),             new DbColumn("partition_name", "VarChar"));
	    registerMapping(new ObjectProperty("description"),      new DbColumn("partition_desc", "VarChar"));
	    // Both date properties map to TimeStamp columns and both user properties to VarChar, so
	    // the four audit fields follow one pattern.
	    registerMapping(new ObjectProperty("createDate"),       new DbColumn("create_date", "TimeStamp"));
	    registerMapping(new ObjectProperty("createBy"),         new DbColumn("create_by", "VarChar"));
		registerMapping(new ObjectProperty("updateBy"),         new DbColumn("update_by", "VarChar"));
		registerMapping(new ObjectProperty("updateDate"),       new DbColumn("update_date", "TimeStamp"));
  }
}
