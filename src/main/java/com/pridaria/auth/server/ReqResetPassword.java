/*
 * Resets a user's password. PWValidater checks the new password, MessageDigest hashes it, and the
 * resetPassword statement writes it with a fresh expiration date, an update date and a pw_reset
 * flag of "1". The statement runs in the connection's default commit mode with no catch block; the
 * finally block only releases the connection and cleans up the caller.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.MessageDigest;

import java.sql.Date;
import java.util.HashMap;

public class ReqResetPassword extends RequestInterface {
	public ReqResetPassword() {
		super("resetPassword");
	}

	public String process(HashMap	parameters) throws Exception {
		SQLCaller _sqlCaller = new SQLCaller();
		 _sqlCaller.setServer( Configuration.getDataSourceType() );
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		DBConnector connector = null;
		DBConnection conn = null;
		
		try {
			connector = new DBConnector();
			conn = connector.getConnection();

			String newPassword = (String)parameters.get("new_password");
			String userLogin   = (String)parameters.get("user_login");
			
			// Validation runs before anything is written; if check throws, the finally block still
			// releases the connection.
			PWValidater.check(getAction(), userLogin, newPassword);
			
			// The password parameter receives the hash, while new_password still holds the plain
			// value in the same map.
			parameters.put("password",      		  	              MessageDigest.hash(newPassword));
			parameters.put("pw_expiration",      	                  PWValidater.getExpirationDate());
		    parameters.put("update_by",      		                  (String)parameters.get("update_by"));
		    parameters.put("user_login",        		              userLogin);
			// update_date is a java.sql.Date built from the current time in milliseconds.
			parameters.put("update_date",      		                  new Date((new java.util.Date()).getTime()));
			parameters.put("pw_reset",                                "1");
	
			_sqlCaller.execute(Configuration.getApiXml(), conn.conn, "resetPassword", parameters);
			
			_xmlCreator.setRootName(getAction());
			return _xmlCreator.getXML();
		} finally {
			if(conn != null && connector != null)
				connector.releaseConnection(conn);
			_sqlCaller.cleanUp();
		}
	}
}
