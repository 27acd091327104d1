/*
 * Declares how RolePermissionsBean properties become result-set columns: each registerMapping call
 * pairs a bean property name with a column name and datatype, which ResultSetXmlOutputter reads
 * back through the mapper's entry set.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.impl.RolePermissionsBean;

public class RolePermissionsBeanMapper extends PropertyMapper
{
	public RolePermissionsBeanMapper()
	{
		super(RolePermissionsBean.class);
	}
    @Override
    protected void initMappings()
    {
        // Every column here is typed VarChar, so the verbose layout writes datatype="VarChar" for
        // all of them, ids included.
        registerMapping(new ObjectProperty("partId"), new DbColumn("partition_id", "VarChar"));
        registerMapping(new ObjectProperty("partName"), new DbColumn("partition_name", "VarChar"));
        registerMapping(new ObjectProperty("policyId"), new DbColumn("policy_id", "VarChar"));
        registerMapping(new ObjectProperty("policyName"), new DbColumn("policy_name", "VarChar"));
        registerMapping(new ObjectProperty("policyLevel"), new DbColumn("policy_level", "VarChar"));
        registerMapping(new ObjectProperty("roleId"), new DbColumn("role_id", "VarChar"));
        registerMapping(new ObjectProperty("roleName"), new DbColumn("role_name", "VarChar"));
        registerMapping(new ObjectProperty("roleType"), new DbColumn("role_type", "VarChar"));
        registerMapping(new ObjectProperty("functionId"), new DbColumn("func_id", "VarChar"));
        registerMapping(new ObjectProperty("functionName"), new DbColumn("func_name", "VarChar"));
        registerMapping(new ObjectProperty("appId"), new DbColumn("app_id", "VarChar"));
        registerMapping(new ObjectProperty("functionDesc"), new DbColumn("func_desc", "VarChar"));
        
        // The outputter keeps this display_name column for this bean even at versions below 1,
        // because its display-name skip flag only tests PolicyImpl, RoleImpl and GroupImpl.
        registerMapping(new ObjectProperty("functionDisplayName"), new DbColumn("display_name", "VarChar"));
        registerMapping(new ObjectProperty("containerType"), new DbColumn("container_type", "VarChar"));
        registerMapping(new ObjectProperty("objReqd"), new DbColumn("obj_required", "VarChar"));
        registerMapping(new ObjectProperty("permissionState"), new DbColumn("permission", "VarChar"));
        
        // This column name equals POLICYDISPLAY_NAME in ResultSetXmlOutputter, so it is the one
        // column of this bean dropped from verbose rows when the call context version is below 1.
        registerMapping(new ObjectProperty("policyDisplayName"), new DbColumn("policyDisplayName", "VarChar"));
    }
}
