package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.exceptions.AMSParsingException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The Class Property.  This is the base of an element which
 * stores those leaf nodes we refer to as "properties".  A Property may
 * have one or more ConfigurationValue entries.<br>
 * 
 *  The parent is a ICategory element. <br>
 * <br>
 *
 * The default_value is the value found in the default column of the
 * database. <br>
 *
 * The default_key is used to append the raw default value into a
 * RESOURCE_BUNDLE, which can then be used to set default_value. <br>
 *
 * The allow_blank flag is for values which require a setting. <br>
 *
 * The read_only flag on a particular setting is useful for when we
 * set a value which the user can display but not change.<br>
 *
 * The element_type is a code used to identify the type of this child.
 * These codes are kept in ElementData<br>
 * <br>
 *
 * The values contained in the Set values are the variations within the
 * actual children.  Each value entry keeps its own parent_order value.
 * <br>
 * <br>
 *
 * The removable flag provides information for populating, and drives the
 * "canDelete" methods for the user interface controls. <br>
 * 
 * Cloning is
 * done with the deepcopy
 * and keeping the same namespace and parent.
 * 
 * @see	NumericProperty, StringProperty, ConfigurationValue, Cloneable
 */
/*
 * The 'value details' are stored in this object. Property has element_type of
 * one of STRING_PROPERTY .. INTEGER_PROPERTY.
 * 
 * The actual type is subclassed depending on the element_type.
 */
public abstract class Property extends ConfigurationElement {
    private static final long serialVersionUID = 517501941532993588L;

    /**
     * Process an XML element into a Property.
     *
     * @param ele
     *            From the XML parse
     *
     * @return the property
     *
     * @throws AMSParsingException
     *             the AMS parsing exception
     */
    /*
     * The longer treatment of this than is usual is because the basics are the
     * same as other items, but the details add a number of additional elements.
     * Consequently it makes more sense to keep all the Property elements in the
     * one place.
     * 
     * The general property must be instantiated based on the type designation
     * which is set.
     */
    public static Property loadXML(Element ele) throws AMSParsingException {
        Property prop = null;
        // Strings for storing values directly from element attribute set
        String attr = null;
        // Local variables for recording id, name and type values
        Integer id = null;
        String name = null;
        String type = null;

        try {
            // A missing id attribute reaches new Integer(null) and is reported as a parse error.
            // Any id it reads is then discarded.
            id = new Integer(ele.getAttributeValue("id"));
            if (id.intValue() > 0) {
                logger.warn("Property.loadXML: Element id= " + id
                        + " is ignored. It will be assigned by database");
            }
            // The id is always assigned by the database
            id = 0;

            // A missing name or type attribute causes a NullPointerException on trim(), which is
            // mapped to a parse error below.
            name = ele.getAttributeValue(ElementData.NAME_ATTR).trim();
            type = ele.getAttributeValue(ElementData.TYPE_ATTR).trim();
            // Without these three, we throw it out immediately
            if ((name.length() == 0)) {
                throw new NullPointerException();
            }
        } catch (IllegalStateException ise) {
            throw AMSParsingException.badElement("property", ise);
        } catch (NullPointerException npe) {
            throw AMSParsingException.badElement("property", npe);
        } catch (NumberFormatException nfe) {
            throw AMSParsingException.badElement("property", nfe);
        }

        // The type match ignores case and is compared against the name() tags.
        if (type.equalsIgnoreCase(ElementData.CHECKBOX_PROPERTY.name())) {
            prop = new CheckboxProperty();
        } else if (type.equalsIgnoreCase(ElementData.DROPDOWN_PROPERTY.name())) {
            prop = new DropdownProperty();
        } else if (type.equalsIgnoreCase(ElementData.FILE_PROPERTY.name())) {
            prop = new FileProperty();
        } else if (type.equalsIgnoreCase(ElementData.INTEGER_PROPERTY.name())) {
            prop = new IntegerProperty();
        } else if (type
                .equalsIgnoreCase(ElementData.MULTIVALUE_PROPERTY.name())) {
            prop = new MultivalueProperty();
        } else if (type.equalsIgnoreCase(ElementData.NUMERIC_PROPERTY.name())) {
            prop = new NumericProperty();
        } else if (type.equalsIgnoreCase(ElementData.RADIO_PROPERTY.name())) {
            prop = new RadioProperty();
        } else if (type.equalsIgnoreCase(ElementData.STRING_PROPERTY.name())) {
            prop = new StringProperty();
        } else if (type.equalsIgnoreCase(ElementData.TEXT_PROPERTY.name())) {
            prop = new TextProperty();
        } else if (type.equalsIgnoreCase(ElementData.TIME_PROPERTY.name())) {
            prop = new TimeProperty();
        } else if (type.equalsIgnoreCase(ElementData.URL_PROPERTY.name())) {
            prop = new URLProperty();

        } else {
            throw AMSParsingException.unknownProperty(type);
        }

        prop.setId(id.intValue());
        try {
            prop.setInternalName(name);
        } catch (ConfigurationElementException cee) {
            throw AMSParsingException.badElement(type, cee);
        }
        attr = ele.getAttributeValue(ElementData.HIDDEN_ATTR);
        prop.setHidden((attr != null) && (attr.trim().equalsIgnoreCase("true")));
        attr = ele.getAttributeValue(ElementData.READONLY_ATTR);
        prop
                .setRead_only((attr != null)
                        && (attr.trim().equalsIgnoreCase("true")));
        attr = ele.getAttributeValue(ElementData.REMOVABLE_ATTR);
        prop
                .setRemovable((attr != null)
                        && (attr.trim().equalsIgnoreCase("true")));
        attr = ele.getAttributeValue(ElementData.PREFERENCE_ATTR);
        prop
                .setPreference((attr != null)
                        && (attr.trim().equalsIgnoreCase("true")));
        attr = ele.getAttributeValue(ElementData.BLANKS_ATTR);
        // allow_blank is set unless the attribute is given as "false".
        prop.setAllow_blank((attr == null)
                || !attr.trim().equalsIgnoreCase("false"));

        return prop;
    }

    private static final Logger logger = Logger.getLogger(Property.class);

    /**
     * Clone us, but deep copy the values so the values are not shared.
     * 
     * @return the configuration element
     */
    @Override
    public ConfigurationElement deepCopy() {
        // The shallow clone is a new element built by the factory, with a values set of its own;
        // addChildValue adds each cloned value to it.
        Property copy = (Property) super.clone();
        for (ConfigurationValue value : values) {
            copy.addChildValue(((ConfigurationValue) value.clone()));
        }
        return copy;

    }

    /**
     * Clone for the Cloneable interface.
     * 
     * @return the configuration element
     */
    @Override
    public ConfigurationElement clone() {
        return deepCopy();
    }

    /**
     * Returns a SQL String of the Property's Value Type
     * 
     * @return java.lang.String the SQL String
     */
    public abstract String getType();

    /**
     * Returns list of values kept by the Property. A CLASS MUST IMPLEMENT THIS
     * 
     * @return the child values
     */
    @Override
    public abstract List<ConfigurationValue> getChildValues();

    /**
     * Add a Property's Value to its list.
     * 
     * @param newChild
     *            the new child
     */
    final public void addChildValue(ConfigurationValue newChild) {
        // The value takes this property's owner before the subclass stores it, so values added
        // later match owners set earlier.
        newChild.setOwner(owner);
        addChildValueInternal(newChild);
    }

    /**
     * AN IMPLEMENTING CLASS MUST IMPLEMENT THIS. Add a Property's Value to its
     * list.
     * 
     * @param newChild
     *            the new child
     */
    protected abstract void addChildValueInternal(ConfigurationValue newChild);

    /**
     * Removes the Child Values from the list. A CLASS MUST IMPLEMENT THIS
     */
    public abstract void clearChildValues();

    /**
     * Returns the GUI displayable value of the property. Numeric and time
     * values are returned in String format. Whereas its form may not be suited
     * to SQL insertion, it is useful for displaying. A CLASS MUST IMPLEMENT
     * THIS
     * 
     * @return the value
     */
    public abstract String getValue();

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.configuration.datamodel.ConfigurationElement#tag()
     */
    @Override
    public String tag() {
        return ElementData.PROPERTY_TAG;
    }

    /**
     * Returns the GUI displayable value of the default property value. Numeric
     * and time values are returned in String format. Provides a convenient form
     * for use with either default_value or default_key; This method provides
     * the string, while getDefaultValue provides the null or the value.
     * 
     * @return the default string
     */
    public String getDefaultString() {
        return "";
    }

    /*
     * We have to make sure to copy the owner to the values. Overridden ONLY
     * because the values also have owner.
     */
    @Override
    public void setOwner(String owner) {
        super.setOwner(owner);
        // This can run from a superclass constructor, before the values field is set, so a null
        // check is needed here.
        if ((values == null) || (values.size() == 0))
            return;
        for (ConfigurationValue cv : values) {
            cv.setOwner(owner);
        }
    }

    @Override
    protected boolean allowParent(AbstractCategory newParent) {
        return true;
    }
} // End of class Property
