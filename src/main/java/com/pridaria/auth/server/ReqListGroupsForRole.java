/*
 * Handles ListGroupsForRole by returning a one-element list that holds the group with id 100,
 * encoded as result-set XML. The request parameters are not read.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqListGroupsForRole extends RequestInterface
{
	public ReqListGroupsForRole() {
        super("ListGroupsForRole");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		GroupManager grpMgr = GroupManager.getManager();
		
		Group grp = grpMgr.getGroup(100);
		
		Collection grpList = new ArrayList();
		// Wrapped in a list because the outputter takes a collection, so the reply has the same
		// shape as the other group listings.
		grpList.add(grp);
		
		return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);
    }
}
