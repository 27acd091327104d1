package com.galrotor.afc.utils;

import com.galrotor.manager.utils.StringUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * This class handles versioning information.
 * <p>
 * This class expects a standard text file of name "&lt;AppName&gt;.version" containing on the first line
 * a single text of the same structure as the parameter of the Version(String) constructor.
 * The version number format is: "MAJOR.MINOR.MAINT.BUILD_NUMBER EXTRA"
 *
 */
public class Version {

    /**
     * Factory method for loading version info from a file with a standard appName.version format.
     * @param appName application name
     * @return Version instance
     */
    public static Version loadApplicationVersion(String appName) {
        return loadVersionAsResource(appName + ".version");
    }


    /**
     * Factory method for loading version info from a standard version file.
     * @param versionFile file representing the version file.
     * @return Version instance.
     */
    public static Version loadVersion(File versionFile) {
        return loadVersionAsFile(versionFile);
    }


    private static final String SEPARATOR = ".";
    private static final int MAJOR_DEFAULT = 1;
    private static final int MINOR_DEFAULT = 0;
    private static final int MAINTENANCE_DEFAULT = 0;
    private static final int BUILD_NUMBER_DEFAULT = 1;

    private int major;
    private int minor;
    private int maintenance;
    private int buildNumber;
    private String extra;


    /*
     * Default values: major and build set to 1, minor and maintenance set to 0.
     */
    {
        major = MAJOR_DEFAULT;
        minor = MINOR_DEFAULT;
        maintenance = MAINTENANCE_DEFAULT;
        buildNumber = BUILD_NUMBER_DEFAULT;
    }


    /**
     * Creates new instance of this class with the major, minor and maintenace parts of
     * the version number and default value for build number.
     *
     * @param major         major version number
     * @param minor         minor version number
     * @param maintenance   maintenance version number
     *
     * @see #Version(int, int, int, int)
     * @see #Version(String)
     */
    public Version (int major, int minor, int maintenance) {
        this(major, minor, maintenance, BUILD_NUMBER_DEFAULT);
    }


    /**
     * Creates new instance of this class.
     *
     * @param major         major version number
     * @param minor         minor version number
     * @param maintenance   maintenance version number
     * @param buildNumber   build number
     *
     * @see #Version(String)
     */
    public Version (int major, int minor, int maintenance, int buildNumber) {
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.buildNumber = buildNumber;
    }


    /**
     * Creates new instance from version information specified in a string.
     * Version string is expected to be in format MAJOR.MINOR.MAINT.BUILD_NUMBER EXTRA_TEXT
     *
     * This format PARSES data in two stages.
     * At first, everything after the first space is assumed to be
     * additional text put by user and it is saved in the <b>extra</b> field.
     *
     * Then, the first part (before space) is tokenized using '.' as delimiter.
     * The first token is assumed to be the major version number and parsed as integer.
     * Similarly, the second, third and forth token is parsed as the minor, maintenance version and the build number,
     * respectively. Any further tokens are prepended to the extra field.
     *
     * The extra field is intended to be used for additional text like "Enterprise Edition" and similar text.
     * @param version string representing the version information
     *
     * @see #Version(int, int, int)
     * @see #Version(int, int, int, int)
     */
    public Version (String version) {

        /*
         * Format: MAJOR.MINOR.MAINT.BUILD EXTRA
         */

        int extraIndex = version.indexOf(' ');
        if (extraIndex != -1) {
            extra = version.substring(extraIndex + 1).trim();
            version = version.substring(0, extraIndex);
        }

        // StringTokenizer skips empty tokens, so "4..1" yields only two tokens ("4" and "1"),
        // which fill major and minor. Maintenance keeps its default rather than shifting.
        StringTokenizer tokenizer = new StringTokenizer(version, SEPARATOR);
        int index = 1;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            switch (index) {
                case 1:
                    // Missing trailing parts keep the defaults from the instance initializer. For
                    // "3.5" the result is 3.5.0.1.
                    major = getIntValue(token, MAJOR_DEFAULT);
                    break;

                case 2:
                    minor = getIntValue(token, MINOR_DEFAULT);
                    break;

                case 3:
                    maintenance = getIntValue(token, MAINTENANCE_DEFAULT);
                    break;

                case 4:
                    buildNumber = getIntValue(token, BUILD_NUMBER_DEFAULT);
                    break;

                default:
                    // A fifth or later dot token goes in front of any existing extra. For
                    // "1.2.3.4.beta GA" extra becomes "beta GA". For "1.2.3.4.a.b" the result is
                    // "b a", because each later token is prepended.
                    extra = token + (StringUtil.isEmpty(extra) ? "" : " " + extra);
                    break;
            }

            ++index;
        }

    }


    /**
     * Creates new instance of this class with all default values (i.e. major = 1, minor = maintenance = 0,
     * buildNumber = 1).
     */
    protected Version() {
    }


    /**
     * Retuns major part of this version number.
     * @return major version number
     */
    public int getMajor() {
        return major;
    }


    /**
     * Retuns minor part of this version number.
     * @return minor version number
     */
    public int getMinor() {
        return minor;
    }


    /**
     * Retuns maintenance part of this version number.
     * @return maintenance part
     */
    public int getMaintenance() {
        return maintenance;
    }


    /**
     * Retuns build number part of this version number.
     * @return build number part of this version number.
     */
    public int getBuildNumber() {
        return buildNumber;
    }


    /**
     * Retuns extra information of this version number.
     * @return extra information (never <b>null</b>).
     */
    public String getExtra() {
        // The extra field may stay null when the string has no space and no surplus tokens, or
        // after setExtra(null). This is why callers receive nonNull rather than the raw field.
        return StringUtil.nonNull(extra);
    }


    /**
     * Set the extra information of this version number.
     * @param extra extra information (can be null)
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }


    /**
     * Get simple version number. The format is: MAJOR.MINOR.MAINT
     * @return simple version number
     */
    public String getSimpleVersion() {
        return major + SEPARATOR + minor + SEPARATOR + maintenance;
    }


    /**
     * Get full version number. The format is: MAJOR.MINOR.MAINT.BUILD [EXTRA]
     * @return full version number
     */
    public String getFullVersion() {
        String fullVersion = getSimpleVersion() + SEPARATOR + buildNumber;
        // A blank extra, including whitespace-only, is dropped along with its separating space.
        // The result is always the four numeric parts, optionally followed by " " and the extra.
        return StringUtil.isBlank(extra) ? fullVersion : (fullVersion + " " + extra);
    }


    /**
     * Get "compressed" version number which contains all three version numbers in one value:
     * major shifted by 24 bits, minor shifted by 16 bits and maintenance, combined with bitwise OR.
     * The compression is lossy.
     * @return compressed version number
     */
    public int getVersionNumber() {
        // Each field is shifted into place without masking. A minor or maintenance value of 256 or
        // more, or a negative one, bleeds into the higher fields, so two distinct versions can
        // pack to the same int. For 2.3.4 the result is (2<<24)|(3<<16)|4 = 33751044.
        return (major << 24) | (minor << 16) | maintenance;
    }



    /**
     * Expose version method.
     * @return string representation of the version number. The returned version is in "simple" format.
     */
    public String toString() {
        return getSimpleVersion();
    }


    /**
     * Gets value of the given param as an integer number.
     * If the param cannot be parsed as integer number, a default value will be returned.
     * @param param         string representing the integer number
     * @param defaultValue  default value to be returned when param is not in correct format
     * @return integer value of the param
     */
    private int getIntValue(String param, int defaultValue) {
        int result = defaultValue;
        try {
            // Integer.parseInt rejects surrounding spaces, signs other than '-', and values beyond
            // the int range. All of these fall back to the default and only print a warning.
            result = Integer.parseInt(param);
        } catch (NumberFormatException nfe) {
            System.err.println("Error: non-integer number '" + param + "' in version file. Using default value: " +
                    defaultValue);
        }

        return result;
    }


    /**
     * Helper method which creates instance of Verion from file on classpath.
     * It readers first line from file and passes it to regular Version(String) constructor.
     * @param versionFilename   name of the file with version info containing file the "version" string
     * @return Version instance based on version file
     */
    protected static Version loadVersionAsResource(String versionFilename) {
        Version result;

        try {
            // The leading "/" makes the lookup absolute from the classpath root rather than
            // relative to this class's package.
            InputStream is = Version.class.getResourceAsStream("/" + versionFilename);
            if (is != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                try {
                    // Only the first line is read. An empty resource gives a null line, and the
                    // Version(String) constructor will then throw on indexOf. That exception is
                    // not an IOException, so it is not caught here.
                    String version = r.readLine();
                    result = new Version(version);
                } finally {
                    try {
                        r.close();
                    } catch (IOException ignored) {
                    }
                }
            } else {
                System.err.println("Version properties file '" + versionFilename +
                        "' was not found in classpath. Default values will be used.");
                result = new Version();
            }
        } catch (IOException ioe) {
            System.err.println("Error occurred while reading version from file '" + versionFilename +
                    "': " + ioe.getMessage());
            result = new Version();
        }

        return result;
    }


    /**
     * Helper method which creates instance of Verion from file in given path.
     * It readers first line from file and passes it to regular Version(String) constructor.
     * @param versionFile       file with version info containing file the "version" string
     * @return Version instance based on version file
     */
    protected static Version loadVersionAsFile(File versionFile) {
        Version result = null;

        try {
            // A missing or unreadable file throws FileNotFoundException, an IOException, which is
            // handled below. The constructor either returns a stream or throws, so the null check
            // never takes its else branch.
            FileInputStream is = new FileInputStream(versionFile);
            if (is != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                try {
                    String version = r.readLine();
                    result = new Version(version);
                } finally {
                    try {
                        r.close();
                    } catch (IOException ignored) {
                    }
                }
            } else {
                System.err.println("Version properties file '" + versionFile.getName() +
                        "' was not found in path. Default values will be used.");
                result = new Version();
            }
        } catch (IOException ioe) {
            System.err.println("Error occurred while reading version from file '" + versionFile.getName() +
                    "': " + ioe.getMessage());
            result = new Version();
        }
        return result;
    }
}
