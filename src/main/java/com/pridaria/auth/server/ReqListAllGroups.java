/*
 * Handles the ListAllGroups action by fetching every group from the group manager and returning
 * them as result-set XML labelled with the action name. Construction and each process call write a
 * trace entry, and the fetched collection is logged at debug level before it is encoded.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.GroupManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqListAllGroups extends RequestInterface
{
	private static final Logger logger = Logger.getLogger(ReqListAllGroups.class);
	
	public ReqListAllGroups() {
        super("ListAllGroups");
		logger.trace("Entering ReqListAllGroups()...");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
    	logger.trace("Entering ReqListAllGroups.process(" + parameters + ")...");
        
		GroupManager groupManager = GroupManager.getManager();
		
		Collection groups = groupManager.getAllGroups();
		
		logger.debug("groups: " + groups);
	
		// getAction() returns the name given to super, here ListAllGroups, so the reply carries
		// that label.
		return ResultSetXmlOutputter.getResultSetXML(getAction(), groups);
    }
}
