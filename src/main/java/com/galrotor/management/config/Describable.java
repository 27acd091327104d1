package com.galrotor.management.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;

/**
 * Objects that can be described, in various locales.
 *
 */
public class Describable
{
    /**
     * Descriptions start out absent; the map is created on the first addDescription call.
     */
    public Describable() {
    }

    /**
     * Gets the description of some entity in the specified locale.
     * If no description is provided, this method returns null.
     * @param descriptionLocale Locale describing the desired description.
     * @return The description in the specified locale
     */
    public String getDescription(Locale descriptionLocale) {
        // Also returns null when the map exists but holds nothing for this exact Locale; no
        // fallback to a language-only locale takes place.
        if (descriptionMap == null)
            return null;
        return (String)descriptionMap.get(descriptionLocale);
    }

    /**
     * Adds a description for this entity in the specified locale.
     * @param descriptionLocale Locale describing the desired description.
     * @param description String to use as the description in the given locale.
     */
    public void addDescription(Locale descriptionLocale, String description) {
        // The map is created lazily, so objects without descriptions carry no map.
        if (descriptionMap == null)
            descriptionMap = new HashMap();

        descriptionMap.put(descriptionLocale, description);
    }

    /**
     * Sets the whole map of descriptions indexed by locale,
     * wholesale.
     * If the passed-in param is null, the descriptions internal map is set to
     * null as well.
     * @param descriptionMap Map of locales to descriptions -- the description
     *      for locale X can be found under key X in the map.
     */
    public void setDescriptionMap(Map descriptionMap) {
        // The map is stored by reference, so later changes made by the caller are visible here.
        this.descriptionMap = descriptionMap;
    }

    public Map getDescriptionMap() {
        return descriptionMap;
    }

    // Constants for getBooleanAttribute method
    public static final int UNSPECIFIED = 0;
    /**
     * INHERITED_TRUE is never returned by getBooleanAttribute; it is set through setters such as
     * setHidden.
     */
    public static final int INHERITED_TRUE = 1;
    public static final int SPECIFIED_TRUE = 2;
    public static final int SPECIFIED_FALSE = 3;

    /**
     * Returns one of the constant integers that identifies a boolean attribute's value.
     * @param element JDOM XML element to query for a boolean attribute.
     * @param attribute Name of the attribute to get.
     * @return Returns one of UNSPECIFIED, SPECIFIED_TRUE or SPECIFIED_FALSE
     */
    public static int getBooleanAttribute(Element element, String attribute) {
        String value = element.getAttributeValue(attribute);
        if (value == null)
            return UNSPECIFIED;
        // Matching ignores case and surrounding whitespace, so " YES " counts as true.
        value = value.trim().toLowerCase();
        if (value.compareTo("true") == 0)
            return SPECIFIED_TRUE;
        if (value.compareTo("false") == 0)
            return SPECIFIED_FALSE;
        if (value.compareTo("yes") == 0)
            return SPECIFIED_TRUE;
        if (value.compareTo("no") == 0)
            return SPECIFIED_FALSE;
        if (value.compareTo("1") == 0)
            return SPECIFIED_TRUE;
        if (value.compareTo("0") == 0)
            return SPECIFIED_FALSE;

        // unrecognized
        return UNSPECIFIED;
    }

    // ----------------------------------------------------------------
    //   Instance members
    // ----------------------------------------------------------------

    private Map descriptionMap = null;
}
