/*
 * Reads a text file line by line and stores its whole content as one property named "content" in a
 * new ConfigurationFile. A missing file or a read error is wrapped in a MigrationException.
 */
package com.galrotor.migration.framework.input;

import com.galrotor.management.config.Property;
import com.galrotor.migration.framework.canonical.ConfigurationFile;
import com.galrotor.migration.framework.exception.MigrationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Reads the specified text file
 */
public class TextFileInputAdapter extends ConfigFileInputAdapter
{
	private static Logger logger = Logger.getLogger(TextFileInputAdapter.class.getName());

	/**
	 * Property name under which the content of this text file is stored.
	 */
	public static final String CONTENT_PROPERTY = "content";
	
	/**
	* Constructor.  
	*/
	public TextFileInputAdapter(String name, File configFile)
	{
        super(name, configFile);
    }


    /**
     * Reads the file.
     */
    @Override
    public ConfigurationFile read() throws MigrationException
    {
        ConfigurationFile config = new ConfigurationFile(name, configFile);

        try 
        {
            logger.debug("Reading " + configFile.getAbsolutePath());
            BufferedReader file = new BufferedReader(new FileReader(configFile));
			
			// Starting from an empty string means an empty file still yields a content property,
			// with value "".
			String content = "";
            String line = null;
            while((line = file.readLine()) != null)
            {
                // readLine drops each line's terminator, so every line is re-terminated with the
                // platform separator. For example, "a\r\nb" read on Unix becomes "a\nb\n". A last
                // line without a terminator still gets one.
                content += line + System.getProperty("line.separator");
			}
			// Reached only when every line was read; content is stored after the close.
			file.close();
			
			Property property = new Property(CONTENT_PROPERTY, content);
			config.setProperty(property);
        } 
        catch(FileNotFoundException e)
        {
            throw new MigrationException(
                "The configuration file " + configFile.getAbsolutePath() 
                + " was expected, but it was missing."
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
