/*
 * Replaces a group's user list in one transaction and returns the result of the final update as
 * XML. It resolves group_id, stamps map_date, runs the removal query, and then inserts the users
 * piece by piece before updating the map date. Every step reads from and writes to the shared
 * parameters map, so the order of the calls matters. On any exception the work is rolled back and
 * rethrown; the connection is always released and the SQL caller cleaned up.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReqMapUsersToGroup extends RequestInterface {
	public ReqMapUsersToGroup() {
		super("MapUsersToGroup");
	}

	public String process(HashMap parameters) throws Exception {
		SQLCaller _sqlCaller = new SQLCaller();
		_sqlCaller.setServer(  Configuration.getDataSourceType() );
		SQLResultToXML _xmlCreator = new SQLResultToXML();
		DBConnector connector = null;
		DBConnection conn = null;
		
		try {
			connector = new DBConnector();
			conn = connector.getConnection();
			conn.conn.setAutoCommit(false);
			
			// The resolved group_id is written back into parameters for every later named call.
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetGroupID", parameters);
			if (rs != null && rs.next()) {
				String groupId = rs.getString("group_id"); 
				parameters.put("group_id", groupId);
			} else {
				throw new AuthorizationException("Could not figure out who to map object access to", CODE_ACCESS_MAP_FAILURE, getAction());
			}
			
			// map_date is set once before the removal, so every later statement sees the same
			// value.
			parameters.put("map_date", new Timestamp((new Date()).getTime()));
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "RemoveUsersFromGroup", parameters);
		

			// USMUser.splitUsersString splits user_login using this size, and each piece gets its
			// own MapUsersToGroup call.
			int BLOCK_SIZE = 256;
			
			String users = (String)parameters.get("user_login");
			
			List usersStrings = USMUser.splitUsersString(users, BLOCK_SIZE);
			
			Iterator usersIterator = usersStrings.iterator();
			while (usersIterator.hasNext()) {
				String usersString  = (String)usersIterator.next();
				// This overwrites user_login in the shared map. After the loop it holds only the
				// last piece, and that is what UpdateGroupUserMapDate sees.
				parameters.put("user_login", usersString);
				rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "MapUsersToGroup", parameters);
			}
			
			// The returned XML comes from this update's result, not from the mapping calls.
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateGroupUserMapDate", parameters);
			
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			String xmlString = _xmlCreator.getXML();
			conn.conn.commit();
			return xmlString;
		} catch (Exception e) {
		    if(conn != null) {
		        conn.conn.rollback();
		    }
		    throw e;
		} finally {
			if(conn != null && connector != null)
				connector.releaseConnection(conn);
			_sqlCaller.cleanUp();
		}
	}
}
