package com.galrotor.manager.configuration.datamodel;

public class IntegerProperty extends NumericProperty {
    private static final long serialVersionUID = 7L;

    public IntegerProperty() {
        element_type = ElementData.INTEGER_PROPERTY_ELEMENT;
    }

    @Override
    public String getType() {
        return ElementData.INTEGER_PROPERTY.name();
    }

    /**
     * Get the property value, as a string without fraction digits
     */
    @Override
    public String getValue() {
        // Fraction digits are dropped by longValue, which truncates toward zero: 3.9 becomes "3"
        // and -3.9 becomes "-3".
        Double value = this.getNumeric_value();
        return (value == null) ? null : ("" + value.longValue());
    }
} // End of class IntegerProperty
