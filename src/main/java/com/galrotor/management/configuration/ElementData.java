package com.galrotor.management.configuration;

import com.galrotor.afc.pattern.ValuedEnum;

import java.util.HashSet;

/**
 * This class defines the enumerated types of configuration elements, together with the XML tag and attribute names used for them.
 *
 */

public class ElementData extends ValuedEnum {

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The element type instances.
	private static HashSet instances = new HashSet();

	/**
	 * An empty typed array, so that toArray returns an ElementData[] and the cast in getInstances
	 * does not fail.
	 */
	private static ElementData[] template = {};

	/**
	 * Each constant's second argument is its ordinal. Ordinals are compared with element_type
	 * elsewhere, so existing numbers must not change.
	 */
	public static final ElementData RESERVED = new ElementData("RESERVED", 0);

	public static final ElementData SUITE = new ElementData("suite", 1);

	public static final ElementData APPLICATION = new ElementData("application", 2);

	public static final ElementData CATEGORY = new ElementData("category", 3);

	public static final ElementData SECTION = new ElementData("section", 4);

	public static final ElementData STRING_PROPERTY = new ElementData("string_property", 5);

	public static final ElementData NUMERIC_PROPERTY = new ElementData("numeric_property", 6);

	public static final ElementData TIME_PROPERTY = new ElementData("time_property", 7);

	public static final ElementData TEXT_PROPERTY = new ElementData("text_property", 8);

	public static final ElementData MULTIVALUE_PROPERTY = new ElementData("multivalue_property", 9);

	public static final ElementData CHECKBOX_PROPERTY = new ElementData("checkbox_property", 10);

	public static final ElementData DROPDOWN_PROPERTY = new ElementData("dropdown_property", 11);

	public static final ElementData RADIO_PROPERTY = new ElementData("radio_property", 12);

	public static final ElementData FILE_PROPERTY = new ElementData("file_property", 13);

	public static final ElementData URL_PROPERTY = new ElementData("url_property", 14);

	public static final ElementData INTEGER_PROPERTY = new ElementData("integer_property", 15);

	/**
	 * The constants below may not be initialized until after the element type instances above have been created.
	 */
	// This is a constant used to define the start of property values.
	public static final ElementData FIRST_PROPERTY = STRING_PROPERTY;

	// This is a constant used to define the end of property values.
	public static final ElementData LAST_PROPERTY = INTEGER_PROPERTY;

	/**
	 * These tag constants depend on SUITE and the others already being built, so they must be
	 * declared after those constants.
	 */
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

	public static final Integer WIDTH_DEFAULT = new Integer(40);
	
	/**
	 * 24*60*60*1000 = 86,400,000 ms. The product fits in int before it is widened to long.
	 */
	public static final long ONEDAY_MILLIS = 24*60*60*1000;
	/**
	 * Private class constructor.
	 * 
	 * @param text The string value of the enumerated type being initialized.
	 * @param offset The ordinal value of the enumerated type being initialized.
	 */
	private ElementData(String text, int offset) {
		super(text, offset);
		// The constructor adds each constant to instances under a lock. instances is declared
		// before the constants, so it already exists when they are built during class
		// initialization.
		synchronized (instances) {
			instances.add(this);
		}
	}

	@Override
	protected com.galrotor.afc.pattern.Enum[] getInstances() {
		// instances is a HashSet, so the returned array has no guaranteed order.
		return (ElementData[]) instances.toArray(template);
	}
	
}
