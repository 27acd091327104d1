package com.galrotor.manager.configuration.validation;

import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.IConfigurationElementValidator;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This validator is used to check if property values are unique inside a group.
 * When specifing a list of validators for a property a validator of this type
 * must specify the following extra arguments: 
 * 	path= a path to the property that must be checked for uniqueness, for 
 * 	instance: Text Property with path: name, means that the property must have
 * 	a different name compared to all the child elements (siblings) of the parent
 * 	element.
 * 	ignoreCase = true|false. If true case is ignored while comparing values.
 */
public class UniqueValueValidator implements IConfigurationElementValidator {
	
	private static Logger logger = Logger.getLogger(UniqueValueValidator.class);

	public UniqueValueValidator() {
	}
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	public List validate(final IConfigurationManager configurationManager, final ConfigurationElement element, final Map arguments) 
	{
		ConfigurationElement parent = null;
		try {
			parent = configurationManager.getElement(element.getParent().getId());
		} catch (Exception e) {
			logger.error("validate(): Exception, cause: " + e.getMessage());
			e.printStackTrace();
		}

		if(parent == null) {
			// root element, cannot check siblings.
		}
		else {
			final String path = (String)arguments.get("path");
			final Property prop = (Property)element.getElementByPath(path);
			final String value = prop.getValue();
			final boolean ignoreCase = Boolean.valueOf((String)arguments.get("ignoreCase"));
			
			final Iterator i = parent.getChildElements().iterator();
			while(i.hasNext()) {
				ConfigurationElement sibling = (ConfigurationElement)i.next();
				if(sibling.getId() == element.getId()) {
					continue; // the element itself
				}
				
				final ConfigurationElement comp = sibling.getElementByPath(path);
				if(!(comp instanceof Property)) {
					continue;
				}
					
				final String compValue = ((Property)comp).getValue();
				if(value == compValue) {
					return Collections.singletonList(ConfigurationElementException.duplicateValue(prop, value, sibling));
				}
				
				if(value == null) continue;
		
				if(ignoreCase) {
					if(value.equalsIgnoreCase(compValue)) {
						return Collections.singletonList(ConfigurationElementException.duplicateValue(prop, value, sibling));
					}
				}
				else {
					if(value.equals(compValue)) {
						return Collections.singletonList(ConfigurationElementException.duplicateValue(prop, value, sibling));
					}
				}
			}
		}
		
		return null;
	}

}
