package com.galrotor.manager.support;

import com.galrotor.manager.utils.StringUtil;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A representation of a version of the software product or component.
 * Defines the major, minor, maintenance and build number, patch and interim fix if applicable.
 * The remaining 'extra' portion is not broken down further.
 *
 */
public class Version
{

    public static final String SEPARATOR = ".";
    public static final char SEPARATOR_AS_CHAR = '.';
    public static final String INTERIM_FIX_PREFIX = "IF";
    public static final String INTERIM_FIX_SEPARATOR = "_";
    protected static final int MAJOR_DEFAULT = 1;
    protected static final int MINOR_DEFAULT = 0;
    protected static final int MAINTENANCE_DEFAULT = 0;
    protected static final int PATCH_DEFAULT = 0;
    protected static final int BUILD_NUMBER_DEFAULT = 0;
    protected static final int INTERIM_FIX_DEFAULT = 0;


    private int major      = MAJOR_DEFAULT;
    private int minor      = MINOR_DEFAULT;
    private int maintenance= MAINTENANCE_DEFAULT;
    private int patch      = PATCH_DEFAULT;
    private int interimFix = INTERIM_FIX_DEFAULT;
    private int buildNumber= BUILD_NUMBER_DEFAULT;
    private String extra;

    /**
     * Package-visible so VersionRegistrar can walk the component list directly without the copy
     * made by getComponentVersions.
     */
    Vector<Version> componentVersions = new Vector<Version>();
    String name=""; // Name of application component

    /**
     * When false the interim fix is left out of the simple version, giving four parts instead of
     * five.
     */
    private boolean isIfApplicable; // flag to determine whether to use IFs in the version string


    /**
     * Constructs a new version object from scratch.
     * @param major the major number.
     * @param minor the minor number.
     * @param maintenance the version maintenance number.
     * @param patch the version patch number.
     * @param interimFix the interim fix.
     * @param buildNumber the build number.
     */
    public Version(int major, int minor, int maintenance, int patch, int interimFix, int buildNumber)
    {
        this.major  = major;
        this.minor  = minor;
        this.maintenance = maintenance;
        this.patch = patch;
        this.buildNumber = buildNumber;
        this.interimFix=interimFix;
        isIfApplicable = true;
    }
    /**
     * Constructs a new version object without an interim fix.
     * @param major the major number.
     * @param minor the minor number.
     * @param maintenance the version maintenance number.
     * @param patch the version patch number.
    */
    public Version(int major, int minor, int maintenance, int patch)
    {
        this (major,minor,maintenance, patch, INTERIM_FIX_DEFAULT, BUILD_NUMBER_DEFAULT);
        // Runs after the delegated constructor has set the flag to true, so this constructor
        // always produces a version without an interim fix.
        isIfApplicable = false;
    }

  /**
     * Creates an instance of the version object from a simple dot delimited string
     * @param versionString the input string in the format of:
     * [major].[minor].[maintenance].[patch].[interimFix].[buildNumber] [extra]
     */

    public Version(String versionString)
    {
        // A null string fails with a NullPointerException inside buildFromString.
        buildFromString(versionString);
    }

    /**
     * Creates a new version from a version document.
     * @param versionDocument the document containing the version information
     */
    public Version(Document versionDocument)
    {
        // Only the root element is used; nested version elements become component versions.
        this(versionDocument.getRootElement());
    }

     /**
     * Default constructor.
     */
    public Version(){}

    public int getMajor()
    {
        return major;
    }

    public  int getMinor()
    {
        return minor;
    }

    public  int getMaintenance()
    {
        return maintenance;
    }

    public  int getPatch()
    {
        return patch;
    }
    /**
     * return numeric value of interim fix
     *
     */
    public int getInterimFixAsNumber() {
        return interimFix;
    }

    public  int getBuildNumber()
    {
        return buildNumber;
    }

    public  String getExtra()
    {
        // Never returns null; an unset extra is reported as an empty string.
        return  StringUtil.nonNull(extra);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    /**
     * Gets the simple version for this version object.
     * The simple version includes the major, minor, maintenance
     * and patch numbers, plus the interim fix if applicable.
     * @return a string containing major.minor.maintenance.patch[.interimFix]
     */
    public String getSimpleVersion()
    {
        String str = major + SEPARATOR + minor + SEPARATOR + maintenance + SEPARATOR + patch;
        if(isIfApplicable)
        {
            str+= SEPARATOR + interimFix;
        }
        return str;
    }
    /**
     * Gets the string representation of a version.
     * this includes the simple version and the buildNumber plus the extra info
     */
    public String getFullVersion()
    {
        String version = getSimpleVersion() + SEPARATOR + buildNumber;

        return StringUtil.isBlank(extra) ? version : version + " " + extra;
    }
    /**
     * gets a numerical representation of the version
     * built from the major, minor and maintenance numbers
     */
    public int getVersionNumber()
    {
        // Example: 9.1.2 gives 9<<24 | 1<<16 | 2 = 151060482. Patch, interim fix and build do not
        // take part, and a minor above 255 or a maintenance above 65535 would overlap the higher
        // fields.
        return major << 24 |        // 8 bits each
               minor << 16 |        // as a block
               maintenance;         // of bytes
    }
    /**
     * Gets a string representation of this version object.
     * @return a string containing the simple version.
     * @see #getSimpleVersion()
     */
    @Override
    public String toString()
    {
        return getSimpleVersion();
    }
    /**
     * Gets the document representation of a version.
     * @return a document containing version information
     */
    public Document getVersionAsDocument()
    {
        return new Document(createVersionElement(this));
    }

    /**
     * Adds a component version.
     * @param componentVersion a component version to add.
     */
    public void addComponentVersion(Version componentVersion)
    {
        componentVersions.add(componentVersion);
    }

    /**
     * Gets the list of component versions for this version.
     * @return a <code>Vector</code> containing a collection of
     * <code>Version</code> objects - may be empty
     */
    public Vector<Version> getComponentVersions()
    {
        // Returns a copy, so changes to the returned vector do not alter this version's
        // components.
        return (Vector<Version>)componentVersions.clone();
    }
    /**
     * Gets the name of this version object.
     * @return the string identifying this version object
     */
    public  String getName()
    {
        return name;
    }
    /**
     * Sets the name of this version object.
     * @param name the name to set for this version object
     */
    public void setName(String name)
    {
        this.name = name;
    }


    //////////////
    // Private methods
    // Creates the version from an element
    private Version(Element versionElement)
    {
        // Name and value come from attributes; a missing value attribute makes buildFromString
        // throw a NullPointerException.
        name = versionElement.getAttributeValue("name");
        buildFromString(versionElement.getAttributeValue("value"));
        List<Element> componentVersionElements = versionElement.getChildren("version");

        for (Element componentVersion :componentVersionElements)
        {
            componentVersions.add(new Version(componentVersion));
        }
    }

    //Builds a version object from the string.
    private void buildFromString(String versionString )
    {
        // Everything after the first space is kept as extra; the rest is split on dots.
        int extraIndex = versionString.indexOf(' ');
        if (extraIndex != -1)
        {
            this.extra = versionString.substring(extraIndex+1).trim();
            versionString = versionString.substring(0, extraIndex);
        }
        StringTokenizer tokenizer = new StringTokenizer(versionString, ".");
        //count number of "."
        int tokens = tokenizer.countTokens() - 1; //correct for off by one
        if (tokens == 4)
        {
            isIfApplicable = false;
        }
        else
        {
            isIfApplicable = true;
        }
        int i = 1;
        String token;

        while (tokenizer.hasMoreTokens())
        {
            token = tokenizer.nextToken();
            switch(i)
            {
                case 1: this.major = getIntValue(token, MAJOR_DEFAULT); break;
                case 2: this.minor = getIntValue(token, MINOR_DEFAULT); break;
                case 3: this.maintenance = getIntValue(token, MAINTENANCE_DEFAULT); break;
                case 4: this.patch = getIntValue(token, PATCH_DEFAULT); break;
                // With an interim fix the fifth token is the fix; a non-numeric value here throws
                // NumberFormatException instead of falling back to the default.
                case 5:
                    if ( isIfApplicable ) {
                    this.interimFix = getInterimFixValue(token,  INTERIM_FIX_DEFAULT); break;
                    }
                    // without an interim fix the fifth token is the build number
                case 6: this.buildNumber = getIntValue(token, BUILD_NUMBER_DEFAULT); break;
                default:
                    // Tokens past the sixth are put in front of any existing extra text, separated
                    // by a space.
                    this.extra = token + (StringUtil.isEmpty(extra) ? "" : " " + extra);
                    break;
            }
            i++;
        }
    }

    // Turns a Version object into a version document element
    private Element createVersionElement(Version version)
    {
        Element versionElement = new Element("version");
        // The full version, including build and extra, is written so that reading the element back
        // restores the same values.
        versionElement.setAttribute("name",version.getName());
        versionElement.setAttribute("value",version.getFullVersion());
        Vector<Version> componentVersions = version.getComponentVersions();

        for (Version componentVersion : componentVersions)
        {
            versionElement.addContent(createVersionElement(componentVersion));
        }
        return versionElement;
    }

    /**
     * Parses the value, returning the default if it is not numeric
     *
     */
    private int getIntValue(String value, int defaultValue)
    {
        int intValue = defaultValue;
        try
        {
            // Non-numeric parts such as "x" quietly take the default for that position.
            intValue = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            //do nothing
        }
        return intValue;
    }

    /**
     * Parses the interim fix value, returning the default
     * for a null or empty string
     *
     */
    private int getInterimFixValue(String inputString, int defaultValue)
    {
        int returnValue = defaultValue;
        if (inputString != null && inputString.length() > 0)
        {
            // Unlike getIntValue, a non-numeric interim fix is not caught and propagates to the
            // caller.
            returnValue = Integer.parseInt(inputString);
        }

        return returnValue;
    }
}
