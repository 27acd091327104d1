package com.galrotor.manager.configuration.datamodel;

/**
 * functions the same as a normal {@link StringProperty}
 */
public class URLProperty extends StringProperty {
	
	private static final long serialVersionUID = 7L;

	public URLProperty() {
		// The type code marks a URL property; handling is otherwise inherited from StringProperty.
		element_type = ElementData.URL_PROPERTY_ELEMENT;
	}

	/**
	 * holds this object type for XML serialization 
	 * @return the type for this object
	 */
	@Override
    public String getType() {
		return ElementData.URL_PROPERTY.name();
	}
}
