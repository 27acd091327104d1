/*
 * Handles the RemoveDBAccess action: it resolves the user id from the request, chooses the
 * partition id, and deletes that user's database access for the given data source through
 * DbAccessManager. It then returns a success message.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.DbAccessManager;
import com.galrotor.manager.utils.StringUtil;

import java.util.HashMap;

public class ReqRemoveDBAccess
    extends RequestInterface 
{

	public ReqRemoveDBAccess() {
		super("RemoveDBAccess");
	}
	
	public String process(HashMap parameters) throws Exception {
	    
	    long userID = UserUtil.getUserID(parameters);
	    
	    String partitionIDString = (String)parameters.get("partition_id");
	    long partitionID;
	    // A missing or empty partition_id falls back to partition 100; a non-numeric value makes
	    // parseLong throw.
	    if (StringUtil.isEmpty(partitionIDString))
	        partitionID = 100L;
	    else
	        partitionID = Long.parseLong(partitionIDString);
	    
	    String dataSource = (String)parameters.get("data_source");

		DbAccessManager dbAccessManager = DbAccessManager.getManager();
		
		// Remove user's dbAccess
		dbAccessManager.deleteDbAccess(userID, partitionID, dataSource);
		
	    return ResponseUtils.getSuccessMessage(getAction());
	}
}
