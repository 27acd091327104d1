/*
 * Maps source pairs to destination pairs through a master map that init loads from the file named
 * by the system property MASTER_MAP_FILE_NAME. Each source key is looked up exactly as given, with
 * no prefix stripping or placeholder filling. Token 2 of the entry found becomes the destination
 * key, and the value is copied unchanged. Keys missing from the map are logged as warnings and
 * skipped, so Migrate always returns true.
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

import org.apache.log4j.Level;

public class CampMigrator implements IMigrator
{
	final static boolean READ_FROM_JAR_FLAG = true;
	static MigLogger logger = (MigLogger)MigLogger.getLogger(CampMigrator.class);
	
	protected Hashtable<String, Object> masterMap;
	protected MasterMapReaderGeneric mastermapReader;
	protected MasterMapDataGeneric genData;
	protected String masterMapFile;
	private MigConfig migrationConfig = null;

	/**
	 * Errors are logged through localized message keys, and init returns false when the property
	 * is missing, the reader fails to initialize, or the map is empty.
	 */
	public boolean init()
	{
		masterMap = new Hashtable<String, Object>();
		
		Properties properties = System.getProperties();
		masterMapFile = properties.getProperty("MASTER_MAP_FILE_NAME");
		if(masterMapFile== null)
		{
			logger.l7dlog(Level.ERROR, "MigCampUtilityError_MapReadFailed",null);
			return false;
		}
		mastermapReader = new MasterMapReaderGeneric(masterMapFile);
		if(!mastermapReader.init())
		{
			return false;
		}
		masterMap = mastermapReader.readMasterMap(READ_FROM_JAR_FLAG);
		
		if(masterMap.isEmpty())
		{
			logger.l7dlog(Level.ERROR, "MigCampUtilityError_MasterMapEmpty",null);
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
		for(int i=0;i<sourceMigData.Count();i++)
		{
			KeyValue keyvalue = (KeyValue)sourceMigData.GetObject(i);
			
			// The full key is used, so it must match the map's key exactly; CFGReader has already
			// lowercased the keys it produces.
			genData =  (MasterMapDataGeneric)masterMap.get(keyvalue.getKey());
			if(genData != null)
			{
				KeyValue newKeyValue = null;
				newKeyValue = new KeyValue((String)genData.tokens.get(2),keyvalue.getValue());
				desCampMigData.AppendObject(newKeyValue);
			}
			else
			{
				logger.l7dlog(Level.WARN, "MigCampUtilityError_MapPropNotFound",new Object[]{keyvalue.getKey()},null);
			}
		}
		return true;
	}
		
	/**
	 * Stores trimmed raw string pairs split at the first '='. An unreadable file leaves the map
	 * unchanged and returns true.
	 */
	protected boolean ReadMasterMap(String sFileName)
	{
		try
		{
			File file= new File(sFileName);
			if(file.canRead())
			{
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String sBuffer = null;
				
				while((sBuffer = reader.readLine()) != null )
				{
					sBuffer = sBuffer.trim();
					if(sBuffer.length() != 0 && !sBuffer.startsWith(";"))
					{
						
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
			logger.error(fileNotFoundExc,fileNotFoundExc);
			return false;
		}
		catch(IOException ioException)
		{		
			logger.error(ioException,ioException);
			return false;
		}
		
	}
}
