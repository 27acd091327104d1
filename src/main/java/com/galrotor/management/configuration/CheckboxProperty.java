package com.galrotor.management.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A multi-value property shown as a set of check boxes; any number of its values can be
 * selected.
 */
public class CheckboxProperty extends MultivalueProperty {

	private static final long serialVersionUID = 7L;

	public CheckboxProperty() {
		super(ElementData.CHECKBOX_PROPERTY);
	}

	@Override
	public List<String> getSelectedValues() {
		List<String> franz = new ArrayList<String>(values.size());
		Iterator<ConfigurationValue> valScan = values.iterator();
		while (valScan.hasNext()) {
			ConfigurationValue item = valScan.next();
			if (item.isSelected()) {
				franz.add(item.getString_value());
			}
		}
		return franz;
	}

	/** @return the first selected value, or null if none is selected. */
	public String getSelectedValue() {
		String value = null;
		Iterator<ConfigurationValue> valScan = values.iterator();
		while (valScan.hasNext()) {
			ConfigurationValue item = valScan.next();
			if (item.isSelected()) {
				value = item.getString_value();
				break;
			}
		}
		return value;
	}

	@Override
	public String getType() {
		return ElementData.CHECKBOX_PROPERTY.name();
	}

}
