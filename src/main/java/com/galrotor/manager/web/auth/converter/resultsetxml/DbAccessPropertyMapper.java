package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.DbAccess;
import com.galrotor.management.security.datamodel.impl.DbAccessImpl;

public class DbAccessPropertyMapper extends PropertyMapper {

  //Constructors

  public DbAccessPropertyMapper() {
    // Registering both the interface and its implementation lets a lookup by either class find
    // this mapper; the manager's DbAccess classes (read by ReqAddDBAccess) map the same way.
    super(
            new Class[] {DbAccess.class,
                         DbAccessImpl.class,
                         com.galrotor.manager.security.datamodel.DbAccess.class,
                         com.galrotor.manager.security.datamodel.impl.DbAccessImpl.class});
  }

  //Methods

  protected void initMappings() {
    //        Object Property                           Db Column
    registerMapping(new ObjectProperty("userID"),          new DbColumn("user_id", "Integer"));
    registerMapping(new ObjectProperty("partitionID"),     new DbColumn("partition_id", "Integer"));
    registerMapping(new ObjectProperty("dataSource"),      new DbColumn("data_source", "VarChar"));
    registerMapping(new ObjectProperty("dbLogin"),         new DbColumn("db_login", "VarChar"));
    registerMapping(new ObjectProperty("dbPassword"),      new DbColumn("db_password", "VarChar"));
  }
}
