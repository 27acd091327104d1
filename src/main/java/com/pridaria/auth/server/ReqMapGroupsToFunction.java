/*
 * Replaces the groups mapped to a function in one transaction. It updates the function's access
 * map type, resolves the requester into map_by and deletes the function's existing group rows.
 * Only when access_map_type is "3" does it insert the new mapping with the statement named by
 * getAction() and stamp the map date. The last statement's result is returned as XML.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapGroupsToFunction extends RequestInterface
{
	public ReqMapGroupsToFunction()
	{
		super("GrantGroupsToFunction");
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
			conn.conn.setAutoCommit(false);
               
			String accessMapTypeStr = (String)parameters.get("access_map_type");
			// Any value other than exactly "3", including none, leaves mapByGroups false, so the
			// old groups are removed and none are added.
			boolean mapByGroups = false;
			// access map type "3" means the function is mapped by groups
			if( accessMapTypeStr != null && accessMapTypeStr.equals("3") )
				mapByGroups = true;
               
			// This result is overwritten by the next statement and is never read.
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateFunctionActionMapType", parameters);

				rs = _sqlCaller.execute (Configuration.getApiXml(), conn.conn, "GetMapByID", parameters);
				if (rs == null || (!rs.next()))
					throw new AuthorizationException("Could not figure out who is making map request", CODE_ACCESS_MAP_FAILURE, getAction());
				String mapBy = rs.getString("map_by");
				parameters.put("map_by",mapBy);
               
			// Removal runs whatever the type, so switching a function away from "3" clears its
			// earlier group mappings.
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "RemoveGroupsFromGroupFunctionTable", parameters);

			if( mapByGroups )
			{
				parameters.put("map_date", new Date(new java.util.Date().getTime()));
				rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, getAction(), parameters);
				rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateFunctionGroupMapDate", parameters);
			}
                
			// rs comes from UpdateFunctionGroupMapDate when mapping by groups, and otherwise from
			// RemoveGroupsFromGroupFunctionTable.
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			String xmlString = _xmlCreator.getXML();
		
			conn.conn.commit();
				
			return xmlString;
		}
		catch(Exception e)
		{
			if (conn != null) conn.conn.rollback(); 
			throw e;
		}
		finally
		{
			if ((conn != null) && (connector != null)) connector.releaseConnection(conn);
			_sqlCaller.cleanUp();
		}
	}
}
