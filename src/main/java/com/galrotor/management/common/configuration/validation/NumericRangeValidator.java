package com.galrotor.management.common.configuration.validation;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IConfigurationElementValidator;
import com.galrotor.management.configuration.NumericProperty;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * NumericRangeValidator is a configuration element validator that checks that
 * the value contained in a numeric property is between a given range.
 */
public class NumericRangeValidator implements IConfigurationElementValidator {
    /**
     * Constructs an instance of NumericRangeValidator
     */
    public NumericRangeValidator() {
    }

    /**
     * Validates a numeric range of a configuration element property.<br></br>
     * <p>
     * This method can receive in the validation arguments a 'min' attribute, in
     * which case the value contained in the property must be greater than or
     * equal to the value specified as 'min'.
     * </p>
     * <p>
     * This method can receive in the validation arguments a 'max' attribute, in
     * which case the value contained in the property must be smaller than or
     * equal to the value specified as 'max'.
     * </p>
     * 
     * @return null if no errors occurred, else a list containing one
     *         ConfigurationElementException.
     */
    @Override
    public List validate(IConfigMaster configMaster, ConfigurationElement element, Map arguments) {
        // The cast throws ClassCastException when the validator is attached to an element that is
        // not a NumericProperty.
        NumericProperty prop = (NumericProperty) element;
        // A null value is not guarded, so compareTo below throws NullPointerException when the
        // property holds no number.
        Double value = prop.getNumeric_value();

        String minValueString = (String) arguments.get("min");
        if (minValueString != null) {
            // Bounds arrive as strings and are parsed on every call; a non-numeric "min" or "max"
            // throws NumberFormatException.
            Double minValue = new Double(minValueString);
            // The min check runs first, so a value failing both bounds reports only valueTooLow;
            // bounds are inclusive, e.g. min "1" accepts 1.0.
            if (value.compareTo(minValue) < 0)
                return Collections.singletonList(ConfigurationElementException.valueTooLow(prop, minValue));
        }

        String maxValueString = (String) arguments.get("max");
        if (maxValueString != null) {
            Double maxValue = new Double(maxValueString);
            if (value.compareTo(maxValue) > 0)
                return Collections.singletonList(ConfigurationElementException.valueTooHigh(prop, maxValue));
        }

        // Null rather than an empty list means success; callers test for null.
        return null;
    }
}
