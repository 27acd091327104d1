/*
 * Handles ListAllPartitionPermissions by listing the function permissions of one partition. If no
 * partition is named, it uses the caller's partition. The list is wrapped in a ResultContainer
 * with status 0 and message OK, and the encoded container is the reply.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.galrotor.management.security.PartitionManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class ReqListAllPartitionPermissions extends RequestInterface
{
	public ReqListAllPartitionPermissions() {
        super("ListAllPartitionPermissions");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		// partition_id is expected as a Long object here, not a string; the value 0 means no
		// partition was named.
		Long partitionId = (Long) parameters.get("partition_id");
		
		// no partition given: use the caller's partition
		if (partitionId.longValue() == 0 ) {
			String partitionName = CallContext.getCallerPartitionName();
			// Maps the caller's partition name to its numeric id, which replaces the 0 so the
			// query below runs against the caller's own partition.
			partitionId = new Long(PartitionManager.getManager().getPartitionId(partitionName));
		}
        
		ResultContainer result;
		
		FunctionManager functionManager = FunctionManager.getManager();
		
		List permissions = functionManager.getAllFunctionPermissionsByPartition(partitionId);
		
		result = new ResultContainer(permissions, this.getAction(), 0, "OK");
		
		return result.Encode();
    }
}
