/*
 * Registers how role result columns map onto role bean properties through PropertyMapper. The
 * constructor supplies both the Role interface and the RoleImpl class. initMappings then pairs
 * eleven property names with column names and type labels such as Integer, VarChar and TimeStamp.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.RoleImpl;

/**
 * h4.Description
 * <br/>
 * Maps the Role Properties from the Resultset XML to the Role bean.<br/>
 * A concrete class the inherits from the Property mapper.
 */
public class RolePropertyMapper extends PropertyMapper {
	public RolePropertyMapper() {
		super(new Class[] { Role.class, RoleImpl.class });

	}

	/**
	 * role_id is labelled Integer here, while RolePermissionsBeanMapper labels the same column
	 * name VarChar; each mapper keeps its own label.
	 */
	protected void initMappings() {
		registerMapping(new ObjectProperty("roleID"), new DbColumn("role_id", "Integer"));
		registerMapping(new ObjectProperty("name"), new DbColumn("role_name", "VarChar"));
		registerMapping(new ObjectProperty("description"), new DbColumn("role_desc", "VarChar"));
		registerMapping(new ObjectProperty("createDate"), new DbColumn("create_date", "TimeStamp"));
		registerMapping(new ObjectProperty("createBy"), new DbColumn("create_by", "VarChar"));
		registerMapping(new ObjectProperty("updateBy"), new DbColumn("update_by", "VarChar"));
		registerMapping(new ObjectProperty("updateDate"), new DbColumn("update_date", "TimeStamp"));
		// type, containerType, containerId and systemDefined are all labelled Integer, as is
		// roleID.
		registerMapping(new ObjectProperty("type"), new DbColumn("role_type", "Integer"));
		registerMapping(new ObjectProperty("containerType"), new DbColumn("container_type", "Integer"));
		registerMapping(new ObjectProperty("containerId"), new DbColumn("container_id", "Integer"));
		registerMapping(new ObjectProperty("systemDefined"), new DbColumn("system_defined", "Integer"));

	}

}
