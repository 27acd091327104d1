/*
 * Handles ListAllPartitions by returning every partition from the partition manager as result-set
 * XML labelled with the action name.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.PartitionManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAllPartitions extends RequestInterface
{
	public ReqListAllPartitions() {
        super("ListAllPartitions");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		PartitionManager partitionManager = PartitionManager.getManager(); 
		
		Collection partitions = partitionManager.getAllPartitions();
	
		// An empty collection still produces XML under the same action label.
		return ResultSetXmlOutputter.getResultSetXML(getAction(), partitions);
    }
}
