/*
 * Looks up the users who hold one function in one application by passing func_name and app_name to
 * UserManager.getUsersForSingleFunctionRole. It returns the list as XML rooted at getAction(), and
 * either name is passed on as null if it is absent.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.UserManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.HashMap;
import java.util.List;

/**
 * Get a list of users who have a specific function in a specific app
 */
public class ReqListUsersForAppFunction extends RequestInterface
{
   public ReqListUsersForAppFunction ()
   {
      super ("ListUsersForAppFunction");
   }

   public String process (HashMap parameters) throws Exception
   {
      String function = (String) parameters.get ("func_name");
      String app      = (String) parameters.get ("app_name");

      final UserManager userMgr = UserManager.getManager ();

      List l = userMgr.getUsersForSingleFunctionRole (function, app);

      return ResultSetXmlOutputter.getResultSetXML(getAction(), l);
   }
}
