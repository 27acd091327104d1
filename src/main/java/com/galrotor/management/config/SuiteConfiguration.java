/*
 * Wraps another Configuration and sends the category reads and writes it overrides to that wrapped
 * object instead of to its own inherited container. On top of that it builds paths under "suite"
 * and "applications/<name>" with the inherited prepCategoryPath. It also assembles synthetic
 * installedApplications categories from each application's "navigation" subcategory.
 * getTemplateCategory builds a fixed category tree for one specific path.
 */
package com.galrotor.management.config;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class SuiteConfiguration extends Configuration {

    /**
     * Used only to write the assembled installedApplications categories at debug level.
     */
    private static Logger logger = Logger.getLogger(
            SuiteConfiguration.class.getName());


    /**
     * The wrapped configuration. Every overridden getter and setter delegates here, so callers see
     * its categories and not the empty inherited container.
     */
    private Configuration configuration;

    public SuiteConfiguration(Configuration configuration){
        // The superclass gets the same name, so getName from the inherited side agrees with
        // getConfigurationName.
        super(configuration.getConfigurationName());
        this.configuration = configuration ;
    }

    /**
     * returns the Suite name or the Root category Name
     * @return the Suite name
     */
    public String getSuiteName(){
        return configuration.getConfigurationName();
    }

    /**
     * Gets the name of this configuration.
     */
    public String getConfigurationName() {
        return configuration.getConfigurationName();
    }

    /**
     * Gets a category of the wrapped configuration.
     * @param categoryPath path to the category.  This is just like
     *        a directory path, using "/" as a separator.
     * @return The category whose name is specified by the categoryPath
     * path parameter.
     */
    public Category getCategory(String categoryPath) {
        return configuration.getCategory(categoryPath);
    }

    /**
     * Gets the top-level categories of the wrapped configuration.
     * @return Collection of top-level configuration categories
     */
    public Collection getCategories() {
        return configuration.getCategories();
    }

    public String[] getCategoryNames() {
        return configuration.getCategoryNames();
    }

    /**
     * Returns the parent container of the wrapped configuration.
     * @return The parent of the wrapped configuration.
     */
    public CategoryContainer getParent() {
        return configuration.getParent();
    }

    /**
     * Sets a category at the specified path of the wrapped configuration.
     * <P>
     * Note that the change must be committed by a save for it to take effect
     * in the persistent repository of the configuration.
     */
    public void setCategory(Category category, String categoryPath) {
        configuration.setCategory(category, categoryPath);
    }

    /**
     * Removes the category specified from the wrapped configuration.
     * @param categoryPath path to the category to remove.  This is just like
     *        a directory path, using "/" as a separator.
     */
    public void removeCategory(String categoryPath) {
        configuration.removeCategory(categoryPath);
    }


    public Category getSuiteCategory(String categoryPath) {
    	
        // prepCategoryPath adds the leading separator or collapses empty input. For example, "x"
        // and "/x" both give "suite/x", and null or "" gives "suite".
        return configuration.getCategory("suite" + prepCategoryPath(categoryPath));
    }

    public Category getApplicationCategory(String applicationName, String categoryPath) {

        // For example, applicationName "Campaign" with path "partitions" gives
        // "applications/Campaign/partitions". An empty path gives the application category itself.
        return configuration.getCategory("applications/" + applicationName +
                prepCategoryPath(categoryPath));
    }


    public void setApplicationCategory(String applicationName, Category category, String categoryPath) {
        // Builds the same path as getApplicationCategory, then writes through this class's
        // setCategory, which forwards to the wrapped configuration.
        String path = "applications/" + applicationName + prepCategoryPath(categoryPath);
        setCategory(category, path);

    }



    public Collection getInstalledApplications() {
        // It's tricky here -- we get the existing category (not a copy)
        // and then create new object containers for the InstalledApplication objects to wrap it
        Category installedApplicationsCategory = configuration.getCategory("suite/installedApplications");
        // Reads the "suite/installedApplications" category. The one-argument factory leaves out
        // children flagged as daemons.
        return InstalledApplication.createInstalledApplications(installedApplicationsCategory);
    }

    public Category getInstalledApplicationsCategory(){

        // Scans every child of "applications" and builds a new category from each application's
        // "navigation" subcategory. Non-daemon navigation settings become children of a fresh
        // "installedApplications" category.
        Category applicationsCategory = configuration.getCategory("applications");
        Collection applicationCategories = applicationsCategory.getCategories();
        Category installedApplicationsCategory = new Category("installedApplications");

        Iterator iter = applicationCategories.iterator();
        while (iter.hasNext()) {
            Category applicationCategory = (Category)iter.next();
            Category applicationNavigationCategory = applicationCategory.getCategory("navigation");
            Map properties = applicationNavigationCategory.getPropertiesMap();
            // Skips an application whose navigation subcategory has no properties, whether the map
            // is null or empty.
            if (properties==null|| properties.size() ==0){
                continue;
            }
            // The isDaemon flag defaults to false here, so navigation settings without the flag
            // are included.
            boolean isDaemon = applicationNavigationCategory.getBooleanProperty("isDaemon", false);
            if (!isDaemon) {
                // copy the navigation category and change the name to the type
                Category newCategory = new Category(applicationNavigationCategory);
                // The copy is named after its "type" property, not after the application. Entries
                // are therefore keyed by type, and "seedName" keeps the application's category
                // name.
                newCategory.setName(applicationNavigationCategory.getStringProperty("type"));
                newCategory.setStringProperty("seedName", applicationCategory.getName());

                installedApplicationsCategory.setCategory(newCategory);
            }
        }
        logger.debug("retrieving installed applications\n"+installedApplicationsCategory);
        return installedApplicationsCategory;
    }

    public void setTemplateCategory(Category category, String categoryPath){ }

    public Category getTemplateCategory(String categoryPath){
        // Only this exact path yields a tree, and any other path returns null. The tree is "7.0"
        // with no parent, then "Databases", then "SQLServer", which holds the fixed properties.
        if (categoryPath.equals("Campaign/DataSources/7.0"))
        {
            // Casting null to CategoryContainer selects the two-argument constructor overload.
            Category cat = new Category("7.0", (CategoryContainer)null);

            // level 1 category
            Category mainCat = new Category("Databases", cat);

            // Each child is attached to its parent under its own category name, so the tree can be
            // reached downward from the returned root.
            cat.setCategory(mainCat, mainCat.getCategoryName());

            // level 2 category
            Category currentCat = new Category("SQLServer",mainCat);
            mainCat.setCategory(currentCat, currentCat.getCategoryName());

            // insert properties
            currentCat.setStringProperty("isLeaf", "true");
            currentCat.setStringProperty("JndiName", "[CHANGE ME]");
            currentCat.setStringProperty("Type", "SQLServer");
            currentCat.setStringProperty("AllowSegmentUsingSQLCase", "TRUE");
            currentCat.setStringProperty("AllowTempTables", "TRUE");
            currentCat.setStringProperty("ASMSaveDBAuthentication", "TRUE");
            currentCat.setStringProperty("ASMUserForDBCredentials", "");
            currentCat.setStringProperty("BulkInsertBlockSize", "100");
            currentCat.setStringProperty("BulkReaderBlockSize", "2500");
            currentCat.setStringProperty("ConnectionCacheSize", "0");
            currentCat.setStringProperty("DateFormat", "DELIM_Y_M_D");
            currentCat.setStringProperty("DateOutputFormatString", "%Y/%m/%d");
            currentCat.setStringProperty("DateTimeFormat", "DT_DELIM_Y_M_D");
            currentCat.setStringProperty("DateTimeOutputFormatString", "%Y/%m/%d %H:%M:%S");
            currentCat.setStringProperty("DefaultScale", "0");
            currentCat.setStringProperty("DeleteAsRecreate", "FALSE");
            currentCat.setStringProperty("DisallowTempTableDirectCreate", "FALSE");
            currentCat.setStringProperty("DSN", "");
            currentCat.setStringProperty("DSNUsingOSAuthentication", "FALSE");
            currentCat.setStringProperty("EnableSelectDistinct", "FALSE");
            currentCat.setStringProperty("EnableSelectOrderBy", "TRUE");
            currentCat.setStringProperty("ExcludeFromTableDisplay", "UAC_*");
            currentCat.setStringProperty("ExtractTablePrefix", "UAC");
            currentCat.setStringProperty("ForceNumeric", "FALSE");
            currentCat.setStringProperty("InactiveConnectionTimeout", "120");
            currentCat.setStringProperty("InsertLogSize", "100000");
            currentCat.setStringProperty("LoaderCommand", "");
            currentCat.setStringProperty("LoaderCommandForAppend", "");
            currentCat.setStringProperty("LoaderControlFileTemplate", "");
            currentCat.setStringProperty("LoaderControlFileTemplateForAppend", "");
            currentCat.setStringProperty("LoaderDelimiter", "");
            currentCat.setStringProperty("LoaderDelimiterForAppend", "");
            currentCat.setStringProperty("LoaderDelimiterAtEnd", "FALSE");
            currentCat.setStringProperty("LoaderDelimiterAtEndForAppend", "FALSE");
            currentCat.setStringProperty("MaxQueryThreads", "8");
            currentCat.setStringProperty("MaxRowFetchRecords", "100");
            currentCat.setStringProperty("MaxTempTableJoinPctSelectAll", "90");
            currentCat.setStringProperty("MaxTempTableJoinPctWithCondition", "20");
            currentCat.setStringProperty("NumberOfRetries", "0");
            currentCat.setStringProperty("OwnerForTableDisplay", "");
            currentCat.setStringProperty("PadTextWithSpaces", "");
            currentCat.setStringProperty("PostTempTableCreateRunScript", "");
            currentCat.setStringProperty("PrefixOnSelectSQL", "");
            currentCat.setStringProperty("QueryThreadSleep", "TRUE");
            currentCat.setStringProperty("ReaderLogSize", "1000000");
            currentCat.setStringProperty("ShareConnection", "FALSE");
            currentCat.setStringProperty("SQLOnConnect", "");
            currentCat.setStringProperty("StringEncoding", "");
            currentCat.setStringProperty("SuffixOnAllOtherSQL", "");
            currentCat.setStringProperty("SuffixOnCreateDateField", "");
            currentCat.setStringProperty("SuffixOnInsertSQL", "");
            currentCat.setStringProperty("SuffixOnSelectSQL", "");
            currentCat.setStringProperty("SuffixOnTempTableCreation", "");
            currentCat.setStringProperty("SuffixOnUserBaseTableCreation", "");
            currentCat.setStringProperty("SuffixOnUserTableCreation", "");
            currentCat.setStringProperty("TempTablePostExecutionSQL", "");
            currentCat.setStringProperty("TempTablePrefix", "UAC");
            currentCat.setStringProperty("UseSQLToProfile", "FALSE");


            return cat;
        }

        return null;
    }

    /**
     * Builds the same structure as getInstalledApplicationsCategory, with two differences. It does
     * not filter out daemons, and it names each copy after the application's category name instead
     * of its type.
     */
    public Category getInstanceNavigationInfo(){
        Category applicationsCategory = configuration.getCategory("applications");
        Collection applicationCategories = applicationsCategory.getCategories();
        Category installedApplicationsCategory = new Category("installedApplications");

        Iterator iter = applicationCategories.iterator();
        while (iter.hasNext()) {
            Category applicationCategory = (Category)iter.next();
            Category applicationNavigationCategory = applicationCategory.getCategory("navigation");
            Map properties = applicationNavigationCategory.getPropertiesMap();
            if (properties==null|| properties.size() ==0){
                continue;
            }
            // copy the navigation category and name it after the application category
            Category newCategory = new Category(applicationNavigationCategory);
            // Naming by application category name keeps one entry per application, even when
            // several applications share a type.
            newCategory.setName(applicationCategory.getCategoryName());
            newCategory.setStringProperty("seedName", applicationCategory.getName());

            installedApplicationsCategory.setCategory(newCategory);
        }
        logger.debug("retrieving installed applications\n"+installedApplicationsCategory);
        return installedApplicationsCategory;

    }

}
