/*
 * Describes how columns of an effective-permissions result are matched to RolePermissionsBean
 * properties. The constructor hands the bean class to PropertyMapper, and initMappings registers
 * one ObjectProperty and DbColumn pair per property, each with a column type label.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.impl.RolePermissionsBean;

/**
 * h4.Description
 * <br/>
 * A Mapping class for Effective Role Permissions bean
 * <br/>
 * Maps Effective Api result columns to the Effective Permissions bean
 */
public class RolePermissionsBeanMapper extends PropertyMapper {
	/**
	 * Passes a single class, unlike the role and user mappers in this package, which pass an
	 * interface together with its implementation class.
	 */
	public RolePermissionsBeanMapper() {
		super(RolePermissionsBean.class);
	}

	/**
	 * Every column here is labelled VarChar, including id columns such as role_id that
	 * RolePropertyMapper labels Integer.
	 */
	protected void initMappings() {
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
		registerMapping(new ObjectProperty("functionDisplayName"), new DbColumn("display_name", "VarChar"));
		registerMapping(new ObjectProperty("containerType"), new DbColumn("container_type", "VarChar"));
		registerMapping(new ObjectProperty("objReqd"), new DbColumn("obj_required", "VarChar"));
		registerMapping(new ObjectProperty("permissionState"), new DbColumn("permission", "VarChar"));
		// The column name is written in camel case here, unlike the snake_case names used by every
		// other mapping in this file.
		registerMapping(new ObjectProperty("policyDisplayName"), new DbColumn("policyDisplayName", "VarChar"));
	}

}
