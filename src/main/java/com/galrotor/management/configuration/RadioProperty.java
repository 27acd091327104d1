package com.galrotor.management.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RadioProperty extends MultivalueProperty {

	private static final long serialVersionUID = 7L;

	public RadioProperty() {
		super(ElementData.RADIO_PROPERTY);
	}

	/**
	 * This method returns a List containing the child values of the multivalue property that have been selected from among its possible
	 * values.
	 * 
	 * @return List of String objects. If none of the possible choices are "selected," it returns a zero-length List object.
	 */
	@Override
	public List<String> getSelectedValues() {
		// This has the same logic as the parent method and may return more than one value if
		// several are selected.
		List<String> selected = new ArrayList<String>(values.size());
		Iterator<ConfigurationValue> valScan = values.iterator();
		while (valScan.hasNext()) {
			ConfigurationValue item = valScan.next();
			if (item.isSelected()) {
				selected.add(item.getString_value());
			}
		}
		return selected;
	}

	/**
	 * This method returns the value (string only) of the selected child value.
	 * 
	 * @return String Value of the selected child value; null if nothing is selected.
	 */
	public String getSelectedValue() {
		String value = null;
		Iterator<ConfigurationValue> valScan = values.iterator();
		while (valScan.hasNext()) {
			ConfigurationValue item = valScan.next();
			// Only the first selected value in order is returned.
			if (item.isSelected()) {
				value = item.getString_value();
				break;
			}
		}
		return value;
	}

	/**
	 * This method returns the property type.
	 * 
	 * @return String The type property, represented as a string.
	 */
	@Override
	public String getType() {
		return ElementData.RADIO_PROPERTY.name();
	}

}
