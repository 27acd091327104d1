/*
 * Reads configuration categories of the "Campaign" application through a ConfigurationClient. init
 * must succeed before any other method, because it creates the client and sets the target
 * partition that the other methods use. getCategory looks up a category by path, and getProperties
 * returns that category's properties. getSystemTableMap lists the partition's systemTableMapping
 * category and returns each child's name paired with its physicalTableName value.
 */
package com.galrotor.migration.utils;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.Property;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class AMSReaderUtil {
    static MigLogger logger = (MigLogger)MigLogger.getLogger(AMSReaderUtil.class);
    private static final String CONFIG_CLIENT_NAME = "Campaign";
    /**
     * Null until init succeeds, so getCategory and every method built on it fail if called first.
     */
    private ConfigurationClient configClient = null;
    /**
     * Default partition, replaced in init by the target partition from MigConfig.
     */
    private String partitionName = "partition1";


    /**
     * Returns false and leaves the partition unchanged when the factory gives no client.
     */
    public boolean init(MigConfig migrationConfig) {

        // Get the configClient of Campaign
        configClient = ConfigurationClientFactory.createConfigurationClient(CONFIG_CLIENT_NAME);
        if (configClient!=null) {


            // Get partitionName

            partitionName      =  migrationConfig.getCurrentTargetPartition();
            logger.debug("Partition==="+partitionName);

            return true;

        } else {	
            logger.debug("Config failed...");

            return false;
        }
    }

    public Category getCategory(String categoryName) {

        return configClient.getApplicationCategory(categoryName);
    }

    /**
     * Returns null when no category exists at the path, so callers must check before reading
     * properties.
     */
    public Properties getProperties(String categoryName) {
        Category category = getCategory(categoryName);
        if (category != null) {
            return category.getProperties();
        } else {
            return null;
        }
    }



    /**
     * With partitionName "partition1", the lookup path is
     * "partitions/partition1/systemTableMapping".
     */
    public Map<String, String> getSystemTableMap(){
        Map<String, String> hashTable = new Hashtable<String, String>();

        // Derive SystemTableMapping Category path
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("partitions");
        strBuf.append("/");
        strBuf.append(partitionName);
        strBuf.append("/");
        strBuf.append("systemTableMapping");
        String categoryPath = strBuf.toString();
        System.out.println("Category Path==="+categoryPath);

        Category category = getCategory(categoryPath);
        Collection<?> categoryCollection = category.getCategories();
        Iterator<?> catIter = categoryCollection.iterator();
        Category subCat = null;
        Property prop = null;
        String systemTableName = null;
        String mappedTableName = null;

        // Each child category is one system table; children without a physicalTableName property
        // are skipped.
        while (catIter.hasNext()) {
            subCat = (Category) catIter.next();
            systemTableName = subCat.getCategoryName();
            prop = subCat.getProperty("physicalTableName");
            if (prop != null)
            {
                mappedTableName = (String) prop.getValue();
                System.out.println(systemTableName+"<---->Map: "+mappedTableName);
                // Hashtable rejects null keys and values, so a property whose value is null makes
                // this put throw.
                hashTable.put(systemTableName,mappedTableName);
            }
        }

        return hashTable;
    }
}
