/*
 * Checks a string configuration property against the regular expression passed in the arguments
 * map under "regex", returning a single not-validated error when the value fails to match.
 */
package com.galrotor.manager.configuration.validation;

import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.IConfigurationElementValidator;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RegexValidator implements IConfigurationElementValidator
{
	public List validate(IConfigurationManager configurationManager, ConfigurationElement element, Map arguments)
	{
		final StringProperty prop = (StringProperty)element;
		final String value = prop.getString_value();
		final String regex = (String)arguments.get("regex");
		
		// A null value skips the check and passes.
		if(value != null) 
		{
			// Pattern.matches needs the whole value to match, so "[0-9]+" accepts "42" but rejects
			// "42a".
			if(! Pattern.matches(regex, value)) {
				return Collections.singletonList(ConfigurationElementException.notValidated(prop, value, null));
			}
		}
		
		// Returns null, not an empty list, when the value passes or is null.
		return null;
	}
}
