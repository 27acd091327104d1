package com.galrotor.manager.configuration.datamodel;

/**
 * A TEXT_PROPERTY extends PROPERTY with a single ConfigurationValue entry, and
 * handles that in the obvious way. These can include newlines and other forms
 * of whitespace. Getting the output into a form whereby the newlines are
 * available is up to the output class for the property if the newlines are
 * desired. This is otherwise the same as the String property in its processing.
 * 
 * Cloning is done with the deepcopy and keeping the same namespace and parent.
 * 
 * @see Property, StringProperty, ConfigurationValue, Cloneable
 * 
 */
public class TextProperty extends StringProperty {
    private static final long serialVersionUID = 7L;

    /** 
     * Instantiates a new text property.
     */
    public TextProperty() {
        // Text properties store values exactly as string properties do. Only the type code and
        // getType differ.
        element_type = ElementData.TEXT_PROPERTY_ELEMENT;
    }

    /**
     * The String Property essentially does it all; only the type name differs.
     * 
     * @return String as retrieved from the SQL database
     */
    @Override
    public String getType() {
        return ElementData.TEXT_PROPERTY.name();
    }
} // End of class TextProperty
