/*
 * Multivalue property typed as a dropdown, so the inherited getValue joins only the selected
 * values, one per line.
 */
package com.galrotor.management.configuration;

public class DropdownProperty extends MultivalueProperty {

	private static final long serialVersionUID = 7L;
	
	public DropdownProperty() {
		super(ElementData.DROPDOWN_PROPERTY);
	}

	@Override
	public String getType() {
		return ElementData.DROPDOWN_PROPERTY.name();
	}

}
