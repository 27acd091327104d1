package com.galrotor.manager.support;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

/**
 * This class handles the registration of <code>Version</code> 
 * objects for applications when they register with the BaseApplication 
 * suite. A shared instance is available via <code>getInstance()</code>. The
 * configuration manager used by the <code>registerVersion()</code> methods
 * can be replaced via the <code>setConfigurationManager()</code> method.
 *
 */
public class VersionRegistrar
{
    /**
     * Registration state is static, so all instances share the same configuration manager and
     * known application set.
     */
    private static Logger logger = Logger.getLogger(VersionRegistrar.class);
    
    /**
     * The base application suite name (top level category).
     */
    private static final String SUITE_BASE_PATH = "Affinium|";

    /**
     * BUNDLE_NAME is used for looking up i18n text strings in the resource 
     * bundle for product/product component information variation of the About 
     * page.
     */
    public static final String BUNDLE_NAME = "resourcebundles.aboutPageLabels";
    
    /**
     * Const for the about property category.
     */
    public static final String ABOUT = "about";
    
    /**
     * Const for the displayName property.
     */
    public static final String DISPLAY_NAME = "displayName";
    
    /**
     * Const for the release number property.
     */
    public static final String RELEASE_NUMBER = "releaseNumber";
    
    /**
     * Const for the releaseNumberKey.
     */
    public static final String RELEASE_KEY = "support.aboutPage.releaseNumber";
    
    /**
     * Const for the copyright property.
     */
    public static final String COPYRIGHT = "copyright";
    
    /**
     * Const for the copyright key in BUNDLE_NAME.
     */ 
    public static final String COPYRIGHT_KEY= "support.aboutPage.copyright";

    /**
     * Const for the OS property.
     */
    public static final String OS = "os";
    
    /**
     * Const for the OS key in BUNDLE_NAME
     */
    public static final String OS_KEY = "support.aboutPage.os";
    
    /**
     * Const for the java property.
     */
    public static final String JAVA = "java";
    
    /**
     * Const for the java key in BUNDLE_NAME
     */
    public static final String JAVA_KEY = "support.aboutPage.java";
    
    /**
     * Const for the support property.
     */
    public static final String SUPPORT = "support";
    
    /**
     * Const for the support key in BUNDLE_NAME
     */
    public static final String SUPPORT_KEY = "support.aboutPage.support";

    /**
     * Const for the support URL key in BUNDLE_NAME.
     */
    public static final String SUPPORT_URL = "support.aboutPage.URL";
    
    /**
     * Const for the support node general string.
     */
    public static final String OTHER_STRING = "otherString";
    
    /**
     * Const for the other section node.
     */
    public static final String OTHER_SECTION = "other";
    
    /**
     * Const for the server node.
     */
    public static final String SERVER = "appServer";
    
    /**
     * Const for the appServer key in BUNDLE_NAME.
     */
    public static final String SERVER_KEY = "support.aboutPage.appServer";

    /**
     * Const for the components node.
     */    
    public static final String COMPONENTS = "components";
   
    /**
     * Const for the components key in BUNDLE_NAME.
     */   
    public static final String COMPONENTS_KEY="support.aboutPage.components";


    /**
     * A <code>HashSet</code> containing the unique IDs of all the 
     * applications that have registered versions.
     */
     protected static HashSet<String> knownApps = new HashSet<String>();
    
    /**
     * A reference to the configuration manager used by this 
     * class to look up the application ID and register the version.
     */
    protected static IConfigurationManager configurationManager = null; 
    
    /** 
     * The shared VersionRegistrar object. */
    private static VersionRegistrar versionRegistrar = new VersionRegistrar();

    /**
     * Returns the shared VersionRegistrar object.
     *
     * @see  com.galrotor.manager.support.VersionRegistrar
     * @return  the VersionRegistrar object.
     */
   public static VersionRegistrar getInstance()
    {
        if (logger.isTraceEnabled()){
            logger.trace("Entering VersionRegistrar.getInstance()...");
        }
        if (logger.isDebugEnabled()){
            logger.debug("VersionRegistrar.getInstance(): versionRegistrar: " + versionRegistrar);
        }
        return versionRegistrar;
    }

    /**
     * Convenience method to return the IConfigurationManager implementation 
     * currently being used.
     * 
     * @return IConfigurationManager implementation object.     
     */
    public static IConfigurationManager getConfigurationManager()
    {
        return configurationManager;
    }
    
    /**
     * Sets the IConfigurationManager implementation used to register the version
     * information.
     * 
     * @param configurationManager configurationManager used by the 
     *        VersionRegistrar to register the version information.
     */
    public static void setConfigurationManager(IConfigurationManager configurationManager)  
    {
        VersionRegistrar.configurationManager = configurationManager;
    }
    
    /**
     * Gets the base version for the specified version. The base version consists 
     * of the first two dot-separated parts of the full version. For example, 
     * given the version 6.1.0.2 the base version is 6.1.
     * 
     * @param version The full version from which the base version is to be extracted.
     * 
     * @return The base version for the given full version.     
     */
    public static String baseVersion (String version)
    {
        if (logger.isTraceEnabled()){
            logger.trace("Entering VersionRegistrar.baseVersion(" + version + ")...");
        }
        String[] parts = version.split("\\.");
        
        // split yields no parts for input such as "." or "...", which maps to "0.0".
        if (parts.length == 0)
        {
            return("0.0");
        }
        
        if (parts.length == 1)
        {
            return(parts[0] + ".0");
        }
        
        if (logger.isDebugEnabled()){
            logger.debug("version: " + version);
        }
        return (parts[0] + "." + parts[1]);
    }

    /**
     * Reads the release number registered under the application's about category; returns null
     * when it is missing or the lookup fails.
     */
    public String getApplicationVersion(String appName)
    {
         if (logger.isTraceEnabled()){
            logger.trace("Entering VersionRegistrar.getApplicationVersion(" + appName + ")...");
        }
         String version = null;
         Category category = null;
         
         try
         {
            String path = SUITE_BASE_PATH + appName + "|" + ABOUT + "|" + RELEASE_NUMBER;
            // Uses the shared ConfigurationManager directly instead of the replaceable
            // configurationManager field.
            StringProperty releaseNumberProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(path);
            if(releaseNumberProperty != null) {
                version = releaseNumberProperty.getValue();
            }
            else {
                logger.trace("Found release number property as NULL for application : "+appName);
            }
         }
         catch (Exception e)
         {         
            // Errors are reported only when debug logging is enabled; otherwise they are silently
            // dropped and null is returned.
            if (logger.isDebugEnabled()){
                logger.error("Exception in getApplicationVersion()" + e.getMessage());
                e.printStackTrace();
            }
         }
         if (logger.isDebugEnabled()){
            logger.debug("version: " + version);
         }
         return version;
    }    
       
    /**
     * Create and return an ABOUT category description of the product version.
     * @param appName   Application name. 
     * @param applicationVersion version type information on the suite and its components. 
     * @param displayName for product. 
     * @param copyright about section. 
     * @param server      description for appServer section.
     * @param other       general string for support section.
     * 
     * @return a <code>Category</code> object containing the about category for display on the 
     * appications 'About' page. 
     */  
    protected Category createAboutCategory( String appName, Version applicationVersion, 
                                            String displayName, String copyright, 
                                            String server, String other )
    {
    
        if (logger.isTraceEnabled()){
            logger.trace(
                "Entering VersionRegistrar.createAboutCategory(" + 
                appName + ", " + applicationVersion + ", " + 
                displayName + ", " + copyright + ", " + server + ", " + 
                other + ")..." );
        }
        ArrayList<ConfigurationElement> catKids = new ArrayList<ConfigurationElement>();
        StringProperty prop=null;
        Category cat = new Category();
        try 
        {
            cat.setInternal_name(ABOUT);
            cat.setDisplay_name("about "+appName);
            // The about category is hidden from normal configuration views.
            cat.setHidden(true);
                       
                       
            prop = new StringProperty();            
            prop.setInternal_name(DISPLAY_NAME);
            prop.setString_value(displayName);
            
            catKids.add(prop);

            prop = new StringProperty();            
            prop.setInternal_name(RELEASE_NUMBER);
            prop.setString_value(applicationVersion.getFullVersion());
            catKids.add(prop);
   
            prop = new StringProperty();
            prop.setInternal_name(COPYRIGHT);
            prop.setString_value(copyright);            
            catKids.add(prop);
            
            prop = new StringProperty();            
            prop.setInternal_name(OS);
            // Describes the JVM host this code runs on at registration time, not the application's
            // own platform.
            prop.setString_value(System.getProperty("os.name") + " " + System.getProperty("os.version"));
            catKids.add(prop);
            
            prop = new StringProperty();            
            prop.setInternal_name(JAVA);
            prop.setString_value( System.getProperty("java.vm.vendor") + " " + 
                                  System.getProperty("java.vm.version") );
            catKids.add(prop);

            prop = new StringProperty();            
            prop.setInternal_name(SUPPORT);
            
            try
            {
                // The support text comes from the about-page resource bundle; the fixed value
                // below is used only when the key is missing.
                prop.setString_value(I18nUtility.createMsg( SUPPORT_URL, 
                    BUNDLE_NAME ).toString());                
            }
            catch(MissingResourceException mre)            
            {            
                prop.setString_value("http://www.vendor.example/products-and-platforms/contact-support");
            }

            catKids.add(prop);

            prop = new StringProperty();            
            prop.setInternal_name(SERVER);
            prop.setString_value(server);
            catKids.add(prop);

            // The components section is added only when there is at least one component version.
            if(applicationVersion.componentVersions.size() > 0)
            {
                
                Section comps = new Section();
                
                comps.setInternal_name(COMPONENTS);
                
                comps.setParent_order(new Integer(1));
                
                // Components are ordered from 1 in the sequence they were added.
                Iterator<Version> scan = applicationVersion.componentVersions.iterator();
                int cnt=1;
                while(scan.hasNext())
                {
                    Version subVersion = scan.next();
                    prop = new StringProperty();
                    prop.setInternal_name(subVersion.getName());
                    prop.setString_value(subVersion.getFullVersion());
                    prop.setParent_order(new Integer(cnt));
                    comps.addProperty(prop);
                    cnt++;
                }
                catKids.add(comps);
            }            
            prop = new StringProperty();            
            prop.setInternal_name(OTHER_STRING);
            prop.setString_value(other);
            catKids.add(prop);
            cat.setChildElements(catKids);            
            return cat;
        }
        catch (ConfigurationElementException cee)
        {
            // A failure while building the category is logged and null is returned, so callers
            // must handle a null category.
            logger.error(cee);
            return null;
        }
    }

    /**
     * Registers the version for a particular application with the suite.
     * 
     * @param applicationGuid   The guid for the application. 
     * @param applicationVersion Version type information on the suite and its 
     *        components. 
     * @param displayName The name of the application to show in the UI
     * @param copyright Production copyright statement.
     * @param server      description for appServer section.
     * @param other       general string for support section.
     * 
     * @throws IllegalArgumentException the passed in parameter is null.
     * @throws SupportException An exception occurred while registering the
     *                          version with the BaseApplication suite.
     *                   
     * @see  Version     
     */  
    public void registerVersion( String applicationGuid, 
                                 Version applicationVersion, String displayName,
                                 String copyright, String server, String other ) 
        throws IllegalArgumentException, SupportException
    {
        if (logger.isTraceEnabled()){
            logger.trace(
                "Entering VersionRegistrar.registerVersion(" + applicationGuid + ", " +
                applicationVersion + ", " + displayName + ", " + copyright + ", " +
                server + ", " + other + ")..." );
        }

        // A blank guid would produce an invalid configuration path, so it is rejected before any
        // lookup.
        if( applicationGuid == null || 
            applicationGuid.trim().length() == 0 )
        {
            throw new IllegalArgumentException(
                "applicationGuid may not be empty" );
        }
        if(applicationVersion == null)
        {
            throw new IllegalArgumentException( 
                "applicationVersion may not be null" );
        }
        if(displayName == null)
        {
            throw new IllegalArgumentException( "displayName may not be null" );
        }
        if( copyright == null || 
            copyright.trim().length() == 0 )
        {
            throw new IllegalArgumentException( "copyright may not be empty" );    
        }
        
        // Locking on the shared set makes the check, registration and record of the guid atomic
        // across threads.
        synchronized(knownApps)
        {         
            // only register the first time the application is seen
            if (!knownApps.contains(applicationGuid))
            {        
                String otherOrEmpty = other;
                // A null "other" is stored as an empty string; a null server is passed on
                // unchanged.
                if(other == null)
                { 
                	otherOrEmpty = ""; 
                }
                            
                Category cat =
                    createAboutCategory( 
                        applicationGuid, applicationVersion, displayName, 
                        copyright, server, otherOrEmpty );
                    
                try
                {
                    String aboutPath = SUITE_BASE_PATH + applicationGuid + "|" + ABOUT;
                    
                    if (logger.isDebugEnabled()){
                        logger.debug("aboutPath: " + aboutPath);
                    }
                    
                    // force a lookup of this versions cat. if it doesnt exist we have to 
                    // insert it else we overwrite it.
                    Category prior = 
                        (Category)configurationManager.getElementHierarchyByPath(aboutPath);

                    if(prior == null)
                    {
                        // When the application node is missing, parent is null and the getId call
                        // throws NullPointerException, reported as an unknown application.
                        ConfigurationElement parent = 
                            configurationManager.getElementHierarchyByPath(SUITE_BASE_PATH + applicationGuid);
                        // An empty configuration (the one MigrateConfiguration fills) has nothing
                        // to register under yet; a later start registers the version.
                        if(parent == null && configurationManager.getElementByPath("Affinium") == null)
                        {
                            logger.warn("The configuration is empty: the version of " + applicationGuid + " is not registered");
                            return;
                        }
                        
                        cat.setParent(parent);
                        
                        cat.setParent_order(new Integer(1));
                        
                        // The new about category is inserted as the first child of the application
                        // node.
                        configurationManager.replace((int)cat.getParent().getId(), cat.getParent_order(), cat);
                        
                        logger.debug("Registered the following About category: " + cat);
                    }
                    else
                    {
                        // The existing category is copied and its children replaced so its parent
                        // and order are kept.
                        prior = (Category)prior.copyElement();
                        prior.setChildElements( new ArrayList<ConfigurationElement>(cat.getChildren()) );
                        // Resetting the id makes the replace store the copy as a new element in
                        // the old one's place.
                        prior.setId(0L);
                        
                        configurationManager.replace( 
                            (int)prior.getParent().getId(), prior.getParent_order(), prior);
                        
                        logger.debug("Registered the following About category: " + prior);
                    }
                }
                catch(NullPointerException npe)
                {   
                    logger.error(npe);
                    throw new IllegalArgumentException( "Can't find application [" + 
                        applicationGuid + "] under " + SUITE_BASE_PATH );
                }
                catch(ClassCastException cce)
                {   
                    logger.error(cce);
                    throw new IllegalArgumentException("about exists for " +
                        applicationGuid + ", but isn't a category.");
                }
                catch(ConfigurationElementException cee)
                {  
                    logger.error(cee);
                    throw new IllegalArgumentException( 
                        "Configuration update failed with an internal error." );
                }        
                catch(AMSCheckedException ace)
                {
                    logger.error(ace);
                    throw new SupportException(ace);
                }
                                                    
                // Reached only when registration succeeded; every failure above throws first, so a
                // later call can try again.
                knownApps.add(applicationGuid);                
                if (logger.isDebugEnabled()){
                    logger.debug("Successfully registered " + applicationGuid);
                }
            }
        }
    } // end registerVersion()
        
    /**
     * Convenience method that registers version without an application server description.
     * @param applicationGuid The guid for the application. 
     * @param applicationVersion Version type information on the suite and its 
     *                           components. 
     * @param displayName The name of the application to show in the UI
     * @param copyright Production copyright statement.
     * @param other General string for support section.
     * 
     * @throws IllegalArgumentException the passed in parameter is null.
     * @throws SupportException An exception occurred while registering the
     *                          version with the BaseApplication suite.
     * 
     * @see Version
     */ 
    public void registerVersion( String applicationGuid, 
                                 Version applicationVersion, String displayName, 
                                 String copyright, String other ) 
        throws IllegalArgumentException, SupportException
    { 
        if (logger.isTraceEnabled()){
            logger.trace(
                "Entering VersionRegistrar.registerVersion(" + applicationGuid + ", " +
                applicationVersion + ", " + displayName + ", " + 
                copyright + ", " + other + ")..." );
        }
        // Passes a null server, so the appServer property is stored with no value.
        registerVersion( applicationGuid, applicationVersion, displayName, 
                         copyright, null, other );
    }

    /**
     * Constructor; sets the configuration manager to the
     * <code>ConfigurationManager</code> instance.
     * 
     * 
     * @see  Version     
     * @see  com.galrotor.manager.configuration.ConfigurationManager 
     */
    public VersionRegistrar()
    {
        if (logger.isTraceEnabled()){
            logger.trace("Entering VersionRegistrar()...");           
        }
        // Each new instance resets the shared static configuration manager, undoing any earlier
        // setConfigurationManager call.
        setConfigurationManager(ConfigurationManager.getInstance());
    }
}
