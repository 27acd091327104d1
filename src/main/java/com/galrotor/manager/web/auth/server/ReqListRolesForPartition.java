/*
 * Lists the roles of one partition: the partition name is resolved to its numeric id, RoleManager
 * returns that partition's roles, and they are encoded in a ResultContainer with status 0 and
 * message OK.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForPartition extends RequestInterface
{
    public ReqListRolesForPartition ()
    {
    	super("ListRolesForPartition");
    }

    public String process(HashMap parameters) throws Exception
    {
		// The partition_id parameter carries the partition name, which getPartitionId turns into
		// the numeric id used for the role lookup.
		String partitionName = (String) parameters.get("partition_id");
		long partitionId = PartitionManager.getManager().getPartitionId(partitionName);
    	RoleManager roleManager = RoleManager.getManager();
		Collection roles = roleManager.getRolesByPartition(partitionId);
		ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
        return result.Encode();
    }
}
