/*
 * Numeric property that keeps a Double but shows and takes whole numbers only.
 */
package com.galrotor.management.configuration;

public class IntegerProperty extends NumericProperty {

	private static final long serialVersionUID = 7L;

	public IntegerProperty() {
		setElement_type(new Integer(ElementData.INTEGER_PROPERTY.ordinal()));
	}

	@Override
	public String getType() {
		return ElementData.INTEGER_PROPERTY.name();
	}

	@Override
	public String getValue() {
		Double value = getNumeric_value();
		// longValue truncates toward zero, so 3.9 gives "3" and -3.9 gives "-3".
		return value == null ? null : "" + getNumeric_value().longValue();
	}

	@Override
	public void setDefault_value(String default_value) {
		// A default of "12.7" is stored as "12"; non-numeric text throws NumberFormatException.
		if (default_value != null)
			default_value = Long.toString(new Double(default_value).longValue());

		super.setDefault_value(default_value);
	}

}
