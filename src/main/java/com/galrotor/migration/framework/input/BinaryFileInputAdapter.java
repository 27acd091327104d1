package com.galrotor.migration.framework.input;

import com.galrotor.management.config.Property;
import com.galrotor.migration.framework.canonical.ConfigurationFile;
import com.galrotor.migration.framework.exception.MigrationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Reads the specified binary file
 */
public class BinaryFileInputAdapter extends ConfigFileInputAdapter
{
	private static Logger logger = Logger.getLogger(BinaryFileInputAdapter.class.getName());

	/**
	 * Property name under which the hex-encoded content of this binary file is stored.
	 */
	public static final String CONTENT_PROPERTY = "content";
	
	/**
	* Constructor.  
	*/
	public BinaryFileInputAdapter(String name, File configFile)
	{
        super(name, configFile);
    }


    /**
     * Reads the file.
     */
    @Override
    public ConfigurationFile read() throws MigrationException
    {
        // The returned configuration holds a single property, CONTENT_PROPERTY, once the whole
        // file has been read.
        ConfigurationFile config = new ConfigurationFile(name, configFile);

        try 
        {
            logger.debug("Reading " + configFile.getAbsolutePath());
			InputStream is = new FileInputStream(configFile);
            // Get the size of the file
            long length = configFile.length();
        
            // You cannot create an array using a long type.
            // It needs to be an int type.
            // Before converting to an int type, check
            // to ensure that file is not larger than Integer.MAX_VALUE.
            if (length > Integer.MAX_VALUE) 
            {
                logger.debug("File is too large...Lenght of the file: " + length + " and allowed is : " + Integer.MAX_VALUE);
            }
        
            // Create the byte array to hold the data
            byte[] bytes = new byte[(int)length];
        
            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            // Read may return fewer bytes than asked, so loop until the array is full or the
            // stream reports end of file (-1).
            while (offset < bytes.length
                    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) 
            {
                offset += numRead;
            }
        
            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "+configFile.getName());
            }
            is.close();
        
            int readBytes = bytes.length;
    		// Each byte becomes exactly two hex characters, so the content string is twice the
    		// file length; an empty file gives an empty string.
    		StringBuffer hexData = new StringBuffer();
    		for (int i = 0; i<readBytes; i++)
    		{
    			// Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 gives "ff"
    			// rather than "ffffffff".
    			hexData.append(padHexString(Integer.toHexString(0xFF & bytes[i])));
    		}

			Property property = new Property(CONTENT_PROPERTY, hexData.toString());
			config.setProperty(property);
        } 
        catch(FileNotFoundException e)
        {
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
        
    /**
     * Returns the string form of an int in hex notation.
     * If necessary, the string will be padded on the left by zeroes so that 
     * two characters are contained in the returned string.
     * @param hexNum the hex number to be padded
     * @return a string with two characters
     */
    public String padHexString(String hexNum)
    {
		// Only inputs of 0..255 are expected, so toHexString yields one or two characters; for
		// example "a" becomes "0a".
		if (hexNum.length() < 2)
			return "0" + hexNum;
		else
			return hexNum;
    }
}
