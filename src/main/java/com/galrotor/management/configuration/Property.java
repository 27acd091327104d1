package com.galrotor.management.configuration;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSParsingException;
import com.galrotor.management.exceptions.AMSRuntimeException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.util.XMLPool;

import java.io.StringReader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The Property class is the parent class for representing configuration properties. Subclasses hold either a single value (such as
 * StringProperty or NumericProperty) or a list of values (MultivalueProperty and its subclasses).
 *
 * 
 */
public abstract class Property extends ConfigurationElement {
	
	private static final long serialVersionUID = 517501941532993588L;

	/**
	 * This method loads a Property object from a JDOM Element object.
	 * 
	 * The caller is responsible for establishing the JDOM Document and thus the circumstances under which to use it.
	 * 
	 * @param ele JDOM Element containing the property.
	 * @return Property class representing the parsed XML.
	 * @throws AMSParsingException if there were any errors in the XML property.
	 */
	public static Property loadXML(Element ele) throws AMSParsingException {

		Property prop = null;
		String attr = null;
		Integer id = null;
		String name = null;
		String type = null;

		try {
			// A missing attribute causes a NumberFormatException or NullPointerException here;
			// both are reported as a bad property element.
			id = new Integer(ele.getAttributeValue(ElementData.ID_ATTR));
			name = ele.getAttributeValue(ElementData.NAME_ATTR).trim();
			type = ele.getAttributeValue(ElementData.TYPE_ATTR).trim();

			// An empty name is treated like a missing one, through the NullPointerException
			// handler.
			if (name.length() == 0) {
				throw new NullPointerException();
			}
		} catch (IllegalStateException ise) {
			throw AMSParsingException.badElement(ElementData.PROPERTY_TAG, ise);
		} catch (NullPointerException npe) {
			throw AMSParsingException.badElement(ElementData.PROPERTY_TAG, npe);
		} catch (NumberFormatException nfe) {
			throw AMSParsingException.badElement(ElementData.PROPERTY_TAG, nfe);
		}

		// Matching is case-insensitive.
		if (type.equalsIgnoreCase(ElementData.CHECKBOX_PROPERTY.name())) {
			prop = new CheckboxProperty();
		} else if (type.equalsIgnoreCase(ElementData.DROPDOWN_PROPERTY.name())) {
			prop = new DropdownProperty();
		} else if (type.equalsIgnoreCase(ElementData.FILE_PROPERTY.name())) {
			prop = new FileProperty();
		} else if (type.equalsIgnoreCase(ElementData.INTEGER_PROPERTY.name())) {
			prop = new IntegerProperty();
		} else if (type.equalsIgnoreCase(ElementData.MULTIVALUE_PROPERTY.name())) {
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

		prop.setId(id);

		try {
			prop.setInternal_name(name);
		} catch (ConfigurationElementException cee) {
			throw AMSParsingException.badElement(type, cee);
		}

		attr = ele.getAttributeValue(ElementData.HIDDEN_ATTR);
		// Only "true", ignoring case and surrounding spaces, sets the flag; any other value or no
		// value leaves it false.
		prop.setHidden((attr != null) && attr.trim().equalsIgnoreCase("true"));

		attr = ele.getAttributeValue(ElementData.READONLY_ATTR);
		prop.setRead_only((attr != null) && attr.trim().equalsIgnoreCase("true"));

		attr = ele.getAttributeValue(ElementData.REMOVABLE_ATTR);
		prop.setRemovable((attr != null) && attr.trim().equalsIgnoreCase("true"));

		attr = ele.getAttributeValue(ElementData.PREFERENCE_ATTR);
		prop.setPreference((attr != null) && attr.trim().equalsIgnoreCase("true"));

		attr = ele.getAttributeValue(ElementData.BLANKS_ATTR);
		// setAllow_blank gets false only when the allowBlanks attribute is "false"; an absent
		// attribute allows blanks, as the XML writer omits it then.
		prop.setAllow_blank((attr == null || !attr.trim().equalsIgnoreCase("false")));

		return prop;
	}

	/**
	 * This method loads a Property object from an XML document provided as a String.
	 * 
	 * @param xmlInput XML String containing the property, either as root element or inside a category root element.
	 * @return Property class representing the parsed XML.
	 * @throws AMSParsingException if there were any errors in the XML property.
	 */
	public static Property loadXML(String xmlInput) throws AMSParsingException {
		Property prop = null;

		// Build the outer document.
		Document doc = XMLPool.buildDocument(new StringReader(xmlInput));
		Element ele = null;
		try {
			ele = doc.getRootElement();

			// Accepts the property either as the root element or as the first property child of
			// a category root. A missing child leads to a NullPointerException, reported as a bad
			// category.
			if (ele.getName().equalsIgnoreCase(ElementData.CATEGORY.name())) {
				ele = ele.getChild(ElementData.PROPERTY_TAG);
			}

			prop = Property.loadXML(ele);

		} catch (IllegalStateException oops) {
			throw AMSParsingException.badElement(ElementData.CATEGORY.name(), oops);
		} catch (NullPointerException oops) {
			throw AMSParsingException.badElement(ElementData.CATEGORY.name(), oops);
		} catch (NumberFormatException oops) {
			throw AMSParsingException.badElement(ElementData.CATEGORY.name(), oops);
		}

		return prop;
	}

	/**
	 * This method duplicates the property, including copies of its values.
	 * 
	 * @return Property A copy of the property.
	 */
	@Override
	public ConfigurationElement deepCopy() {
		// Values are added to the copy through addChildValue, so they take the copy's owner. For
		// NumericProperty, the copy's value field is replaced, not added to.
		Property copy = (Property) clone();
		Iterator<ConfigurationValue> scan = getChildValues().iterator();
		while (scan.hasNext()) {
			ConfigurationValue value = scan.next();
			copy.addChildValue((ConfigurationValue) value.clone());
		}
		return copy;
	}

	/**
	 * This method returns the property type.
	 * 
	 * @return String The type of the property, represented as a string.
	 */
	public abstract String getType();

	/**
	 * This method returns the values that are effectively stored for the property in the configuration database. This is typically going to
	 * be a one-member list (e.g., for string properties) or a list whose members can be counted on to have a string value (e.g., for
	 * multivalue properties).
	 * 
	 * @return List List of ConfigurationValue objects.
	 */
	@Override
	public abstract List<ConfigurationValue> getChildValues();

	/**
	 * This method adds the specified ConfigurationValue to the property's values, after setting its owner to the property's owner.
	 * 
	 * @param value The value to be added to the property.
	 */
	public final void addChildValue(ConfigurationValue value) {
		// The owner is set before the value is added, so the value carries the property's owner
		// wherever it is stored.
		value.setOwner(getOwner());
		addChildValueInternal(value);
	}

	protected abstract void addChildValueInternal(ConfigurationValue newChild);
	
	/**
	 * This method resets the property's values by clearing them out of the property's list.
	 */
	public abstract void clearChildValues();

	/**
	 * This method returns the value that is effectively stored for the property in the configuration database.
	 * 
	 * @return String The value, with embedded new lines for multi-value or multi-line lists.
	 */
	public abstract String getValue();

	/**
	 * This method returns the XML tag of a property.
	 * 
	 * @return String The property tag.
	 */
	@Override
	public String tag() {
		return ElementData.PROPERTY_TAG;
	}

	/**
	 * Return the default value of the property as a string.
	 *
	 * @return An empty String; subclasses may return their default value.
	 */
	public String getDefaultString() {
		return "";
	}

	/**
	 * This method sets the product owner for the configuration property and all of its values.
	 * 
	 * @param owner - String representing the name of the owning product.
	 */
	@Override
	protected void setOwner(String owner) {
		super.setOwner(owner);
		// Pushes the new owner down to every value already held, so values and their property
		// share one bundle name.
		Iterator<ConfigurationValue> i = getChildValues().iterator();
		while (i.hasNext()) {
			i.next().setOwner(owner);
		}
	}

	/**
	 * This method writes an XML representation of the property.
	 * 
	 * @param target - java.io.Writer that receives the XML content.
	 * @throws AMSCheckedException if there are any encoding problems.
	 * @throws AMSRuntimeException if there are any class reference problems.
	 */
	@Override
	public void toXML(Writer target) throws AMSCheckedException, AMSRuntimeException {
		// Generate the XML, making the property its own root.
		getXMLLink().toXML(this, target, "");
	}

	/**
	 * This method returns true, since properties are permitted in any category.
	 * 
	 * @param parent AbstractCategory representing the proposed parent.
	 */
	@Override
	protected boolean allowParent(AbstractCategory parent) {
		// Always true: any category may hold a property.
		return true;
	}
}
