package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.GroupManager;

import java.util.HashMap;

public class ReqRemoveGroup 
    extends RequestInterface 
{
	private GroupManager grpManager_ = GroupManager.getManager();

	public ReqRemoveGroup() {
		super("RemoveGroup");
	}
	
	public String process(HashMap parameters) throws Exception {
		
		String groupName = (String)parameters.get("group_name");	
		grpManager_.deleteGroup(groupName);
	
	
		// the groups tree is built anew by the next reader, for the user signed in there
		GroupsXMLTree._initialized = false;
		
		return ResponseUtils.getSuccessMessage(getAction());
		
	}
}
