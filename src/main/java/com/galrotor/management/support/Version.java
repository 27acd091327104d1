/*
 * Version holds a five-part number (major, minor, maintenance, patch, build), free text called
 * extra, a name and a list of nested component versions. It is parsed either from a string shaped
 * "major.minor.maintenance.patch.build extra" or from an XML document in which each "version"
 * element carries name and value attributes and nests its components' "version" elements.
 * getVersionAsDocument writes that same element shape back, using getFullVersion as the value.
 * Numeric parts that are missing or unparsable keep their defaults.
 */
package com.galrotor.management.support;

import com.galrotor.manager.utils.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class Version {

    protected static final String SEPARATOR = ".";
    private static final int MAJOR_DEFAULT = 1;
    private static final int MINOR_DEFAULT = 0;
    private static final int MAINTENANCE_DEFAULT = 0;
    private static final int PATCH_DEFAULT = 0;
    private static final int BUILD_NUMBER_DEFAULT = 1;
    private int major = MAJOR_DEFAULT;
    private int minor = MINOR_DEFAULT;
    private int maintenance = MAINTENANCE_DEFAULT;
    private int patch = PATCH_DEFAULT;
    private int buildNumber = BUILD_NUMBER_DEFAULT;
    private String extra;
    /**
     * Left package-visible; VersionRegistrar reads this list directly instead of through the
     * copying getter.
     */
    Vector<Version> componentVersions = new Vector<Version>();
    String name = "";

    public Version(int major, int minor, int maintenance, int patch) {
        this(major, minor, maintenance, patch, BUILD_NUMBER_DEFAULT);
    }

    public Version(int major, int minor, int maintenance, int patch, int buildNumber) {
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.patch = patch;
        this.buildNumber = buildNumber;
    }

    /**
     * Create the Version from a string readin in from our resource file.
     * It should be of this format:
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;major.minor.maintenance.patch.buildNumber extra
     */
    public Version(String versionString) {
        buildFromString(versionString);
    }

    private void buildFromString(String versionString) {
        // Everything after the first space becomes extra, e.g. "3.2.1.0.45 beta 2" gives extra
        // "beta 2" and leaves "3.2.1.0.45" to tokenize.
        int extraIndex = versionString.indexOf(' ');
        if (extraIndex != -1) {
            extra = versionString.substring(extraIndex + 1).trim();
            versionString = versionString.substring(0, extraIndex);
        }
        // StringTokenizer merges consecutive separators and skips empty tokens, so "1..2" sets
        // major 1 and minor 2.
        StringTokenizer tokenizer = new StringTokenizer(versionString, SEPARATOR);
        int tokenIndex = 1;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            switch (tokenIndex) {
                case 1:
                    major = getIntValue(token, MAJOR_DEFAULT);
                    break;
                case 2:
                    minor = getIntValue(token, MINOR_DEFAULT);
                    break;
                case 3:
                    maintenance = getIntValue(token, MAINTENANCE_DEFAULT);
                    break;
                case 4:
                    patch = getIntValue(token, PATCH_DEFAULT);
                    break;
                case 5:
                    buildNumber = getIntValue(token, BUILD_NUMBER_DEFAULT);
                    break;
                // Any token past the fifth is put in front of the existing extra, e.g.
                // "1.2.3.4.5.x rc" gives extra "x rc", and "1.2.3.4.5.a.b" gives "b a".
                default:
                    extra = token + (StringUtil.isEmpty(extra) ? "" : " " + extra);
                    break;
            }
            tokenIndex++;
        }
    }

    /**
     * Create a version based on the XML version document.
     *
     * @param versionDocument XML document
     */
    public Version(Document versionDocument) {
        this(versionDocument.getRootElement());
    }

    /**
     * Recurses into each child "version" element, so the component tree is built depth-first in
     * document order.
     */
    private Version(Element versionElement) {
        name = versionElement.getAttributeValue("name");
        buildFromString(versionElement.getAttributeValue("value"));

        List<Element> componentVersionElements = versionElement.getChildren("version");
        for (Element componentVersion : componentVersionElements) {
            componentVersions.add(new Version(componentVersion));
        }
    }

    public Version() {
        // Empty
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMaintenance() {
        return maintenance;
    }

    public int getPatch() {
        return patch;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getExtra() {
        return StringUtil.nonNull(extra);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Leaves out the build number and extra; toString uses this form.
     */
    public String getSimpleVersion() {
        return major + SEPARATOR + minor + SEPARATOR + maintenance + SEPARATOR + patch;
    }

    public String getFullVersion() {
        String versionString = getSimpleVersion() + SEPARATOR + buildNumber;
        // Extra is appended after a space only when it is not blank, e.g. "1.0.0.0.7 beta".
        return StringUtil.isBlank(extra) ? versionString : versionString + " " + extra;
    }

    /**
     * Get the version packed into a single int:
     * the major version number is shifted into bits 24 and up,
     * the minor version number into bits 16-23,
     * and the maintenance version number occupies the low bits.
     * The patch and build numbers are not included.
     */
    public int getVersionNumber() {
        // With major 2, minor 5 and maintenance 3 the result is 0x02050003. Minor must fit in
        // 0-255 and maintenance in 0-65535, or their bits overlap the field above; a major above
        // 127 makes the int negative.
        return (this.major << 24) | (this.minor << 16) | (this.maintenance);
    }

    @Override
    public String toString() {
        return getSimpleVersion();
    }

    public Document getVersionAsDocument() {
        return new Document(createVersionElement(this));
    }

    /**
     * Mirrors the private Element constructor, recursing through each component so the output can
     * be read back by Version(Document).
     */
    private Element createVersionElement(Version version) {
        Element versionElement = new Element("version");
        versionElement.setAttribute("name", version.getName());
        versionElement.setAttribute("value", version.getFullVersion());
        Vector<Version> componentVersions = version.getComponentVersions();
        for (Iterator<Version> iter = componentVersions.iterator(); iter.hasNext();) {
            Version componentVersion = iter.next();
            versionElement.addContent(createVersionElement(componentVersion));
        }
        return versionElement;
    }

    /**
     * A token that Integer.parseInt rejects, such as "x" in "1.x", silently gives the supplied
     * default (0 for minor).
     */
    private int getIntValue(String value, int defaultValue) {
        int intValue = defaultValue;
        try {
            intValue = Integer.parseInt(value);

        } catch (NumberFormatException e) {
        }
        return intValue;
    }

    public void addComponentVersion(Version componentVersion) {
        // No null or duplicate check is made; the same Version can be added twice.
        componentVersions.add(componentVersion);
    }

    /**
     * Vector.clone is shallow: adding to or removing from the copy leaves this list alone, but the
     * contained Version objects are shared.
     */
    public Vector<Version> getComponentVersions() {
        // return a copy, so we can't change the real guy
        return (Vector<Version>) this.componentVersions.clone();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
