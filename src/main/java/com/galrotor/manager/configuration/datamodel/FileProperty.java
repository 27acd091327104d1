package com.galrotor.manager.configuration.datamodel;

/**
 * A file path property.
 * 
 * @see	StringProperty
 * 
 */
public class FileProperty extends StringProperty {
    private static final long serialVersionUID = 7L;

    /**
     * Instantiates a new file property,
     * that extends to String property, by
     * just setting the property type
     * to FILE.
     * 
     */
    public FileProperty() {
        // Only the type code changes. Storage and value handling are all inherited from
        // StringProperty.
        element_type = ElementData.FILE_PROPERTY_ELEMENT;
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.configuration.datamodel.Property#getType()
     */
    @Override
    public String getType() {
        // FileProperty overrides getType because StringProperty would otherwise report
        // "string_property" for it.
        return ElementData.FILE_PROPERTY.name();
    }
} // End of class FileProperty
