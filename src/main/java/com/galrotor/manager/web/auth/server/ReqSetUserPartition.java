/*
 * Sets a user's partition by running the SetUserPartition statement in a transaction with
 * auto-commit off, and returns the statement's result as XML. The user is looked up through
 * UserManager first, and that result is discarded. Failures roll back and are rethrown; the
 * finally block releases the connection and cleans up the SQL caller.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.UserManager;
import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 
 * Request to set a user's partition.
 * 
 */
public class ReqSetUserPartition 
	extends RequestInterface 
{
	private static Logger logger_ = Logger.getLogger(ReqSetUserPartition.class);
	
	public ReqSetUserPartition() 
	{
		super("SetUserPartition");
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
            conn.conn.setAutoCommit(false);
            
            // user_id must be a numeric string; parseLong throws on null or malformed input, which
            // takes the rollback path before the statement runs.
            String userId = (String)parameters.get("user_id");
            
            // Security model integrity check
            UserManager.getManager().getUser(Long.parseLong(userId));

            
            // The whole parameter map, user_id included, is handed to the statement.
            ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "SetUserPartition", parameters);
            
            _xmlCreator.init(rs);
            _xmlCreator.setRootName(this.getAction());
            String xmlString = _xmlCreator.getXML();
            
            conn.conn.commit();
            return xmlString;
        } catch (Exception e) {
            if (conn != null)  conn.conn.rollback();
            throw e;
        } finally {
            if (conn != null && connector != null) connector.releaseConnection(conn);
            _sqlCaller.cleanUp();
        }
	} 
}
