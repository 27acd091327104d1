/*
 * Answers with a fixed false that data filtering is disabled, and holds the Campaign
 * collaborateInstalled configuration path as a constant.
 */
package com.galrotor.manager.server.datafiltering;

import org.apache.log4j.Logger;

public class DataFilteringUtils{
   private static final long serialVersionUID = 1L;
   /**
    * Pipe-separated, like the paths passed to getElementByPath.
    */
   public static final String CONFIG_PATH_COLLABORATEINSTALLED = "Campaign|collaborateInstalled";

   private static Logger logger = Logger.getLogger(DataFilteringUtils.class.getName());
  

   /**
    * Data filtering is not supported; always returns false.
    */
   public static boolean isDataFilteringEnabled() {
      return false;
   }


}
