/*
 * Handles the RemoveGroup action: it deletes the named group through GroupManager, then generates
 * a GroupsXMLTree rooted at id -1 before returning a success message.
 */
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
	
	
		GroupsXMLTree gxt = new GroupsXMLTree(-1L);
		gxt.generateTree();
		
		return ResponseUtils.getSuccessMessage(getAction());
		
	}
}
