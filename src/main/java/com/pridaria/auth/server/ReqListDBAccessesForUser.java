/*
 * Handles the action registered as ListDBAccessForUser by returning a user's database accesses
 * within one partition as result-set XML.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.security.DbAccessManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

public class ReqListDBAccessesForUser extends RequestInterface
{
	public ReqListDBAccessesForUser() {
        super("ListDBAccessForUser");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
        DbAccessManager dbAccessManager = DbAccessManager.getManager();
        
		String userIDString = (String)parameters.get("user_id");
		String partitionIDString = (String)parameters.get("partition_id");
        
		
		// An absent or empty partition_id falls back to 100; otherwise the string is parsed, so
		// "7" gives 7 and a non-numeric value throws NumberFormatException.
		long partitionID = StringUtil.isEmpty(partitionIDString)?100:Long.parseLong(partitionIDString);
		// user_id is required and parsed with Long.parseLong, so a missing or non-numeric value
		// throws before any lookup.
		Collection dbAccesses = dbAccessManager.getDbAccesses(Long.parseLong(userIDString),partitionID);
        
		return ResultSetXmlOutputter.getResultSetXML(getAction(), dbAccesses);
    }
}
