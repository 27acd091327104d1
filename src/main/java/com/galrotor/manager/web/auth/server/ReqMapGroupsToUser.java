/*
 * Replaces the group memberships of one user in a single transaction: it resolves the user id from
 * the request parameters, deletes the user's existing group rows, runs the statement named by the
 * action to insert the new mapping, then stamps the map date and returns that last result as XML.
 * Every statement shares one connection with auto-commit off, so any failure rolls all of them
 * back before the exception is rethrown.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapGroupsToUser extends RequestInterface
{

	public ReqMapGroupsToUser() 
	{
		super("MapGroupsToUser");
	}

	public String process(HashMap parameters) throws Exception {
		SQLCaller _sqlCaller = new SQLCaller();
		_sqlCaller.setServer(Configuration.getDataSourceType());
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		DBConnector connector = null;
		DBConnection conn = null;
		
		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			// With auto-commit off the delete, insert and date update form one unit, so a failed
			// insert cannot leave the user stripped of all groups.
			conn.conn.setAutoCommit(false);
			
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetUserID", parameters);
			
			if (rs == null || !rs.next())
				throw new AuthorizationException ("Could not figure out who to map object access to", CODE_ACCESS_MAP_FAILURE, getAction());
		
			String userId = rs.getString("user_id");

			// The resolved id and the current date go into the shared parameter map so that the
			// following named statements can read them.
			parameters.put("user_id", userId);
			parameters.put("map_date", new Date(new java.util.Date().getTime()));

			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"RemoveUserFromUserGroupTable",parameters);
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,this.getAction(), parameters);
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"UpdateUserGroupMapDate",parameters);
			
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(this.getAction());
			String xmlString = _xmlCreator.getXML();
			
			conn.conn.commit();
			return xmlString;
		} catch (Exception e){
			if (conn != null)
				conn.conn.rollback();
			throw e;
		} finally{
			if (conn != null && connector != null)
				connector.releaseConnection(conn);
			_sqlCaller.cleanUp();
		}
	} 
}
