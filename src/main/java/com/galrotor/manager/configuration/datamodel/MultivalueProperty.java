package com.galrotor.manager.configuration.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This property can have more than one selectable value. A ConfigurationValue
 * is kept for each permitted value, and the is_selected flag is
 * set to true if this value is selected. <br>
 * Cloning is done with the deepcopy and keeping the same namespace and parent.
 * 
 * @see ConfigurationValue, RadioProperty
 */
public class MultivalueProperty extends Property {
    private static final long serialVersionUID = 7L;

    /**
     * Instantiates a new multivalue property.
     */
    public MultivalueProperty() {
        this(ElementData.MULTIVALUE_PROPERTY);
    }

    /**
     * Instantiates a new multivalue property.
     *
     * @param element the property type
     */
    protected MultivalueProperty(ElementData element) {
        // This uses the ordinal, not the code passed to the constructor, so it gives the right
        // result only while the ordinal equals the code.
        element_type = element.ordinal();
    }

    /**
     * Instantiates a new multivalue property.
     * 
     * @param elementCode
     *            code for the type of property
     */
    protected MultivalueProperty(int elementCode) {
        element_type = elementCode;
    }

    /**
     * Adds the ConfigurationValue to the list of possible values. We accept a
     * one-relative parent_order. As each value is added, the values having the
     * increased order have their parent order increased to put the new one in
     * place.
     * 
     * @param newChild
     *            the new value
     */
    @Override
    protected void addChildValueInternal(ConfigurationValue newChild) {
        ConfigurationValue childScan;
        // Parent order is one-based. A value of 0, or one past the end, means the child is
        // appended.
        int nc_pOrder = newChild.getParent_order();
        int cs_pOrder;

        newChild.setParent(this);
        synchronized (values) {
            // Example: with 3 values, an order of 0 or 5 becomes 4. An order of 2 moves the
            // existing orders 2 and 3 to 3 and 4 before the new child is inserted at 2.
            if ((nc_pOrder == 0) || (nc_pOrder > values.size())) {
                newChild.setParent_order(values.size() + 1);
            } else {
                for (Iterator valScan = values.iterator(); valScan.hasNext();) {
                    childScan = (ConfigurationValue) valScan.next();
                    cs_pOrder = childScan.getParent_order();
                    if (cs_pOrder >= nc_pOrder) {
                        childScan.setParent_order(cs_pOrder + 1);
                    }
                }
            }
            // The new child is added only after the existing orders are shifted, because values is
            // ordered by parent order and may treat equal orders as duplicates.
            values.add(newChild);
        }
    }

    /**
     * The values are removed.
     */
    @Override
    public void clearChildValues() {
        synchronized (values) {
            values.clear();
        }
    }

    /**
     * Adds the child values, as a convenience method.
     * 
     * @param newValues
     *            the new values
     */
    public void addChildValues(Collection<ConfigurationValue> newValues) {
        for (ConfigurationValue cv : newValues) {
            addChildValueInternal(cv);
        }
    }

    /**
     * Replace the values list.
     * 
     * @param newValues
     *            the new values
     */
    public void setChildValues(Collection<ConfigurationValue> newValues) {
        clearChildValues();
        // Each value is re-added through the insertion logic, so the orders of the incoming values
        // are renumbered against the now-empty list.
        addChildValues(newValues);
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.configuration.datamodel.Property#getChildValues()
     */
    @Override
    public List<ConfigurationValue> getChildValues() {
        // A copy is returned, so callers that change the list do not touch the internal set.
        return new ArrayList<ConfigurationValue>(values);
    }

    /**
     * Our convenience method for getting one version of the property value.
     * 
     * @return List of strings for the values set
     */
    public List<String> getSelectedValues() {
        List<String> selectedValues = new ArrayList<String>();

        for (ConfigurationValue configurationValue : values) {
            if (configurationValue.isSelected())
                selectedValues.add(configurationValue.getString_value());
        }
        return selectedValues;
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.configuration.datamodel.Property#getType()
     */
    @Override
    public String getType() {
        return ElementData.MULTIVALUE_PROPERTY.name();
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.configuration.datamodel.Property#getValue()
     */
    @Override
    public String getValue() {
        StringBuffer build = new StringBuffer();
        ConfigurationValue item;
        int cnt = 0;

        for (Iterator valScan = values.iterator(); valScan.hasNext();) {
            item = (ConfigurationValue) valScan.next();
            // A plain multivalue property lists every value, selected or not. Subtypes list only
            // their selected values.
            if (item.isSelected() || (getElement_type().intValue() == ElementData.MULTIVALUE_PROPERTY_ELEMENT)) {
                // The values are joined with newlines and have no trailing newline. An empty set
                // gives "".
                if (cnt++ > 0)
                    build.append("\n");
                build.append(item.getString_value());
            }
        }
        return build.toString();
    }

    /**
     * Localizes the predefined values through the resource bundle.
     */
    @Override
    public ResourceBundle localize(Locale locale, String baseName) {
        ResourceBundle bundle = super.localize(locale, baseName);
        ConfigurationValue item;
        for (Iterator valScan = values.iterator(); valScan.hasNext();) {
            item = (ConfigurationValue) valScan.next();
            // Only predefined values are looked up as bundle keys. Other values, and keys missing
            // from the bundle, fall back to the raw string.
            if (item.isPredefined()) {
                if (item.getString_value() == null) {
                    item.setLocalized("");
                } else {
                    try {
                        item.setLocalized(bundle.getString(item
                                .getString_value()));
                    } catch (MissingResourceException oops) {
                        item.setLocalized(item.getString_value());
                    }
                }
            } else {
                item.setLocalized(item.getString_value());
            }
        }
        return bundle;
    }
} // End of class MultivalueProperty
