/*
 * Replaces the group mapped to a function in one transaction and returns the last statement's
 * result as XML. It looks up who made the mapping request, runs the removal query, and inserts the
 * new group only when group_id holds a real value. The parameters map is shared state: map_by and
 * map_date are added to it so later named SQL calls can read them. Any exception rolls back and is
 * rethrown, and the connection is released and the SQL caller cleaned up either way.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapSingleGroupToFunction extends RequestInterface {
	public ReqMapSingleGroupToFunction() {
		super("GrantSingleGroupToFunction");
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
			// Auto-commit is turned off so the removal and the insert succeed or fail together.
			conn.conn.setAutoCommit(false);
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetMapByID", parameters);
			// With no GetMapByID row the request stops with CODE_ACCESS_MAP_FAILURE before any
			// data changes.
			if (rs != null && rs.next()) {
				String mapBy = rs.getString("map_by");  
				parameters.put("map_by", mapBy);
			} else {
				throw new AuthorizationException("Could not figure out who is making map request", CODE_ACCESS_MAP_FAILURE, getAction());
			}
			
			rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "RemoveGroupsFromGroupFunctionTable", parameters);
			parameters.put("map_date", new Date((new java.util.Date()).getTime()));
			
			String group_id = (String)parameters.get("group_id");
			
			// A blank, whitespace-only or "0" group_id skips the insert, so the request only
			// clears the mapping; rs then still holds the removal call's result for the XML.
			if (group_id != null && !group_id.trim().equals("") && !group_id.trim().equals("0")) {
				rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "InsertGroupFunctionMap", parameters);
			}
			
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			String xmlString = _xmlCreator.getXML();
			// Commit comes after getXML, so a failure while building the XML rolls back the
			// changes as well.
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
