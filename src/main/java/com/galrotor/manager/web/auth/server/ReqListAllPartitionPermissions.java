/*
 * Lists the function permissions of one partition, wrapped in a ResultContainer with code 0 and
 * "OK". A partition_id of 0 stands for the caller's own partition, which is resolved from the
 * CallContext partition name through PartitionManager.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.galrotor.management.security.PartitionManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class ReqListAllPartitionPermissions extends RequestInterface
{

    public ReqListAllPartitionPermissions()
    {
        super("ListAllPartitionPermissions");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        // partition_id must be a Long object: a missing key makes longValue() throw
        // NullPointerException, and a String value throws ClassCastException.
        Long partitionId = (Long)parameters.get("partition_id");
        if(partitionId.longValue() == 0L)
        {
            String partitionName = CallContext.getCallerPartitionName();
            PartitionManager partitionManager = PartitionManager.getManager();
            partitionId = new Long(partitionManager.getPartitionId(partitionName));
        }
        FunctionManager functionManager = FunctionManager.getManager();
        List permissions = functionManager.getAllFunctionPermissionsByPartition(partitionId);
        ResultContainer result = new ResultContainer(permissions, getAction(), 0L, "OK");
        return result.Encode();
    }
}
