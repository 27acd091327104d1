/*
 * Registers the MapGroupsToRole action; process returns null for any parameters.
 */
package com.galrotor.manager.web.auth.server;

import java.util.HashMap;

public class ReqMapGroupsToRole extends RequestInterface
{

    public ReqMapGroupsToRole()
    {
        super("MapGroupsToRole");
    }

    public String process(HashMap parameters) throws Exception
    {
        return null;
    }
}
