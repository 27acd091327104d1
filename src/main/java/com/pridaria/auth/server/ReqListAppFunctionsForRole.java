/*
 * Handles ListAppFunctionsForRole by returning the functions assigned to one role as result-set
 * XML.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAppFunctionsForRole extends RequestInterface
{
	public ReqListAppFunctionsForRole() {
        super("ListAppFunctionsForRole");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
        FunctionManager functionManager = FunctionManager.getManager();

		// role_id arrives as a string. If it is missing or not numeric, Long.parseLong throws
		// NumberFormatException, and process passes that exception on to its caller.
		String roleIDString = (String)parameters.get("role_id");
        
		Collection functions = functionManager.getFunctionsForRole(Long.parseLong(roleIDString));
		return ResultSetXmlOutputter.getResultSetXML(getAction(), functions);
    }
}
