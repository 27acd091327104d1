package com.galrotor.manager.configuration.datamodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Only one of potentially mulitple values may have a selected status of true.
 * This is a convenience for the matter of setting the display.  In all
 * other way this simply adds a method or two to MultivalueProperty.
 * 
 * @see	MultivalueProperty, Property, Cloneable
 */
public class RadioProperty extends MultivalueProperty {
    private static final long serialVersionUID = 7L;

    /**
     * Instantiates a new radio property.
     */
    public RadioProperty() {
        super(ElementData.RADIO_PROPERTY_ELEMENT);
    }

    /**
     * Return the selected values.
     * 
     * @return List of strings containing the selected values
     */
    @Override
    public List<String> getSelectedValues() {
        ConfigurationValue item;
        // Any number of values may be selected, although this property is named for a single
        // choice. Nothing here limits the selection to one.
        List<String> selectedValues = new ArrayList<String>(values.size());

        for (Iterator valScan = values.iterator(); valScan.hasNext();) {
            item = (ConfigurationValue) valScan.next();
            if (item.isSelected())
                selectedValues.add(item.getString_value());
        }
        return selectedValues;
    }

    /**
     * Gets this radio properties selected value.
     * 
     * @return the selected value
     * 
     */
    public String getSelectedValue() {
        ConfigurationValue item;
        String value = null;

        for (Iterator valScan = values.iterator(); valScan.hasNext();) {
            item = (ConfigurationValue) valScan.next();
            if (item.isSelected()) {
                value = item.getString_value();
                break;
            }
        }
        return value;
    }

    /* (non-Javadoc)
     * @see com.galrotor.manager.configuration.datamodel.Property#getType()
     */
    @Override
    public String getType() {
        return ElementData.RADIO_PROPERTY.name();
    }
} // End of class RadioProperty
