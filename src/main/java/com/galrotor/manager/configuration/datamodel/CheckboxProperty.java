/*
 * Checkbox property whose inherited values can each be marked selected; it reports the string
 * forms of the selected ones.
 */
package com.galrotor.manager.configuration.datamodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckboxProperty extends MultivalueProperty {
	
	private static final long serialVersionUID = 7L;
	public CheckboxProperty() {
		super(ElementData.CHECKBOX_PROPERTY_ELEMENT);
	}
	
	/**
	 * Keeps the iteration order of values and returns an empty list when nothing is selected.
	 */
	public List<String> getSelectedValues() {
		List<String> selectedValues = new ArrayList<String>(values.size());
		
		Iterator<ConfigurationValue> i = values.iterator();
		while(i.hasNext()) {
			ConfigurationValue item = i.next();
			if(item.isSelected()) {
				selectedValues.add(item.getString_value());
			}
		}
		
		return selectedValues;
	}
	
	/**
	 * Returns only the first selected value, or null when none is selected.
	 * AbstractCategory.getStringProperty reads checkboxes through this method.
	 */
	public String getSelectedValue() {
		String value = null;
		
		Iterator<ConfigurationValue> i = values.iterator();
		while(i.hasNext()) {
			ConfigurationValue item = i.next();
			if(item.isSelected()) {
				value = item.getString_value();
				break;
			}
		}
		
		return value;
	}
	
	public String getType() {
		return ElementData.CHECKBOX_PROPERTY.name();
	}
	
}
