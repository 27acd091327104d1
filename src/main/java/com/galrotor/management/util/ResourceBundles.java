/*
 * Holds the base names of the application's resource bundles as string constants, so code can
 * refer to each bundle by a constant name rather than repeating its path text.
 */
package com.galrotor.management.util;

// This lists all resource bundles used by the
// application, allowing them to be accessed as
// compile-time constants
//
public class ResourceBundles {
   public static final String ABOUT        = "resourcebundles/aboutPageLabels";
   public static final String COMMON       = "resourcebundles/common";
   public static final String CONFIG       = "resourcebundles/configMessages";
   public static final String DATAMODEL    = "resourcebundles/datamodel";
   public static final String FORM         = "resourcebundles/formMessages";
   public static final String LOGIN        = "resourcebundles/loginPages";
   public static final String MANAGER      = "resourcebundles/managerGui";
   public static final String SECURITY     = "resourcebundles/securityLabels";
   public static final String TOOLS        = "resourcebundles/tools";
   /**
    * Unlike the other entries, this base name points into a nested package-style path below
    * resourcebundles instead of a single file directly under it.
    */
   public static final String CONFIG2      = "resourcebundles/com/galrotor/manager/configuration/Affinium";
   public static final String DF   		= "resourcebundles/dataFiltering";
   public static final String SYSTEM_GROUPS   	  = "resourcebundles/systemGroups";
}
