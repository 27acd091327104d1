/*
 * Dropdown variant of MultivalueProperty, built with type code 11.
 */
package com.galrotor.manager.configuration.datamodel;

public class DropdownProperty extends MultivalueProperty {

	private static final long serialVersionUID = 7L;

	public DropdownProperty() {
		super(11);
	}

	public String getType() {
		return ElementData.DROPDOWN_PROPERTY.name();
	}

}
