/*
 * Overwrites database credentials for a user, partition and data source. After DBAccessControl
 * checks the parameters, a DbAccessImpl carrying the login and the encrypted password goes to
 * editDbAccess. Unlike the save request, no lookup chooses between add and edit, and no create
 * date is set.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.security.DbAccessManager;
import com.galrotor.management.security.datamodel.DbAccess;
import com.galrotor.management.security.datamodel.impl.DbAccessImpl;
import com.pridaria.auth.control.DBAccessControl;
import com.galrotor.manager.utils.IndustrialStrengthEncryption;

import java.util.HashMap;

public class ReqUpdateDBAccess extends RequestInterface {

	public ReqUpdateDBAccess() {
		super("UpdateDBAccess");
	}

	/* (non-Javadoc)
	 * @see com.pridaria.auth.server.RequestInterface#process(java.util.HashMap)
	 */
	public String process(HashMap parameters) throws Exception {

		DBAccessControl.controlParameters(parameters, "UpdateDBAccess");

		long userID = UserUtil.getUserID(parameters);

		String partitionIDString = (String)parameters.get("partition_id");
		// A missing or empty partition_id becomes 100; a non-numeric one throws
		// NumberFormatException.
		long partitionID = (StringUtil.isEmpty(partitionIDString)) ? 100 : Long.parseLong(partitionIDString);

		String dataSource = (String)parameters.get("data_source");

		DbAccess dbAccess = new DbAccessImpl(userID, partitionID, dataSource);
		dbAccess.setDbLogin((String)parameters.get("db_login"));

		String password = (String)parameters.get("db_password");
		if (password == null) {
			password = "";  // a missing password is stored as an empty one
		}
		// The empty string put in place of a missing password is encrypted before it is stored on
		// the entry.
		password = IndustrialStrengthEncryption.encrypt(password);
		dbAccess.setDbPassword(password);

		DbAccessManager userManager = DbAccessManager.getManager(); 
		userManager.editDbAccess(dbAccess);

		return ResponseUtils.getSuccessMessage(getAction());
	}

}
