/*
 * Looks up a group by name, resolving the name to an id and then loading the group, and returns it
 * as a one-row result-set XML under the GetGroup action.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqGetGroup extends RequestInterface
{
	public ReqGetGroup()
	{
        super("GetGroup");
	}

	public String process(HashMap parameters) throws Exception
	{
	    String groupName = (String)parameters.get("group_name");

	    GroupManager grpManager = GroupManager.getManager();
		 
		long groupId = grpManager.getGroupId(groupName);
		Group group = grpManager.getGroup(groupId);

		// The XML outputter takes a collection, so the single group is wrapped in a list.
		Collection result = new ArrayList();
		result.add(group);

		// Set the result
		return ResultSetXmlOutputter.getResultSetXML(getAction(), result);
	}
}
