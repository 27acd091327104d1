/*
 * Reads a text .cfg file line by line and appends each "key=value" line to migData as a KeyValue.
 * Each key is prefixed with the file's base name and lowercased, so for "/x/dbconfig.cfg" with
 * separator "/", the line "Table = T" becomes ("dbconfig.table", "T"). Read uses the path
 * separator from migrationConfig, so init(MigConfig) must be called first.
 */
package com.galrotor.migration.utils;

import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * CFGReader - This class reads all the properties of a .cfg file and appends them to the migration data
 */


public class CFGReader implements IReader
{
	static MigLogger logger = (MigLogger)MigLogger.getLogger(CFGReader.class);
	public CFGReader()
	{
	}
	private MigConfig migrationConfig = null;
	public boolean init()
	{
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
	
	public boolean Read(String sFileName, IMigData migData)
	{
		try
		{				
			int lastSlashIndex = 0;
			String pathSeperator = migrationConfig.getPathSeperator();
			lastSlashIndex = sFileName.lastIndexOf(pathSeperator);
			// Drops the last four characters as the extension. If the separator is absent,
			// lastIndexOf gives -1, so the name starts at index 0.
			String sConfigfileType = sFileName.substring(lastSlashIndex+1,sFileName.length()-4);
			FileInputStream inputStream = new FileInputStream(sFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF8"));
			String sBuffer = null;
					   			
			while((sBuffer = reader.readLine()) != null )
			{
				sBuffer = sBuffer.trim();
				// Blank lines and lines starting with ';' are skipped, and lines without '=' are
				// ignored below.
				if(sBuffer.length() != 0 && !sBuffer.startsWith(";"))
				{
					
					// The split happens at the first '=', so a value may itself contain '='.
					int n= sBuffer.indexOf("=");
					if (n > -1)
					{
						String sKey = sBuffer.substring(0,n);
						String sValue = sBuffer.substring(n+1,sBuffer.length());
						sKey = sKey.trim();
						sKey  =  sConfigfileType +"." +sKey;
						// The whole key, prefix included, is lowercased, while the value keeps its
						// case.
						sKey  =  sKey.toLowerCase();
						sValue = sValue.trim();
						KeyValue keyvalue = new KeyValue(sKey,sValue);
						migData.AppendObject(keyvalue);
					}
				}
			}
			reader.close();
			return true;
		}
		catch(FileNotFoundException fileNotFoundExp)
		{
			// A missing file or a read error is logged and reported as false. Pairs appended
			// before a read error stay in migData.
			logger.error("CFGReader file not found exception: "+fileNotFoundExp.getMessage());
			return false;
			
		}
		catch(IOException ioExpection)
		{
			logger.error("CFGReader IO Execption: "+ioExpection.getMessage());
			return false;
		}
	}
}
