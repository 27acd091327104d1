package com.galrotor.management.configuration;

/** A string property holding a URL.
 * 
 */
public class URLProperty extends StringProperty {
	/**
	 * Only the element type and the type name differ from StringProperty; the URL text is not
	 * checked.
	 */
	private static final long serialVersionUID = 7L;


	/** Default constructor.
     */
    public URLProperty() { super(); setElement_type( new Integer( ElementData.URL_PROPERTY.ordinal())); }

     /** Return the specific type for this object.
     * 
     * @return the type of this object
     */
    public String getType() { return ElementData.URL_PROPERTY.name(); }


}
