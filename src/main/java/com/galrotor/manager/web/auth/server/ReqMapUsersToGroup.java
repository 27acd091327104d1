/*
 * Replaces the member list of one group in a single transaction. It resolves the group id, runs
 * the removal statement for the group's users, inserts the new users block by block, then updates
 * the group's map date and returns that result as XML. All statements share one connection with
 * auto-commit off, and any exception rolls back the whole sequence before being rethrown.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReqMapUsersToGroup extends RequestInterface
{

	public ReqMapUsersToGroup() 
	{
		super("MapUsersToGroup");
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
			conn.conn.setAutoCommit(false);
			
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetGroupID", parameters);
			
			if (rs == null || !rs.next())
				throw new AuthorizationException ("Could not figure out who to map object access to", CODE_ACCESS_MAP_FAILURE, getAction());
		
			String groupId = rs.getString("group_id");

			parameters.put("group_id", groupId);
			// A Timestamp keeps the time of day as well as the date.
			parameters.put("map_date", new Timestamp(new Date().getTime()));
			

			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"RemoveUsersFromGroup",parameters);
			
			/*
			 * Users are mapped into the group in blocks of BLOCK_SIZE.
			 */
			int BLOCK_SIZE = 256;
			String users = (String)parameters.get("user_login");
			// USMUser splits the user_login string into a list of smaller strings using
			// BLOCK_SIZE, and each one is sent through MapUsersToGroup in turn.
			List usersStrings = USMUser.splitUsersString(users, BLOCK_SIZE);
			Iterator usersIterator = usersStrings.iterator();
			while (usersIterator.hasNext()) {
				String usersString = (String)usersIterator.next();
				// Overwriting user_login in the shared map is how each block reaches the
				// statement; after the loop the map holds only the last block, not the original
				// list.
				parameters.put("user_login", usersString);
				rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "MapUsersToGroup", parameters);
			}
			// This runs once after all blocks, so the date is stamped only after every insert has
			// succeeded.
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"UpdateGroupUserMapDate",parameters);
			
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
