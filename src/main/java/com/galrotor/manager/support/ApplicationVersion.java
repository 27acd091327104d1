package com.galrotor.manager.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A convenience class for extracting application version information from a file.
 *
 */
public class ApplicationVersion
{

    /**
     * Reads the application version from a file on the classpath; the file 
     * should be in the root of the classpath and have the application
     * version as the first line. 
     * 
     * @param applicationName  the name of the application from which the version
     *                         information is needed.  May not be null.
     * @param versionFilename  the name of the file containing the version
     *                         information.  May not be null.
     * @return the application "version type" information read from the file.
     * @throws IllegalArgumentException if any input paramter is null
     * @throws SupportException if a problem is enountered attempting to read
     *                          the file from the classpath
     */
    public static Version loadVersionAsResource(String applicationName,
                                                String versionFilename) throws SupportException
    {
        // applicationName is only checked for null and is not otherwise used when reading.
        if(applicationName == null)
        {
            throw new IllegalArgumentException( "applicationName argument may not be null" );
        }
        if(versionFilename == null)
        {
            throw new IllegalArgumentException( "versionFilename argument may not be null" );
        }
        // The leading slash makes the lookup start at the classpath root instead of the package of
        // Version.
        InputStream is = Version.class.getResourceAsStream("/" + versionFilename);
        if( is != null )
        {
            // The reader uses the platform default charset, so a version line with non-ASCII text
            // depends on the host settings.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try
            {
                // Only the first line is read; an empty file gives a null line, which Version
                // parsing does not accept.
                String firstLine = reader.readLine();
                return new Version(firstLine);
            }
            catch(IOException ioe)
            {
                throw new SupportException("Error reading version file " +
                    versionFilename, ioe);
            }
            finally
            {
                // Closing in finally also closes the underlying resource stream; a failure to
                // close replaces any version already returned or exception already thrown.
                try
                {
                    reader.close();
                }
                catch(IOException ioe)
                {
                    throw new SupportException("Could not close version file " +
                        versionFilename, ioe);
                }
            }
        }
        else
        {
            // If we can't find the file on the classpath throw an exception. 
            throw new SupportException(
                "Version properties file '" + 
                versionFilename +
                "' was not found in classpath. Default values will be used." );    
        }
    }
    
    /**
     * Reads the application version from a file on the filesystem. 
     * 
     * @param applicationName  the name of the application from which the version
     *                         information is needed.  May not be null.
     * @param versionFile  the file containing the version
     *                         information.  May not be null.
     * @return  the application "version type" information read from the file.
     * @throws IllegalArgumentException if any input paramter is null
     * @throws SupportException if a problem is enountered attempting to read
     *                          the file from the filesystem
     */
    public static Version loadVersionAsFile(String applicationName,
                                            File versionFile) throws SupportException
    {
        if(applicationName == null)
        {
            throw new IllegalArgumentException( "applicationName argument may not be null" );
        }
        if(versionFile == null)
        {
            throw new IllegalArgumentException( "versionFile argument may not be null" );
        }
        try
        {
            // FileNotFoundException from opening the file is caught by the outer handler and
            // wrapped as a SupportException.
            FileInputStream is = new FileInputStream(versionFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try
            {
                String firstLine = reader.readLine();
                return new Version(firstLine);
            }
            catch(IOException ioe)
            {
                throw new SupportException(
                    "Error occurred while reading version from file " +
                    versionFile.getName() + ". Error was: " +
                    ioe.getMessage(), ioe );
            }
            finally
            {
                // A close failure here overrides both the successful return and any read error
                // from the try block.
                try
                {
                    reader.close();
                }
                catch(IOException ioe)
                {
                    throw new SupportException("Could not close version file " +
                        versionFile, ioe);
                }
            }
        }
        catch(FileNotFoundException fnfe)
        {
            throw new SupportException( "Version file " +
                versionFile +
                " not found. ", fnfe );
        }
    }
}
