/*
 * Lists all partition roles for the "ListAllPartitions" action as legacy partition records in
 * result-set XML. The request parameters are not read.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListAllPartitions extends RequestInterface
{

    public ReqListAllPartitions()
    {
        super("ListAllPartitions");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        RoleManager roleManager = RoleManager.getInstance();
        // 100 is the partition role type
        List<Role> partitionRoles = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);
        List partitions = new ArrayList();
        for(Role role : partitionRoles)
        {
            // The type is checked again on each returned role, so only roles whose type is the
            // partition type reach the conversion, whatever the manager returns.
            if(role.getType() == Role.ROLETYPE_PARTITION)
                partitions.add(SecurityAdapter.convertToOldPartition(role));
        }

        return ResultSetXmlOutputter.getResultSetXML(getAction(), partitions);
    }
}
