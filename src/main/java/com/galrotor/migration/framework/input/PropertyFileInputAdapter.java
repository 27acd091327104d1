/*
 * Loads the adapter's file as Java properties and copies every key and value into a new
 * ConfigurationFile as a Property, so one file yields one property per key. A missing file becomes
 * a MigrationException saying the file was expected in the migration source. Any other read
 * failure is wrapped together with the underlying exception's text.
 */
package com.galrotor.migration.framework.input;

import com.galrotor.management.config.Property;
import com.galrotor.migration.framework.canonical.ConfigurationFile;
import com.galrotor.migration.framework.exception.MigrationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the specified property file
 */
public class PropertyFileInputAdapter extends ConfigFileInputAdapter
{
	private static Logger logger = Logger.getLogger(PropertyFileInputAdapter.class.getName());

	/**
	* Constructor.  
	*/
	public PropertyFileInputAdapter(String name, File configFile)
	{
        super(name, configFile);
    }


    /**
     * Reads the file.
     */
    @Override
    public ConfigurationFile read() throws MigrationException
    {
        // Created before the try so that it can be returned after all properties have been copied
        // in; on any failure the method throws instead of returning a partly filled object.
        ConfigurationFile config = new ConfigurationFile(name, configFile);

        try 
        {
            logger.debug("Reading " + configFile.getAbsolutePath());
            Properties properties = new Properties();
            FileInputStream in = new FileInputStream(configFile);
            // Properties.load parses key=value lines, so a key that appears twice keeps only its
            // last value.
            properties.load(in);
            in.close();
				
            // Properties is a Hashtable, so this key order is unspecified and properties reach
            // config in no particular file order.
            Collection propertyNames = properties.keySet();
            Iterator iter = propertyNames.iterator();
            while(iter.hasNext())
            {
                // The cast holds because load only stores String keys.
                String propertyName = (String)iter.next();
				Property property = new Property(
                    propertyName, properties.getProperty(propertyName));
				config.setProperty(property);
            }
        } 
        catch(FileNotFoundException e)
        {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own message.
            throw new MigrationException(
                "The configuration file " + configFile.getAbsolutePath() 
                + " was expected in the migration source, but it was missing."
                , e);
        }
        catch(IOException e)
        {
            throw new MigrationException(
                "Error reading the configuration file " + configFile.getAbsolutePath()
                + "\nThe error was: " + e, e);
        }

        return config;
    }
}
