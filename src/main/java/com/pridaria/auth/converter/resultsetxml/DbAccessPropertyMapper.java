/*
 * Maps the properties of the database-access datamodel type to result-set columns, each pairing a
 * column name with the datatype label written into every column element of the XML rows.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.DbAccess;
import com.galrotor.management.security.datamodel.impl.DbAccessImpl;

public class DbAccessPropertyMapper
    extends PropertyMapper
{
    public DbAccessPropertyMapper()
    {
        // Registering both the interface and its implementation class lets a lookup by either
        // class find this same mapper.
        super(new Class[] { DbAccess.class , DbAccessImpl.class });
    }

    @Override
    protected void initMappings()
    {
        registerMapping(new ObjectProperty("userID"), new DbColumn("user_id",
                "Integer"));
        registerMapping(new ObjectProperty("partitionID"), new DbColumn(
                "partition_id", "Integer"));
        registerMapping(new ObjectProperty("dataSource"), new DbColumn(
                "data_source", "VarChar"));
        registerMapping(new ObjectProperty("dbLogin"), new DbColumn("db_login",
                "VarChar"));
        registerMapping(new ObjectProperty("dbPassword"), new DbColumn(
                "db_password", "VarChar"));
    }
}
