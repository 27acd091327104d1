/*
 * Writes migrated key/value settings into application categories through the configuration client
 * that init creates for "Campaign", so init must succeed before Write is called. Write first runs
 * ReadAndPrompt, which splits each key into category and property, compares the new value with the
 * stored one and sorts the entry into foundProperties (stored value differs) or newProperties. If
 * any stored values differ, the user sees them and is asked once whether to overwrite. Write then
 * saves foundProperties only when that answer set overWrite, followed by newProperties.
 * WriteCategory does the saving, one save per run of keys in the same category.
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

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Level;

public class ASMWriter implements IWriter
{
	static MigLogger logger = (MigLogger)MigLogger.getLogger(ASMWriter.class);
	ConfigurationClient configClient;
	public Prompter prompter;
	public ResourceBundle stageBundle;
	public ResourceBundle commonBundle;
	public ArrayList<KeyValue> foundProperties;
	public ArrayList<KeyValue> newProperties;
	protected boolean overWrite;
	protected MigConfig migrationConfig;
	
	public boolean init()
    {
		configClient = ConfigurationClientFactory.createConfigurationClient("Campaign");		
    	if(configClient == null)
    	{
    		logger.l7dlog(Level.ERROR, "MigCfgUtilityErr_NoConfigClient",null);
    		return false;
    	}  	
    	commonBundle = ResourceBundle.getBundle("Common");
		stageBundle = ResourceBundle.getBundle("Stage3"); 		
		prompter = new Prompter(commonBundle, stageBundle);
		foundProperties = new ArrayList<KeyValue>();
		newProperties = new ArrayList<KeyValue>();
		overWrite = false;
		return true;
    }
	/**
	 * Returns the same result as init(), but keeps migConfig even when init fails.
	 */
	public boolean init(MigConfig migConfig)
	{
		boolean initSuccess = init();
		migrationConfig = migConfig;
		if (initSuccess)
			return true;
		return false;
	}
	
	public boolean ReadAndPrompt(IMigData migData) throws AbortException
	{
		Category cat = null;
		String catName = null; 
		int overWriteCount = 0;
		for(int i=0;i<migData.Count();i++)
		{
			KeyValue keyValue = (KeyValue)migData.GetObject(i);
			String varSpec = keyValue.getKey();
			String value = (String)keyValue.getValue();
			// Each key needs at least one dot: "a.b.c" gives category "a.b" and property "c".
			int idx = varSpec.lastIndexOf('.');
			String tempcatName = varSpec.substring(0, idx);
			String propName = varSpec.substring(idx + 1);
			// A category is fetched only when it differs from the previous entry's, so adjacent
			// keys of one category share a single lookup; a category that comes back later in the
			// list is fetched again.
			if (!tempcatName.equals(catName))
			{
				catName = tempcatName;
				cat = configClient.getApplicationCategory(catName);
			}
			
			// A missing category or property gives null, and the entry is then treated as new.
			String oldval= (cat == null) ? null : cat.getStringProperty(propName);
			
			// Entries whose stored value equals the new one also go to newProperties and are
			// written again unchanged.
			if(oldval != null && !oldval.equals(value))
			{	
				overWriteCount++;
				logger.l7dlog(Level.INFO, "MigCFGUtilityPrompt_OldVal", new Object[]{propName,oldval},null);
                prompter.userMsg("MigCFGUtilityPrompt_OldVal", propName, oldval);
	            logger.l7dlog(Level.INFO, "MigCFGUtilityPrompt_NewVal", new Object[]{propName,value},null);
	            prompter.userMsg("MigCFGUtilityPrompt_NewVal", propName, value);
                foundProperties.add(keyValue);
			}
			else
			{
				newProperties.add(keyValue);
			}
		}
		// The user is asked only when at least one stored value would change; otherwise overWrite
		// stays false and only newProperties is written.
		if(overWriteCount > 0)
		{
			for(int j=0; j < foundProperties.size(); j++)
			{
				KeyValue keyValue = foundProperties.get(j);
				String key = keyValue.getKey();
				String value = (String)keyValue.getValue();
				prompter.userMsg("MigCFGUtilityPrompt_KeyEqValue", key, value);
			}	
			int responce = prompter.promptForYesNo("MigCFGUtilityPromptPropOverRight", null, 
                    1); 
            // Passes the prompt's abort flag to the error container before the answer is used.
            ErrorContainer.getErrorContainer().checkAbortStatus(prompter.getPromptAborted());
            // Only an answer of 1 allows overwriting; any other answer leaves the changed values
            // as they are.
            if(responce == 1)			
			{
				overWrite = true;
			}
		}
		return true;
	}
	
	public boolean Write(IMigData migData) throws AbortException
	{
		if (!ReadAndPrompt(migData))
			return false;
		if (overWrite)
			if (!WriteCategory(foundProperties))
				return false;
		if (!WriteCategory(newProperties))
			return false;
	
		return true;
	}
	
	protected boolean WriteCategory(ArrayList<KeyValue> arrayList)
	{
		String catName = null;
		Category cat = null;
		for(int i=0; i< arrayList.size(); i++)
		{	
			KeyValue keyValue = arrayList.get(i);
			String varSpec = keyValue.getKey();
			int idx = varSpec.lastIndexOf('.');
			String tempCatName = varSpec.substring(0, idx);
			String propName = varSpec.substring(idx + 1);
			if (!tempCatName.equals(catName))
			{
				// The previous category is saved before the next one is fetched; if that save
				// fails, the method stops and later categories are not written.
				if (cat != null && !saveCategory(cat, catName))
					return false;
				catName = tempCatName;
				cat = configClient.getApplicationCategory(catName);
				// A category that cannot be fetched ends the whole list with false, and none of
				// its properties are set.
				if (cat == null)
				{
					logger.l7dlog(Level.ERROR, "MigCfgUtilityError_GetCatFailed", new Object[]{catName}, null);
					return false;
				}
			}
			cat.setStringProperty(propName, (String)keyValue.getValue());
		}
		// Earlier categories are saved as the loop moves past them; the last one is saved here.
		// An empty list saves nothing and still returns true.
		return cat == null || saveCategory(cat, catName);
	}
	
	/**
	 * Any exception from the client's save is logged and turned into false.
	 */
	private boolean saveCategory(Category cat, String catName)
	{
		try
		{
			configClient.saveApplicationCategory(cat, catName);
			return true;
		}
		catch(Exception ex)
		{
			logger.error(ex,ex);
			return false;
		}
	}
}
