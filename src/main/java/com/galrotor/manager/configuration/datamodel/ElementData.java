package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.pattern.ValuedEnum;

import java.util.HashSet;

/**
 * The Class ElementData is the only place where we we define all the
 * configuration element types <br>
 *  All the of the element type values are found here.
 */
public class ElementData extends ValuedEnum {
    private static final long serialVersionUID = 1L;
    /**
     * The codes are contiguous, and FIRST_PROPERTY_ELEMENT to LAST_PROPERTY_ELEMENT (5..15) must
     * cover exactly the property types, so a new property type belongs at the end of that run,
     * before LAST is moved.
     */
    public static final int RESERVED_ELEMENT = 0;
    public static final int SUITE_ELEMENT = 1;
    public static final int APPLICATION_ELEMENT = 2;
    public static final int CATEGORY_ELEMENT = 3;
    public static final int SECTION_ELEMENT = 4;
    public static final int STRING_PROPERTY_ELEMENT = 5;
    public static final int NUMERIC_PROPERTY_ELEMENT = 6;
    public static final int TIME_PROPERTY_ELEMENT = 7;
    public static final int TEXT_PROPERTY_ELEMENT = 8;
    public static final int MULTIVALUE_PROPERTY_ELEMENT = 9;
    public static final int CHECKBOX_PROPERTY_ELEMENT = 10;
    public static final int DROPDOWN_PROPERTY_ELEMENT = 11;
    public static final int RADIO_PROPERTY_ELEMENT = 12;
    public static final int FILE_PROPERTY_ELEMENT = 13;
    public static final int URL_PROPERTY_ELEMENT = 14;
    public static final int INTEGER_PROPERTY_ELEMENT = 15;
    // A convenience for checking range
    public static final int FIRST_PROPERTY_ELEMENT = STRING_PROPERTY_ELEMENT;
    /**
     * Any range check written as FIRST <= code <= LAST accepts 5 through 15; appending a type
     * after INTEGER without moving LAST leaves it outside the range.
     */
    public static final int LAST_PROPERTY_ELEMENT = INTEGER_PROPERTY_ELEMENT;
    // A set of elements and an empty array, used by getInstances().
    private static HashSet instances = new HashSet();
    /**
     * This zero-length array only types the result of toArray; toArray always allocates a new
     * array of the needed size.
     */
    private static ElementData[] template = new ElementData[0];
    // The values
    /**
     * <br>  The RESERVED element.
     */
    public static final ElementData RESERVED = new ElementData(
            "RESERVED", RESERVED_ELEMENT);
    /**
     * <br>  The SUITE element.
     */
    public static final ElementData SUITE = new ElementData(
            "suite", SUITE_ELEMENT);
    /**
     * <br>  The APPLICATION element.
     */
    public static final ElementData APPLICATION = new ElementData(
            "application", APPLICATION_ELEMENT);
    /**
     * <br>  The CATEGORY element.
     */
    public static final ElementData CATEGORY = new ElementData(
            "category", CATEGORY_ELEMENT);
    /**
     * <br>  The SECTION element.
     */
    public static final ElementData SECTION = new ElementData(
            "section", SECTION_ELEMENT);
    /**
     * <br>  The STRING_PROPERTY element.
     */
    public static final ElementData STRING_PROPERTY = new ElementData(
            "string_property", STRING_PROPERTY_ELEMENT);
    /**
     * <br>  The NUMERIC_PROPERTY element.
     */
    public static final ElementData NUMERIC_PROPERTY = new ElementData(
            "numeric_property", NUMERIC_PROPERTY_ELEMENT);
    /**
     * <br>  The TIME_PROPERTY element.
     */
    public static final ElementData TIME_PROPERTY = new ElementData(
            "time_property", TIME_PROPERTY_ELEMENT);
    /**
     * <br>  The TEXT_PROPERTY element.
     */
    public static final ElementData TEXT_PROPERTY = new ElementData(
            "text_property", TEXT_PROPERTY_ELEMENT);
    /**
     * <br>  The MULTIVALUE_PROPERTY element.
     */
    public static final ElementData MULTIVALUE_PROPERTY = new ElementData(
            "multivalue_property", MULTIVALUE_PROPERTY_ELEMENT);
    /**
     * <br>  The CHECKBOX_PROPERTY element.
     */
    public static final ElementData CHECKBOX_PROPERTY = new ElementData(
            "checkbox_property", CHECKBOX_PROPERTY_ELEMENT);
    /**
     * <br>  The DROPDOWN_PROPERTY element.
     */
    public static final ElementData DROPDOWN_PROPERTY = new ElementData(
            "dropdown_property", DROPDOWN_PROPERTY_ELEMENT);
    /**
     * <br>  The RADIO_PROPERTY element.
     */
    public static final ElementData RADIO_PROPERTY = new ElementData(
            "radio_property", RADIO_PROPERTY_ELEMENT);
    /**
     * <br> To set the file path
     */
    public static final ElementData FILE_PROPERTY = new ElementData(
            "file_property", FILE_PROPERTY_ELEMENT);
    /**
     * <br> To set the URL
     */
    public static final ElementData URL_PROPERTY = new ElementData(
            "url_property", URL_PROPERTY_ELEMENT);
    /**
     * <br> To set the FIXED point integer type property
     */
    public static final ElementData INTEGER_PROPERTY = new ElementData(
            "integer_property", INTEGER_PROPERTY_ELEMENT);
    /**
     * <br> The first and last of the property types
     */
    public static final ElementData FIRST_PROPERTY = STRING_PROPERTY;
    /**
     * These are aliases of existing instances, not new constructions, so the instance set still
     * holds one entry per code.
     */
    public static final ElementData LAST_PROPERTY = INTEGER_PROPERTY;
    // A number of useful constants
    public static final String SUITE_TAG = SUITE.name();
    public static final String APPLICATION_TAG = APPLICATION.name();
    public static final String CATEGORY_TAG = CATEGORY.name();
    public static final String SECTION_TAG = SECTION.name();
    public static final String PROPERTY_TAG = "property";
    public static final String ID_ATTR = "id";
    public static final String NAME_ATTR = "name";
    public static final String TYPE_ATTR = "type";
    public static final String WIDTH_ATTR = "width";
    public static final String HIDDEN_ATTR = "hidden";
    public static final String READONLY_ATTR = "readOnly";
    public static final String REMOVABLE_ATTR = "removable";
    public static final String BLANKS_ATTR = "allowBlanks";
    public static final String PATTERN_ATTR = "pattern";
    public static final String PREFERENCE_ATTR = "preference";
    public static final String SELECTED_ATTR = "selected";
    public static final String TEMPLATE_ATTR = "template";
    public static final String PREDEFINED_ATTR = "predefined";
    public static final String DESCRIPTION_TAG = "description";
    public static final String DISPLAYKEY_TAG = "displayNameKey";
    public static final String DISPLAYNAME_TAG = "displayName";
    public static final String USAGENOTE_TAG = "usageNote";
    public static final String UPDATEHOST_TAG = "updateHost";
    public static final String UPDATEUSER_TAG = "updateUser";
    public static final String UPDATETIME_TAG = "updateTime";
    public static final String VALIDATION_TAG = "validationClass";
    public static final String DFLTKEY_TAG = "defaultValueKey";
    public static final String DFLTVALUE_TAG = "defaultValue";
    public static final String VALUE_TAG = "value";
    // These are defaults, for setting in the table of defaults
    public static final Integer WIDTH_DEFAULT = new Integer(40);
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int, so this int arithmetic does not
     * overflow before the widening to long.
     */
    public static final long ONEDAY_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * Instantiates a new element data.
     * 
     * @param name
     *            the name
     * @param code
     *            the code
     */
    private ElementData(String name, int code) {
        // Every constructor call registers the new instance here. Constructing a second object
        // with the same code would add a duplicate to the set, because identity equality keeps
        // both.
        super(name, code);
        // The lock guards the shared set against concurrent registration while class
        // initialization is running.
        synchronized (instances) {
            instances.add(this);
        }
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.pattern.ValuedEnum#getInstances()
     */
    @Override
    protected com.galrotor.manager.pattern.Enum[] getInstances() {
        // The order of the array is the iteration order of the HashSet, not the code order, so
        // callers must not rely on its position.
        return (ElementData[]) instances.toArray(template);
    }
} // End of class ElementData
