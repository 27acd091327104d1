/*
 * Handles ListAllUsers by fetching every user from the user manager and returning the collection
 * as result-set XML labelled with the action name. Construction and each process call write a
 * trace entry that includes the raw parameter map.
 */
package com.pridaria.auth.server;

import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.UserManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqListAllUsers extends RequestInterface
{
	private static final Logger logger = Logger.getLogger(ReqListAllUsers.class);
	
	public ReqListAllUsers() {
        super("ListAllUsers");
		logger.trace("Entering ReqListAllUsers()...");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
    	// The whole parameter map is rendered into the trace message, so trace logging shows every
    	// request value.
    	logger.trace("Entering ReqListAllUsers.process(" + parameters + ")...");
    	
        UserManager userManager = UserManager.getManager();
		
        Collection users = userManager.getAllUsers();
        
		return ResultSetXmlOutputter.getResultSetXML(getAction(), users);
    }
    
	/**
	 * Writes a trace entry and nothing else; its body throws no DbAccessException even though the
	 * signature declares it.
	 */
	private void logDataFromPersistenceLayer()
	throws DbAccessException
	{
		logger.trace("Entering logDataFromPersistenceLayer()...");
	}
}
