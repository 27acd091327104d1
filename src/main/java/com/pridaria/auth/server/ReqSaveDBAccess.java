/*
 * Creates or replaces database credentials for a user, partition and data source. DBAccessControl
 * checks the parameters, and a new DbAccessImpl is built with the login, the encrypted password
 * and the current time. The manager then adds it when no entry exists for that key and edits the
 * existing entry otherwise.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.security.DbAccessManager;
import com.galrotor.management.security.datamodel.DbAccess;
import com.galrotor.management.security.datamodel.impl.DbAccessImpl;
import com.pridaria.auth.control.DBAccessControl;
import com.galrotor.manager.utils.IndustrialStrengthEncryption;

import java.util.Date;
import java.util.HashMap;

public class ReqSaveDBAccess extends RequestInterface {

	public ReqSaveDBAccess() {
		super("SaveDBAccess");
	}

	/* (non-Javadoc)
	 * @see com.pridaria.auth.server.RequestInterface#process(java.util.HashMap)
	 */
	public String process(HashMap parameters) throws Exception {

		DBAccessControl.controlParameters(parameters, "SaveDBAccess");

		long userID = UserUtil.getUserID(parameters);

		String partitionIDString = (String)parameters.get("partition_id");
		// An empty partition_id defaults to 100, as in the remove and update requests.
		long partitionID = (StringUtil.isEmpty(partitionIDString)) ? 100 : Long.parseLong(partitionIDString);

		String dataSource = (String)parameters.get("data_source");

		DbAccess newDbAccess = new DbAccessImpl(userID, partitionID, dataSource);
		newDbAccess.setDbLogin((String)parameters.get("db_login"));

		String password = (String)parameters.get("db_password");
		if (password == null) {
			password = "";  // a missing password is stored as an empty one
		}
		// The empty string put in place of a missing password is encrypted the same way as any
		// other password.
		password = IndustrialStrengthEncryption.encrypt(password);		
		newDbAccess.setDbPassword(password);

		newDbAccess.setCreateDate(new Date());


		DbAccessManager dbAccessManager = DbAccessManager.getManager(); 
		// The lookup only decides between add and edit; the fetched entry is not merged, so the
		// edit receives the new object's fields, including the new createDate.
		DbAccess testDb = dbAccessManager.getDbAccess(userID, partitionID, dataSource);
		if (testDb == null) {
			dbAccessManager.addDbAccess(newDbAccess);
		} else {
			dbAccessManager.editDbAccess(newDbAccess);
		}

		return ResponseUtils.getSuccessMessage(getAction());
	}

}
