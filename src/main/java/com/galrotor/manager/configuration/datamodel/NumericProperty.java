package com.galrotor.manager.configuration.datamodel;

import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

/**
 * The Class NumericProperty.
 */
public class NumericProperty extends Property {
    private static final long serialVersionUID = 7L;

    /**
     * NumericProperty constructor.
     */
    public NumericProperty() {
        ConfigurationValue newValue;

        element_type = ElementData.NUMERIC_PROPERTY_ELEMENT;

        newValue = new ConfigurationValue();
        // A single value is created at once so that the first() calls in this class never see an
        // empty set right after construction.
        values.add(newValue);
        newValue.setParent(this);
        ((ConfigurationValue) ((SortedSet) values).first()).setParent_order(1);
    }

    /**
     * Set the properties value from the SQL database item. This should never
     * have more than one element in it! Any attempt to add a second value
     * eliminates the prior value.
     * 
     * @param newChild
     *            the new value
     */
    @Override
    protected void addChildValueInternal(ConfigurationValue newChild) {
        synchronized (values) {
            // At most one value is ever kept. Adding a value replaces the current one and does not
            // append to it.
            values.clear();
            values.add(newChild);
        }
    }

    /**
     * Remove the value.
     */
    @Override
    public void clearChildValues() {
        synchronized (values) {
            // After this call, getNumeric_value and setNumeric_value throw, because first() fails
            // on an empty sorted set.
            values.clear();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.configuration.datamodel.Property#getChildValues()
     */
    @Override
    public List<ConfigurationValue> getChildValues() {
        ConfigurationValue cv;

        if ((values == null) || (values.size() == 0)) {
            return Collections.emptyList();
        }
        cv = (ConfigurationValue) ((SortedSet) values).first();
        return Collections.singletonList(cv);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.configuration.datamodel.Property#getDefaultString()
     */
    @Override
    public String getDefaultString() {
        // The default is always rendered with a fraction, so 40 becomes "40.0".
        return default_value == null ? null : Double.toString(this.default_value
                .doubleValue());
    }

    /**
     * Return the numeric_value for this property value.
     * 
     * @return Double the numeric_value
     */
    public Double getNumeric_value() {
        // This requires at least one value, because first() throws on an empty set.
        return ((ConfigurationValue) ((SortedSet) values).first()).getNumeric_value();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.configuration.datamodel.Property#getType()
     */
    @Override
    public String getType() {
        return ElementData.NUMERIC_PROPERTY.name();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.configuration.datamodel.Property#getValue()
     */
    @Override
    public String getValue() {
        Double value = this.getNumeric_value();
        return (value == null) ? null : value.toString();
    }

    /**
     * Update this numeric property value in the navigator tree.
     * 
     * @param newValue
     *            the new value
     */
    public void setNumeric_value(Double newValue) {
        synchronized (values) {
            ((ConfigurationValue) ((SortedSet) values).first())
                    .setNumeric_value(newValue);
        }
    }
} // End of class NumericProperty
