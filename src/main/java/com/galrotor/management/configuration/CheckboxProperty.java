package com.galrotor.management.configuration;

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

	/** @return the first selected value, or null if none is selected. */
	public String getSelectedValue() {
		List<String> selected = getSelectedValues();
		return selected.isEmpty() ? null : selected.get(0);
	}

	@Override
	public String getType() {
		return ElementData.CHECKBOX_PROPERTY.name();
	}

}
