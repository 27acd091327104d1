/*
 * Registers how user result columns map onto user bean properties. The constructor supplies the
 * User interface and the UserImpl class to PropertyMapper. initMappings pairs twenty-four property
 * names with column names and type labels. Most columns are VarChar, and a few are labelled
 * Integer, SmallInt or TimeStamp.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.UserImpl;

/**
 * h4.Description
 * <br/>
 * Maps the User Properties from the Resultset XML to the User
 */

public class UserPropertyMapper extends PropertyMapper {
	public UserPropertyMapper() {
		super(new Class[] { User.class, UserImpl.class });

	}

	/**
	 * Property names do not always follow column names: email reads user_email, title reads
	 * user_title, status reads user_status, altLogin reads alternate_login, and
	 * passwordExpirationDate and failedTries read pw_ prefixed columns.
	 */
	protected void initMappings() {
		registerMapping(new ObjectProperty("userID"), new DbColumn("user_id", "Integer"));
		registerMapping(new ObjectProperty("userLogin"), new DbColumn("user_login", "VarChar"));
		registerMapping(new ObjectProperty("firstName"), new DbColumn("first_name", "VarChar"));
		registerMapping(new ObjectProperty("lastName"), new DbColumn("last_name", "VarChar"));
		registerMapping(new ObjectProperty("createDate"), new DbColumn("create_date", "TimeStamp"));
		registerMapping(new ObjectProperty("createBy"), new DbColumn("create_by", "VarChar"));
		// status is the only mapping in this file labelled SmallInt. userID and failedTries are
		// Integer, and createDate, updateDate and passwordExpirationDate are TimeStamp.
		registerMapping(new ObjectProperty("status"), new DbColumn("user_status", "SmallInt"));
		registerMapping(new ObjectProperty("title"), new DbColumn("user_title", "VarChar"));
		registerMapping(new ObjectProperty("department"), new DbColumn("department", "VarChar"));
		registerMapping(new ObjectProperty("organization"), new DbColumn("organization", "VarChar"));
		registerMapping(new ObjectProperty("country"), new DbColumn("country", "VarChar"));
		registerMapping(new ObjectProperty("email"), new DbColumn("user_email", "VarChar"));
		registerMapping(new ObjectProperty("updateDate"), new DbColumn("update_date", "TimeStamp"));
		registerMapping(new ObjectProperty("updateBy"), new DbColumn("update_by", "VarChar"));
		registerMapping(new ObjectProperty("passwordExpirationDate"), new DbColumn("pw_expiration", "TimeStamp"));
		registerMapping(new ObjectProperty("failedTries"), new DbColumn("pw_failed_tries", "Integer"));
		registerMapping(new ObjectProperty("altLogin"), new DbColumn("alternate_login", "VarChar"));
		registerMapping(new ObjectProperty("address1"), new DbColumn("address1", "VarChar"));
		registerMapping(new ObjectProperty("address2"), new DbColumn("address2", "VarChar"));
		registerMapping(new ObjectProperty("phone1"), new DbColumn("phone1", "VarChar"));
		registerMapping(new ObjectProperty("phone2"), new DbColumn("phone2", "VarChar"));
		registerMapping(new ObjectProperty("phone3"), new DbColumn("phone3", "VarChar"));
		// system_defined is labelled VarChar here, whereas RolePropertyMapper labels its
		// system_defined column Integer.
		registerMapping(new ObjectProperty("systemDefined"), new DbColumn("system_defined", "VarChar"));
		registerMapping(new ObjectProperty("partitionId"), new DbColumn("partition_id", "VarChar"));

	}

}
