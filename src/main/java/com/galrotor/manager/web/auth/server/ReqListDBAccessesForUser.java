/*
 * Lists the database accesses of the user in user_id within a partition through DbAccessManager
 * and returns them as XML; the action is registered as ListDBAccessForUser.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.DbAccessManager;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.Collection;
import java.util.HashMap;

public class ReqListDBAccessesForUser extends RequestInterface
{

    public ReqListDBAccessesForUser()
    {
        super("ListDBAccessForUser");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        DbAccessManager dbAccessManager = DbAccessManager.getManager();
        String userIDString = (String)parameters.get("user_id");
        String partitionIDString = (String)parameters.get("partition_id");
        // When StringUtil.isEmpty accepts partition_id the partition falls back to 100, and "7"
        // gives 7. user_id has no default, so a missing value throws NumberFormatException.
        long partitionID = StringUtil.isEmpty(partitionIDString) ? 100L : Long.parseLong(partitionIDString);
        Collection dbAccesses = dbAccessManager.getDbAccesses(Long.parseLong(userIDString), partitionID);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), dbAccesses);
    }
}
