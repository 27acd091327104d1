/*
 * Replaces the group mapped to a function in one transaction on one connection. It resolves who is
 * making the request into map_by and deletes the existing mapping. It then inserts a new one only
 * when a real group id is given, so an empty or zero group id simply clears the mapping. The
 * result of the last statement run is returned as XML, and any failure rolls back the whole
 * sequence.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapSingleGroupToFunction extends RequestInterface
{

	public ReqMapSingleGroupToFunction() 
	{
		super("GrantSingleGroupToFunction");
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
			
			ResultSet rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetMapByID", parameters);
			
			if (rs == null || !rs.next())
				throw new AuthorizationException ("Could not figure out who is making map request", CODE_ACCESS_MAP_FAILURE, getAction());
		
			String mapBy  = rs.getString("map_by");
			parameters.put("map_by", mapBy);
			//Remove the existing map
			rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"RemoveGroupsFromGroupFunctionTable",parameters);
			
			parameters.put("map_date", new Date(new java.util.Date().getTime()));
			String group_id = (String) parameters.get("group_id");
			
			// Example: a group_id of " 0 " trims to "0" and skips the insert, leaving the function
			// with no group, so null, blank and "0" all act as a removal.
			if (group_id != null && ! group_id.trim().equals("") && ! group_id.trim().equals("0") ) {
				rs = _sqlCaller.execute(Configuration.getApiXml(),conn.conn,"InsertGroupFunctionMap",parameters);
			}
			
			// When the insert was skipped, rs still holds the result of the removal statement, and
			// that is what the XML is built from.
			_xmlCreator.init(rs);
			_xmlCreator.setRootName(this.getAction());
			String xmlString = _xmlCreator.getXML();
			
			conn.conn.commit();
			return xmlString;
		} catch (Exception e){
			if (conn != null) {
				conn.conn.rollback();
			}
			throw e;
		} finally{
			if (conn != null && connector != null)
				connector.releaseConnection(conn);
			
			_sqlCaller.cleanUp();
		}
	} 
}
