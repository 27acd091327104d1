package com.galrotor.manager.configuration.datamodel;

/**
 * functions the same as a normal {@link StringProperty}
 */
public class URLProperty extends StringProperty {
	
	private static final long serialVersionUID = 7L;

	public URLProperty() {
		// Type code 14 marks a URL property; handling is otherwise inherited from StringProperty.
		element_type = 14;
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
