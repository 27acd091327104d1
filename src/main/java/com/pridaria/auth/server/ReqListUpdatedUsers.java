/*
 * Serves a query for users changed since a given moment. It reads the optional max_wanted,
 * since_when, app_name, role_name and last_seen entries from the parameter map, passes the filters
 * to UserManager.listUpdatedUsers, and renders the returned list as XML rooted at getAction(). A
 * missing or unparseable number keeps its default, which applies no limit.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.UserManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ReqListUpdatedUsers extends ReqAction
{
   private static Logger logger = Logger.getLogger(ReqListUpdatedUsers.class.getName());

   /**
    * public constructor
    */
   public ReqListUpdatedUsers(String action)
   {
      super(action);
   }

   public String process(HashMap parameters) throws Exception
   {
      String parm          = null;
      // Integer.MAX_VALUE means no row cap, and any non-positive value is reset to it, so "0" or
      // "-5" also mean no cap.
      int wanted           = Integer.MAX_VALUE;
      // Epoch zero is the default, so with no since_when the date filter excludes nothing.
      Date sinceWhen       = new Date(0);
      String appName       = null;
      String role          = null;
      String lastSeen      = null;

      //  pick up good numbers
      try
      {
        parm  = (String)parameters.get("max_wanted");
        // Throwing here sends a missing value into the same catch as malformed text, so both only
        // log a warning and keep the default.
        if (parm == null)
           throw new NumberFormatException("");
        wanted   = Integer.parseInt(parm); 
        if (wanted <= 0)
           wanted = Integer.MAX_VALUE;
      }
      catch (NumberFormatException oops)
      {
        logger.warn ("Could not interpret the max_wanted parameter.  "
                       + "No constraint applied.");
      }
      //  pick up good numbers
      try
      {
        parm  = (String)parameters.get("since_when");
        if (parm == null)
           throw new NumberFormatException("");
        // The value is read as milliseconds since the epoch, so "1000" is one second after it;
        // non-numeric text throws NumberFormatException and is caught below.
        sinceWhen   = new Date(new Long(parm).longValue()); 
      }
      catch (NumberFormatException oops)
      {
        logger.warn ("Could not interpret the since_when parameter.  " 
                     + "No constraint applied.");
      }

      // Absent text filters become empty strings rather than null before they reach
      // listUpdatedUsers.
      appName  = (String)parameters.get("app_name");
      if (appName == null)
         appName = "";
      role  = (String)parameters.get("role_name");
      if (role == null)
         role = "";
      lastSeen     = (String)parameters.get("last_seen");
      if (lastSeen == null)
      	 lastSeen = "";

      UserManager userMgr = UserManager.getManager();

      List userList = userMgr. listUpdatedUsers (role, appName, sinceWhen, lastSeen);

      // wanted is handed to the outputter as the row cap.
      return ResultSetXmlOutputter.getResultSetXML (getAction(),userList,wanted);
   }

}
