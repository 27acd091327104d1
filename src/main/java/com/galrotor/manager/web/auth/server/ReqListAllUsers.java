/*
 * Lists every user for the "ListAllUsers" action. Each user from the user manager is converted to
 * a legacy user paired with its first partition, and the whole list is written as result-set XML.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ReqListAllUsers extends RequestInterface
{
    private static final Logger logger = Logger.getLogger(ReqListAllUsers.class);

    public ReqListAllUsers()
    {
        super("ListAllUsers");
        logger.trace("Entering ReqListAllUsers()...");
    }

    public String process(HashMap parameters) throws Exception
    {
        // The parameters are only logged here; the listing does not depend on them.
        logger.trace("Entering ReqListAllUsers.process(" + parameters + ")...");
        UserManager userManager = UserManager.getInstance();
        List<User> userList = userManager.getAllUsers();
        List<com.galrotor.management.security.datamodel.User> users = new ArrayList();
        for(User user : userList)
        {
            // One partition lookup is made per user, and only the first partition is kept. A user
            // with none makes get(0) throw, which fails the whole listing.
            long partitionId = userManager.getPartitionsForUser(user.getId()).get(0).getId();
            users.add(SecurityAdapter.convertToOldUser(user, partitionId));
        }

        if(logger.isDebugEnabled())
            logger.debug("users: " + users);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), users);
    }
}
