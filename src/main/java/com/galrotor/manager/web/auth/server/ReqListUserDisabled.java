/*
 * Runs the ListUsersDisabled query and returns its rows as XML. DBConnector provides a connection
 * with auto-commit off, SQLCaller executes the query for this action name from the API XML
 * configuration with the request parameters, and SQLResultToXML renders the ResultSet under a root
 * named after the action. A successful run commits before returning; any exception rolls back and
 * is rethrown. The connection is released and the caller cleaned up on both paths.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.HashMap;

public class ReqListUserDisabled extends RequestInterface
{
    public ReqListUserDisabled ()
    {
    	super("ListUsersDisabled");
    }

    public String process(HashMap parameters) throws Exception
    {
        String xmlString = null;
        SQLCaller _sqlCaller = new SQLCaller();
		_sqlCaller.setServer(Configuration.getDataSourceType());
        SQLResultToXML _xmlCreator = new SQLResultToXML();
		DBConnector connector=null;
		DBConnection conn = null;
		try
		{
			connector = new DBConnector();
			conn = connector.getConnection();
			// With auto-commit off, nothing the query does is kept until the commit below, and the
			// catch can roll it back.
			conn.conn.setAutoCommit(false);
            String user_status = (String)parameters.get("user_status");
            // The string user_status is swapped for an Integer in the caller's map before the
            // query runs; if it is absent or not a number, new Integer throws
            // NumberFormatException and the catch rolls back.
            parameters.put("user_status", new Integer(user_status));
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, getAction(), parameters);
			_xmlCreator.init(rs);
	    	_xmlCreator.setRootName(getAction());
			xmlString = _xmlCreator.getXML();
			// Committing before the return means the XML is handed back only once the transaction
			// has ended successfully.
			conn.conn.commit();
			return xmlString;
		} catch (Exception e) {
		    if (conn != null)
		        conn.conn.rollback();
		    throw e;
		} finally {
		    // The release needs both objects; if the connection was never obtained, only the
		    // SQLCaller cleanup runs.
		    if (conn != null && connector != null)
		        connector.releaseConnection(conn);
		    _sqlCaller.cleanUp();
		}
    }
}
