/*
 * Answers the "ListGroupsForGroup" action with the groups linked to the role named by group_name,
 * as legacy groups in result-set XML. The named role is fetched and checked to be a group-type
 * role. Its groups are then read by role id, and each is converted with partition id 0.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.datamodel.Group;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ReqListGroupsForGroup extends RequestInterface
{
    private static Logger logger = Logger.getLogger(ReqListGroupsForGroup.class.getName());

    public ReqListGroupsForGroup()
    {
        super("ListGroupsForGroup");
    }

    public String process(HashMap parameters) throws Exception
    {
        long partitionId = 0L;
        String groupName = (String)parameters.get("group_name");
        RoleManager rm = RoleManager.getInstance();
        Role groupRole = rm.getRoleByName(groupName);
        // 103 is the group role type
        if(groupRole.getType() != Role.ROLETYPE_GROUP)
        {
            // Any other role type is logged and rejected with a role-type security error before
            // any groups are read.
            logger.error("Wrong role type for the role " + groupRole + ": it must be Role.ROLETYPE_GROUP");
            throw new SuiteSecurityException(AMSExceptionEnum.ROLE_TYPE_ERROR);
        }
        // Groups are fetched by the role's id, not by its name, so the lookup above must succeed
        // first.
        List<Role> groupList = rm.getGroupsForRole(groupRole.getId());
        List<Group> groups = new ArrayList();
        for(Role role : groupList)
            groups.add(SecurityAdapter.convertToOldGroup(role, partitionId));

        return ResultSetXmlOutputter.getResultSetXML(getAction(), groups);
    }
}
