/*
 * Handles ListGroupsNotForRole by returning a one-element list that holds the group with id 101,
 * encoded as result-set XML. The request parameters are not read.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqListGroupsNotForRole extends RequestInterface
{
	public ReqListGroupsNotForRole() {
        super("ListGroupsNotForRole");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {

		GroupManager grpMgr = GroupManager.getManager();
		Group grp = grpMgr.getGroup(101);
		// Wrapped in a list because the outputter takes a collection, which keeps the reply shape
		// of the other group listings.
		Collection grpList = new ArrayList();
		grpList.add(grp);

		return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);
    }
}
