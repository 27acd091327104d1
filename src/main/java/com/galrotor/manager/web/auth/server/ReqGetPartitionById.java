/*
 * Loads a partition by id and returns it encoded as a result container with status 0 and "OK". An
 * id of 0 means the caller's own partition, which is looked up by name from the call context.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.datamodel.Partition;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqGetPartitionById extends RequestInterface
{
    private static final Logger logger = Logger.getLogger(ReqGetPartitionById.class);
    
    /**
	 * Perform setup tasks.
	 */
	public ReqGetPartitionById()
	{
		super("GetPartitionyById");
		logger.trace("Entering ReqGetPartitionById()...");
	}
	
	
	public String process(HashMap parameters) throws Exception 
	{
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering ReqGetPartitionById.process("+parameters+")...");
        }
	    String partitionIdAsString =  (String) parameters.get("partition_id");
	    // A missing or non-numeric partition_id throws NumberFormatException.
	    long partitionId = Long.parseLong(partitionIdAsString);
	    // Zero is never used as a real id; it is replaced by the id of the partition named in the
	    // current call context.
	    if(partitionId == 0)
	    {
	        String partitionName = CallContext.getCallerPartitionName();
	        partitionId = PartitionManager.getManager().getPartitionId(partitionName);
	    }
	    
	    PartitionManager partitionManager = PartitionManager.getManager();
	    Partition partition = partitionManager.getPartition(partitionId);
	    
        ResultContainer result = new ResultContainer(partition, this.getAction(), 0L, "OK");
        return result.Encode();
	}
}
