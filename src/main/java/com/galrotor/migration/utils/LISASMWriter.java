/*
 * Groups migrated key/value entries by configuration category and writes each group into the
 * platform configuration through a configuration client and AMSUtility, asking the user how to
 * handle conflicts. Write first splits the flat entries into parallel lists of category names and
 * property tables. It then asks which source holds the system tables and sends each group down one
 * of three paths: a new category, an existing category with the same Type, or a renamed copy when
 * the Type differs. The field catName carries the target category from whichever method resolved
 * it to the WriteCategory call after it, so that order must hold.
 */
package com.galrotor.migration.utils;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.ErrorContainer;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;
import com.galrotor.migration.common.Prompter;
import com.galrotor.migration.common.WrapperBundle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Level;

/**
 * The class LISASMWriter provides the usual methods to write the migration data to a platform installation.
 * In the case of Stage3 Migration the data is typically different LIS files stored in a platform
 * installation as configuration properties.
 *
 */
public class LISASMWriter implements IWriter
{
    static MigLogger logger = (MigLogger)MigLogger.getLogger(LISASMWriter.class);

    /**
     * Property tables, one per consecutive run of entries that share a category; index i matches
     * index i of DataSourceNames.
     */
    ArrayList<Hashtable<String, Object>> hashArrayList = new ArrayList<Hashtable<String, Object>>(5);
    /**
     * Category names (the text before the last '.' of a key) in the order first met, parallel to
     * hashArrayList.
     */
    ArrayList<String> DataSourceNames = new ArrayList<String>(5);
    ConfigurationClient configClient;
    private Prompter prompter;
    /**
     * Properties that ReadAndPrompt found already set to a different value; written only when
     * overWrite is true.
     */
    private ArrayList<KeyValue> foundProperties = new ArrayList<KeyValue>(10);
    /**
     * Properties that ReadAndPrompt found absent from the category; written unconditionally.
     */
    private ArrayList<KeyValue> newProperties = new ArrayList<KeyValue>(10);
    /**
     * Answer to the last overwrite prompt; init clears it, and it keeps its value across sources
     * until another conflict is prompted.
     */
    protected boolean overWrite = true;
    /**
     * Target category for the next WriteCategory or setProperties call, set as a side effect by
     * ReadAndPrompt, RenameandWriteDatasource and getKeyValProperties.
     */
    String catName;
    private MigConfig migCfg = null;
    private AMSUtility amsUtility = null;
    private ErrorContainer errorCan = null;

    /**
     * Returns false when no configuration client can be created or AMSUtility fails to initialise;
     * otherwise sets up the prompter, empties both property lists and clears overWrite.
     */
    public boolean init()
    {
        configClient = ConfigurationClientFactory.createConfigurationClient("Campaign");
        if (configClient == null) {
            logger.l7dlog(Level.ERROR, "MigCfgUtilityErr_NoConfigClient", null);
            return false;
        }
        prompter = new Prompter(new WrapperBundle("Common", "Stage3"));
        foundProperties = new ArrayList<KeyValue>();
        newProperties = new ArrayList<KeyValue>();
        overWrite = false;
        this.errorCan = ErrorContainer.getErrorContainer();

        this.amsUtility = new AMSUtility();
        if (!this.amsUtility.init(this.migCfg)) {
            return false;
        }
        return true;
    }

    /**
     * Stores the configuration only when the no-argument init succeeds, so a failed init leaves
     * migCfg unchanged.
     */
    public boolean init(MigConfig migrationConfig)
    {
        boolean initSuccess = this.init();
        if (initSuccess == true) {
            this.migCfg = migrationConfig;
            this.errorCan = ErrorContainer.getErrorContainer();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every key must contain a '.', or substring(0, -1) throws. A new table starts whenever the
     * category differs from the previous entry's: keys a/x.P, a/x.Q, a/y.P give names [a/x, a/y]
     * and two tables, while a category that reappears later gets a second entry. Results are
     * appended to the fields.
     */
    public void SeperateDataSources(IMigData migData) throws AbortException
    {
        Hashtable<String, Object> hashTable = null;
        String oldcatName = "";

        for (int i = 0; i < migData.Count(); i++) {
            KeyValue keyValue = (KeyValue)migData.GetObject(i);
            String varSpec = keyValue.getKey();
            int idx = varSpec.lastIndexOf('.');

            String catName = varSpec.substring(0, idx);

            if (!catName.equals(oldcatName)) {
                if (hashTable != null) {
                    hashArrayList.add(hashTable);
                }
                this.DataSourceNames.add(catName);
                oldcatName = catName;
                hashTable = new Hashtable<String, Object>();
            }

            hashTable.put(keyValue.getKey(), keyValue.getValue());
        }

        // Stores the last group, which the loop never closes; nothing is added when migData is
        // empty.
        if (hashTable != null) {
            hashArrayList.add(hashTable);
        }
    }

    /**
     * Returns true whenever it completes; a failed write only stops the remaining sources inside
     * PromptandWriteEachDataSource.
     */
    public boolean Write(IMigData migData) throws AbortException
    {
        SeperateDataSources(migData);
        PromptandWriteEachDataSource();
        return true;
    }

    protected void PromptandWriteEachDataSource() throws AbortException
    {
        // for each data source present, create one category and add all key value pairs as properties.
        // For Existing category, prompt user asking to overwrite or write new property
        String DataSourceType;
        String sourceType = null;
        String type;
        boolean stat;

        // The chosen source, compared ignoring case, is written into a UA_SYSTEM_TABLES category
        // instead of its own.
        String sysDataSrc = promptForSysTableDataSource();
        if (sysDataSrc == null) {
            return;
        }

        for (int i = 0; i < this.DataSourceNames.size(); i++) {
            Hashtable<?, ?> hashTable = hashArrayList.get(i);

            if (hashTable == null) {
                continue;
            }

            String dataSrcName = this.DataSourceNames.get(i);
            if (dataSrcName != "" && sysDataSrc.equalsIgnoreCase(dataSrcName)) {
                stat = WriteExistingDatasource(hashTable, this.DataSourceNames.get(i), "UA_SYSTEM_TABLES");
                // Any failed write ends the loop and leaves the remaining sources unwritten.
                if (stat == false) {
                    return;
                }
            } else {
                DataSourceType = this.DataSourceNames.get(i) + ".Type";
                // readConfig returns null when the category is missing, which counts as a new
                // source.
                sourceType = this.readConfig(DataSourceType);

                // The migrated Type uses the same full key, e.g. a/x.Type, so it is null when the
                // data lacks it; a null type with a configured type takes the rename path.
                // Configured null goes to WriteNewDatasource, T1 and T1 overwrites in place, T1
                // and T2 asks for a new name.
                type = (String)hashTable.get(DataSourceType);

                if (sourceType == null) {
                    // New Data source -> write directly to configuration
                    WriteNewDatasource(hashTable, this.DataSourceNames.get(i), type);
                } else if (type != null && type.equals(sourceType)) {
                    // Existing datasource with same dbms type
                    stat = WriteExistingDatasource(hashTable, this.DataSourceNames.get(i), null);
                    if (stat == false) {
                        return;
                    }
                } else {
                    // Existing datasource with different dbms type
                    stat = RenameandWriteDatasource(hashTable, this.DataSourceNames.get(i));
                    if (stat == false) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * WriteCategory must run first because it sets catName, which the setProperties call for the
     * two date format defaults reuses. The defaults are added for any non-null type other than UDI
     * (ignoring case). The short name is only shown to the user.
     */
    protected boolean WriteNewDatasource(Hashtable<?, ?> hashTable, String dataSourceName, String dataSourceType) throws AbortException
    {
        // Takes defaults, ask for Datasourcename
        dataSourceName = PromptandGiveDataSourceName(dataSourceName);

        if (!WriteCategory(hashTable)) {
            return false;
        }
        if (dataSourceType != null && !dataSourceType.equalsIgnoreCase("UDI")) {
            ArrayList<KeyValue> arrayList = new ArrayList<KeyValue>(2);
            arrayList.add(new KeyValue("DateTimeOutputFormatString", "%Y/%m/%d %H:%M:%S"));
            arrayList.add(new KeyValue("DateOutputFormatString", "DT_DELIM_Y_M_D"));
            return this.amsUtility.setProperties(this.catName, arrayList);
        }

        return true;
    }

    /**
     * ReadAndPrompt resolves the target category into catName and splits the properties. Changed
     * ones are written only if the user agreed to overwrite, and new ones always. With destSrcName
     * set, the properties go to a sibling category of that name.
     */
    protected boolean WriteExistingDatasource(Hashtable<?, ?> hashTable, String dataSourceName, String destSrcName) throws AbortException
    {
        // Takes defaults... and if duplicates found prompt for overwriting or creating a new property
        dataSourceName = PromptandGiveDataSourceName(dataSourceName);
        if (!ReadAndPrompt(hashTable, destSrcName)) {
            return false;
        }
        if (overWrite && !WriteCategory(foundProperties))
        {
            return false;
        }
        if (!WriteCategory(newProperties)) {
            return false;
        }
        return true;
    }

    /**
     * The user's name replaces the first match of the short name in each key. dataSourceName acts
     * as a regular expression and NewName as a replacement string, so '.' or '$' act specially.
     * Key a/OLD.URL with OLD and NEW puts URL into a/NEW. An empty answer skips this source but
     * returns true, so the loop continues.
     */
    protected boolean RenameandWriteDatasource(Hashtable<?, ?> hashTable, String dataSourceName) throws AbortException
    {
        //if source is not same as server Ask to provide new DataSourceName
        dataSourceName = PromptandGiveDataSourceName(dataSourceName);
        String NewName = GetNewDataSourceName(dataSourceName);
        if (NewName.equals("")) {
            return true;
        }
        // show the new Datasource name
        prompter.userMsg("MigCFGUtilityPrompt_MIG_DS", NewName);
        errorCan.checkAbortStatus(prompter.getPromptAborted());

        Enumeration<?> itemEnum = hashTable.keys();
        String catName = null;
        ArrayList<KeyValue> newProperties = new ArrayList<KeyValue>(10);

        while (itemEnum.hasMoreElements()) {
            Object key = itemEnum.nextElement();
            String NewFullPath = (String)key;

            NewFullPath = NewFullPath.replaceFirst(dataSourceName, NewName);

            String value = (String)hashTable.get(key);
            int idx = NewFullPath.lastIndexOf('.');
            String tempCatName = NewFullPath.substring(0, idx);
            String propName = NewFullPath.substring(idx + 1);

            // The local catName stays null, so this.catName is reassigned for each key and ends as
            // the last key's category, which is the renamed one since a group shares one category.
            if (!tempCatName.equals(catName)) {
                this.catName = tempCatName;
            }
            newProperties.add(new KeyValue(propName, value));
        }

        return WriteCategory(newProperties);
    }

    /**
     * Clears both lists, then compares each migrated value with the target category. Equal values
     * are dropped, differing ones are shown old then new and go to foundProperties, and absent
     * ones go to newProperties, all keyed by bare property name. The category is resolved once,
     * from the first key. A single yes/no covers all conflicts.
     */
    public boolean ReadAndPrompt(Hashtable<?, ?> hashTable, String destSrcName) throws AbortException
    {
        int overWriteCount = 0;
        Enumeration<?> itemEnum = hashTable.keys();
        Category cat = null;
        String catName = null;
        String tempCatName = null;
        foundProperties.clear();
        newProperties.clear();
        while (itemEnum.hasMoreElements()) {
            Object key = itemEnum.nextElement();
            String varSpec = (String)key;
            String value = (String)hashTable.get(key);
            int idx = varSpec.lastIndexOf('.');
            String propName = varSpec.substring(idx + 1);

            // The first key's category has its last '/' segment replaced: a/b/AC_SYSTEM_TABLE.URL
            // with UA_SYSTEM_TABLES gives a/b/UA_SYSTEM_TABLES. The category must contain a '/'.
            if ((tempCatName == null) && (destSrcName != null)) {
                tempCatName = varSpec.substring(0, idx);
                idx = tempCatName.lastIndexOf("/");
                tempCatName = tempCatName.substring(0, idx);
                tempCatName = tempCatName + "/" + destSrcName;
                this.catName = tempCatName;
                cat = configClient.getApplicationCategory(this.catName);
            }

            if ((destSrcName == null) && (catName == null)) {
                catName = varSpec.substring(0, idx);
                this.catName = catName;
                cat = configClient.getApplicationCategory(this.catName);
            }

            String oldval = cat.getStringProperty(propName);
            if (oldval != null) {
                if (oldval.equals(value)) {
                    // NO need to write , Config and Migration tool have the same value
                    continue;
                }
                overWriteCount++;
                logger.l7dlog(Level.INFO, "MigCFGUtilityPrompt_OldVal", new Object[] { propName, oldval }, null);
                prompter.userMsg("MigCFGUtilityPrompt_OldVal", propName, oldval);
                logger.l7dlog(Level.INFO, "MigCFGUtilityPrompt_NewVal", new Object[] { propName, value }, null);
                prompter.userMsg("MigCFGUtilityPrompt_NewVal", propName, value);
                key = propName;
                foundProperties.add(new KeyValue((String)key, value));
            } else {
                // Does not exist yet, collect as a new property
                key = propName;
                newProperties.add(new KeyValue((String)key, value));
            }
        }

        // prompt user if he wants to override the values, Just once ...
        if (overWriteCount > 0) {
            // Only an answer of 1 turns overWrite on; any other answer turns it off.
            int responce = prompter.promptForYesNo("MigCFGUtilityPrompt_String1", null, 1);
            errorCan.checkAbortStatus(prompter.getPromptAborted());
            if (responce == 1)
                this.overWrite = true;
            else {
                this.overWrite = false;
            }
        }
        return true;
    }

    /**
     * Returns the prompt's string as is; RenameandWriteDatasource treats an empty result as a
     * request to skip.
     */
    String GetNewDataSourceName(String oldName) throws AbortException
    {
        String newDataSrcName = prompter.promptForString("MigCFGUtilityPrompt_rn_ds", null, "");
        errorCan.checkAbortStatus(prompter.getPromptAborted());
        return newDataSrcName;
    }

    /**
     * Splits a/x.Type into category a/x and property Type; returns null after logging when the
     * category cannot be obtained.
     */
    protected String readConfig(String varSpec)
    {
        int idx = varSpec.lastIndexOf('.');
        String catName = varSpec.substring(0, idx);
        String propName = varSpec.substring(idx + 1);

        Category cat = configClient.getApplicationCategory(catName);
        if (cat == null) {
            logger.l7dlog(Level.ERROR, "MigCfgUtilityError_GetCatFailed", new Object[] { catName }, null);
            return null;
        }
        return cat.getStringProperty(propName);
    }

    /**
     * Takes the text after the last '/', or the whole string when there is none (lastIndexOf gives
     * -1, plus one is 0): a/b/DS1 yields DS1.
     */
    protected String PromptandGiveDataSourceName(String fullDataSourceName) throws AbortException
    {
        int lastBLIndex = fullDataSourceName.lastIndexOf("/");
        lastBLIndex++;
        String DataSourceName = fullDataSourceName.substring(lastBLIndex);
        prompter.userMsg("MigCFGUtilityPrompt_MIG_DS", DataSourceName);
        return DataSourceName;
    }

    /**
     * Writes into catName, so the caller must have set it first.
     */
    protected boolean WriteCategory(ArrayList<KeyValue> arrayList)
    {
        return this.amsUtility.setProperties(this.catName, arrayList);
    }

    /**
     * getKeyValProperties sets catName before setProperties reads it.
     */
    protected boolean WriteCategory(Hashtable<?, ?> hashTable)
    {
        List<KeyValue> list = getKeyValProperties(hashTable);
        return this.amsUtility.setProperties(this.catName, list);
    }

    /**
     * Looks up each key's category and keeps the property only when the lookup is non-null.
     * Because the local catName is never updated, the lookup repeats for every key and
     * this.catName ends as the last key's category.
     */
    private List<KeyValue> getKeyValProperties(Hashtable<?, ?> hashTable)
    {
        java.util.ArrayList<KeyValue> arrayList = new ArrayList<KeyValue>(10);
        String catName = null;
        Category cat = null;
        Enumeration<?> itemEnum = hashTable.keys();
        while (itemEnum.hasMoreElements()) {
            Object key = itemEnum.nextElement();
            String varSpec = (String)key;
            String value = (String)hashTable.get(key);
            int idx = varSpec.lastIndexOf('.');
            String tempCatName = varSpec.substring(0, idx);
            String propName = varSpec.substring(idx + 1);
            if (!tempCatName.equals(catName)) {
                this.catName = tempCatName;
                cat = configClient.getApplicationCategory(this.catName);
            }

            if (cat != null) {
                arrayList.add(new KeyValue(propName, value));
            }
        }
        return arrayList;
    }

    /**
     * Offers the last source named AC_SYSTEM_TABLE (ignoring case) for confirmation. If it is
     * absent or declined, every short name is listed and the chosen index maps back to the full
     * name, since dataSrcNames follows the order of DataSourceNames.
     */
    private String promptForSysTableDataSource() throws AbortException
    {
        String sysDataSrcName = null;
        boolean foundACSysTableSrc = false;
        ArrayList<String> dataSrcNames = new ArrayList<String>(5);
        String fullDataSourceName;
        int lastBLIndex;
        String dataSourceName;
        int entries = this.DataSourceNames.size();
        for (int i = 0; i < entries; i++) {
            fullDataSourceName = this.DataSourceNames.get(i);
            lastBLIndex = fullDataSourceName.lastIndexOf("/");
            lastBLIndex++;
            dataSourceName = fullDataSourceName.substring(lastBLIndex);
            dataSrcNames.add(dataSourceName);
            if (dataSourceName.equalsIgnoreCase("AC_SYSTEM_TABLE")) {
                foundACSysTableSrc = true;
                sysDataSrcName = fullDataSourceName;
            }
        }

        if (foundACSysTableSrc) {
            prompter.userMsg("");
            int yesno = prompter.promptForYesNo("MigStage3SysTblPrompt", null, 1);
            errorCan.checkAbortStatus(prompter.getPromptAborted());
            if (yesno == 1) {
                logger.l7dlog(Level.INFO, "MigStage3SysTblUserSelectedDBSrc", new Object[] { sysDataSrcName }, null);
                return sysDataSrcName;
            }
        }

        logger.l7dlog(Level.INFO, "MigStage3SysTblSelInfo", null);
        prompter.userMsg("");
        entries = dataSrcNames.size();
        String choices[] = new String[entries];
        for (int j = 0; j < entries; j++) {
            choices[j] = dataSrcNames.get(j);
        }
        int choiceIdx = prompter.promptWithChoices("MigStage3SysTblSelectionPrompt", null, choices, -1);
        errorCan.checkAbortStatus(prompter.getPromptAborted());
        sysDataSrcName = this.DataSourceNames.get(choiceIdx);
        logger.l7dlog(Level.INFO, "MigStage3SysTblUserSelectedDBSrc", new Object[] { sysDataSrcName }, null);
        return sysDataSrcName;

    }

}

// eof LISASMWriter.java
