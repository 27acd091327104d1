package com.galrotor.management.configuration.legacy;

import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.CategoryContainer;
import com.galrotor.management.configuration.AbstractCategory;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.remote.URLFactory;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Translate between the property tree and the config tree and
 * do other things to help old tools run properly.
 */
public class Adapter {
    /**
     * Get the AMS logger from log4j.
     * 
     * @uml.property name="logger"
     * @uml.associationEnd
     */
    private static Logger logger = Logger.getLogger(Adapter.class.getName());

    /**
     * 
     * @uml.property name="client"
     * @uml.associationEnd
     */
    private final IConfigMaster client;

    /**
     * Connect to the configuration front end.
     */
    public Adapter() {
        client = getBootstrapClient();
    }

    /**
     * Get the master configuration implementation instance.
     * 
     * @return The master configuration implementation.
     */
    public IConfigMaster getClient() {
        return client;
    }

    /**
     * Get a bootstrap channel to the configuration master.
     * 
     * @return A channel to the configuration master for bootstrapping.
     * 
     */
    public static IConfigMaster getBootstrapClient() {
        // Any failure to build the client surfaces unchecked, so callers such as the constructor
        // need no throws clause; runtime exceptions pass through as they are, checked ones are
        // wrapped.
        try {
            return (IConfigMaster) ImplFactory.getImplInstance(IConfigMaster.class, URLFactory.getURL(
                    "bootstrap", "configuration"));
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Replace the slashes in a configuration path with bars.
     *
     * @param path The path to convert.
     * @return The path with the separator replaced.
     */
    public static String convertPath(String path) {
        // Only the separator changes; a path "a/b/c" becomes "a|b|c", and a null path throws.
        return path.replace('/', '|');
    }

    /**
     * The old way to get your hands on a category was
     * to copy the whole tree out, then look for the
     * category you want. This version does that from
     * a configuration element tree.
     *
     * @param element The element to convert.
     * @param container The parent category name.
     * @return A legacy category tree.
     */
    public static Category convertToOld(ConfigurationElement element, CategoryContainer container) {
        // A null element yields a null category, which the recursive call below then hands to
        // setCategory for that child.
        if (element == null) {
            return null;
        }

        Category converted = new Category(element.getInternal_name(), container);

        logger.debug("Converting category: " + element.getInternal_name());

        // Properties become string properties of the legacy category, other children become nested
        // categories, recursing depth first.
        for (Iterator i = element.getChildElements().iterator(); i.hasNext();) {
            ConfigurationElement child = (ConfigurationElement) i.next();
            if (child instanceof Property) {
                Property prop = (Property) child;
                converted.setProperty(prop.getInternal_name(), prop.getValue());
                logger.debug("\tSet " + prop.getInternal_name() + " to '" + prop.getValue() + "'");
            } else {

                // If this part is a template, then do not
                // return it. They should not be messing with
                // the template of the template.

                if (child.isTemplate()) {
                    continue;
                }

                // The new child category is built with this category as its container before it is
                // attached.
                converted.setCategory(convertToOld(child, converted));
            }
        }
        // The legacy flags are integers; a set flag is written as 2 and a clear one as 0, with no
        // other value produced here.
        converted.setHidden(element.isHidden() ? 2 : 0);
        converted.setReadOnly(element.isRead_only() ? 2 : 0);

        return converted;
    }

    /**
     * Create a category named after the last part of a path.
     *
     * @param path the path where the category goes down to.
     * @return the category object
     */
    public static Category createOldSkeleton(String path) {
        if (path == null) {
            return null;
        }

        // Only the text after the last slash is kept; "a/b/c" gives "c", and a path with no slash
        // is used whole.
        return new Category(path.substring(path.lastIndexOf('/') + 1));
    }

    /**
     * Convert an old category back into new format.
     *
     * @param target Category to populate.
     * @param category Category to convert.
     * @return target populated from category.
     * @throws ConfigurationElementException if anything goes wrong.
     */
    public static AbstractCategory convertToNew(AbstractCategory target, Category category)
            throws ConfigurationElementException {
        // A null source leaves the target untouched and returns null rather than the target.
        if (category == null) {
            return null;
        }

        target.setInternal_name(category.getCategoryName());
        target.setHidden(category.isHidden());
        target.setRead_only(category.isReadOnly());
        // Copying into a TreeMap orders the properties by key, so parent_order follows
        // alphabetical order of names, starting at 1.
        TreeMap sortedProps = new TreeMap(category.getProperties());
        int count = 1;
        for (Iterator i = sortedProps.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();

            ConfigurationValue value = new ConfigurationValue();
            value.setString_value((String) entry.getValue());

            StringProperty prop = new StringProperty();
            prop.setInternal_name((String) entry.getKey());
            prop.setParent_order(new Integer(count));
            prop.addChildValue(value);
            target.addProperty(prop);
            count++;
        }

        // Child categories are numbered from 1 again, in the order the legacy category returns
        // them, independent of the property numbering.
        count = 1;
        for (Iterator i = category.getCategories().iterator(); i.hasNext();) {
            // Each legacy child becomes a fresh configuration Category, converted recursively
            // before it is ordered and attached.
            AbstractCategory child = convertToNew(new com.galrotor.management.configuration.Category(), (Category) i.next());
            child.setParent_order(new Integer(count));
            target.addAbstractCategory(child);
            count++;
        }

        return target;
    }

    /**
     * Reconstruct the installedApplications area of the tree from the
     * navigation categories of the installed applications.
     *
     * @param master to use for the query.
     * @return the reconstructed category
     * @throws AMSCheckedException when things go wrong
     * @throws ConfigurationElementException when things go wrong
     */
    public static Category getInstalledApps(IConfigMaster master) throws AMSCheckedException, ConfigurationElementException {
        // The result is a fresh legacy tree rebuilt on every call; nothing here is cached.
        Category installedApplicationsCategory = new Category("installedApplications");

        for (Iterator scan = master.getSuite().getChildApplications().iterator(); scan.hasNext();) {
            Application app = (Application) scan.next();
            logger.debug("Looking up " + app.getInternal_name());
            Category applicationCategory = convertToOld(app, installedApplicationsCategory);
            // Every application is expected to have a navigation child category; without one this
            // lookup result is dereferenced on the next line.
            Category applicationNavigationCategory = applicationCategory.getCategory("navigation");
            Map properties = applicationNavigationCategory.getPropertiesMap();
            // Applications whose navigation category has no properties are left out of the
            // installed list.
            if (properties == null || properties.size() == 0) {

                // If there are no properties at all, then this
                // application does not belong in the installed
                // applications list.

                continue;
            }

            // Fill in defaults for the navigation entries that are missing.

            applicationNavigationCategory.setName(applicationCategory.getCategoryName());

            // Each missing navigation entry defaults to the application category's name, so
            // seedName, type and displayName can end up identical.
            if (applicationNavigationCategory.getStringProperty("seedName") == null) {
                applicationNavigationCategory.setStringProperty("seedName", applicationCategory.getName());
            }

            if (applicationNavigationCategory.getStringProperty("type") == null) {
                applicationNavigationCategory.setStringProperty("type", applicationCategory.getName());
            }

            if (applicationNavigationCategory.getStringProperty("displayName") == null) {
                applicationNavigationCategory.setStringProperty("displayName", applicationCategory.getName());
            }

            // The navigation category, renamed after its application, is what gets listed, not the
            // whole application category.
            installedApplicationsCategory.setCategory(applicationNavigationCategory);
        }

        return installedApplicationsCategory;
    }
}
