/*
 * Handles the resetPassword action. It checks the new password with PWValidater, then stores its
 * hash with a fresh expiration date, the updater, today's date and a reset flag of "1" by running
 * the resetPassword statement. Unlike the mapping requests, it does not turn off auto-commit or
 * roll back. The XML creator is given only a root name, with no result set.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.MessageDigest;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Date;
import java.util.HashMap;

public class ReqResetPassword extends RequestInterface
{
	public ReqResetPassword() 
	{
		super("resetPassword");
	}
	
    public String process(HashMap parameters)
        throws Exception
    {
    	SQLCaller _sqlCaller = new SQLCaller();
    	_sqlCaller.setServer(Configuration.getDataSourceType());
        SQLResultToXML _xmlCreator = new SQLResultToXML();
        DBConnector connector = null;
        DBConnection conn = null;
        try
        {
        	connector = new DBConnector();
        	conn = connector.getConnection();
        	String newPassword = (String)parameters.get("new_password");
        	String userLogin = (String)parameters.get("user_login");
        	
        	// If check throws, nothing is hashed or written.
        	PWValidater.getInstance().check(this.getAction(),userLogin,newPassword);
        	
        	// Only the hash goes into the password entry; the plain new_password entry is left in
        	// the same map.
        	parameters.put("password", MessageDigest.hash(newPassword));
        	parameters.put("pw_expiration", PWValidater.getInstance().getExpirationDate());
        	parameters.put("update_by", (String)parameters.get("update_by"));
        	parameters.put("user_login", userLogin);
        	parameters.put("update_date", new Date(new java.util.Date().getTime()));
        	parameters.put("pw_reset", "1");
        	
        	_sqlCaller.execute(Configuration.getApiXml(),conn.conn,"resetPassword",parameters);
        	_xmlCreator.setRootName(this.getAction());
        	return _xmlCreator.getXML();
        }
        finally
        {
        	if(conn != null && connector != null)
        		connector.releaseConnection(conn);
        	_sqlCaller.cleanUp();
        }
    }
}
