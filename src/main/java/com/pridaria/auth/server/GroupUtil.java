/*
 * Builds comma-separated strings of group IDs from group-name queries, by user ID, by user login,
 * for all groups, or for an app function. Each method runs its named query, passes each returned
 * group name to a new GroupsXMLTree, and joins the pieces with ", ". The first three use
 * getGroupIDCollectionReverse and the app-function query uses getGroupIdCollection; the action
 * argument is not read.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

public class GroupUtil {
	private static AMConfig amConfig = AMConfigFactory.getInstance();	

	public static String getGroupIdsByUserId(String action, String userId, Connection conn, SQLCaller sqlCaller) throws Exception{
		String result = "";
		
		HashMap map = new HashMap();
		map.put("user_id", userId);
		
		ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn, "ListGroupsForUserById", map);
			
		if(rs != null)
		{
			GroupsXMLTree xml = new GroupsXMLTree() ;
			String delim = ", ";
			// Each row adds its ID text and then ", ", so rows giving "3" and "7" build "3, 7, "
			// and the trim below returns "3, 7"; no rows or a null result set return "".
			while (rs.next()) {
				result = result + xml.getGroupIDCollectionReverse(rs.getString("group_name"));
				result = result + delim;
			}

			// The length check keeps substring from running on an empty string, where cutting two
			// characters would throw.
			if(result.length() > 0) {
				result = result.substring(0,  result.length() - delim.length());
			}
		
		}			
		return result;		

	}
	
	/**
	 * Same steps as the user-ID form, keyed by login through the "ListGroupsForUser" query.
	 */
	public static String getGroupIds(String action, String userLogin, Connection conn, SQLCaller sqlCaller) throws Exception{
		String result = "";
		
		HashMap map = new HashMap();
		map.put("user_login", userLogin);
		
		ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn, "ListGroupsForUser", map);
			
		if(rs != null)
		{
			GroupsXMLTree xml = new GroupsXMLTree() ;
			String delim = ", ";
			while (rs.next()) {
				result = result + xml.getGroupIDCollectionReverse(rs.getString("group_name"));
				result = result + delim;
			}

			if(result.length() > 0) {
				result = result.substring(0,  result.length() - delim.length());
			}
		
		}			
		return result;		

	}

	/**
	 * Sends an empty parameter map to "ListAllGroups", so every group the query returns is
	 * included.
	 */
	public static String getGroupIds(String action, Connection conn, SQLCaller sqlCaller) throws Exception{
		String result = "";
		
		HashMap map = new HashMap();
		
		ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn, "ListAllGroups", map);
			
		if(rs != null)
		{
			GroupsXMLTree xml = new GroupsXMLTree() ;
			String delim = ", ";
			while (rs.next()) {
				result = result + xml.getGroupIDCollectionReverse(rs.getString("group_name"));
				result = result + delim;
			}

			if(result.length() > 0) {
				result = result.substring(0,  result.length() - delim.length());
			}
		
		}			
		return result;		

	}
	
	
	/**
	 * The caller supplies the whole parameter map, so its keys must match those that
	 * "ListGroupsForAppFunction" expects.
	 */
	public static String getGroupIdsForAppFunction(HashMap map, Connection conn, SQLCaller sqlCaller) throws Exception
	{
		String result = "";
		ResultSet rs = sqlCaller.execute(amConfig.getApiXml(), conn, "ListGroupsForAppFunction", map);
			
		if(rs != null)
		{
			GroupsXMLTree xml = new GroupsXMLTree() ;
			String delim = ", ";
			while (rs.next()) {
				result = result + xml.getGroupIdCollection(rs.getString("group_name"));
				result = result + delim;
			}

			if(result.length() > 0) {
				result = result.substring(0,  result.length() - delim.length());
			}
		}
		return result;
	}

}
