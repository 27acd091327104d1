/*
 * Handles the UpdateDBAccess action: after DBAccessControl checks the parameters, it builds a
 * DbAccess for the user and data source and sets the login and encrypted password on it. It then
 * updates the stored entry through DbAccessManager with those values and returns a success
 * message, which is also logged when debug logging is on.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.security.datamodel.DbAccess;
import com.galrotor.manager.security.datamodel.impl.DbAccessImpl;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.control.DBAccessControl;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqUpdateDBAccess
    extends RequestInterface 
{
	private static Logger logger = Logger.getLogger(ReqUpdateDBAccess.class);
	
	public ReqUpdateDBAccess() {
		super("UpdateDBAccess");
	}
	
	public String process(HashMap parameters) throws Exception {
	    
	    if (logger.isTraceEnabled()) {
	        // Only parameter names are logged, the values include the database password
	        logger.trace("Entering ReqUpdateDBAccess.process(" +parameters.keySet() +")...");
	    }
	    
	    DBAccessControl.controlParameters(parameters, "UpdateDBAccess");
	    
		long userId = UserUtil.getUserID(parameters);
		
		String partitionIDString = (String)parameters.get("partition_id");
		long partitionID;
		if (StringUtil.isEmpty(partitionIDString))
		    partitionID = 100L;
		else
		    partitionID = Long.parseLong(partitionIDString);
		
		String dataSource = (String)parameters.get("data_source");
		
		// This DbAccessImpl only carries the login and encrypted password to the update call; the
		// object itself is never handed to the manager.
		DbAccess dbAccess = new DbAccessImpl(userId, dataSource);
		dbAccess.setDbLogin((String)parameters.get("db_login"));
		String password = (String)parameters.get("db_password");
        // A missing db_password is encrypted as an empty string rather than rejected.
        if(password == null) {
            password = "";
        }
        password = PasswordManager.getInstance().encrypt(password);
		dbAccess.setDbPassword(password);
		
		// Set all modified parameters
		DbAccessManager dbAccessManager = DbAccessManager.getInstance();
		// we use the update method that accept strings to prevent double encrypt a password
		dbAccessManager.updateDbAccess(userId, dataSource, dbAccess.getDbLogin(), dbAccess.getDbPassword());
		
		if (logger.isDebugEnabled()) {
		    logger.debug("Response: " +ResponseUtils.getSuccessMessage(getAction()));
		}
		
		// The success message is built again here; the copy that was logged is not reused.
		return ResponseUtils.getSuccessMessage(getAction());
	}
}
