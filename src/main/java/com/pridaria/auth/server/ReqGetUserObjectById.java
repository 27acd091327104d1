/*
 * Handles GetUserObjectById: parses user_id from the request, fetches that user from the
 * UserManager and renders a one-element list holding it as XML under the action name.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.datamodel.User;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqGetUserObjectById extends RequestInterface
{
    public ReqGetUserObjectById()
    {
        super( "GetUserObjectById" );
    }

    public String process( final HashMap parameters )  throws Exception
    {
        final String userIdStr = (String) parameters.get( "user_id" );
        // Long.parseLong throws NumberFormatException when user_id is missing or not a number;
        // "42" gives 42.
        final long id = Long.parseLong( userIdStr );
        final User user = UserManager.getManager().getUser( id );
        final List userList = new ArrayList();
        userList.add( user );
        return ResultSetXmlOutputter.getResultSetXML( this.getAction(), userList );
    }

}
