package com.galrotor.management.support;

import com.galrotor.manager.support.SupportException;
import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Section;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.remote.URLFactory;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

public class VersionRegistrar {

    private static Logger logger = Logger.getLogger(VersionRegistrar.class);
    /**
     *
     * Name of the resource bundle that contains the "About" page labels
     */
    public static final String BUNDLE_NAME = "resourcebundles.aboutPageLabels";
    /**
     *
     * unique name to save all of the about elements under
     */
    public static final String ABOUT = "about";
    /**
     *
     * name for the user to see
     */
    public static final String DISPLAY_NAME = "displayName";
    /**
     *
     * unique name for release/version information
     */
    public static final String RELEASE_NUMBER = "releaseNumber";
    /**
     *
     * String used as a key into the resource bundle
     */
    public static final String RELEASE_KEY = "support.aboutPage.releaseNumber";
    /**
     *
     * unique name for copyright information
     */
    public static final String COPYRIGHT = "copyright";
    /**
     *
     * String used as a key into the resource bundle
     */
    public static final String COPYRIGHT_KEY = "support.aboutPage.copyright";
    /**
     *
     * unique name for OS information
     */
    public static final String OS = "os";
    /**
     *
     * String used as a key into the resource bundle
     */
    public static final String OS_KEY = "support.aboutPage.os";
    /**
     *
     * unique name for JAVA information
     */
    public static final String JAVA = "java";
    /**
     *
     * String used as a key into the resource bundle
     */
    public static final String JAVA_KEY = "support.aboutPage.java";
    /**
     *
     * unique name for support information
     */
    public static final String SUPPORT = "support";
    /**
     *
     * String used as a key into the resource bundle
     */
    public static final String SUPPORT_KEY = "support.aboutPage.support";
    /**
     * String used as a key into the resource bundle for the support URL.
     */
    public static final String SUPPORT_URL = "support.aboutPage.supportURL";
    /**
     *
     * string holding other misc info
     */
    public static final String OTHER_STRING = "otherString";
    /**
     *
     * label for the section holding other misc info
     */
    public static final String OTHER_SECTION = "other";
    /**
     *
     * label for the section holding app server info
     */
    public static final String SERVER = "appServer";
    /**
     *
     * String used as a key into the resource bundle
     */
    public static final String SERVER_KEY = "support.aboutPage.appServer";
    /**
     *
     * label for the section holding component version info
     */
    public static final String COMPONENTS = "components";
    /**
     *
     * String used as a key into the resource bundle
     */
    public static final String COMPONENTS_KEY = "support.aboutPage.components";
    /**
     *
     * List of applications which have already been reported to the hierarchy.
     * The same application is never reported to the manager more than once.
     */
    protected static HashSet<String> knownApps = new HashSet<String>();
    /**
     *
     * Maintain a reference to the configuration manager.  It is created
     * when either of our register methods is first called.
     */
    protected static IConfigMaster master = null;

    /**
     * The complete version may be too detailed; in some cases you just want
     * the major and minor versions.
     *
     * @param version Version string to be reduced.
     * @return Only the major and minor component versions.
     */
    public static String baseVersion(String version) {
        // Splitting "4" gives one part and returns "4.0"; "4.2.1" returns "4.2". An empty string
        // splits to one empty part and returns ".0", and a string of only dots gives zero parts
        // and "0.0".
        String[] parts = version.split("\\.");
        if (parts.length == 0) {
            return "0.0";
        }
        if (parts.length == 1) {
            return parts[0] + ".0";
        }
        return parts[0] + "." + parts[1];
    }
    
    /**
     * Build the hidden about category for the application named in the
     * provided guid.
     *
     * @param appName            Guid of category
     * @param applicationVersion Version parts of About section
     * @param displayName
     * @param copyright
     * @param server
     * @param other
     * @return the about category, or null if it could not be built
     */
    protected Category createAboutCategory(String appName,
            Version applicationVersion,
            String displayName,
            String copyright,
            String server,
            String other) {
        logger.trace("Entering createAboutCategory("
                + appName + ", "
                + applicationVersion + ", "
                + displayName + ", "
                + copyright + ", "
                + server + ", "
                + other + ")...");

        // The order in which children are added here is the order the About category is given to
        // the configuration master.
        ArrayList<ConfigurationElement> catKids = new ArrayList<ConfigurationElement>();

        StringProperty prop = null;
        Category cat = new Category();

        try {
            cat.setInternal_name(ABOUT);
            // The internal name is always "about"; the display name carries the application name
            // so the category can be told apart per application.
            cat.setDisplay_name(ABOUT + " " + appName);
            // The category is hidden, so it is stored in configuration but marked not to be shown
            // as a normal category.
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
            prop.setString_value(System.getProperty("os.name") + " "
                    + System.getProperty("os.arch") + " "
                    + System.getProperty("os.version"));

            catKids.add(prop);

            prop = new StringProperty();
            prop.setInternal_name(JAVA);
            prop.setString_value(System.getProperty("java.vm.vendor") + " "
                    + System.getProperty("java.vm.version"));
            catKids.add(prop);

            prop = new StringProperty();
            // The bundle value is used when present; a MissingResourceException falls back to the
            // fixed address below.
            prop.setInternal_name(SUPPORT);

            // Resolve the support URL from the resource bundle, falling back to a fixed one.
            try {
                prop.setString_value(I18nUtility.createMsg(SUPPORT_URL, BUNDLE_NAME).toString());
            } catch (MissingResourceException mre) {
                // HARDWIRED
                prop.setString_value("http://www.support-portal.example/products-and-platforms/contact-support");
            }

            catKids.add(prop);

            prop = new StringProperty();
            prop.setInternal_name(SERVER);
            prop.setString_value(server);
            catKids.add(prop);

            /**
             * Section with the versions of the components.
             */
            if (applicationVersion.componentVersions.size() > 0) {

                Section comps = new Section();
                comps.setInternal_name(COMPONENTS);
                comps.setParent_order(new Integer(1));

                Iterator<Version> scan = applicationVersion.componentVersions.iterator();
                Version subVersion = null;
                // Parent orders for the component properties start at 1 and follow the list order.
                int cnt = 1;

                while (scan.hasNext()) {
                    subVersion = scan.next();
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
        } catch (ConfigurationElementException cee) {
            logger.error(cee);
            return null;
        }
    }

    /**
     * First, check to see if we have already registered the application in the
     * hierarchy.  If we have not, then do so at this time.  Look for it, find
     * the related about node, and add the message to it.
     *
     * @param applicationGuid    Guid of category
     * @param applicationVersion Version parts of About section
     * @param displayName
     * @param copyright
     * @param server
     * @param other
     * @throws IllegalArgumentException - For exceptions like application null,
     *                                  about exists, configuration update failed.
     * @throws SupportException         - For errors reported by the configuration manager
     */
    public void registerVersion(String applicationGuid,
            Version applicationVersion,
            String displayName,
            String copyright,
            String server,
            String other)
            throws IllegalArgumentException, SupportException {
        logger.trace("Entering registerVersion("
                + applicationGuid + ", "
                + applicationVersion + ", "
                + displayName + ", "
                + copyright + ", "
                + server + ", "
                + other + ")...");

        // valid guid of the application is required.
        if (applicationGuid == null
                || applicationGuid.trim().length() == 0) {
            throw new IllegalArgumentException("applicationGuid may not be empty");
        }

        // valid version is required.
        if (applicationVersion == null) {
            throw new IllegalArgumentException("applicationVersion may not be null");
        }

        // displayName is required in the about section
        if (displayName == null) {
            throw new IllegalArgumentException("displayName may not be null");
        }

        if (copyright == null
                || copyright.trim().length() == 0) {
            throw new IllegalArgumentException("copyright may not be empty");
        }

        // If no other information, it's provided as a void string instead.
        if (other == null) {
            other = "";
        }

        // Good.  Now we need a handle to a manager so that we can maintain the
        // configuration hierarchy information.
        synchronized (knownApps) {
            // The master is created once and reused for every later registration.
            if (master == null) {
                try {
                    URL url = URLFactory.getConfigurationURL();
                    master = (IConfigMaster) ImplFactory.getImplInstance(IConfigMaster.class, url);


                } catch (AMSCheckedException ace) {
                    // The original exception is dropped here; only this message reaches the
                    // caller.
                    throw new IllegalArgumentException("Unable to obtain URL for contacting Manager.  Check local settings.");
                } catch (ClassNotFoundException cnfe) {
                    throw new RuntimeException(cnfe);
                } catch (Exception e) {
                    logger.error("Exception: " + e.getMessage());
                    throw new RuntimeException(e);
                }

            }

            // Actually register the application against which the version info
            // is associated.
            if (!knownApps.contains(applicationGuid)) {
                Category cat = createAboutCategory(
                        applicationGuid,
                        applicationVersion,
                        displayName,
                        copyright,
                        server,
                        other);

                try {
                    if (master == null) {
                        logger.error("VersionRegister.registerVersion(): master is null");
                        throw new IllegalArgumentException("VersionRegister.registerVersion(): master is null");
                    }
                    // A result that is not a Category lands in the ClassCastException handler
                    // below.
                    Category prior = (Category) master.getElementByPath(
                            applicationGuid + "|" + ABOUT);

                    // With no existing About node the new category is inserted first under the
                    // application node; a missing application node gives a NullPointerException on
                    // parent.getId().
                    if (prior == null) {

                        ConfigurationElement parent = master.getElementByPath(applicationGuid);

                        cat.setParent_id(parent.getId());
                        cat.setParent_order(new Integer(1));

                        master.replace(cat.getParent_id(), cat.getParent_order(), cat);
                        logger.debug("Registered the following About category: " + cat);
                    } else {
                        // An existing About node keeps its identity and position; only its
                        // children are replaced by the new ones.
                        prior = (Category) prior.copyElement();
                        prior.setChildElements(cat.getChildElements());

                        master.replace(prior.getParent_id(), prior.getParent_order(), prior);
                        logger.debug("Registered the following About category: " + prior);

                    }
                } catch (NullPointerException npe) {
                    // For some reason, the application isn't there for us to register!
                    logger.error(npe);
                    throw new IllegalArgumentException("Can't find application " + applicationGuid);
                } catch (ClassCastException cce) {

                    // For some reason our path for the about section returned something
                    // that wasn't a Category object.
                    logger.error(cce);
                    throw new IllegalArgumentException("about exists for "
                            + applicationGuid + ", but isn't a category.");
                } catch (ConfigurationElementException cee) {
                    logger.error(cee);
                    throw new IllegalArgumentException("Configuration update failed with an internal error.");
                } catch (AMSCheckedException ace) {
                    logger.error(ace);
                    throw new SupportException(ace);
                }

                // The guid is recorded only after a successful update, so a failed registration is
                // retried on the next call.
                logger.info("Successfully registered " + applicationGuid);
                knownApps.add(applicationGuid);
            }
            // else... ugh, we already knew about this application.  Job is done.
        } // synch
    }

    /**
     * First, check to see if we have already registered the application in the
     * hierarchy.  If we have not, then do so at this time.  Look for it, find
     * the related about node, and add the message to it.
     *
     * @param applicationGuid    Guid of category
     * @param applicationVersion Version parts of About section
     * @param displayName
     * @param copyright
     * @param other
     * @throws IllegalArgumentException - for exceptions like application null,
     *                                  about exists,config update failed.
     * @throws SupportException         - for errors reported by the configuration manager
     */
    public void registerVersion(String applicationGuid,
            Version applicationVersion,
            String displayName,
            String copyright,
            String other)
            throws IllegalArgumentException, SupportException {
        logger.trace("Entering registerVersion("
                + applicationGuid + ", "
                + applicationVersion + ", "
                + displayName + ", "
                + copyright + ", "
                + other + ")...");

        // Passes an empty server string to the full overload.
        VersionRegistrar.this.registerVersion(applicationGuid,
                applicationVersion, displayName,
                copyright, "", other);
    }

}
