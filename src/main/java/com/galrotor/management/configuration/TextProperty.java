package com.galrotor.management.configuration;

/** A string property holding text.
 * 
 */
public class TextProperty extends StringProperty {
	/**
	 * Only the element type and the type name differ from StringProperty; value and default
	 * handling are inherited.
	 */
	private static final long serialVersionUID = 7L;


	/** Default constructor.
     */
    public TextProperty() { super(); setElement_type( new Integer( ElementData.TEXT_PROPERTY.ordinal())); }

     /** Return the specific type for this object.
     * 
     * @return the type of this object
     */
    public String getType() { return ElementData.TEXT_PROPERTY.name(); }


}
