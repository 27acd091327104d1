/*
 * Runs the ListUsersActive query and returns its rows as XML. A connection is taken from
 * DBConnector with auto-commit off, and SQLCaller executes the query for this action name against
 * the API XML configuration, using the request parameters. SQLResultToXML turns the ResultSet into
 * XML under a root element named after the action. The work commits on success and rolls back and
 * rethrows on any failure; the connection is released and the caller cleaned up in every case.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.util.HashMap;

public class ReqListUserActive extends RequestInterface
{
    public ReqListUserActive ()
    {
    	super("ListUsersActive");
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
			// Auto-commit is off, so the explicit commit below and the rollback in the catch
			// decide the outcome.
			conn.conn.setAutoCommit(false);
			String user_status = (String)parameters.get("user_status");
			// user_status replaces its string value with an Integer in the caller's own map; a
			// missing or non-numeric value throws NumberFormatException here, which reaches the
			// rollback.
			parameters.put("user_status", new Integer(user_status));
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, getAction(), parameters);
			_xmlCreator.init(rs);
	    	_xmlCreator.setRootName(getAction());
			xmlString = _xmlCreator.getXML();
			// The commit runs before the return, so XML is only returned after the transaction has
			// been committed.
			conn.conn.commit();
			return xmlString;
		} catch (Exception e) {
		    if (conn != null)
		        conn.conn.rollback();
		    throw e;
		} finally {
		    // If DBConnector's constructor or getConnection fails, conn stays null and nothing is
		    // released, but cleanUp still runs.
		    if (conn != null && connector != null)
		        connector.releaseConnection(conn);
		    _sqlCaller.cleanUp();
		}
    }
}
