/*
 * Holds resource bundle base names as constants, to pass as the bundleName argument of the
 * I18nUtility format and createMsg overloads that take one. Each is a slash-separated path that
 * ResourceBundle.getBundle resolves through the shared loader, adding locale suffixes for the
 * requested locale. Changing a value changes where every caller using that constant looks up its
 * keys, so the bundle files at the new path must hold the same keys.
 */
package com.galrotor.manager.utils.i18n;

public class ResourceBundles {

   public static final String ABOUT = "resourcebundles/aboutPageLabels";
   public static final String COMMON = "resourcebundles/common";
   public static final String CONFIG = "resourcebundles/configMessages"; 
   public static final String DATAMODEL = "resourcebundles/datamodel";
   public static final String FORM = "resourcebundles/formMessages";
   public static final String LOGIN = "resourcebundles/loginPages";      
   public static final String MANAGER = "resourcebundles/managerGui";
   public static final String SECURITY = "resourcebundles/securityLabels";
   public static final String TOOLS = "resourcebundles/tools";
   public static final String CONFIG2 = "resourcebundles/com/galrotor/manager/configuration/Affinium";
   public static final String DF = "resourcebundles/dataFiltering";   
   public static final String MANAGER2 = "resourcebundles/com/galrotor/manager/configuration/Manager";
   public static final String SYSTEM_GROUPS = "resourcebundles/systemGroups";
   public static final String LOGIN_PAGES = "resourcebundles/com/galrotor/afc/security/filter/login_pages";
   public static final String NOTIFICATION = "resourcebundles/com/galrotor/manager/notification/notification_ui";   
   public static final String SPSS = "resourcebundles/com/galrotor/manager/configuration/SPSS"; 
   public static final String DASHBOARD = "resourcebundles/com/galrotor/dashboard/dashboard";
   public static final String COUNT = "resourcebundles/com/galrotor/manager/tools/count/count";
}
