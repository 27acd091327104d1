package com.galrotor.management.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;

public class MultivalueProperty extends Property {
	
	// Serialization version.
	private static final long serialVersionUID = 7L;
	
	// This field contains the set of possible values of the property, ordered by their parent order.
	protected TreeSet<ConfigurationValue> values = ConfigurationValue.treeSetFactory();

	public MultivalueProperty() {
		this(ElementData.MULTIVALUE_PROPERTY);
	}

	/**
	 * Subclasses pass their own type, so getValue can tell a plain multivalue property apart from
	 * a subclass.
	 */
	protected MultivalueProperty(ElementData element) {
		setElement_type(new Integer(element.ordinal()));
	}

	/**
	 * This method adds a ConfigurationValue to the ordered set of values of the property.
	 * 
	 * @param newChild A ConfigurationValue that contains the value data and, optionally, its order in the set.
	 */
	@Override
	protected void addChildValueInternal(ConfigurationValue newChild) {
		// An order of 0 means no position was given.
		int myOrder = newChild.getParent_order();
		if (id != null)
			newChild.setParent_id(id);

		// When an order is set on the child, the other children at or after that position
		// are moved one place back and the set is rebuilt. Otherwise the child is appended.
		if ((myOrder != 0) && (myOrder <= values.size())) {
			TreeSet<ConfigurationValue> newValues = ConfigurationValue.treeSetFactory();
			Iterator<ConfigurationValue> scan = values.iterator();
			while (scan.hasNext()) {
				ConfigurationValue oldChild = scan.next();
				int oldOrder = oldChild.getParent_order();
				if (oldOrder >= myOrder) {
					oldChild.setParent_order(oldOrder + 1);
				}
				newValues.add(oldChild);
			}
			values = newValues;
		} else {
			// Appends the child at size + 1. An order larger than the size is also replaced by
			// this.
			newChild.setParent_order(values.size() + 1);
		}
		// Store the new child.
		values.add(newChild);
	}

	/**
	 * This method removes all available child values from the property's list.
	 */
	@Override
	public void clearChildValues() {
		values.clear();
	}

	/**
	 * This method adds the specified Collection of ConfigurationValues to the property's list of available values.
	 * 
	 * @param newValues Collection - an ordered list of possible property values.
	 */
	public void addChildValues(Collection<ConfigurationValue> newValues) {
		for (ConfigurationValue configurationValue : newValues) {
			addChildValueInternal(configurationValue);
		}
	}

	/**
	 * This method resets the property's list of available values to the values in the specified Collection.
	 * 
	 * @param newValues Collection - an ordered list of possible property values.
	 */
	public void setChildValues(Collection<ConfigurationValue> newValues) {
		clearChildValues();
		addChildValues(newValues);
	}

	/**
	 * This method returns an List representation of the child configuration property value choices.
	 * 
	 * @return List Collection - a list of ConfigurationValue objects.
	 */
	@Override
	public List<ConfigurationValue> getChildValues() {
		// Returns a copy in order; changing the list does not change the property.
		return new ArrayList<ConfigurationValue>(values);
	}

	/**
	 * This method returns a List containing the child values of the multivalue property that have been selected from among its possible
	 * values.
	 * 
	 * @return List of String objects. If none of the possible choices are "selected," it returns an empty list.
	 */
	public List<String> getSelectedValues() {
		List<String> selected = new ArrayList<String>(values.size());
		Iterator<ConfigurationValue> valScan = values.iterator();
		while (valScan.hasNext()) {
			ConfigurationValue item = valScan.next();
			if (item.isSelected()) {
				selected.add(item.getString_value());
			}
		}
		return selected;
	}

	/**
	 * This method returns the property type.
	 * 
	 * @return String The type property, represented as a string.
	 */
	@Override
	public String getType() {
		return ElementData.MULTIVALUE_PROPERTY.name();
	}

	/**
	 * This method returns the string values of the property, one per line. Plain multivalue properties return all values; subclasses
	 * return only the selected values.
	 *
	 */
	@Override
	public String getValue() {
		StringBuffer build = new StringBuffer();
		int cnt = 0;
		Iterator<ConfigurationValue> valScan = values.iterator();
		while (valScan.hasNext()) {
			ConfigurationValue item = valScan.next();
			// Plain multivalue properties list every value, while subclasses list only the
			// selected ones. Values are separated by "\n" with no trailing newline.
			if (item.isSelected() || (getElement_type().intValue() == ElementData.MULTIVALUE_PROPERTY.ordinal())) {
				if (cnt++ > 0) {
					build.append("\n");
				}
				build.append(item.getString_value());
			}
		}
		return build.toString();
	}

	@Override
	public ResourceBundle localize(Locale locale, String baseName) {
		// Delegate to the base localizer to preserve expected behavior.
		ResourceBundle bundle = super.localize(locale, baseName);
		// Ensure that the possible choice values have the localized labels set.
		Iterator<ConfigurationValue> valScan = values.iterator();
		while (valScan.hasNext()) {
			ConfigurationValue item = valScan.next();
			if (item.isPredefined()) {
				// getString_value never returns null, so this branch is not taken; an empty value
				// is looked up as the key "".
				if (item.getString_value() == null) {
					item.setLocalized("");
				} else {
					try {
						item.setLocalized(bundle.getString(item.getString_value()));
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

}
