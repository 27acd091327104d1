/*
 * Handles ListPartitionsForUser by returning the partitions of one user as result-set XML.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.PartitionManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

public class ReqListPartitionsForUser extends RequestInterface
{
	public ReqListPartitionsForUser() {
        super("ListPartitionsForUser");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		PartitionManager partitionManager = PartitionManager.getManager();
		
		String userIDString = (String)parameters.get("user_id");
		
		// user_id arrives as a string and is parsed with Long.parseLong, which throws
		// NumberFormatException on a missing or non-numeric value. The second argument is passed
		// as true.
		Collection partitions = partitionManager.getPartitionsForUser(Long.parseLong(userIDString), true);
        
		return ResultSetXmlOutputter.getResultSetXML(getAction(), partitions);
    }
}
