/*
 * Lists the policies of one partition: the partition is resolved to its numeric id, its policies
 * are fetched, and they are encoded in a ResultContainer with status 0 and message OK.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.PolicyManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListPoliciesForPartition extends RequestInterface
{
    public ReqListPoliciesForPartition ()
    {
        super("ListPoliciesForPartition");
    }

    public String process(HashMap parameters) throws Exception
    {
        // The partition_id parameter carries the partition name, which getPartitionId turns into
        // the numeric id used for the policy lookup.
        String partitionName = (String)parameters.get("partition_id");
        long partitionId = PartitionManager.getManager().getPartitionId(partitionName);
        PolicyManager policyManager = PolicyManager.getManager();
        Collection policies = policyManager.getPoliciesForPartition(partitionId);
        ResultContainer result = new ResultContainer(policies, getAction(), 0, "OK");
        return result.Encode();
    }
}
