package com.galrotor.management.configuration;

/**
 * This class represents a file select property (a config property that requires or will accept a path to a file in the local file system).
 * 
 * 
 */
public class FileProperty extends StringProperty {

	// Serialization version.
	private static final long serialVersionUID = 7L;

	/**
	 * This constructor sets the element type for the file select property class.
	 */
	public FileProperty() {
		// Overrides the element type that the StringProperty constructor set.
		setElement_type(new Integer(ElementData.FILE_PROPERTY.ordinal()));
	}

	@Override
	public String getType() {
		return ElementData.FILE_PROPERTY.name();
	}

}
