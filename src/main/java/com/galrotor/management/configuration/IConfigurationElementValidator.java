package com.galrotor.management.configuration;

import java.util.List;
import java.util.Map;

/**
 * This interface defines requirements for validating property values.
 *
 */
public interface IConfigurationElementValidator {

	/**
	 * Method to validate a new element.
	 * 
	 * @param master The IConfigMaster object to use when validating the element.
	 * @param element The ConfigurationElement object to validate.
	 * @param options A Map of option properties to control how the validation is performed.
	 * @return A List of error objects, one for each item that was found to be in error. 
	 */
	public List validate(IConfigMaster master, ConfigurationElement element, Map options);
}
