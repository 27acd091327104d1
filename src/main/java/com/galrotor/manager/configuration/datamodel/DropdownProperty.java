/*
 * Dropdown variant of a multivalue property, created with the dropdown element type and reporting
 * the dropdown type name.
 */
package com.galrotor.manager.configuration.datamodel;

public class DropdownProperty extends MultivalueProperty {

	private static final long serialVersionUID = 7L;

	public DropdownProperty() {
		super(ElementData.DROPDOWN_PROPERTY_ELEMENT);
	}

	public String getType() {
		return ElementData.DROPDOWN_PROPERTY.name();
	}

}
