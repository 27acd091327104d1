package com.galrotor.management.configuration;

import java.util.Collections;
import java.util.List;

/**
 *
 * The NumericProperty class represents configuration properties that hold a single numeric value.
 *
 * 
 */
public class NumericProperty extends Property {
	
	// Serialization version.
	private static final long serialVersionUID = 7L;
	
	// The single value of the property.
	private ConfigurationValue value = new ConfigurationValue();

	/**
	 * This constructor sets the element type and the default value for a numeric property class.
	 */
	public NumericProperty() {
		setElement_type(new Integer(ElementData.NUMERIC_PROPERTY.ordinal()));
		// Numeric properties contain only one configuration property value.
		value.setParent_order(1);
	}

	/**
	 * This method replaces the property's single value with the specified ConfigurationValue.
	 * 
	 * @param newChild The new value of the property.
	 */
	@Override
	protected void addChildValueInternal(ConfigurationValue newChild) {
		// Numeric properties contain only one configuration property value.
		value = newChild;
	}

	/**
	 * This method removes the property's value.
	 */
	@Override
	public void clearChildValues() {
		// After this call, getNumeric_value and setNumeric_value throw NullPointerException until
		// a new value is added. getValue returns null, and getChildValues returns an empty list.
		value = null;
	}

	/**
	 * This method returns the property's value as a list.
	 * 
	 * @return List A one-member list containing the single ConfigurationValue of the property, or an empty list if it has none.
	 */
	@Override
	public List<ConfigurationValue> getChildValues() {
		return value == null ? Collections.<ConfigurationValue>emptyList() : Collections.singletonList(value);
	}

	@Override
	public String getDefaultString() {
		// Returns the raw default value, not the "" that Property returns by default.
		return default_value;
	}

	/**
	 * This method returns the numeric_value field of the property's associated ConfigurationValue.
	 * 
	 * @return Numeric value stored in the database, or null if none is set.
	 */
	public Double getNumeric_value() {
		return value.getNumeric_value();
	}

	/**
	 * This method returns the property type.
	 * 
	 * @return String The type property, represented as a string.
	 */
	@Override
	public String getType() {
		return ElementData.NUMERIC_PROPERTY.name();
	}

	/**
	 * This method returns the numeric value of the property as a string, or null if there is no value.
	 *
	 */
	@Override
	public String getValue() {
		return (value == null || value.getNumeric_value() == null ? null : value.getNumeric_value().toString());
	}

	/**
	 * This method sets the numeric_value field of the property's associated ConfigurationValue.
	 * 
	 * @param newValue Numeric value to be stored in the database.
	 */
	public void setNumeric_value(Double newValue) {
		value.setNumeric_value(newValue);
	}

}
