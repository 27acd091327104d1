/*
 * Describes a resource bundle held in the database: an id, a name, a locale, an application number
 * and the bundle's properties text, which can also be read as a stream. The constants build bundle
 * names under a shared 'resourcebundles' prefix, e.g. COMMON is 'resourcebundles/common'.
 */
package com.galrotor.manager.utils.i18n.datamodel;

import java.io.InputStream;
import java.util.Locale;

public interface DbResourceBundle
{
    // --------------------------------------
    // bundle base
    // --------------------------------------
    String SUITE_RESOURCE_BUNDLE_BASE_PATH = "resourcebundles";

    public static final String ABOUT =  SUITE_RESOURCE_BUNDLE_BASE_PATH + "/aboutPageLabels";
    public static final String COMMON = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/common";
    public static final String CONFIG = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/configMessages";
    public static final String DATAMODEL = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/datamodel";
    public static final String FORM = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/formMessages";
    public static final String LOGIN = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/loginPages";
    public static final String MANAGER = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/managerGui";
    public static final String SECURITY = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/securityLabels";
    public static final String TOOLS = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/tools"; 
    /**
     * CONFIG2 and LOGIN_PAGES append a slash-separated, package-style path after the prefix rather
     * than a single segment.
     */
    public static final String CONFIG2 = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/com/galrotor/manager/configuration/Affinium";
    public static final String DF = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/dataFiltering";
    public static final String SYSTEM_GROUPS = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/systemGroups";
    public static final String LOGIN_PAGES = SUITE_RESOURCE_BUNDLE_BASE_PATH + "/com/galrotor/afc/security/filter/login_pages";

    // --------------------------------------
    // getters
    // --------------------------------------
    public long getId();
    public String getName();
    public Locale getLocale();    
    /**
     * The application number is a nullable Integer, unlike the primitive long id.
     */
    public Integer getApplication();
    public String getBundleProperties();

    /**
     * Gives the same content as getBundleProperties, but as an InputStream for code that reads
     * properties from a stream.
     */
    public InputStream getBundlePropertiesAsStream();
    
    // --------------------------------------
    // setters
    // --------------------------------------
    public void setId(long id);
    public void setName(String name);
    public void setLocale(Locale locale);
    public void setApplication(Integer application);
    public void setBundleProperties(String bundleProperties);

}
