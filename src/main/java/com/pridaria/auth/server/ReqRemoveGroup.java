/*
 * Deletes a group by name through a GroupManager fetched once per instance, then rebuilds the
 * groups XML tree before reporting success.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.GroupManager;

import java.util.HashMap;

public class ReqRemoveGroup extends RequestInterface {
	private GroupManager grpManager_ = GroupManager.getManager(); 
	
	public ReqRemoveGroup() {
		super("RemoveGroup");
	}

	public String process(HashMap	parameters) throws Exception {
		String groupName = (String)parameters.get("group_name");
		
		grpManager_.deleteGroup(groupName);
		
		// The rebuild runs only after deleteGroup returns; if the deletion throws, the tree is
		// left untouched.
		GroupsXMLTree gxt = new GroupsXMLTree();
		gxt.generateTree();

		return ResponseUtils.getSuccessMessage(getAction());
	}

}
