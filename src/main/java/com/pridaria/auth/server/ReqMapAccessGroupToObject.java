/*
 * Grants a group access to an object in one transaction. Named SQL statements from the API XML
 * resolve the requester, the object and the group, and each ID is stored in the shared parameter
 * map for the statements that follow. The existing group-object mapping is then updated, or a new
 * one inserted, and that write's result becomes the XML reply. Any failure rolls back and
 * rethrows, and the connection and SQLCaller are released either way.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapAccessGroupToObject extends RequestInterface
{
	public ReqMapAccessGroupToObject() 
	{
		super("GrantGroupToObject");
	}

	public String process(HashMap parameters) throws Exception
	{
		SQLCaller _sqlCaller;
		SQLResultToXML _xmlCreator;
		DBConnector connector = null;
		DBConnection conn = null;

		_sqlCaller = new SQLCaller();
		_sqlCaller.setServer(Configuration.getDataSourceType());
		_xmlCreator = new SQLResultToXML();
		try
		{
			connector = new DBConnector();
			conn = connector.getConnection();
			// Auto-commit is off so the lookups and the final write commit or roll back together.
			conn.conn.setAutoCommit(false);

				ResultSet rs = _sqlCaller.execute ( Configuration.getApiXml(), conn.conn, "GetMapByID", parameters);
				if (rs == null || (!rs.next()))
					throw new AuthorizationException ( "Could not figure out who is making map request", CODE_ACCESS_MAP_FAILURE, getAction() );
				String mapBy = rs.getString("map_by");
				// Writing each lookup result back into parameters lets later statements read
				// map_by, obj_id and group_id; it also alters the caller's map.
				parameters.put("map_by",mapBy);
				
				rs = _sqlCaller.execute ( Configuration.getApiXml(), conn.conn, "GetObjectID", parameters);
				if (rs == null || (!rs.next()))
					throw new AuthorizationException ( "Could not figure out object to map access to", CODE_ACCESS_MAP_FAILURE, getAction() );
				String objId = rs.getString("obj_id");
				parameters.put("obj_id",objId);

				rs = _sqlCaller.execute ( Configuration.getApiXml(), conn.conn, "GetGroupID", parameters);
				if (rs == null || (!rs.next()))
					throw new AuthorizationException ( "Could not figure out who to map object access to", CODE_ACCESS_MAP_FAILURE, getAction() );
				String groupId = rs.getString("group_id");
				parameters.put("group_id",groupId);
			
				// The current time is stored as a java.sql.Date, keeping only what that type
				// carries, for the mapping record.
				parameters.put("map_date",new Date(new java.util.Date().getTime()));
			
				rs = _sqlCaller.execute(Configuration.getApiXml (), conn.conn, "GroupObjectMapCheck", parameters);

				// A row from the check means the group already maps to the object, so it is
				// updated instead of a second row being inserted.
				if(rs != null && rs.next())
					rs = _sqlCaller.execute (Configuration.getApiXml (), conn.conn, "UpdateGroupObjectMap", parameters);
				else
					rs = _sqlCaller.execute (Configuration.getApiXml (), conn.conn, "InsertGroupObjectMap", parameters);

				_xmlCreator.init (rs);
				_xmlCreator.setRootName (getAction ());
				String xmlString = _xmlCreator.getXML ();
	
				conn.conn.commit();
				return xmlString;
		}
		catch(Exception e)
		{
			// conn is still null if getConnection failed, in which case there is nothing to roll
			// back.
			if (conn != null) 
				conn.conn.rollback(); 
			throw e;
		}
		finally
		{
			if ((conn != null) && (connector != null))
				connector.releaseConnection (conn);
			_sqlCaller.cleanUp ();
		}
	}
}
