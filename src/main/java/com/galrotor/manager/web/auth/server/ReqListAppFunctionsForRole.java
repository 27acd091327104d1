/*
 * Returns as XML the functions that FunctionManager links to the role given by role_id, under the
 * ListAppFunctionsForRole action.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAppFunctionsForRole extends RequestInterface
{

    public ReqListAppFunctionsForRole()
    {
        super("ListAppFunctionsForRole");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        FunctionManager functionManager = FunctionManager.getManager();
        String roleIDString = (String)parameters.get("role_id");
        // role_id arrives as a string, and a missing or non-numeric value makes parseLong throw
        // NumberFormatException before the lookup.
        Collection functions = functionManager.getFunctionsForRole(Long.parseLong(roleIDString));
        return ResultSetXmlOutputter.getResultSetXML(getAction(), functions);
    }
}
