/*
 * Returns as XML a one-item list holding the group with id 100 from GroupManager; the request
 * parameters are not read, so every call gives the same group.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqListGroupsForRole extends RequestInterface
{

    public ReqListGroupsForRole()
    {
        super("ListGroupsForRole");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        GroupManager grpMgr = GroupManager.getManager();
        Group grp = grpMgr.getGroup(100L);
        Collection grpList = new ArrayList();
        grpList.add(grp);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);
    }
}
