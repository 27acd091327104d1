/*
 * Loads a group by numeric id through the group manager and returns it as result-set XML holding
 * that single group under the action name.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqGetGroupById extends RequestInterface
{
   private final static Logger logger = Logger.getLogger( ReqGetGroupById.class );
    public ReqGetGroupById()
    {
        super( "GetGroupById" );
        logger.trace("Entering ReqGetGroupById()...");
    }


    public String process( HashMap parameters ) throws Exception
    {
        logger.trace("Entering ReqGetGroupById.process(" + parameters + ")...");
        String groupIdStr = (String)parameters.get("group_id");
        GroupManager grpManager = GroupManager.getManager();
        // The group_id value must be a decimal long, because a missing or non-numeric value makes
        // parseLong throw NumberFormatException before the manager is asked.
        long groupId = Long.parseLong( groupIdStr );
        Group group = grpManager.getGroup( groupId );
        // A one-element collection matches the outputter's list-of-rows form, the same way the
        // lookup by name wraps its group.
        Collection result = new ArrayList();
        result.add( group );

        return ResultSetXmlOutputter.getResultSetXML( getAction(), result );
    }
}
