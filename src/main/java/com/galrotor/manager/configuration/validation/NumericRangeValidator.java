/*
 * Checks that a numeric property's value lies within optional "min" and "max" bounds, which arrive
 * as strings in the arguments map. It returns a one-element error list for the first bound broken
 * and null when the value passes.
 */
package com.galrotor.manager.configuration.validation;

import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.IConfigurationElementValidator;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NumericRangeValidator implements IConfigurationElementValidator
{
	public NumericRangeValidator() {
	}
	
	public List validate(final IConfigurationManager configMaster, final ConfigurationElement element, final Map arguments) 
	{
		final NumericProperty prop = (NumericProperty)element;
		final Double value = prop.getNumeric_value();
		
		final String minValueString = (String)arguments.get("min"); 
		if(minValueString != null) {
			// A bound string that is not a number makes the Double constructor throw
			// NumberFormatException.
			final Double minValue = new Double(minValueString);
			// Bounds are inclusive: with min "5", the value 5.0 passes and 4.9 gives valueTooLow,
			// and the max check is then never reached.
			if(value.compareTo(minValue) < 0) {
				return Collections.singletonList(ConfigurationElementException.valueTooLow(prop, minValue));
			}
		}
		
		final String maxValueString = (String)arguments.get("max"); 
		if(maxValueString != null) {
			final Double maxValue = new Double(maxValueString);
			if(value.compareTo(maxValue) > 0) {
				return Collections.singletonList(ConfigurationElementException.valueTooHigh(prop, maxValue));
			}
		}
		
		return null;
	}

}
