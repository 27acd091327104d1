/*
 * Reads and writes "Campaign" configuration categories for the partition chosen in init.
 * setCategoty saves an empty category, then fills it through setProperties, which reloads it, sets
 * each key/value and saves it again. Both updateSystemTableMap overloads walk the partition's
 * systemTableMapping children and key the results by upper-cased system table name. The richer
 * overload also builds TableInfo column maps from customAttributes and then reads audienceLevels.
 * It fills one AudienceLevel per audience, with the history tables it found in that map and its
 * sorted CID field names.
 */
package com.galrotor.migration.utils;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.Property;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.migration.common.AudienceLevel;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;
import com.galrotor.migration.common.TableInfo;
import com.galrotor.migration.common.TableMappingContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class AMSUtility {
	/**
	 * Null until init succeeds; every lookup and save goes through it.
	 */
	private ConfigurationClient configClient = null;
	static MigLogger logger = (MigLogger)MigLogger.getLogger(AMSUtility.class);

	private String partitionName = "partition1";
	//category path structure => "partitions/partition1"

	public boolean init(MigConfig migrationConfig) {

		// Get the configClient of Campaign
		String CONFIG_CLIENT_NAME="Campaign";
		configClient = ConfigurationClientFactory.createConfigurationClient(CONFIG_CLIENT_NAME);
		if (configClient!=null) {


			// Get partitionName
			if  (migrationConfig!=null) {
				partitionName      =  migrationConfig.getCurrentTargetPartition();
				logger.debug("Partition==="+partitionName);
			} else {
				logger.debug("LOG_IT : Cannot obtain PartitionName from MigConfig...");
				return false;
			}

			return true;

		} else {	
			logger.debug("LOG_IT : ConfigurationClient failed...");
			return false;
		}
	}

	/**
	 * For parent "partitions/partition1" and name "Foo" the new path is
	 * "partitions/partition1/Foo". The result is setProperties' result, which is false only if the
	 * saved category cannot be read back.
	 */
	public boolean setCategoty(String parentCategoryPath,
			String categoryName, 
			List<?> keyValueList) {
		boolean successFlag  =   false;
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(parentCategoryPath);
		strBuf.append("/");
		strBuf.append(categoryName);

		String newCatogoryPath  =  strBuf.toString();

		//   Create a new category with name & path
		Category category =
			new Category(categoryName,new HashMap());
		// The empty category must be saved first, because setProperties loads it from the client
		// by path.
		configClient.saveApplicationCategory(category,newCatogoryPath);

		//   Set properties to the new category
		successFlag = setProperties(newCatogoryPath,keyValueList);

		if (successFlag) {
			logger.debug("LOG_IT : Created new Category "+categoryName+" under path: "+parentCategoryPath);
		} else {
			logger.debug("LOG_IT : Unable to create Category "+categoryName+" under path: "+parentCategoryPath+"...");
		}

		return successFlag;
	}


	public Category getCategory(String categoryPath) {

		return configClient.getApplicationCategory(categoryPath);
	}

	/**
	 * Returns true whenever the category exists, even with a null or empty list, in which case
	 * nothing is saved. Each element must be a KeyValue, or the cast throws.
	 */
	public boolean setProperties(String categoryPath,
			List<?>  keyValueList) {
		//   load the category object
		Category fetchCategory = getCategory(categoryPath);
		if (fetchCategory != null) {
			if ((keyValueList != null) && (keyValueList.isEmpty() == false)) {

				Property property = null;
				KeyValue keyValue = null;
				String propName = null;
				Object propValue = null;
				int keyValueCount = keyValueList.size();
				for (int index=0;index<keyValueCount; index++) {
					// Set Property with key:value pairs
					keyValue = (KeyValue)keyValueList.get(index);		
					propName = keyValue.getKey();
					propValue = keyValue.getValue();

					//Set the properties to target Category
					property = new Property(propName,propValue);
					fetchCategory.setProperty(property);

				}
				//  Save the category back to the ConfigAdmin
				configClient.saveApplicationCategory(fetchCategory,categoryPath);

			}
			return true;
		} else {
			return false;
		}
	}
	public Properties getProperties(String categoryPath) {

		Category category = getCategory(categoryPath);
		if (category != null) {
			return category.getProperties();
		} else {
			return null;
		}
	}

	/**
	 * Keys are upper-cased, so "ua_Treatment" is stored as "UA_TREATMENT". Existing keys in the
	 * caller's map are overwritten.
	 */
	public void updateSystemTableMap(HashMap<String, String> map) {

		// Derive SystemTableMapping Category path
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("partitions");
		strBuf.append("/");
		strBuf.append(partitionName);
		strBuf.append("/");
		strBuf.append("systemTableMapping");
		String categoryPath = strBuf.toString();
		logger.debug("systemTableMapping Category Path==="+categoryPath);

		Category category = getCategory(categoryPath);
		Collection<?> categoryCollection = category.getCategories();
		Iterator<?> catIter = categoryCollection.iterator();
		Category subCat = null;
		Property prop = null;
		String systemTableName = null;
		String mappedTableName = null;


		while (catIter.hasNext()) {
			subCat = (Category) catIter.next();
			systemTableName = subCat.getCategoryName();
			prop = subCat.getProperty("physicalTableName");
			if (prop != null)
			{
				mappedTableName = (String) prop.getValue();
				String tableNameUC = systemTableName.toUpperCase();
				map.put(tableNameUC,mappedTableName);
				DisplayMessage.print(tableNameUC+"<---->Map: "+mappedTableName);
			}
		}
	}


	/**
	 * Fills map with TableInfo entries and appends one AudienceLevel per configured audience to
	 * audienceList, each sharing tableMapper.
	 */
	public void updateSystemTableMap(HashMap<String, TableInfo> map, 
										ArrayList<AudienceLevel> audienceList,
										TableMappingContainer tableMapper) 
	{

		// Derive SystemTableMapping Category path
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("partitions");
		strBuf.append("/");
		strBuf.append(partitionName);
		strBuf.append("/");
		// Taken before "systemTableMapping" is appended, so it ends with "/" and can be reused for
		// the audienceLevels path.
		String partitionRootPath = strBuf.toString();
		strBuf.append("systemTableMapping");

		String categoryPath = strBuf.toString();

		Category category = getCategory(categoryPath);
		Iterator<?> catIter = category.getCategories().iterator();

		Category subCat = null;
		Property physicalTableName = null;
		String systemTableName = null;
		String mappedTableName = null;

		while (catIter.hasNext()) { // read the system tables
			subCat = (Category) catIter.next();
			systemTableName = subCat.getCategoryName();
			physicalTableName = subCat.getProperty("physicalTableName");
			if (physicalTableName != null)
			{
				mappedTableName = (String) physicalTableName.getValue();
				String tableNameUC = systemTableName.toUpperCase();
				TableInfo info = map.get(tableNameUC);
				// A new table is stored twice: once under its full name and once under the part
				// after the first dot. For example, "DBO.UA_CONTACTHISTORY" is also stored as
				// "UA_CONTACTHISTORY". Without a dot, the second put replaces the first under the
				// same key.
				if (info == null)
				{
					info = new TableInfo(tableNameUC, mappedTableName);
					map.put(tableNameUC, info);

					// also put in the table without a schema name
					int idx = tableNameUC.indexOf('.');
					if (idx != -1)
					{
						tableNameUC = tableNameUC.substring(idx + 1);
					}
					// info now points at the schema-less entry, so the custom columns below are
					// added only to that object.
					info = new TableInfo(tableNameUC, mappedTableName);
					map.put(tableNameUC, info);
				}
				else
					info.mappedTableName = mappedTableName;

				// for this table, add all of the custom items into the column map
				try
				{
					Iterator<?> catsUnderSystableIter = subCat.getCategories().iterator();
					while (catsUnderSystableIter.hasNext())
					{
						Category customAttrs = (Category)catsUnderSystableIter.next();
						// Only the child named exactly "customAttributes" holds column
						// definitions.
						if (customAttrs.getCategoryName().equals("customAttributes"))
						{
							Iterator<?> realColIter = customAttrs.getCategories().iterator();
							while (realColIter.hasNext())
							{
								Category realColumnCat = (Category)realColIter.next();
								String realColumnName = realColumnCat.getCategoryName();
								String displayName = (String) realColumnCat.getProperty("displayName").getValue();
								info.addColumn(displayName, realColumnName);
							}
						}
					}
				}
				catch (NullPointerException npe)
				{
					logger.debug(npe);
				}
			}
		}


		// now, hunt for audience levels and look for CH, RH, and DTL tables
		String audienceLevelPath = partitionRootPath + "audienceLevels";
		Category audienceParentCat = getCategory(audienceLevelPath);
		Iterator<?> audienceCatIter = audienceParentCat.getCategories().iterator();
		while (audienceCatIter.hasNext()) 
		{ // read the audience levels
			Category audienceCat = (Category) audienceCatIter.next();
			// Unlike the column loop, a missing audienceName property here is not caught and ends
			// the whole call.
			String audienceName = (String) audienceCat.getProperty("audienceName").getValue();
			logger.debug("Reading audience level: " + audienceName);
			String audienceNameUC = audienceName.toUpperCase();

			AudienceLevel audLevel = new AudienceLevel();
			audLevel.map = tableMapper;
			audLevel.name = audienceName;

			// An audience named "Customer" is looked up as "UA_CONTACTHISTORY_CUSTOMER". The match
			// works only because the map keys above were upper-cased and also stored without
			// schema.
			String audienceTableName = "UA_CONTACTHISTORY_" + audienceNameUC;
			TableInfo info = map.get(audienceTableName);
			if (info != null)
			{
				audLevel.chTable = audienceTableName;
				logger.debug("  " + audienceName + ": found contact history table: " + audienceTableName);
			}

			audienceTableName = "UA_RESPONSEHISTORY_" + audienceNameUC;
			info = map.get(audienceTableName);
			if (info != null)
			{
				audLevel.rhTable = audienceTableName;
				logger.debug("  " + audienceName + ": found response history table: " + audienceTableName);
			}

			audienceTableName = "UA_DTLCONTACTHIST_" + audienceNameUC;
			info = map.get(audienceTableName);
			if (info != null)
			{
				audLevel.dtlTable = audienceTableName;
				logger.debug("  " + audienceName + ": found dtl contact hist table: " + audienceTableName);
			}

			// A detail table alone does not mark the level as mapped.
			if (audLevel.chTable != null && audLevel.rhTable != null)
			{
				// only support history tables when both CH and RH exist
				audLevel.tablesMapped = true;
			}

			//  now, recover the CID list for this audience level
			ArrayList<String> fieldList = new ArrayList<String>();
			Iterator<?> fieldIter = audienceCat.getCategories().iterator();
			while (fieldIter.hasNext())
			{
				Category fieldCat = (Category) fieldIter.next();
				String fieldName = (String) fieldCat.getProperty("name").getValue();
				fieldList.add(fieldName);
				logger.debug("  adding CID field: " + fieldName);
			}
			Collections.sort(fieldList);

			audLevel.cidFields = fieldList;

			// Repeated calls append further entries, because the list is never cleared here.
			audienceList.add(audLevel);
		}
	}
}
