/*
 * Answers "GetUserObjectById" like the login-name variant, but keys its static cache by numeric
 * user id and picks a partition when the user's own partition id is negative.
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

public class CacheReqGetUserObjectById extends RequestInterface 
{
	private static Map<Long, String> map = Collections.synchronizedMap(new HashMap<Long, String>());

	public CacheReqGetUserObjectById()
	{
		super("GetUserObjectById");
	}

	@Override
	@SuppressWarnings("rawtypes")
	public String process(HashMap parameters) throws Exception 
	{
		String userIdStr = (String)parameters.get("user_id");
		// A missing or non-numeric "user_id" throws NumberFormatException before the cache is
		// read.
		long id = Long.parseLong(userIdStr);
		
		String resultSetXML = map.get(id);
		if (resultSetXML != null)
			return resultSetXML;
		
		UserManager um = UserManager.getInstance();
		User userNew = um.getUser(id);
		
		Long partitionId = userNew.getPartitionId();
		// A negative partition id is replaced by the id of the first partition listed for the
		// user; e.g. -1 becomes the id of that list's element 0.
		if (partitionId < 0)
		{
			partitionId = um.getPartitionsForUser(id).get(0).getId();
		}

		com.galrotor.management.security.datamodel.User user = SecurityAdapter.convertToOldUser(userNew, partitionId);

		List userList = new ArrayList();
		userList.add(user);

		resultSetXML = ResultSetXmlOutputter.getResultSetXML(getAction(), userList);
		// insert into map
		map.put(id, resultSetXML);
		return resultSetXML;
	}
	
	public static void clearCache()
	{
		map.clear();
	}	
}
