/*
 * Returns every function category from FunctionManager, wrapped in a ResultContainer with code 0
 * and message "OK" under the ListAllFuncCats action and encoded to a string; the request
 * parameters are not read.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class ReqListAllFuncCats extends RequestInterface
{

    public ReqListAllFuncCats()
    {
        super("ListAllFuncCats");
    }

    public String process(HashMap parameters) throws Exception
    {
        FunctionManager functionManager = FunctionManager.getManager();
        List categories = functionManager.getFunctionCategories();
        ResultContainer result = new ResultContainer(categories, getAction(), 0L, "OK");
        return result.Encode();
    }
}
