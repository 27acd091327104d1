package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.SortedSet;

import org.apache.log4j.Logger;

/**
 * A STRING_PROPERTY extends PROPERTY with a single ConfigurationValue entry,
 * and handles that in the obvious way. The default_key is used to look up the
 * localized default string in the resource bundle. <br>
 * 
 * Cloning is done with the deepcopy and keeping the same namespace and parent.
 * 
 * @see Property, ConfigurationValue, Cloneable
 */
public class StringProperty extends Property {
    private static Logger logger = Logger.getLogger(StringProperty.class);
    private static final long serialVersionUID = 7L;
    private String localDefault = "";

    /**
     * Instantiates a new string property.
     */
    public StringProperty() {
        // A constructor with no arguments creates an empty value, so getString_value works before
        // any value is loaded.
        element_type = ElementData.STRING_PROPERTY_ELEMENT;

        ConfigurationValue newValue = new ConfigurationValue();
        values.add(newValue);
        newValue.setParent(this);
    }

    /**
     * Instantiates a new string property. Set the internal_name and value. Set
     * the parent of the ConfigurationValue
     * 
     * @param name
     *            the name
     * @param value
     *            the value
     * 
     * @throws ConfigurationElementException
     *             the configuration element exception
     */
    public StringProperty(String name, String value)
            throws ConfigurationElementException {
        // The type is set only after the name and value, in the opposite order from the
        // constructor with no arguments.
        setInternal_name(name);
        ConfigurationValue newValue = new ConfigurationValue();
        newValue.setString_value(value);
        values.add(newValue);
        setElement_type(ElementData.STRING_PROPERTY_ELEMENT);
        newValue.setParent(this);
    }

    /**
     * In addition to the basic item localization, we must do
     * the resource key finding in this context. The property Resource Bundle
     * will be used
     * 
     * @param locale
     *            desired locale to localize content for
     * @param baseName
     *            used to get resourceBundles for localize
     * 
     * @return ResourceBundle */
    @Override
    public ResourceBundle localize(Locale locale, String baseName) {

        ResourceBundle bundle = super.localize(locale, baseName);
        // Get the default key string, if there is one
        if (default_key == null) {
            localDefault = "";
        } else {
            try {
                localDefault = bundle.getString(default_key);
            } catch (MissingResourceException oops) {
                localDefault = "";
            }
        }
        return bundle;
    }

    /**
     * Set the properties value from the SQL database item. This should never
     * have more than one element in it! Any attempt to add a second value
     * eliminates the prior value.
     * 
     * @param newChild
     *            the new value
     */
    @Override
    protected void addChildValueInternal(ConfigurationValue newChild) {
        synchronized (values) {
            // Only one value is ever kept. A second add replaces the first.
            values.clear();
            values.add(newChild);
        }
    }

    /**
     * Remove the value.
     */
    @Override
    public void clearChildValues() {
        synchronized (values) {
            values.clear();
        }
    }

    /**
     * Return the values for this String Property.
     * 
     * @return List of ConfigurationValue for value
     */
    @Override
    public List<ConfigurationValue> getChildValues() {
        ConfigurationValue cv;

        if ((values == null) || (values.size() == 0)) {
            return Collections.emptyList();
        }
        cv = (ConfigurationValue) ((SortedSet) values).first();
        return Collections.singletonList(cv);
    }

    /**
     * Gets the localized default value.
     * 
     * @return the localized default
     */
    @Override
    public String getDefaultString() {
        return localDefault;
    }

    /**
     * Return the value.
     * 
     * @return the string_value
     */
    public String getString_value() {
        // This throws if clearChildValues has emptied the set.
        return ((ConfigurationValue) ((SortedSet) values).first()).getString_value();
    }

    /**
     * The type
     * 
     * @return String as retrieved from the SQL database
     */
    @Override
    public String getType() {
        return ElementData.STRING_PROPERTY.name();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.configuration.datamodel.Property#getValue()
     */
    @Override
    public String getValue() {
        return getString_value();

    }

    /**
     * Set the String value for this property.
     * 
     * @param newValue
     *            Value for string_value
     */
    public void setString_value(String newValue) {
        synchronized (values) {
            ((ConfigurationValue) ((SortedSet) values).first())
                    .setString_value(newValue);
        }
    }
} // End of class StringProperty
