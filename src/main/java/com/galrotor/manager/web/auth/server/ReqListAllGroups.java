/*
 * Lists every group-type role for the "ListAllGroups" action, converting each into a legacy group
 * and writing them all as result-set XML. The request parameters are only logged, never read.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.datamodel.Group;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ReqListAllGroups extends RequestInterface
{
    private static final Logger logger = Logger.getLogger(ReqListAllGroups.class);

    public ReqListAllGroups()
    {
        super("ListAllGroups");
        logger.trace("Entering ReqListAllGroups()...");
    }

    public String process(HashMap parameters) throws Exception
    {
        // The guard keeps the parameter map from being turned into a string when trace logging is
        // off.
        if(logger.isTraceEnabled())
            logger.trace("Entering ReqListAllGroups.process(" + parameters + ")...");
        // Every group is converted with partition id 0; no partition is looked up for it.
        long partitionId = 0L;
        RoleManager rm = RoleManager.getInstance();
        // 103 is the group role type
        Collection<Role> groupRoles = rm.getAllRolesForType(Role.ROLETYPE_GROUP);
        List<Group> groups = new ArrayList();
        for(Role role : groupRoles)
            groups.add(SecurityAdapter.convertToOldGroup(role, partitionId));

        // The same guard spares building the string of all converted groups unless debug logging
        // is on.
        if(logger.isDebugEnabled())
            logger.debug("groups: " + groups);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), groups);
    }
}
