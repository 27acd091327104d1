package com.galrotor.management.configuration;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A property with a simple string value.
 * This class is the base class for those properties with
 * simple string values, such as the <property>TextProperty</property>
 * and <property>URLProperty</property> concrete implementations.
 * Each of these require only the simple string value, while such
 * other properties as <property>TimeProperty</property> keep
 * a date in the ConfigurationValue object.
 * 
 */
public class StringProperty extends Property {
	private static final long serialVersionUID = 7L;


	/**
	 * Holds the single value of the property; clearChildValues sets it to null, after which the
	 * value getters and setters throw NullPointerException.
	 */
	private ConfigurationValue value = new ConfigurationValue( );

	private String localDefault = "";

	/** Default constructor.
     */
    public StringProperty() { super(); setElement_type( new Integer( ElementData.STRING_PROPERTY.ordinal())); }


    /** Handle localization.
     * 
     * @param locale the current locale
     * @param path the resource base name
     * 
     * @return the resource bundle returned by the base class
     */
     public ResourceBundle localize( Locale locale, String path) {
    	// The default text is looked up in the bundle the base class returns; a missing key falls
    	// back to an empty string.
    	ResourceBundle result = super.localize( locale, path);
    	if ( default_key == null)	// without a default key, use an empty default
    		localDefault = "";
	else
		try {
			// If the base class returns a null bundle, this line throws NullPointerException
			// instead of the MissingResourceException caught below.
			localDefault = result.getString( default_key);
		} catch( MissingResourceException oops) {
			localDefault = "";
		}
    	return result;
    }

    
    /** Set the single ConfigurationValue object of this property.
     * 
     * @param newChild the new ConfigurationValue object
     */
	protected void addChildValueInternal( ConfigurationValue newChild) { value = newChild; }
	

	/** Remove all values. */
	public void clearChildValues() { value = null; }


    /** For Java programs display.
     * 
     * @return a list of the values for this property
     */
    public List<ConfigurationValue> getChildValues() { return value == null ? Collections.<ConfigurationValue>emptyList() : Collections.singletonList( value); }
 
    /** For Java programs display, return the default value.
     * 
     * @return the default value
     */    
     public String getDefaultString() { return localDefault; }


	/** Return the string value.
	 * 
	 * @return the value
	 */
	public String getString_value() { return value.getString_value(); }


     /** Return the specific type for this object.
     * 
     * @return the type of this object
     */
    public String getType() { return ElementData.STRING_PROPERTY.name(); }


    /** Return the internal object's value.
     * 
     * @return the internal value
     */
    public String getValue() { return getString_value(); }
    
    
	/** String property specific method to set just the value.
	 * 
	 * @param newValue the new value
	 */
	public void setString_value( String newValue) { value.setString_value( newValue); }
}
