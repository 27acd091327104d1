/*
 * Turns source settings into destination settings using a master map that init loads, so init must
 * succeed before Migrate is called. Init reads the partition name and master map file name from
 * system properties, then loads the map through MasterMapReaderGeneric. It fails when either
 * property is missing, when the reader's init fails, or when the map is empty. Migrate uses the
 * map to look up each source key, rewrites the key from a template and appends the result to the
 * destination data. ReadMasterMap is a separate loader for a plain key=value file and stores its
 * string values in the same masterMap.
 */
package com.galrotor.migration.utils;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public class CampLISMigrator implements IMigrator
{	
	final static boolean READ_FROM_JAR_FLAG = true;
	static MigLogger logger = (MigLogger)MigLogger.getLogger(CampLISMigrator.class);
	
	protected Hashtable<String, Object> masterMap;
	protected String partitionName;
	protected String masterMapFile;
	protected MasterMapReaderGeneric mastermapReader;
	protected MasterMapDataGeneric genData;
	private MigConfig migrationConfig = null;
	
	public CampLISMigrator()
	{
		
	}

	public boolean init()
	{
		masterMap = new Hashtable<String, Object>();
		
		Properties properties = System.getProperties();
		partitionName=properties.getProperty("PARTITION_NAME");
		if(partitionName== null)
		{
			logger.error("Error reading Partition name.");
			return false;
		}
		masterMapFile = properties.getProperty("MASTER_MAP_FILE_NAME");
		if(masterMapFile== null)
		{
			logger.error("Error reading master map file.");
			return false;
		}
		mastermapReader = new MasterMapReaderGeneric(masterMapFile);
		if(!mastermapReader.init())
		{
			return false;
		}
		masterMap = mastermapReader.readMasterMap(READ_FROM_JAR_FLAG);
		
		// Reaching this point means init has passed; an empty map still fails, because Migrate
		// could then resolve no key.
		if(masterMap.isEmpty())
		{
			logger.error("Master Map file empty");
			return false;
		}	
		return true;
	}

	public boolean init(MigConfig migConfig)
	{
		boolean initSuccess = init();
		migrationConfig = migConfig;
		if (initSuccess)
			return true;
		return false;
	}
	
	public boolean Migrate(IMigData sourceMigData, IMigData desCampMigData) throws AbortException
	{
		logger.debug("MigData count="+sourceMigData.Count());
		for(int i=0;i<sourceMigData.Count();i++)
		{
			// The first part of the key names the data source; the rest is
			// looked up in the master map.
			KeyValue keyvalue = (KeyValue)sourceMigData.GetObject(i);			
			String key = keyvalue.getKey();
			logger.debug("Key="+key);
			String destiKey;
			int dotIndex = key.indexOf(".");
			// Keys without a dot are skipped without a warning.
			if(dotIndex > -1)
			{
				String dataSouceName = key.substring(0,dotIndex);
				key = key.substring(dotIndex + 1, key .length());
				// Lookup ignores case: "MyDS.JndiName" gives data source "MyDS" and lookup key
				// "jndiname".
				String lookupKey = key.toLowerCase();
				genData =  (MasterMapDataGeneric)masterMap.get(lookupKey);
				// "dbconfig.table" is never migrated, even when the master map has an entry for
				// it.
				if(lookupKey.compareToIgnoreCase("dbconfig.table") != 0) // skip "dbconfig.table"
				{
					if(genData != null)
					{
						
						destiKey = (String)genData.tokens.get(2);
						logger.debug("Original destination key ===*"+destiKey+"*"); 
						// With data source "MyDS" and partition "p1", a template
						// "partitions._PARTITION_NAME_.dataSources._DATASOURCE_NAME_.JndiName"
						// becomes "partitions.p1.dataSources.MyDS.JndiName"; only the first
						// occurrence of each placeholder is replaced.
						destiKey = destiKey.replaceFirst("_DATASOURCE_NAME_",dataSouceName);
						destiKey = destiKey.replaceFirst("_PARTITION_NAME_",partitionName);
						logger.debug("     The replacement destination key ===*"+destiKey+"*");	   
						// Token 4 equal to "YES" lowercases the value. It is set on the source
						// KeyValue itself, so the source data changes as well.
						if(genData.tokens.get(4).equals("YES")) // To Lower case
						{
							String lowerCaseVal = ((String)keyvalue.getValue()).toLowerCase();
							keyvalue.setValue(lowerCaseVal);   						
						}		
						KeyValue newKeyValue = new KeyValue(destiKey,keyvalue.getValue());
						desCampMigData.AppendObject(newKeyValue);
					}
					else
					{
						logger.warn("Information on property "+keyvalue.getKey()+" is missing from Master Map file");
					}
				}
			}		
		}
		return true;
	}
	
	
	protected boolean ReadMasterMap(String sFileName)
	{
		try
		{
			File file= new File(sFileName);
			// An unreadable file loads nothing and still returns true.
			if(file.canRead())
			{
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String sBuffer = null;
				
				while((sBuffer = reader.readLine()) != null )
				{
					sBuffer = sBuffer.trim();
					// Blank lines and lines starting with ";" are skipped; every other line is
					// split at its first "=" into a trimmed key and value.
					if(sBuffer.length() != 0 && !sBuffer.startsWith(";"))
					{
						logger.debug(sBuffer);
						int n= sBuffer.indexOf("=");
						String sKey = sBuffer.substring(0,n);
						String sValue = sBuffer.substring(n+1,sBuffer.length());
						sKey = sKey.trim();
						sValue = sValue.trim();
						masterMap.put(sKey, sValue);
					}
				}
				reader.close();				
			}
			return true;
		}
		catch(FileNotFoundException fileNotFoundExc)
		{
			logger.error("CampLISMigrator: "+fileNotFoundExc.getMessage());
			logger.error(fileNotFoundExc,fileNotFoundExc);
			return false;
		}
		catch(IOException ioException)
		{		
			logger.error("CampLISMigrator IO Exception: "+ioException.getMessage());
			logger.error(ioException,ioException);
			return false;
		}
		
	}
}
