/*
 * Returns every function known to FunctionManager, wrapped in a ResultContainer with code 0 and
 * message "OK" under the ListAllFunctions action and encoded to a string; the request parameters
 * are not read.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAllFunctions extends RequestInterface
{

    public ReqListAllFunctions()
    {
        super("ListAllFunctions");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        FunctionManager functionManager = FunctionManager.getManager();
        Collection functions = functionManager.getAllFunctions();
        ResultContainer result = new ResultContainer(functions, getAction(), 0L, "OK");
        return result.Encode();
    }
}
