/*
 * Answers ListRolesForGroup by encoding an empty role collection in a ResultContainer with status
 * 0 and message OK.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForGroup extends RequestInterface
{
    public ReqListRolesForGroup ()
    {
    	super("ListRolesForGroup");
    }

    public String process(HashMap parameters) throws Exception 
    {
    	// Only makes sure the RoleManager singleton exists; the returned instance and the group_id
    	// read below do not affect the result.
    	RoleManager.getInstance();
		String groupIDString = (String) parameters.get("group_id");
		Collection roles = new ArrayList();
		ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
        return result.Encode();
    }
}
