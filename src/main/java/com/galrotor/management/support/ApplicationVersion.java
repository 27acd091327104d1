package com.galrotor.management.support;

import com.galrotor.manager.support.SupportException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * ApplicationVersion is a utility class that presents static methods to encapsulate the
 * tasks of reading in the version and build files associated with an application at runtime. 
 */
public class ApplicationVersion {

    /**
     * Load a version and build number as we find it in a properties file on the classpath.
     * Read the first line of the indicated resource.
     *
     * @param applicationName The NAME by which the application should be identified, by people.
     *		This has no meaning within this class, but is referenced in exceptions.
     * @param versionFilename Name of the file to load as a resource.
     * @return Version The version and build information that was found in the file.
     */
    public static Version loadVersionAsResource(String applicationName, String versionFilename)
            throws SupportException {
        // validate arguments; PreCondition
        if (applicationName == null) {
            // applicationName is checked but not otherwise used in this method.
            throw new IllegalArgumentException("applicationName argument may not be null");
        }
        if (versionFilename == null) {
            throw new IllegalArgumentException("versionFilename argument may not be null");
        }

        // try to load version information from the resource
        InputStream inputStream = Version.class.getResourceAsStream("/" + versionFilename);
        // A missing resource yields a null stream rather than an exception, so absence is detected
        // here and reported as a SupportException.
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                // Only the first line is used; an empty resource gives a null line, which the
                // Version constructor cannot parse.
                String versionString = reader.readLine();
                return new Version(versionString);
            } catch (IOException ioe) {
                throw new SupportException("Error reading version file " + versionFilename, ioe);
            } finally {
                // A close failure thrown here replaces any Version already being returned or any
                // read error already being thrown.
                try {
                    reader.close();
                } catch (IOException ioe) {
                    throw new SupportException("Could not close version file "
                            + versionFilename, ioe);
                }
            }
        } else {
            throw new SupportException("Version properties file '" + versionFilename
                    + "' was not found in classpath. Default values will be used.");
        }
    }

    /**
     * Load a version and build number as we find it in a local file.
     * Read the first line of the indicated file, and return an associated Version
     * object with the information we find.
     *
     * @param applicationName The NAME by which the application should be identified, by people.
     *		This has no meaning within this class, but is referenced in exceptions.
     * @param versionFile     File from which to load the version data
     * @return The version read from the file.
     */
    public static Version loadVersionAsFile(String applicationName, File versionFile)
            throws SupportException {
        // validate arguments; precondition
        if (applicationName == null) {
            throw new IllegalArgumentException("applicationName argument may not be null");
        }
        if (versionFile == null) {
            throw new IllegalArgumentException("versionFile argument may not be null");
        }

        // read the version information
        try {
            // Opening the stream here, outside the inner try, lets a missing file surface as
            // FileNotFoundException and be caught by the outer handler with its own message.
            FileInputStream inputStream = new FileInputStream(versionFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                // Only the first line is read; an empty file gives a null line, which the Version
                // constructor cannot parse.
                String versionString = reader.readLine();
                return new Version(versionString);
            } catch (IOException ioe) {
                throw new SupportException("Error occurred while reading version from file "
                        + versionFile.getName()
                        + ". Error was: " + ioe.getMessage(), ioe);
            } finally {
                // A close failure thrown here replaces any Version already being returned or any
                // read error already being thrown.
                try {
                    reader.close();
                } catch (IOException ioe) {
                    throw new SupportException("Could not close version file " + versionFile, ioe);
                }
            }
        } catch (FileNotFoundException fnfe) {
            throw new SupportException("Version file "
                    + versionFile + " not found. ", fnfe);
        }
    }
}
