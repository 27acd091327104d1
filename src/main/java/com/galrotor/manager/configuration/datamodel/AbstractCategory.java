package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCategory extends ConfigurationElement implements ICategory {

	private static final long serialVersionUID = 7L;

	/**
	 * Sort key for children: first by type ordinal, then by position within that type.
	 */
	public static class CategoryKey implements Comparable<CategoryKey>,
			Serializable {
		private static final long serialVersionUID = 1L;

		public CategoryKey(int typeOrdinal, int positionOrdinal) {
			super();
			// Types 6 to 15 are folded into 5, so every property subtype sorts together with plain
			// properties. For example, keys (12, 3) and (5, 3) compare equal.
			this.typeOrdinal = getGenericType(typeOrdinal);
			this.positionOrdinal = positionOrdinal;
		}

		public int compareTo(CategoryKey otherKey) {
			if (typeOrdinal < otherKey.typeOrdinal)
				return -1;
			if (typeOrdinal > otherKey.typeOrdinal)
				return 1;

			// Type ordinals are equal...

			if (positionOrdinal < otherKey.positionOrdinal)
				return -1;
			if (positionOrdinal > otherKey.positionOrdinal)
				return 1;

			return 0; // same type and position
		}

		private final int typeOrdinal;
		private final int positionOrdinal;

		public int getTypeOrdinal() {
			return typeOrdinal;
		}

		public int getPositionOrdinal() {
			return positionOrdinal;
		}

	}

	protected static final CategoryKey BEGIN_APPLICATIONS = new CategoryKey(
			ElementData.APPLICATION_ELEMENT, Integer.MIN_VALUE);
	protected static final CategoryKey END_APPLICATIONS = new CategoryKey(
			ElementData.APPLICATION_ELEMENT, Integer.MAX_VALUE);

	protected static final CategoryKey BEGIN_CATEGORIES = new CategoryKey(
			ElementData.CATEGORY_ELEMENT, Integer.MIN_VALUE);
	protected static final CategoryKey END_CATEGORIES = new CategoryKey(
			ElementData.CATEGORY_ELEMENT, Integer.MAX_VALUE);

	protected static final CategoryKey BEGIN_SECTIONS = new CategoryKey(
			ElementData.SECTION_ELEMENT, Integer.MIN_VALUE);
	protected static final CategoryKey END_SECTIONS = new CategoryKey(
			ElementData.SECTION_ELEMENT, Integer.MAX_VALUE);

	protected static final CategoryKey BEGIN_PROPERTIES = new CategoryKey(
			ElementData.FIRST_PROPERTY_ELEMENT, Integer.MIN_VALUE);
	protected static final CategoryKey END_PROPERTIES = new CategoryKey(
			ElementData.FIRST_PROPERTY_ELEMENT, Integer.MAX_VALUE);

	protected static final CategoryKey BEGIN_STRING_PROPERTY = new CategoryKey(
			ElementData.STRING_PROPERTY_ELEMENT, Integer.MIN_VALUE);
	protected static final CategoryKey END_STRING_PROPERTY = new CategoryKey(
			ElementData.STRING_PROPERTY_ELEMENT, Integer.MAX_VALUE);

	/**
	 * Because of the folding in the constructor, this pair equals the STRING_PROPERTY and
	 * PROPERTIES bounds. The same holds for the radio pair below.
	 */
	protected static final CategoryKey BEGIN_INTEGER_PROPERTY = new CategoryKey(
			ElementData.INTEGER_PROPERTY_ELEMENT, Integer.MIN_VALUE);
	protected static final CategoryKey END_INTEGER_PROPERTY = new CategoryKey(
			ElementData.INTEGER_PROPERTY_ELEMENT, Integer.MAX_VALUE);

	protected static final CategoryKey BEGIN_RADIO_PROPERTY = new CategoryKey(
			ElementData.RADIO_PROPERTY_ELEMENT, Integer.MIN_VALUE);
	protected static final CategoryKey END_RADIO_PROPERTY = new CategoryKey(
			ElementData.RADIO_PROPERTY_ELEMENT, Integer.MAX_VALUE);

	/**
	 * Get list of child properties
	 * 
	 * @return list of properties wrapped by ConfigurationElement
	 */
	public List<ConfigurationElement> getChildProperties() {
		return getOrderedChildrenListByType(
				this, ElementData.FIRST_PROPERTY_ELEMENT);
	}

	/**
	 * Get list of child elements
	 * 
	 * @return list of child elements
	 */
	public List<ConfigurationElement> getChildElements() {
		// Returns a copy, so callers can change the list without touching the children of this
		// category.
		return new ArrayList<ConfigurationElement>(children);
	}

	/**
	 * Set list of child elements
	 * 
	 * @param kids -
	 *            list of elements to be added
	 */

	public void setChildElements(List<ConfigurationElement> kids)
			throws ConfigurationElementException {
		// clear all old children of this category
		synchronized (children) {
			children.clear();
		}
		for (ConfigurationElement kid : kids) {
			if (!kid.allowParent(this))
				throw ConfigurationElementException.wrongType(kid
						.getElement_type(), ElementData.RESERVED
						.getInstances()[getElement_type()].name());
			addChildElement(kid);
		}
	}

	/**
	 * Helper method to get a list of elements of a particular type
	 * 
	 * @param member -
	 *            an element that specifies the type of children needed
	 * @return list of children corresponding to the specified type
	 */
	public List<ConfigurationElement> getChildList(ConfigurationElement member)
			throws ConfigurationElementException {
		int type = member.getElement_type();
		return getOrderedChildrenListByType(
				this, type);
	}

	/**
	 * Helper method to get a Map representation of all children.
	 * The keys in the map are element internal names.
	 * 
	 * @return map of children keyed by names
	 */
	public Map<String, ConfigurationElement> getChildMap() {
		// A LinkedHashMap keeps the order of the children. If two children share an internal name,
		// the later one replaces the earlier one.
		Map<String, ConfigurationElement> map = new LinkedHashMap<String, ConfigurationElement>();

		for (ConfigurationElement ce : getChildElements()) {
			map.put(ce.getInternal_name(), ce);
		}
		return map;
	}

	/**
	 * Get list of non-template child categories
	 * 
	 * @return list of categories wrapped by ConfigurationElement
	 */
	public List<Category> getChildCategories() {
		List<ConfigurationElement> categories = getOrderedChildrenListByType(
				this, ElementData.CATEGORY_ELEMENT);
		// Skip template categories
		List<Category> nonTemplateCategories = new ArrayList<Category>(
				categories.size());
		for (ConfigurationElement category : categories) {
			if (!category.isTemplate()) {
				// The cast assumes every non-template child of type 3 is a Category.
				nonTemplateCategories.add((Category)category);
			}
		}
		return nonTemplateCategories;
	}

	/**
	 * Get list of ALL child categories, including template categories
	 * 
	 * @return list of categories wrapped by ConfigurationElement
	 */
	public List<Category> getAllChildCategories() {
		List categories = getOrderedChildrenListByType(this,
				ElementData.CATEGORY_ELEMENT);
		return categories;
	}

	/**
	 * Get a specific child category
	 * 
	 * @return a specific category
	 */
	public Category getChildCategory(String categoryName) {
		for (ConfigurationElement ce : children) {
			// Matches on the display name, ignoring case. The internal name is not used, and the
			// first match wins.
			if (ce.getName().equalsIgnoreCase(categoryName)
					&& ce.getElement_type() == ElementData.CATEGORY_ELEMENT) {
				return (Category) ce;
			}
		}
		return null;
	}

	public void addChild(ConfigurationElement child) {
		addChildElement(child);
	}

	/**
	 * Adds the specified property to this category
	 * 
	 * @param newChild
	 *            the property to be added
	 */
	public void addProperty(Property newChild) {
		addChildElement(newChild);
	}

	/**
	 * Adds the specified category to this category
	 * 
	 * @param newChild
	 *            the category to be added
	 */
	public void addAbstractCategory(AbstractCategory newChild)
			throws ConfigurationElementException {
		if (!newChild.allowParent(this))
			throw ConfigurationElementException.wrongType(newChild
					.getElement_type(), ElementData.RESERVED.getInstances()[getElement_type()].name());
		addChildElement(newChild);
	}

	public String getStringProperty(String propertyName) {
		return getStringProperty(propertyName, null);
	}

	/**
	 * Only the first child whose name matches (ignoring case) and whose generic type is a property
	 * is used. If its value is null or empty, defaultValue is returned instead.
	 */
	public String getStringProperty(String propertyName, String defaultValue) {
		String value = null;
		int propertyType = ElementData.FIRST_PROPERTY_ELEMENT;
		for (ConfigurationElement ce : children) {
			if (ce.getName().equalsIgnoreCase(propertyName)
					&& getGenericType(ce.getElement_type()) == propertyType) {
				if (ce instanceof RadioProperty) {
					value = ((RadioProperty) ce).getSelectedValue();
				} else if (ce instanceof CheckboxProperty) {
					value = ((CheckboxProperty) ce).getSelectedValue();
				} else {
					value = ((Property) ce).getValue();
				}
				break;
			}
		}
		return (value == null || value.equals("")) ? defaultValue : value;
	}

	public Integer getIntegerProperty(String propertyName) {
		return getIntegerProperty(propertyName, null);
	}

	public Integer getIntegerProperty(String propertyName,
			Integer defaultValue) {
		// The default goes through getStringProperty as text. If the stored value cannot be
		// parsed, the numeric default is returned.
		String strDefaultValue = defaultValue == null ? null : String
				.valueOf(defaultValue);
		String value = getStringProperty(propertyName, strDefaultValue);
		Integer integerValue = null;

		if (value != null && value.length() != 0) {
			try {
				integerValue = Integer.valueOf(value);
			} catch (Exception e) {
				;
			}
		}
		return integerValue == null ? defaultValue : integerValue;
	}

	public Long getLongProperty(String propertyName) {
		return getLongProperty(propertyName, null);
	}

	public Long getLongProperty(String propertyName, Long defaultValue) {
		String strDefaultValue = defaultValue == null ? null : String
				.valueOf(defaultValue);
		String value = getStringProperty(propertyName, strDefaultValue);
		Long longValue = null;

		if (value != null && value.length() != 0) {
			try {
				// use BigDecimal because long value might be '1E14' etc
				longValue = (new BigDecimal(value)).longValue();
			} catch (Exception e) {
				;
			}
		}
		return longValue == null ? defaultValue : longValue;
	}

	public Double getDoubleProperty(String propertyName) {
		return getDoubleProperty(propertyName, null);
	}

	public Double getDoubleProperty(String propertyName, Double defaultValue) {
		String strDefaultValue = defaultValue == null ? null : String
				.valueOf(defaultValue);
		String value = getStringProperty(propertyName, strDefaultValue);
		Double doubleValue = null;

		if (value != null && value.length() != 0) {
			try {
				doubleValue = Double.valueOf(value);
			} catch (Exception e) {
				;
			}
		}
		return doubleValue == null ? defaultValue : doubleValue;
	}

	public String getRadioProperty(String propertyName) {
		return getRadioProperty(propertyName, null);
	}

	public String getRadioProperty(String propertyName, String defaultValue) {
		String value = getStringProperty(propertyName, defaultValue);
		return value == null ? defaultValue : value;
	}

	public String getCheckBoxProperty(String propertyName) {
		return getCheckBoxProperty(propertyName, null);
	}

	public String getCheckBoxProperty(String propertyName, String defaultValue) {
		String value = getStringProperty(propertyName, defaultValue);
		return value == null ? defaultValue : value;
	}

	protected void addChildElement(ConfigurationElement kid) {
		int kType = kid.getElement_type();
		// An explicit parent order is kept. Otherwise the child is numbered 1-based after the
		// existing children of its type, so with two such children it gets 3. Gaps from removals
		// are not reused.
		if (kid.getParent_order() == null) {
			int number = getChildrenNumberByType(this, kType);
			if (number == 0) {
				kid.setParent_order(new Integer(1)); // first instance;
				// parent order starts at 1
			} else
				kid.setParent_order(new Integer(number + 1));
		}
		super.addChild(kid);
	}

	protected abstract Set<Integer> getAllowedParentTypes();

	/**
	 * A child may be added only under a parent whose element type is in the allowed parent types
	 * of the child class.
	 */
	@Override
	protected boolean allowParent(AbstractCategory parent) {
		return getAllowedParentTypes().contains(parent.getElement_type());
	}

	public void setOwner(String owner) {

		String ownerOverride = owner;
		// For categories and sections, the owner is taken from a non-blank StringProperty child
		// whose internal name is "product". Suites and applications always keep the owner passed
		// in.
		if (!(this instanceof Suite) && !(this instanceof Application)
				&& children.size() > 0) {
			for (ConfigurationElement ce : children) {
				// If there is a product, use it as owner
				if (ce instanceof StringProperty
						&& ce.getInternal_name().equalsIgnoreCase("product")) {
					String productString = ((StringProperty) ce)
							.getString_value();
					if (productString != null
							&& productString.trim().length() != 0) {
						ownerOverride = productString;
					}
					break; // only the first product property is used
				}
			}
		}
		super.setOwner(ownerOverride);
	}

}
