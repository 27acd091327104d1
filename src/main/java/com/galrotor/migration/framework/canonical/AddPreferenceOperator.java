/*
 * Stores a preference path, a source property and a user ID. On migrate it copies the source
 * property's value onto the property at the same path in the target configuration, and saves that
 * as the user's preference only when something was copied. Equality and hashing use only path and
 * user ID, so a set of these operators keeps at most one per path and user.
 */
package com.galrotor.migration.framework.canonical;

import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.ElementData;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.MultivalueProperty;
import com.galrotor.management.configuration.NumericProperty;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.TimeProperty;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This operator records a desired change to the user or server preferences.  On migration, the value of
 * the stored property is copied onto the property found at the same path in the target system.
 */
public class AddPreferenceOperator implements ConfigurationMigrationOperator {

    private static final Logger logger = Logger.getLogger(AddPreferenceOperator.class);
    
    private String _path;
    private Property _property;
    /**
     * User whose preference is written. It is only compared here and passed through to
     * setPreferences.
     */
    private Long _userID;
    
    public AddPreferenceOperator(String path, Property property, Long userID) {
        logger.trace("Entering AddPreferenceOperator(" + path + ", " + property + ", " + userID + ")...");
        this._path = path;
        this._property = property;
        this._userID = userID;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return _path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this._path = path;
    }

    /**
     * @return the property
     */
    public Property getProperty() {
        return _property;
    }

    /**
     * @param property the property to set
     */
    public void setProperty(Property property) {
        this._property = property;
    }

    /**
     * @return the userID
     */
    public Long getUserID() {
        return _userID;
    }

    /**
     * @param userID the userID to set
     */
    public void setUserID(Long userID) {
        this._userID = userID;
    }

    /**
     * @see com.galrotor.migration.framework.canonical.ConfigurationMigrationOperator#migrate(com.galrotor.management.configuration.IConfigMaster)
     */
    public void migrate(IConfigMaster configMaster) throws ConfigurationElementException, AMSCheckedException {
        logger.trace("Entering migrate(configMaster)...");
        // The cast assumes the element at the path is a Property; any other element type throws
        // ClassCastException. A null result fails every instanceof test below, so nothing is
        // written.
        Property newProperty = (Property)configMaster.getElementByPath(this._path);
        boolean hasChange = false;
        // A value is copied only when both sides are the same property kind. Mismatched kinds
        // leave hasChange false and skip the save.
        if (this._property instanceof StringProperty && newProperty instanceof StringProperty) {
            String value = ((StringProperty)this._property).getString_value();
            ((StringProperty)newProperty).setString_value(value);
            hasChange = true;
        }
        else if (this._property instanceof NumericProperty && newProperty instanceof NumericProperty) {
            Double value = ((NumericProperty)this._property).getNumeric_value();
            ((NumericProperty)newProperty).setNumeric_value(value);
            hasChange = true;
        }
        else if (this._property instanceof TimeProperty && newProperty instanceof TimeProperty) {
            Date value = ((TimeProperty)this._property).getDate_value();
            ((TimeProperty)newProperty).setDate_value(value);
            hasChange = true;
        }
        else if (this._property instanceof MultivalueProperty && newProperty instanceof MultivalueProperty) {
            // For multivalue properties the element_type code picks the mode. When both report
            // MULTIVALUE_PROPERTY, the whole child value list is replaced. Otherwise only the
            // selection flags on the target's existing values are brought in line with the source.
            if (this._property.getElement_type().intValue() == ElementData.MULTIVALUE_PROPERTY.ordinal() && newProperty.getElement_type().intValue() == ElementData.MULTIVALUE_PROPERTY.ordinal()) {
                ((MultivalueProperty)newProperty).setChildValues(this._property.getChildValues());
                hasChange = true;
            }
            else {
                // Target values are matched to the source selection by string value, and a value
                // is toggled only when its flag disagrees. For example, if the source selects
                // {"a"} and the target has a unselected and b selected, both flip and hasChange
                // becomes true. Selected source values missing from the target are not added.
                Set selectedValues = new HashSet(((MultivalueProperty)this._property).getSelectedValues());
                List currentValues = newProperty.getChildValues();
                for (Iterator i = currentValues.iterator(); i.hasNext(); ) {
                    ConfigurationValue value = (ConfigurationValue) i.next();
                    if (value.isSelected() != selectedValues.contains(value.getString_value())) {
                        value.setSelected(!value.isSelected());
                        hasChange = true;
                    }
                }
                // Writing the list back only after a flip keeps an unchanged selection from being
                // saved.
                if (hasChange) {
                    ((MultivalueProperty)newProperty).setChildValues(currentValues);
                }
            }
        }
        // setPreferences runs at most once per migrate call, and only when a branch set hasChange.
        if (hasChange) {
            logger.debug("newProperty: " + newProperty);
            configMaster.setPreferences(newProperty, this._userID);
        }
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, path and user ID. Operators that differ only in their
        // property therefore hash alike and compare equal.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((_path == null) ? 0 : _path.hashCode());
        result = PRIME * result + ((_userID == null) ? 0 : _userID.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Comparing exact classes keeps a subclass instance from equalling a base instance.
        if (getClass() != obj.getClass()) return false;
        final AddPreferenceOperator other = (AddPreferenceOperator) obj;
        if (_path == null) {
            if (other._path != null) return false;
        } else if (!_path.equals(other._path)) return false;
        if (_userID == null) {
            if (other._userID != null) return false;
        } else if (!_userID.equals(other._userID)) return false;
        return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer infoSb = new StringBuffer(50);
        infoSb.append("AddpreferenceOperator: ")
              .append("\n")
              .append("\tPath:     ").append(this.getPath()).append("\n")
              .append("\tProperty: ").append(this.getProperty()).append("\n")
              .append("\tUser ID:  ").append(this.getUserID()).append("\n");
        return infoSb.toString();
    }

}
