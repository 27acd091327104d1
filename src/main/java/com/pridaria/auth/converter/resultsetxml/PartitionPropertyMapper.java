/*
 * Maps the properties of the partition datamodel type to result-set columns, including the
 * creation and update audit columns, so that partition rows in the XML carry these names and
 * datatype labels.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.impl.PartitionImpl;

public class PartitionPropertyMapper
    extends PropertyMapper
{
    public PartitionPropertyMapper()
    {
        super(new Class[] {Partition.class, PartitionImpl.class});
    }

    @Override
    protected void initMappings()
    {
        registerMapping(new ObjectProperty("partitionID"), new DbColumn(
                "partition_id", "Integer"));
        registerMapping(new ObjectProperty("name"), new DbColumn(
                "partition_name", "VarChar"));
        registerMapping(new ObjectProperty("description"), new DbColumn(
                "partition_desc", "VarChar"));
        // Date values such as the create and update dates are passed through the outputter's date
        // formatting before being written as text.
        registerMapping(new ObjectProperty("createDate"), new DbColumn(
                "create_date", "TimeStamp"));
        registerMapping(new ObjectProperty("createBy"), new DbColumn(
                "create_by", "VarChar"));
        registerMapping(new ObjectProperty("updateBy"), new DbColumn(
                "update_by", "VarChar"));
        registerMapping(new ObjectProperty("updateDate"), new DbColumn(
                "update_date", "TimeStamp"));
    }
}
