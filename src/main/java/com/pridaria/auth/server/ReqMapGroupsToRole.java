/*
 * Request handler bound to the action name MapGroupsToRole whose process method ignores its
 * parameters and returns null.
 */
package com.pridaria.auth.server;

import java.util.HashMap;

public class ReqMapGroupsToRole extends RequestInterface
{
   public ReqMapGroupsToRole() 
   {
      super("MapGroupsToRole");
   }

   public String process(HashMap parameters) throws Exception
   {
	  // not implemented
	  return null;
   }
}
