/*
 * Answers "GetUserObject" by looking up the user named in "user_login", converting it to the
 * legacy user type with the user's own partition id and serializing it as result-set XML. Answers
 * are cached per login name in a static map until clearCache empties it, so changes to a user are
 * not seen until then.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheReqGetUserObject extends RequestInterface
{
	private static Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());
	
	public CacheReqGetUserObject()
	{
		super("GetUserObject");
	}
	
	@Override
	public String process(HashMap parameters) throws Exception
	{
		String resultSetXML = null;
		String userName = (String)parameters.get("user_login");

		// A hit skips the user lookup entirely.
		resultSetXML = map.get(userName);
		if (resultSetXML != null)
			return resultSetXML;

		UserManager um = UserManager.getInstance();
		
		User userNew = um.getUserByName(userName);
		
		com.galrotor.management.security.datamodel.User user = SecurityAdapter.convertToOldUser(userNew, userNew.getPartitionId());
		
		List userList = new ArrayList();
		userList.add(user);
		
		resultSetXML = ResultSetXmlOutputter.getResultSetXML(getAction(), userList);
		map.put(userName, resultSetXML);
		
		return resultSetXML;
	}
	
	public static void clearCache()
	{
		map.clear();
	}
}
