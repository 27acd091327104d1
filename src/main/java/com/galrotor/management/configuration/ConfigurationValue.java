package com.galrotor.management.configuration;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.exceptions.AMSRuntimeException;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;

/**
 *
 * The ConfigurationValue class is associated with the different subclasses of the Property class to represent the values of a specific
 * configuration property.
 *
 * @see com.galrotor.management.configuration.ConfigurationElement
 * @see com.galrotor.management.configuration.Property
 * 
 */
public class ConfigurationValue implements Serializable, Cloneable {

	/**
	 * This inner class contains the comparator used to build an ordered list of ConfigurationValue objects attached to a Property object.
	 */
	protected static class OrderComparator implements Comparator, Serializable {

		private static final long serialVersionUID = 1L;
		
		// Orders values by their parent_order field.
		@Override
		public int compare(Object o1, Object o2) {
			// Both arguments must be ConfigurationValue objects; anything else throws
			// ClassCastException here.
			ConfigurationValue element1 = (ConfigurationValue) o1;
			ConfigurationValue element2 = (ConfigurationValue) o2;
			// The difference of two ints gives the sign the TreeSet needs; values with equal
			// parent_order compare as equal, so a TreeSet keeps only the first of them.
			return element1.parent_order - element2.parent_order;
		}
	}

	// This constant is the comparator used to build an ordered list of ConfigurationValue objects attached to a Property object.
	public static final Comparator orderComparator = new OrderComparator();
	
	// Object serialization version.
	private static final long serialVersionUID = 7L;
	
	// Shared instance used to build the sorted sets of values.
	private static ConfigurationValue template = new ConfigurationValue();

	/**
	 * This method creates an empty set of ConfigurationValue objects sorted by their parent order.
	 * 
	 * @return A new, empty TreeSet ordered by the orderComparator.
	 */
	public static TreeSet treeSetFactory() {
		// A static factory needs an instance to call the private builder, so the shared template
		// instance is used.
		return template.treeSetBuilder();
	}

	// This field contains the value of the date_value column in the configuration_values table.
	private Date date_value = null;

	// This field contains the environment to which the property value is local, if any. The default value is 0 (no specific environment).
	private Integer environment_id = new Integer(0);

	// This field contains the localized display value of the string_value column.
	private String localized = null;

	// This field contains the value of the numeric_value column in the configuration_values table. It is only used for numeric properties.
	private Double numeric_value = null;

	// This field contains the id of the value's parent property.
	private int parent_id = 0;

	// This field contains the display order of this value within its property.
	private int parent_order = 0;

	// If this field is set to true, the property value is pre-defined. When this attribute is true, the string value identifies a key in a
	// resource bundle that is used to determine the display value. Otherwise, the string value is displayed.
	private boolean predefined = true;

	// If this field is set to true, the value is selected. Properties that allow multiple values, such as check boxes, use this field to
	// indicate whether a value is one of those selected.
	private boolean selected = false;

	// This field contains the value of the string_value column in the configuration_values table. It is used for string and text properties.
	private String string_value = null;

	// This field contains the id of the user this value belongs to.
	private Long user_id = new Long(0);

	// This field contains the name of the product that owns this configuration property.
	private String owner;
	
	/**
	 * This method is required by the Cloneable interface in order to support making deep copies of a Property object's configuration values.
	 */
	@Override
	public Object clone() {
		// The new object starts from constructor defaults, and each field is then copied. owner is
		// not copied, so the clone has no owner until addChildValue or setOwner sets one. Date and
		// the boxed fields are shared references, not copies.
		ConfigurationValue target = new ConfigurationValue();
		target.date_value = date_value;
		target.environment_id = environment_id;
		target.numeric_value = numeric_value;
		target.parent_id = parent_id;
		target.parent_order = parent_order;
		target.predefined = predefined;
		target.selected = selected;
		target.localized = localized;
		target.string_value = string_value;
		target.user_id = user_id;
		return target;
	}

	/**
	 * This method returns the value of the date_value field in the configuration_values table.
	 * 
	 * @return A java.util.Date object that contains a date and time value.
	 */
	public Date getDate_value() {
		return date_value;
	}

	/**
	 * This method returns the id of configuration environment to which this property applies, if any. The default value is 0 no environment.
	 * 
	 * @return A unique identifier value that can be used to retrieve the configuration environment.
	 */
	public Integer getEnvironment_id() {
		return environment_id;
	}

	/**
	 * This method returns a localized display name for the associated configuration value's string_value property. If the
	 * configuration_values table's predefined flag is set to false, it simply returns the string value as is.
	 * 
	 * @param locale The locale required to support localization of the string. If locale is null, the current language locale for the
	 *            current user is used.
	 * @return A String value that represents the localized display value to be used for the property on the configuration page.
	 */
	public String getLocalizedDisplayValue(Locale locale) {
		// getString_value never returns null, so a missing string acts as an empty key or an empty
		// display value.
		String value = getString_value();
		if (!isPredefined()) {
			return value;
		}

		// A null locale falls back to the current user's language locale.
		if (locale == null) {
			locale = I18nUtility.getLanguageLocaleForCurrentUser();
		}

		// Check the owner's bundle first, if any.
		String resourceBundleName = getResourceBundleName();
		// Values with no owner skip the owner bundle and go straight to the global bundle.
		if (resourceBundleName != null) {
			// Any failure here, whether a missing bundle or a missing key, is ignored so the
			// global bundle is tried next.
			try {
				return ResourceBundle.getBundle(resourceBundleName, locale).getString(value);
			} catch (Exception ignored) {
			}
		}
		// If not found, check the global bundle
		ResourceBundle bundle;
		// A missing global bundle is an error, unlike a missing owner bundle. The bundle name is
		// reported without RESOURCE_BUNDLES_PREFIX.
		try {
			bundle = ResourceBundle.getBundle(ConfigurationElement.AFFINIUM_BUNDLE, locale);
		} catch (MissingResourceException oops) {
			throw AMSRuntimeException.missingBundle(ConfigurationElement.AFFINIUM_BUNDLE
					.substring(ConfigurationElement.RESOURCE_BUNDLES_PREFIX.length()));
		}
		// A key missing from the global bundle is not an error; the raw string value is shown
		// instead.
		try {
			return bundle.getString(value);
		} catch (MissingResourceException oops) {
			// okay, if the bundle key *still* isn't found, we'll
			// just display the raw string value.
			return value;
		}
	}

	/**
	 * This method returns a localized display name for the associated configuration value's string_value property, using the current
	 * user's language locale. If the configuration_values table's predefined flag is set to false, it simply returns the string value as is.
	 *
	 * @return A String value that represents the localized display value to be used for the property on the configuration page.
	 */
	public String getLocalizedDisplayValue() {
		return getLocalizedDisplayValue(I18nUtility.getLanguageLocaleForCurrentUser());
	}

	/**
	 * This method returns the "already translated" value for the associated configuration value's string_value property. If no translated
	 * value has been stored, the value is localized for the current user.
	 * 
	 * @return The string value for non-predefined values, otherwise the localized display value.
	 */
	public String getLocalized() {
		// Non-predefined values return the raw string even when a localized value has been stored.
		if (!predefined) {
			return getString_value();
		}

		// localized is filled in by setLocalized, for example by MultivalueProperty.localize.
		// Until then the value is looked up on each call with the current user's locale.
		if (localized == null) {
			return getLocalizedDisplayValue();
		}
		return localized;
	}

	/**
	 * This method returns the value of the numeric_value field in the configuration_values table. It is only valid for numeric properties.
	 * 
	 * @return Numeric value stored in the database, or null if none is set.
	 */
	public Double getNumeric_value() {
		return numeric_value;
	}

	/**
	 * This method returns the id of the configuration property that "owns" this value.
	 * 
	 * @return int Unique identifier of the "parent" configuration property.
	 */
	public int getParent_id() {
		return parent_id;
	}

	/**
	 * This method returns the name of the product that owns the base configuration property, if any. It is not set by the
	 * ConfigurationValue's constructor.
	 * 
	 * @return String that contains the owning product's name.
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * This method returns the position in which the configuration value should be listed when displayed in the browser.
	 * 
	 * @return The numeric position of this record.
	 */
	public int getParent_order() {
		return parent_order;
	}

	/**
	 * This method returns the string_value field in the configuration_values table. If the field is null, it returns an empty String ("")
	 * literal.
	 * 
	 * @return Value stored in the database.
	 */
	public String getString_value() {
		// Callers never receive null; a null field is returned as "".
		if (string_value == null) {
			return "";
		}
		return string_value;
	}

	/**
	 * This method returns the user id value of this configuration value.
	 * 
	 * @return A unique identifier for the associated user.
	 */
	public Long getUser_id() {
		return user_id;
	}

	/**
	 * This method returns an indicator of whether or not the value is predefined. Predefined values will be localized on the configuration
	 * browser pages.
	 * 
	 * @return boolean A flag indicating whether or not the string value of the pre-defined property is a key into a key-display name
	 *         resource bundle.
	 */
	public boolean isPredefined() {
		return predefined;
	}

	/**
	 * This method returns an indicator of whether or not the value is part of a list of selected items. It is not set by the
	 * ConfigurationValue's constructor.
	 * 
	 * @return A flag to indicate whether one item in a multi-valued property is selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * This method sets the date_value field in the configuration_values table.
	 * 
	 * @param date_value A date value, which may include a time component.
	 */
	public void setDate_value(Date date_value) {
		this.date_value = date_value;
	}

	/**
	 * This method designates a configuration environment to which this property applies.
	 * 
	 * @param environment_id A unique identifier value that can be used to retrieve the configuration environment..
	 */
	public void setEnvironment_id(Integer environment_id) {
		this.environment_id = environment_id;
	}

	/**
	 * This method saves the associated configuration value's localized display value, which may be a translated string or a raw copy of
	 * the string value.
	 * 
	 * @param localized A String value that represents the localized display value (or a raw copy of the string_value field) to be used at
	 *            run-time.
	 */
	public void setLocalized(String localized) {
		this.localized = localized;
	}

	/**
	 * This method sets the numeric_value field in the configuration_values table. It is only valid for numeric properties.
	 * 
	 * @param numeric_value Numeric value to be stored in the database.
	 */
	public void setNumeric_value(Double numeric_value) {
		this.numeric_value = numeric_value;
	}

	/**
	 * This method sets the id of the configuration property that "owns" this value.
	 * 
	 * @param parent_id Unique identifier of the "parent" configuration property.
	 */
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	/**
	 * This method sets the name of the product that owns the base configuration property, if any.
	 * 
	 * @param owner - String value representing the name of the owning product.
	 */
	protected void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * This method sets the position in which the configuration value should be listed when displayed in the browser.
	 * 
	 * @param order The numeric position of this record.
	 */
	public void setParent_order(int order) {
		this.parent_order = order;
	}

	/**
	 * This method sets a flag to indicate whether or not the value is predefined. Predefined values are localized on the configuration
	 * browser pages.
	 * 
	 * @param predefined When set to true, indicates that the string value of the pre-defined property is a key into a key-display name
	 *            resource bundle.
	 */
	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	/**
	 * This method sets a flag to indicate whether the value is part of a list of selected items.
	 * 
	 * @param selected This method sets a flag to indicate whether the value is part of a list of selected items.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * This method sets the string value in the configuration_values table.
	 * 
	 * @param value Value to be stored in the database.
	 */
	public void setString_value(String value) {
		this.string_value = value;
	}

	/**
	 * This method sets the user id value of this configuration value.
	 * 
	 * @param user_id A unique identifier for the associated user.
	 */
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	/**
	 * All values in the returned set must have distinct parent_order values, because equal orders
	 * count as duplicates.
	 */
	private TreeSet treeSetBuilder() {
		return new TreeSet(orderComparator);
	}

	/**
	 * This method constructs the resource bundle name used to localize configuration strings for a specific product by appending the owner
	 * to the base resource bundle prefix.
	 * 
	 * @return The resource bundle name, or null if no owner is set.
	 */
	public String getResourceBundleName() {
		// Example: an owner "X" gives RESOURCE_BUNDLES_PREFIX + "X".
		if (owner != null) {
			return ConfigurationElement.RESOURCE_BUNDLES_PREFIX + owner;
		}
		return null;
	}
}
