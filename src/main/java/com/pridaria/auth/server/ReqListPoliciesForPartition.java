/*
 * Handles ListPoliciesForPartition by resolving a partition and listing its policies. The policies
 * are returned encoded in a ResultContainer with status 0 and message OK.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.PolicyManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListPoliciesForPartition extends RequestInterface
{
	public ReqListPoliciesForPartition()
	{
		super("ListPoliciesForPartition");
	}

	//
	// process
	//

	public String process(HashMap parameters) throws Exception
	{
		// The value stored under partition_id is used as a partition name; PartitionManager maps
		// it to the numeric id that the policy query needs.
		String partitionName = (String)parameters.get("partition_id");
		long partitionId = PartitionManager.getManager().getPartitionId(partitionName);
        
		PolicyManager policyManager = PolicyManager.getManager();
		
		Collection policies = policyManager.getPoliciesForPartition(partitionId);
        ResultContainer result = new ResultContainer(policies, getAction(), 0, "OK");
        return result.Encode();
    }
}
