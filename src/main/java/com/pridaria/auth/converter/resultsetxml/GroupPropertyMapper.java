/*
 * Maps the properties of the group datamodel type to result-set columns, so that group rows in the
 * XML carry these column names and datatype labels, including the partition and parent group.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.impl.GroupImpl;

public class GroupPropertyMapper
    extends PropertyMapper
{
    public GroupPropertyMapper()
    {
        super(new Class[] {Group.class, GroupImpl.class});
    }

    @Override
    protected void initMappings()
    {
        // Columns are written in the HashMap iteration order of the mapper's entry set, not in
        // this registration order.
        registerMapping(new ObjectProperty("groupID"), new DbColumn("group_id",
                "Integer"));
        registerMapping(new ObjectProperty("name"), new DbColumn("group_name",
                "VarChar"));
        registerMapping(new ObjectProperty("description"), new DbColumn(
                "group_desc", "TimeStamp"));
        // The outputter leaves this display_name column out of group rows for clients older than
        // protocol version 1.
        registerMapping(new ObjectProperty("displayName"), new DbColumn(
                "display_name", "VarChar"));
        registerMapping(new ObjectProperty("parentGroupId"), new DbColumn(
                "parent_group_id", "VarChar"));
        registerMapping(new ObjectProperty("deactivated"), new DbColumn(
                "deactivated", "Integer"));
        registerMapping(new ObjectProperty("systemDefined"), new DbColumn(
                "system_defined", "Integer"));
        registerMapping(new ObjectProperty("partitionID"), new DbColumn(
                "partition_id", "VarChar"));
    }
}
