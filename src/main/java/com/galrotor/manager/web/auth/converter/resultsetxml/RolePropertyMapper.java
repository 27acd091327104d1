/*
 * Maps Role properties to role result-set columns, passing both the Role interface and RoleImpl to
 * the superclass; each registration pairs a property name with a column name and datatype.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.RoleImpl;

public class RolePropertyMapper extends PropertyMapper
{
    public RolePropertyMapper()
    {
        super(new Class[] {Role.class, RoleImpl.class});
    }
    
    @Override
    protected void initMappings()
    {
        // role_id is typed Integer here but VarChar in RolePermissionsBeanMapper, so the datatype
        // attribute for the same column name depends on which object type produced the row.
        registerMapping(new ObjectProperty("roleID"), new DbColumn("role_id", "Integer"));
        registerMapping(new ObjectProperty("name"), new DbColumn("role_name", "VarChar"));
        registerMapping(new ObjectProperty("description"), new DbColumn("role_desc", "VarChar"));
        // If this property returns a java.util.Date, the outputter rewrites it through FormatData
        // before writing.
        registerMapping( new ObjectProperty("createDate"), new DbColumn("create_date", "TimeStamp"));
        registerMapping( new ObjectProperty("createBy"), new DbColumn("create_by", "VarChar") );
        registerMapping( new ObjectProperty("updateBy"), new DbColumn("update_by", "VarChar") );
        registerMapping( new ObjectProperty("updateDate"), new DbColumn("update_date", "TimeStamp") );
        registerMapping(new ObjectProperty("type"), new DbColumn("role_type", "Integer"));
        registerMapping(new ObjectProperty("containerType"), new DbColumn("container_type", "Integer"));
        registerMapping(new ObjectProperty("containerId"), new DbColumn("container_id", "Integer"));
        registerMapping(new ObjectProperty("systemDefined"), new DbColumn("system_defined", "Integer"));
    }
}
