package com.galrotor.management.config;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.afc.utils.i18n.I18nUtility;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A class representing a category of settings. A Category consists of a name
 * and an HashMap of properties.
 */

public class Category extends CategoryContainer
{
	private static Logger logger = Logger.getLogger(Category.class.getName());

	private Map      properties;  // holds Property objects or String values
	private boolean isSimple = false;

   /**The Hidden flag indicates whether the category is hidden from view in the config editor.
	*/	
    private int hidden=UNSPECIFIED;

	/**
	 * The ReadOnly flag indicates whether the category is read-only in the config editor.
	 * isReadOnly() methods return true for 1 or 2; false otherwise.
	 * getReadOnly() methods returns real value
	 */
    private int readOnly=UNSPECIFIED;


	/**
	 * Constructs a Category with the specified name and
	 * an internal HashMap containing the properties.
	 *
     * @param categoryName the full name of this Category
     * @param properties A Properties object containing the properties
	 *
    **/
	public Category(String categoryName, Properties properties)
	{
		super(categoryName);
		// The caller's Properties object is kept as the internal map, not copied, so the
		// conversion below also changes the caller's object.
		this.properties = properties;
        
        // Expand the string properties into Property objects.
        // They may have descriptions.  
        Iterator iter = properties.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)iter.next();
            // This writes back into the same Properties object being iterated, replacing each
            // existing key's String value with a Property; no keys are added, so the iteration
            // stays valid, but the caller's Properties object ends up holding Property objects.
            this.properties.put((String)mapEntry.getKey(),
                                new Property((String)mapEntry.getKey(),
                                             mapEntry.getValue()));
        }
	}

	/**
	 * Constructs a Category with the specified name and
	 * an internal HashMap containing the Property objects.
	 *
     * @param categoryName the full name of this Category
     * @param properties A Map object containing the Property objects
	 *
    **/
	public Category(String categoryName, Map properties)
	{
		super(categoryName);
		// The supplied map is kept as is, without copying; it is expected to hold only Property
		// objects or Strings, because any other value type makes the typed getters throw.
		this.properties = properties;
	}


    /**
     * Constructor for a child category.
	 *
     * @param categoryName The name of the category.
     **/
	public Category(String categoryName)
	{
		super(categoryName);
		properties = new HashMap();
	}


    /**
     * Constructor for a child category.
     *
     * @param categoryName The name of the category.
     * @param parentCategoryContainer The category to which this category belongs.
     **/
	public Category(String categoryName,
					CategoryContainer parentCategoryContainer)
	{
		super(categoryName, parentCategoryContainer);
		// A Properties object works here because it is a Map; the getters treat Property and
		// String values the same way.
		properties = new Properties();
	}


	public Category(Category category)
	{
		super(category);
        Map oldProperties = category.getPropertiesMap();
		properties = new HashMap();
        Iterator iter = oldProperties.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // The copy takes the variable-expanded string value from getStringProperty, not the
            // raw value, so references in the source are resolved in the copy; empty or null
            // values become null Property values.
            properties.put(key, new Property(key, category.getStringProperty(key)));

        }
	}

	/**
	 * Returns the category name of this category.
	 *
	 * @return the category name of this category
	**/

	public String getCategoryName()
	{
		return getName();
	}
	
    /**
	 * Returns a Java Properties object made up of all the Property objects
	 * in the categories internal Map.
	 *
	 * @return Java Properties object
	**/

	public Properties getProperties()
	{
		Properties properties = new Properties();
        Property property;
        Iterator iter = this.properties.entrySet().iterator();

        // Extract and add the properties.
        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)iter.next();
            if (mapEntry.getValue() instanceof String) {
                properties.setProperty((String)mapEntry.getKey(),
                                   (String)mapEntry.getValue());
                continue;
            }
            property = (Property)mapEntry.getValue();
            if (property.getValue() != null)
                properties.setProperty(property.getName(),
                                   property.getValue().toString());
		}
		return properties;
	}

	/**
	 * Returns a Collection of the Property objects in the categories
	 * internal Map.
	 *
	 * @return Collection of the Property objects
	**/

	public Collection getPropertyCollection()
	{
		return properties.values();
	}


    /**
	 * Returns an internal Map object made up of all the Property objects.
	 *
	 * @return the internal Map of properties
	**/

	public Map getPropertiesMap()
	{
		return properties;
	}


    /**
	 * Returns a Collection containing the String names of all the properties
     * in this category.
	 *
	 * @return Collection of Strings
	**/

	public Collection getPropertyNames()
	{
		return properties.keySet();
	}


	/**
	 * Returns the Property object with the specified name.
	 *
	 * @return The Property object with the specified name.
	**/
	public Property getProperty(String propertyName)
	{
        return (Property)properties.get(propertyName);
	}

	/**
	 * Sets the Property object at this category.
	**/
	public void setProperty(Property property)
	{
        if (property == null)
            throw new IllegalArgumentException("property argument may not " +
                                               "be null");
        else
            properties.put(property.getName(), property);
	}

	/**
	 * Sets the Property object at this category.
	**/
	public void setProperty(String name, String value)
	{
        if (name == null)
            throw new IllegalArgumentException("name may not " +
                                               "be null");
        else
            properties.put(name, new Property(name, value));
	}

	/**
	 * Removes the Property object from this category.
	 *
	**/
	public void removeProperty(String name)
	{
        if (name == null)
            throw new IllegalArgumentException("name may not " +
                                               "be null");
        else
            properties.remove(name);
	}


    /**
     * Returns the String value for the HashMap key. No error
     * checking is performed. The String value has all variable references
     * expanded to their values.
	 *<p>
     * @param propertyName property name
     * @return String
     **/
	public String getStringProperty(String propertyName)
    {
        return (String)getStringPropertyInternal(propertyName, false, false);
    }


	/**
     * Returns the String value for the HashMap property key. If required,
	 * error checking is performed. The String value has all variable references
     * expanded to their values.
	 *<p>
     * @param propertyName property name
     * @param required if true, exception thrown if no property is found
     * @return String
     **/
	public String getStringProperty(String propertyName, boolean required)
    {
        String value =
            (String)getStringPropertyInternal(propertyName, required, false);
        // The conditional returns value either way, so null passes through unchanged.
        return (value == null) ? null : value;
    }


	/**
     * Returns the String value for the HashMap key. No error
     * checking is performed. The String value has all variable references
     * expanded to their values.
	 *<p>
     * @param propertyName property name
     * @param defaultValue default to be returned if no property is found
     * @return String
     **/
	public String getStringProperty(String propertyName, String defaultValue)
    {
        String value =
            (String)getStringPropertyInternal(propertyName, false, false);
        return (value == null) ? defaultValue : value;
    }


	/**
	 * Returns the String value/object for the specified HashMap key.
     * The String value/object has all variable references expanded to their
     * values.
	 *<p>
     * @param propertyName property name
     * @param required if true, exception thrown if no property is found
     * @param allowMultiple currently not used
     * @return String
    **/
  	private Object getStringPropertyInternal (String propertyName,
                                              boolean required,
                                              boolean allowMultiple)
    throws ConfigurationException
	{
        // A missing key and a key whose Property has a null or empty value are handled the same
        // way: null when not required, ConfigurationException when required.
        Object value = properties.get(propertyName);
		if (value == null) {
            if (required) {
                throw new ConfigurationException(
                    I18nUtility.createMsg(ConfigMsgKeys.requiredSettingNotFound, propertyName)
                     .toString());
            } else
				return value;
        }
        // Variable expansion is scoped by the name of the root container, so the same property can
        // expand differently under different roots.
        String configurationName =  getRootCategoryContainer().getName();
        VariableManager vm = VariableManager.getInstance();
        if (value instanceof Property) {
            Property property = (Property) value;
            String stringValue = null;
            if (property.getValue() == null) {
            	stringValue = null;
            } else {
            	stringValue = property.getValue().toString();
            }
            // An empty string counts as absent, so a required setting of "" throws instead of
            // returning "".
            if (!StringUtil.isEmpty(stringValue)) {
                return vm.replaceVariables(property.getValue().toString(),
                                           configurationName);
            } else {
                if (required) {
                    throw new ConfigurationException(
                        I18nUtility.createMsg(ConfigMsgKeys.requiredSettingNotFound, propertyName)
							.toString());
                } else {
                    return null;
                }
            }
        } else if (value instanceof String) {
		    return vm.replaceVariables((String)value, configurationName);
        } else {
            // Values that are neither Property nor String are rejected even when not required.
            throw new ConfigurationException(
                "Configuration setting '" + propertyName +
                "' has an unknown data type: " + value);
		}
	}

    /**
     * The name is not checked here for null or for "/", unlike in the constructors, so map keys in
     * a parent can stop matching this name.
     */
    public void setName(String name) {
        this.name = name;
    }

	public void setStringProperty(String propertyName, String value)
    {
        if (propertyName == null) {
            throw new IllegalArgumentException("propertyName argument may not " +
                                               "be null");
        } else if (value == null)
            properties.remove(propertyName);
        else
            properties.put(propertyName, new Property(propertyName, value));
	}

	/**
     * Returns the Double value for the property key. No error
     * checking is performed and null is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return Double representation of the value or null
     **/

	public Double getDoubleProperty(String propertyName)
    {
        return getDoublePropertyInternal(propertyName, false, null);
    }

	/**
     * Returns the Double value for the property key. If required,
	 * error checking is performed. null is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return Double representation of the value or null
     **/

	public Double getDoubleProperty(String propertyName, boolean required)
    {
        return getDoublePropertyInternal(propertyName, required,
                                            null);
    }


	/**
     * Returns the double value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return the double representation of the value, or &lt;i>defaultValue&lt;/i>
     *
     **/
	public double getDoubleProperty(String propertyName, double defaultValue)
    {
        Double d = getDoublePropertyInternal(propertyName, false,
													 new Double(defaultValue));
		// Unboxing is safe because the default is non-null: a missing or unparsable value falls
		// back to it, and a required failure throws before this line.
		return d.doubleValue();
	}


	/**
     * Returns the Double value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return Double representation of the value or the default value
     *
     **/
	public Double getDoubleProperty(String propertyName, Double defaultValue)
    {
        return getDoublePropertyInternal(propertyName, false,
                                            defaultValue);
    }


	/**
	 * Returns the Double value for the specified HashMap key.
	**/
	private Double getDoublePropertyInternal (String propertyName,
                                                 boolean required,
                                                 Double defaultValue)
	{
            String value = (String)getStringPropertyInternal(propertyName,
                    required, false);
            Double doubleValue = defaultValue;
		if (value != null) {
            try {
                // On a parse failure that is not required, a warning is logged and the default
                // stays in place.
                doubleValue = Double.valueOf(value);
            } catch (NumberFormatException ex) {
                handleException(ex, propertyName, required);
            }
        }

		return doubleValue;
	}


	/**
     * Returns the Integer value for the property key. No error
     * checking is performed and null is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return integer representation of the value or null
     **/

	public Integer getIntegerProperty(String propertyName)
    {
        return getIntegerPropertyInternal(propertyName, false,
                                            null);
    }


	/**
     * Returns the Integer value for the property key. If required,
	 * error checking is performed. null is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param required if true, exception thrown if no property is found
     * @return integer representation of the value or null
     **/

	public Integer getIntegerProperty(String propertyName, boolean required)
    {
        return getIntegerPropertyInternal(propertyName, required,
                                            null);
    }





	 /**
     * Returns the integer value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return the integer representation of the value, or <i>defaultValue</i>
     *
     **/
	public int getIntProperty(String propertyName, int defaultValue)
    {
        Integer i = getIntegerPropertyInternal(propertyName, false,
													 new Integer(defaultValue));
		return i.intValue();
	}


	/**
     * Returns the Integer value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return integer representation of the value or the default value
     *
     **/
	public Integer getIntegerProperty(String propertyName, Integer defaultValue)
    {
        return getIntegerPropertyInternal(propertyName, false,
                                            defaultValue);
    }


	/**
	 * Returns the Integer value for the specified HashMap key.
	**/
	private Integer getIntegerPropertyInternal (String propertyName,
                                                 boolean required,
                                                 Integer defaultValue)
	{
            String value = (String)getStringPropertyInternal(propertyName,
                    required, false);
            Integer integerValue = defaultValue;
		if (value != null) {
            try {
                // The value is parsed as a double and then truncated, so "3.9" gives 3 and "1e3"
                // gives 1000; values outside int range are clamped by the double-to-int
                // conversion, for example "3e10" gives 2147483647.
                integerValue = new Integer(
						(new Double(value)).intValue());
            } catch (NumberFormatException ex) {
                handleException(ex, propertyName, required);
            }
        }

		return integerValue;
	}


		/**
     * Returns the Long value for the property key. No error
     * checking is performed and null is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return Long representation of the value or null
     **/

	public Long getLongProperty(String propertyName)
    {
        return getLongPropertyInternal(propertyName, false,
                                            null);
    }


	/**
     * Returns the Long value for the property key. If required,
	 * error checking is performed. null is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param required if true, exception thrown if no property is found
     * @return Long representation of the value or null
     **/

	public Long getLongProperty(String propertyName, boolean required)
    {
        return getLongPropertyInternal(propertyName, required,
                                            null);
    }

	 /**
     * Returns the long value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return the long  representation of the value, or <i>defaultValue</i>
     *
     **/
	public long getLongProperty(String propertyName, long defaultValue)
    {
        Long l = getLongPropertyInternal(propertyName, false,
													 new Long(defaultValue));
		return l.longValue();
	}


	/**
     * Returns the Long value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return long representation of the value or the default value
     *
     **/
	public Long getLongProperty(String propertyName, Long defaultValue)
    {
        return getLongPropertyInternal(propertyName, false,
                                            defaultValue);
    }


	/**
	 * Returns the Long value for the specified HashMap key.
	**/
	private Long getLongPropertyInternal (String propertyName,
                                                 boolean required,
                                                 Long defaultValue)
	{
            String value = (String)getStringPropertyInternal(propertyName,
                    required, false);
            Long longValue = defaultValue;
		if (value != null) {
            try {
                // BigDecimal accepts decimals and exponents, and longValue drops the fraction, so
                // "12.7" gives 12; values too large for a long keep only the low-order bits, with
                // no clamping.
                longValue = new Long(
						(new BigDecimal(value)).longValue());
            } catch (NumberFormatException ex) {
                handleException(ex, propertyName, required);
            }
        }

		return longValue;
	}


	/**
     * Returns the Boolean value for the property key. No error
     * checking is performed and null is return for any conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return the Boolean value or null
     **/

	public Boolean getBooleanProperty(String propertyName)
    {
        return getBooleanProperty(propertyName, false,
                                            null);
    }

	/**
     * Returns the Boolean value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return the boolean value or the default value
     **/

	public boolean getBooleanProperty(String propertyName, boolean defaultValue)
    {
        Boolean b = getBooleanProperty(propertyName, false,
				 new Boolean(defaultValue));
		return b.booleanValue();
	}


	/**
     * Returns the Boolean value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return the Boolean value or the default value
     **/

	public Boolean getBooleanProperty(String propertyName, Boolean defaultValue)
    {
        return getBooleanProperty(propertyName, false,
                                            defaultValue);
    }


	/**
	 * Returns the Boolean value for the specified HashMap key.
	**/
	public Boolean getBooleanProperty (String propertyName,
                                                 boolean required,
                                                 Boolean defaultValue)
	{
            String value = (String)getStringPropertyInternal(propertyName,
                    required, false);
            Boolean booleanValue = defaultValue;
		if (value != null) {
			// Only true, yes, false and no, in any case, are recognised; anything else returns the
			// default silently, with no log and no exception, even when required is set.
			if (!value.equalsIgnoreCase("true") &&
            	!value.equalsIgnoreCase("yes") &&
                !value.equalsIgnoreCase("false") &&
                !value.equalsIgnoreCase("no")) {

				return defaultValue;
            }
            // Only true and yes reach this point as true values; false and no become FALSE.
            booleanValue = (StringUtil.isBooleanTrue(value)) ? Boolean.TRUE : Boolean.FALSE;
		}

		return booleanValue;
	}


	/**
     * Returns a string array of the values for the property key.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return the values of the property key
     **/
	public String[] getArray(String propertyName)
    {
        return getArray(propertyName, (String [])null);
    }


	/**
     * Returns a string array of the values for the property key.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return the values of the property key
     **/
	public String[] getArray(String propertyName, String [] defaultValue)
    {
        String arrayValue[] = defaultValue;
		String value = (String)getStringPropertyInternal(propertyName, false,
                false);
        if (value != null) {
          String[] tempArray = value.toString().split(",");
          // split() drops trailing empty elements, so add them back as empty strings
          int trailingDelimiterCount = 0;
          int position = value.length() - 1;
          // The counter moves backwards only while the characters are commas, so a value made only
          // of commas, such as ",,", gives an empty split plus two empty strings.
          while (position >= 0 && value.charAt(position--) == ',') {
            trailingDelimiterCount++;
          }
          Vector tempVector = new Vector();
          for (int i=0;i<tempArray.length;++i) {
            tempVector.add(tempArray[i]);
          }
          for (int i=0;i<trailingDelimiterCount;++i) {
            tempVector.add("");
          }
          arrayValue = (String [])tempVector.toArray(new String [0]);
        }

		return arrayValue;
	}


	/**
     * Returns the String value for the property key as a character if it
	 * is exactly one character long. No error handling is performed.
	 *
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned otherwise
     * @return the character value of the property key
     **/

	public char getCharProperty (String propertyName, char defaultValue)
    {
        String value = (String)getStringPropertyInternal(propertyName, false,
                false);
        char charValue = defaultValue;
		if (value != null && (value.length() == 1)) {
            charValue = value.charAt(0);
        }

		return charValue;
	}



    /**
     * Returns a java.io.File object constructed from a path name stored
     * in the Config settings.
     * No error checking is performed and null is returned for any creation errors.
     * @param propertyName an arbitrary string used for accessing the property
     *    value in this Category.
     * @return a File object for the given relative path, relative to the
     *    current working directory.
     * @see #getFileProperty(String,boolean,File)
     */
    public File getFileProperty(String propertyName)
    {
        return getFileProperty(propertyName, false, null);
    }


    /**
     * Returns a java.io.File object constructed from a path name stored
     * in the Config settings.
     * Error checking is performed and null is returned for any creation errors.
     * @param propertyName an arbitrary string used for accessing the property
     *    value in this Category.
     * @param required true if an exception should be thrown if the property is not found.
     * @return a File object for the given relative path, relative to the
     *    current working directory.
     * @see #getFileProperty(String,boolean,File)
     */
    public File getFileProperty(String propertyName, boolean required)
    {
        return getFileProperty(propertyName, required, null);
    }


    /**
     * Returns a java.io.File object constructed from a path name stored
     * in the Config settings.
     * <p>If a value is found in Config for the given key and it represents
     * an absolute path, a File object is returned for that path.
     * <p>If the value represents a relative path, a File object is returned
     * for the given value, relative to the directory named by the third
     * parameter. If no value is found, null is returned.
     * @param propertyName an arbitrary string used for accessing the property
     *    value in this Category.
     * @param required if true an exception is
     *    thrown if the specified key cannot be found.
     * @param parent optional (defaults to the current working directory),
     *    a directory used as the parent, or base, directory if the value
     *    for "key" is a relative path.
     * @return a File object for the given relative path, relative to the
     *    given parent directory.
     * @see #getFileProperty(String,boolean)
     */
    public File getFileProperty(String propertyName,
                                boolean required,
                                File parent)
    {
        // A missing or empty value with required set throws from getStringProperty; otherwise null
        // is returned.
        String value = this.getStringProperty(propertyName, required);
        File file = null;

        if (value != null) {
            File temp = new File(value);
            // An absolute value ignores parent. A relative value with a null parent becomes a File
            // relative to the current working directory.
            if (temp.isAbsolute()) {
                file = new File(value);
            }
            else {
                file = new File(parent, value);
            }
        }
        return file;
    }


    /**
     * Returns a java.net.URL object constructed from a string URL stored
     * in the Config settings.
     * Error checking is performed and null is returned for any creation errors.
     * @param propertyName an arbitrary string used for accessing the property
     *    value in this Category.
     * @param required true if an exception should be thrown if creation fails.
     * @return a URL object for the stored value, or null
     * @see #getFileProperty(String,boolean,File)
     */
    public URL getURLProperty(String propertyName, boolean required)
    {
        String value = this.getStringProperty(propertyName, required);
        URL url = null;

        if (value != null) {
            try {
                url = new URL(value);
            }
            catch (MalformedURLException ex) {
                // With required false, a malformed URL only logs a warning and null is returned.
                handleException(ex, propertyName, required);
            }
        }
        return url;
    }



    /**
     * Returns the Collection value for the property key. No error
     * checking is performed and a null value is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @return Collection of the comma-separated values or null
     **/

	public Collection getCollectionProperty(String propertyName)
    {
        return getCollectionPropertyInternal(propertyName, false,
                                            null);
    }

	/**
     * Returns the Collection value for the property key. If required,
	 * error checking is performed. null is returned for any conversion
     * errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param required if true, exception thrown if no property is found
     * @return Collection of the comma-separated values or null
     **/

	public Collection getCollectionProperty(String propertyName,
											boolean required)
    {
        return getCollectionPropertyInternal(propertyName, required,
                                            null);
    }

	/**
     * Returns the Collection value for the property key. No error
     * checking is performed and the default value is returned for any
     * conversion errors.
     * @param propertyName an arbitrary string used as the HashMap key for the value
     * @param defaultValue the value returned if an exception occurs
     * @return Collection of the comma-separated values or the default value
     **/

	public Collection getCollectionProperty(String propertyName,
												Collection defaultValue)
    {
        return getCollectionPropertyInternal(propertyName, false,
                                            defaultValue);
    }


	/**
	 * Returns the Collection value for the specified HashMap key.
	**/
	private Collection getCollectionPropertyInternal (String propertyName,
                                                 boolean required,
                                                 Collection defaultValue)
	{
            String value = (String)getStringPropertyInternal(propertyName,
                    required, false);
            Collection collectionValue = defaultValue;
		if (value != null) {
        	String[] tempArray = value.toString().split(",");
            // split() drops trailing empty elements, so add them back as empty strings
            int trailingDelimiterCount = 0;
            int position = value.length() - 1;
            // The same trailing-comma handling as in getArray, so both methods give the same
            // elements for the same value.
            while(position >= 0 && value.charAt(position--) == ',') {
                trailingDelimiterCount++;
            }
            Vector tempVector = new Vector();
            for (int i = 0; i < tempArray.length; i++) {
                tempVector.add(tempArray[i]);
            }
            for (int i = 0; i < trailingDelimiterCount; i++) {
                tempVector.add("");
            }
            // The result is a mutable Vector; the default passed in is returned as the same object
            // when the key is missing.
            collectionValue = tempVector;
        }

		return collectionValue;
	}

	/**
	 * Handles an exception that occurred while retrieving a typed setting.
	**/
	protected void handleException(Exception ex, String propertyName,
                                   boolean required)
	{
		String errMsg = ex.getMessage();
        String msg =  I18nUtility.createMsg(ConfigMsgKeys.errorGettingSetting, propertyName).toString();
        if (errMsg != null) {
            msg += ": " + errMsg;
        }

        // Required lookups turn conversion failures into ConfigurationException with the cause
        // attached; other lookups only log and keep the caller's default.
        if (required) {
            throw new ConfigurationException(msg, ex);
        } else
            logger.warn(msg);
	}


	/**
	 * Returns String representation of all name/value pairs in this category.
    **/
	public String toString() {
        // This walks up the parent chain on every call to build the configuration/category prefix.
        String configurationName =  getRootCategoryContainer().getName();

		String ret = configurationName + "/" + getName() + ":\n";

        Iterator iter = properties.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            ret += mapEntry.getKey() + " = " + mapEntry.getValue() + "\n";
        }

		return ret;
	}

	/** 
	 * Returns whether this category is "simple".
	 */
	public boolean isSimple() {
		return isSimple;
	}
	
	/**
	 * Returns the display name of this category.
	 */
	public String getDisplayName() {
		return getName();
	}

	/**
	 * Returns the hidden flag of this category.
	 */
	public boolean isHidden() {
        // Values other than 1 and 2, including negative values, count as not hidden.
        return hidden == SPECIFIED_TRUE || hidden == INHERITED_TRUE;
	}

	/**
	 * Returns the hidden int of this category.
	 */
	public int getHidden() {
		return hidden;
	}

	/**
	 * Set the hidden int of this category.
	 */
	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

	/**
	 * Returns the readonly flag of this category.
	 */
	public boolean isReadOnly() {
        // Values other than 1 and 2 count as not read-only, but getReadOnly still returns the raw
        // value.
        return readOnly == SPECIFIED_TRUE || readOnly == INHERITED_TRUE;
	}

	/**
	 * Returns the readonly int of this category.
	 */
	public int getReadOnly() {
		return readOnly;
	}

	/**
	 * Set the readonly int of this category. 
	 */
	public void setReadOnly(int readOnly) {
		this.readOnly = readOnly;
	}
}
