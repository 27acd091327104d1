/*
 * Lists the property-to-column pairs used when users are serialized into result-set XML, passing
 * both the User interface and UserImpl to the superclass. Each pair names a bean property read
 * through ObjectProperty, together with the column name and datatype written for it.
 */
package com.galrotor.manager.web.auth.converter.resultsetxml;

import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.UserImpl;

public class UserPropertyMapper extends PropertyMapper
{
    public UserPropertyMapper()
    {
        super(new Class[] {User.class, UserImpl.class});
    }
    
    @Override
    protected void initMappings()
    {
        // Datatypes here are Integer, VarChar, SmallInt and TimeStamp. They only label the output,
        // since the outputter writes every value as text via toString.
        registerMapping( new ObjectProperty("userID"), new DbColumn("user_id", "Integer"));
        registerMapping( new ObjectProperty("userLogin"), new DbColumn("user_login", "VarChar"));
        registerMapping( new ObjectProperty("firstName"), new DbColumn("first_name", "VarChar"));
        registerMapping( new ObjectProperty("lastName"), new DbColumn("last_name", "VarChar"));
        registerMapping( new ObjectProperty("createDate"), new DbColumn("create_date", "TimeStamp"));
        registerMapping( new ObjectProperty("createBy"), new DbColumn("create_by", "VarChar") );
        // status is labelled SmallInt, the only such column in these mappers.
        registerMapping( new ObjectProperty("status"), new DbColumn("user_status", "SmallInt") );
        registerMapping( new ObjectProperty("title"), new DbColumn("user_title", "VarChar") );
        registerMapping( new ObjectProperty("department"), new DbColumn("department", "VarChar") );
        registerMapping( new ObjectProperty("organization"), new DbColumn("organization", "VarChar") );
        registerMapping( new ObjectProperty("country"), new DbColumn("country", "VarChar") );
        registerMapping( new ObjectProperty("email"), new DbColumn("user_email", "VarChar") );
        registerMapping( new ObjectProperty("updateDate"), new DbColumn("update_date", "TimeStamp") );
        registerMapping( new ObjectProperty("updateBy"), new DbColumn("update_by", "VarChar") );
        // Date-valued properties such as this one pass through FormatData in the outputter; a
        // formatting failure falls back to the Date's toString.
        registerMapping( new ObjectProperty("passwordExpirationDate"), new DbColumn("pw_expiration", "TimeStamp") );
        registerMapping( new ObjectProperty("failedTries"), new DbColumn("pw_failed_tries", "Integer"));
        registerMapping( new ObjectProperty("altLogin"), new DbColumn("alternate_login", "VarChar"));
        registerMapping( new ObjectProperty("address1"), new DbColumn("address1", "VarChar"));
        registerMapping( new ObjectProperty("address2"), new DbColumn("address2", "VarChar"));
        registerMapping( new ObjectProperty("phone1"), new DbColumn("phone1", "VarChar"));
        registerMapping( new ObjectProperty("phone2"), new DbColumn("phone2", "VarChar"));
        registerMapping( new ObjectProperty("phone3"), new DbColumn("phone3", "VarChar"));
        // system_defined is VarChar here but Integer in RolePropertyMapper, so the same column
        // name carries a different datatype attribute in user and role rows.
        registerMapping( new ObjectProperty("systemDefined"), new DbColumn("system_defined", "VarChar"));
        // partition_id is the same column name that RolePermissionsBeanMapper uses for partId.
        registerMapping( new ObjectProperty("partitionId"), new DbColumn("partition_id", "VarChar"));
    }
}
