/*
 * Answers the ListGroupsNotForRole request with result-set XML holding exactly one group, the one
 * GroupManager returns for id 101; the request parameters are not consulted.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqListGroupsNotForRole extends RequestInterface
{
    public ReqListGroupsNotForRole ()
    {
    	super("ListGroupsNotForRole");
    }

    public String process(HashMap parameters) throws Exception
    {
    	GroupManager grpMgr = GroupManager.getManager();
    	Group grp = grpMgr.getGroup(101);
    	// The outputter takes a collection, so the single group is wrapped in a one-element list.
    	Collection grpList = new ArrayList();
    	grpList.add(grp);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);
    }
}
