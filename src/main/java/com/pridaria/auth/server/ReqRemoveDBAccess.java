/*
 * Deletes a stored database-access entry keyed by user, partition and data source through
 * DbAccessManager and returns a standard success message.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.security.DbAccessManager;

import java.util.HashMap;

public class ReqRemoveDBAccess extends RequestInterface {

	public ReqRemoveDBAccess() {
		super("RemoveDBAccess");
	}

	/* (non-Javadoc)
	 * @see com.pridaria.auth.server.RequestInterface#process(java.util.HashMap)
	 */
	public String process(HashMap parameters) throws Exception {

		long userID = UserUtil.getUserID(parameters);

		String partitionIDString = (String)parameters.get("partition_id");
		// A missing or empty partition_id falls back to 100; a non-numeric one throws
		// NumberFormatException.
		long partitionID = (StringUtil.isEmpty(partitionIDString)) ? 100 : Long.parseLong(partitionIDString);

		String dataSource = (String)parameters.get("data_source");

		DbAccessManager dbAccessManager = DbAccessManager.getManager(); 
		dbAccessManager.deleteDbAccess(userID, partitionID, dataSource);

		return ResponseUtils.getSuccessMessage(getAction());
	}

}
