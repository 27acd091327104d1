package com.pridaria.auth.server;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * AuthServer API implementation for ListUsersForObject
 *
 */
public class ReqListUsersOfObject extends RequestInterface
{
	/**
	 * Public Constructor
	 */
	public ReqListUsersOfObject()
	{
		super("ListUsersForObject");
	}
	
	/** 
	 * This method will create the XML for the users who have access to the object.
	 * 
	 * Algorithm:
	 * get the group ids, using -1 when there are none
	 * run the query for this action with those group ids
	 *
	 */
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
			// Auto-commit is off so the group lookup and the main query share one transaction.
			conn.conn.setAutoCommit(false);
			
			String groupIdList = GroupUtil.getGroupIds(getAction(), conn.conn, _sqlCaller);
			// "-1" keeps the group id list non-empty so the query stays valid while matching no
			// group.
			if(groupIdList == null || groupIdList.trim().length() == 0) groupIdList = "-1";
			
			parameters.put("group_id",groupIdList);
			
			ResultSet rs = _sqlCaller.execute ( Configuration.getApiXml(), conn.conn,  getAction(), parameters);

			_xmlCreator.init(rs);
			_xmlCreator.setRootName(getAction());
			String xmlString=_xmlCreator.getXML();

			conn.conn.commit();  
			return xmlString;
		}
		catch(Exception e)
		{
			if (conn != null)  conn.conn.rollback(); 
			throw e;
		}
		finally
		{
			// The connection goes back to the connector on every path, including after a rollback.
			if (conn != null) connector.releaseConnection(conn);
			_sqlCaller.cleanUp();
		}
	}
}
