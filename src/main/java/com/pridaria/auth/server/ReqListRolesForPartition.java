/*
 * Handles ListRolesForPartition by resolving a partition and listing the roles defined in it. The
 * roles are returned encoded in a ResultContainer with status 0 and message OK.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForPartition extends RequestInterface
{
	public ReqListRolesForPartition() {
        super("ListRolesForPartition");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
       // The value under partition_id is used as a partition name, and PartitionManager maps it to
       // the numeric id that the role query needs.
       String partitionName = (String)parameters.get("partition_id");
       long partitionId = PartitionManager.getManager().getPartitionId(partitionName);
       RoleManager roleManager = RoleManager.getManager();
       Collection roles = roleManager.getRolesByPartition(partitionId);
       ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
       return result.Encode();
   }
}
