/*
 * Holds one stored value of a configuration element, keyed by element, environment, user and
 * position, together with its string, numeric and date forms and its selected and predefined
 * flags. Equality and hashing use only those four keys, so values that differ only in content
 * compare equal. Display text comes from getLocalizedDisplayValue, which tries a bundle named
 * after the owner, then a shared bundle, and falls back to the raw string. OrderComparator and
 * treeSetFactory keep values sorted by user, then position.
 */
package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.exceptions.AMSRuntimeException;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;

/**
 * A value of a configuration element.
 */
public class ConfigurationValue implements Serializable, Cloneable {

	/**
	 * Orders values by user id, then by parent order.
	 */
	public static class OrderComparator implements Comparator, Serializable {

		private static final long serialVersionUID = 1L;

		public int compare(Object o1, Object o2) {

			ConfigurationValue element1 = (ConfigurationValue) o1;
			ConfigurationValue element2 = (ConfigurationValue) o2;

			// User ids are compared before parent order. With user 0 at order 2 and user 3 at
			// order 1, the user-0 value sorts first. user_id is unboxed here, so both values need
			// a non-null user id.
			int compareOrder = (int) (element1.user_id - element2.user_id);

			if (compareOrder != 0) {
				return compareOrder;
			}
			return element1.parent_order - element2.parent_order;
		}
	}

	/**
	 * Sets made here treat two values with the same user and parent order as duplicates and keep
	 * the first one added, even when their elements or environments differ.
	 */
	public static TreeSet treeSetFactory() {
		return new TreeSet(orderComparator);
	}

	private static final long serialVersionUID = 7L;

	public static final Comparator orderComparator = new OrderComparator();

	/**
	 * Position of this value among the values of its element.
	 */
	private int parent_order = 0;
	/**
	 * Environment the value belongs to.
	 */
	private Integer environment_id = 0;
	/**
	 * User the value belongs to.
	 */
	private Long user_id = 0l;
	/**
	 * specifies configuration element parent
	 */
	private ConfigurationElement configurationElement;
	/**
	 * It is set to identify whether this value is predefined or not.
	 */
	private boolean predefined = true;
	/**
	 * It is set to identify whether this value is selected/default or not.
	 */
	private boolean selected = false; // true if this is the selected value
	/**
	 * The string form of the value.
	 */
	private String string_value = null; // actual value
	/**
	 * The numeric form of the value.
	 */
	private Double numeric_value = null;
	/**
	 * date_value represents the date that is associated with the value.
	 */
	private Date date_value = null;
	/**
	 * specifies the localized property value
	 */
	private String localized = null;

	/**
	 * Suffix of the owner-specific bundle name built by getResourceBundleName. Only this package
	 * or subclasses can set it, through the protected setter.
	 */
	private String owner;

	private Integer version = null;

	public ConfigurationElement getConfigurationElement() {
		return configurationElement;
	}

	public void setConfigurationElement(ConfigurationElement configurationElement) {
		this.configurationElement = configurationElement;
	}

	/**
	 * Makes a shallow copy of the ConfigValue.
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// The copy shares the element reference and the mutable Date, so changing that Date
		// through one object changes it in the other.
		ConfigurationValue target = new ConfigurationValue();
		target.configurationElement = configurationElement;
		target.parent_order = parent_order;
		target.environment_id = environment_id;
		target.user_id = user_id;
		target.predefined = predefined;
		target.selected = selected;
		target.string_value = string_value;
		target.numeric_value = numeric_value;
		target.date_value = date_value;
		target.localized = localized;
		target.owner = owner;
		target.version = version;
		return target;
	}

	public Date getDate_value() {
		return date_value;
	}

	public Integer getEnvironment_id() {
		return environment_id;
	}

	/**
	 * Values that are not predefined return their raw string. A null locale becomes the current
	 * user's locale. The owner bundle is tried with the string as key, and any failure there is
	 * ignored. Then the shared bundle is tried: if it is absent, a runtime exception is thrown,
	 * and if the key is missing, the raw string is returned. For owner "sales", the first bundle
	 * is resourcebundles.com.galrotor.manager.configuration.sales.
	 */
	public String getLocalizedDisplayValue(Locale locale) {
		String value = getString_value();

		if (!isPredefined()) {
			return value;
		}

		if (locale == null) {
			locale = I18nUtility.getLanguageLocaleForCurrentUser();
		}

		String resourceBundleName = getResourceBundleName();
		if (resourceBundleName != null) {
			try {
				return ResourceBundle.getBundle(resourceBundleName, locale)
						.getString(value);
			} catch (Exception e) {
				;
			}
		}

		ResourceBundle bundle;
		try {
			bundle = ResourceBundle
					.getBundle(
							"resourcebundles.com.galrotor.manager.configuration.Affinium",
							locale);
		} catch (MissingResourceException oops) {
			// The exception receives only the short bundle name, the part after the common package
			// prefix.
			throw AMSRuntimeException.missingBundle("resourcebundles.com.galrotor.manager.configuration.Affinium"
					.substring("resourcebundles.com.galrotor.manager.configuration.".length()));
		}

		try {
			return bundle.getString(value);
		} catch (MissingResourceException oops2) {
			return value;
		}
	}

	public String getLocalizedDisplayValue() {
		return getLocalizedDisplayValue(I18nUtility
				.getLanguageLocaleForCurrentUser());
	}

	/**
	 * For predefined values a stored localized text wins. Otherwise the text is recomputed with
	 * the current user's locale on every call and is not cached.
	 */
	public String getLocalized() {

		if (!predefined) {

			return getString_value();
		} else if (localized == null) {
			return getLocalizedDisplayValue();
		} else {
			return localized;
		}
	}

	public Double getNumeric_value() {
		return numeric_value;
	}

	public String getOwner() {
		return owner;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public int getParent_order() {
		return parent_order;
	}

	/**
	 * Never returns null, so bundle lookups and CheckboxProperty never see a null key. A value set
	 * to null reads back as an empty string.
	 */
	public String getString_value() {
		if (string_value == null)
			return "";
		else
			return string_value;
	}

	public Long getUser_id() {
		return user_id;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setDate_value(Date date_value) {
		this.date_value = date_value;
	}

	public void setEnvironment_id(Integer environment_id) {
		this.environment_id = environment_id;
	}

	public void setLocalized(String localized) {
		this.localized = localized;
	}

	public void setNumeric_value(Double numeric_value) {
		this.numeric_value = numeric_value;
	}

	public void setParent(ConfigurationElement parent) {
		this.configurationElement = parent;
	}

	protected void setOwner(String owner) {
		this.owner = owner;
	}

	public void setParent_order(int order) {
		parent_order = order;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setString_value(String value) {
		this.string_value = value;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	/**
	 * Without an owner this returns null, which sends getLocalizedDisplayValue straight to the
	 * shared bundle.
	 */
	public String getResourceBundleName() {
		return owner != null ? "resourcebundles.com.galrotor.manager.configuration."
				+ owner : null;
	}

	/**
	 * Hashes the same four keys that equals compares, with the element reduced to its id cast to
	 * int, so equal values hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((configurationElement == null) ? 0
						: ((int) configurationElement.getId()));
		result = prime * result
				+ ((environment_id == null) ? 0 : environment_id.hashCode());
		result = prime * result + parent_order;
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
		return result;
	}

	/**
	 * Elements are matched by id, not identity, so values attached to two loaded copies of the
	 * same element compare equal. Content fields such as string_value and selected are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ConfigurationValue))
			return false;
		ConfigurationValue other = (ConfigurationValue) obj;
		if (configurationElement == null) {
			if (other.configurationElement != null)
				return false;
		} else {
			// compare only the configuration element ids
			if (other.configurationElement == null
					|| configurationElement.getId() != other.configurationElement.getId())
				return false;
		} 
		if (environment_id == null) {
			if (other.environment_id != null)
				return false;
		} else if (!environment_id.equals(other.environment_id))
			return false;
		if (parent_order != other.parent_order)
			return false;
		if (user_id == null) {
			if (other.user_id != null)
				return false;
		} else if (!user_id.equals(other.user_id))
			return false;
		return true;
	}

}
