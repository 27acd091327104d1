/*
 * Converts a tree of configuration elements to XML text and rebuilds such a tree from XML. On
 * export, toXML writes one element's opening tag and attributes, then its common text sub-elements
 * through common, then each child element by recursion, then the value or values that suit the
 * property's concrete type, and finally the closing tag. On import, the String and InputStream
 * overloads build a JDOM document with XMLPool and pass its root to fromXML(Element). That method
 * picks a factory type from the tag name, or from a property's type attribute, and reads the
 * shared attributes and text elements. It then hands off to suiteChildren, appChildren,
 * catChildren, sectionChildren or propValues, which call fromXML again for every nested element
 * and number siblings from 1. The only shared state is the static logger, and attrTrue and
 * attrFalse read every boolean flag.
 */
package com.galrotor.management.configuration.jdom;

import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.ElementData;
import com.galrotor.management.configuration.IntegerProperty;
import com.galrotor.management.configuration.MultivalueProperty;
import com.galrotor.management.configuration.NumericProperty;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.Section;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.TimeProperty;
import com.galrotor.management.configuration.XMLInterface;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.AMSParsingException;
import com.galrotor.management.exceptions.AMSRuntimeException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.util.XMLPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Class XMLLink provides import and export capabilities to
 * ConfigurationElement objects.
 */
public class XMLLink implements XMLInterface {
    
    /**
     * Log4J logger for this class.
     */
    private static final Logger logger = Logger.getLogger(XMLLink.class);

    // Some common data shortcuts
    protected static final String ZERO = "0";
    /**
     * Together with ZERO above, these strings are the only ones attrTrue and attrFalse recognise;
     * "0" and "1" are matched exactly after trimming, while the words are matched without regard
     * to case.
     */
    protected static final String ONE = "1";
    protected static final String NO = "no";
    protected static final String YES = "yes";
    protected static final String FALSE = "false";
    protected static final String TRUE = "true";
    /**
     * Added once per nesting level. A top-level element written with indent "" has its tag at no
     * indent and its sub-elements and child tags at one tab, and a child's own sub-elements sit at
     * two tabs.
     */
    public static final String INDENT = "\t";

    /**
     * Every field is static and final, so an instance keeps no state of its own and calls on one
     * instance do not affect each other.
     */
    public XMLLink() {
        super();
    }

    /* (non-Javadoc)
	 * @see com.galrotor.management.configuration.XMLInterface#toXML(com.galrotor.management.configuration.ConfigurationElement, java.io.Writer, java.lang.String)
	 */
    public void toXML(ConfigurationElement source, Writer target,
            String indent) throws AMSCheckedException {
        // Reused twice: first over the element's child elements, then over a multivalue property's
        // child values.
        Iterator scan = null;
        try {
            // Start with the element tag
            target.write(indent + "<" + source.tag());
            // Write the id only when present.
            if (source.getId() != null) {
                // When the id is null the attribute is omitted, and fromXML(Element) reads a
                // missing id back as null.
                target.write(" id=\"" + source.getId() + "\"");
            }
            // Always have an internal name
            target.write(" name=\"");
            target.write(source.getInternal_name() + "\"");
            // Add the data type and display width attributes for Property
            // elements
            if (source instanceof Property) {
                // Only Property elements carry type and width. On import, fromXML(Element) turns
                // the type attribute into the factory type, and propValues parses width.
                target.write(" type=\"" + ((Property) source).getType()
                        + "\"");
                target.write(" width=\"" + source.getDisplay_width() + "\"");
            }
            // Optional attributes; only write if TRUE
            if (source.isHidden()) {
                // Each of these flags is written only when set, because attrTrue on import treats
                // a missing attribute as false.
                target.write(" hidden=\"true\"");
            }
            if (source.isRead_only()) {
                target.write(" readOnly=\"true\"");
            }
            if (source.isRemovable()) {
                target.write(" removable=\"true\"");
            }
            if (source.isPreference()) {
                target.write(" preference=\"true\"");
            }
            if (source.isTemplate()) {
                target.write(" template=\"true\"");
            }
            // Only write allow_blanks when it is not TRUE
            if (!source.isAllow_blank()) {
                // The opposite of the flags above: attrFalse treats a missing allowBlanks as true,
                // so only the false case needs writing.
                target.write(" allowBlanks=\"false\"");
            }
            // Close the opening element tag for this object
            target.write(">\n");
            //Write the common sub-elements (exceptValues)
            common(source, target, indent + INDENT);
            // Export any additional Child Elements (excludes Property values)
            scan = source.getChildElements().iterator();
            // Child elements come before any values, each one tab deeper. The recursion ends at
            // elements whose child list is empty.
            while (scan.hasNext()) {
                toXML((ConfigurationElement) scan.next(), target, indent
                        + INDENT);
            }
            // Output any Property values.
            if (source instanceof MultivalueProperty) {
                // Each ConfigurationValue becomes its own value element, in the order
                // getChildValues returns them; propValues later numbers them 1, 2, 3 in that same
                // order.
                scan = ((MultivalueProperty) source).getChildValues()
                        .iterator();
                while (scan.hasNext()) {
                    writeValue((ConfigurationValue) scan.next(), target,
                            indent + INDENT);
                }
            } else if (source instanceof NumericProperty) {
                // This handles both plain Numeric and Special Integer cases.
                String sValue = source.getDefault_value();
                // The default is held as a string and parsed here as a Double. Non-numeric text
                // throws NumberFormatException, which the handler at the end reports as a bad
                // element.
                if (sValue != null) {
                    // For an IntegerProperty the Double is cut to a Long, so "42" is written as
                    // "42" instead of "42.0", and "3.7" becomes 3 because longValue drops the
                    // fraction. A plain NumericProperty writes the Double form, such as "42.0".
                    Number nValue = new Double(sValue);
                    if (source instanceof IntegerProperty) {
                        nValue = new Long(nValue.longValue());
                    }
                    target
                            .write(indent + INDENT + "<" + "defaultValue" + ">");
                    target.write(nValue + "</" + "defaultValue" + ">\n");
                }
                // The current numeric value is handled the same way as the default, but on its
                // own: either one may be written without the other.
                Number nValue = ((NumericProperty) source).getNumeric_value();
                if (nValue != null) {
                    if (source instanceof IntegerProperty) {
                        nValue = new Long(nValue.longValue());
                    }
                    target.write(indent + INDENT + "<" + "value" + ">");
                    target.write(nValue + "</" + "value" + ">\n");
                }
            } else if (source instanceof TimeProperty) {
                // The value is written together with the pattern it is expressed in, so propValues
                // can parse it back with a SimpleDateFormat built from that same pattern.
                String value = ((TimeProperty) source).getValue();
                String pattern = ((TimeProperty) source).getTransferPattern();
                if (value == null) {
                    // No value element is written, so on import the property keeps whatever the
                    // factory gave it.
                    logger.debug("Found value NULL...");
                } else {
                    target.write(indent + INDENT + "<" + "value");
                    target.write(" pattern=\"" + pattern);
                    target.write("\">" + value + "</" + "value" + ">\n");
                }
            } else if (source instanceof StringProperty) {
                // Null and empty strings are both left out, for the key and for the value alike. A
                // blank key on import therefore comes back as null, not as "".
                String value = source.getDefault_key();
                if (value != null && value.length() > 0) {
                    target.write(indent + INDENT + "<" + "defaultValueKey" + ">"
                            + xmlEscape(value));
                    target.write("</defaultValueKey>\n");
                }
                value = ((StringProperty) source).getString_value();
                if (value != null && value.length() > 0) {
                    target.write(indent + INDENT + "<" + "value" + ">");
                    target.write(xmlEscape(value) + "</" + "value" + ">\n");
                }
            }
            // The closing tag uses the same tag() as the opening one, so the nesting matches.
            target.write(indent + "</" + source.tag() + ">\n");
        } catch (NumberFormatException nfe) {
            // Comes from parsing the numeric default value above.
            throw AMSParsingException.badElement(source.tag(), nfe);
        } catch (IOException ioe) {
            // Any write failure on the Writer is wrapped together with that Writer.
            throw AMSIOException.xmlOutput(target, ioe);
        }
    }

    /**
     * Fills a Property from its XML element after fromXML(Element) has set the shared attributes.
     * Width is read first. If there are no value children, only a string property's
     * defaultValueKey is taken. Otherwise each value child is applied according to the property's
     * type.
     */
    protected void propValues(Element source, Property target)
            throws ConfigurationElementException, AMSCheckedException {
        // Only direct children named value are used, in document order. JDOM gives an empty list
        // when there are none.
        List children = source.getChildren("value");
        Iterator scan = null;
        // Check out the display width first
        String width = source.getAttributeValue("width");
        // A missing width or one made only of blanks counts as absent.
        width = (width == null) ? "" : width.trim();
        if (width.length() == 0) {
            // No width means the default.
            target.setDisplay_width(ElementData.WIDTH_DEFAULT);
        } else {
            try {
                // Trimming lets " 20 " parse to 20.
                target.setDisplay_width(Integer.valueOf(width));
            } catch (NumberFormatException nfe) {
                // A width that is not a number, such as "wide", falls back to the default width.
                target.setDisplay_width(ElementData.WIDTH_DEFAULT);
                // Display this in the ConfigurationElement exception
                ConfigurationElementException.notValidated(target, width, nfe
                        .getLocalizedMessage());
            }
        }
        // No "value" element is okay as a default.
        if (children == null || children.size() == 0) {
            // A property with no value elements keeps whatever values the factory gave it, apart
            // from a string property's default key.
            if (target instanceof StringProperty) {
                // getChildTextTrim returns null when defaultValueKey is absent, so the key is then
                // set to null.
                target.setDefault_key(source.getChildTextTrim("defaultValueKey"));
            }
            return;
        } else {
            // There is at least one value element so handle it here.
            scan = children.iterator();
            // cnt is the 1-based position among the value elements. It is the order for multivalue
            // entries and, for other properties, marks a second value.
            int cnt = 1;
            while (scan.hasNext()) {
                Element input = (Element) scan.next();
                // getTextNormalize trims and collapses inner runs of whitespace, so "  a   b "
                // becomes "a b".
                String value = input.getTextNormalize();
                // Values are not validated at import, just added in.
                if (target instanceof MultivalueProperty) {
                    // attrFalse makes a missing selected attribute count as selected; only false,
                    // no or 0 leave a value unselected.
                    boolean selected = attrFalse(input
                            .getAttributeValue("selected"));
                    // Ignore the predefined flag.
                    // The cnt value is the order.
                    ConfigurationValue newChild = new ConfigurationValue();
                    // Three value elements give orders 1, 2 and 3 in document order.
                    newChild.setParent_order(cnt);
                    newChild.setSelected(selected);
                    newChild.setString_value(value);
                    ((MultivalueProperty) target).addChildValue(newChild);
                } else // Not a MultivalueProperty
                {
                    // Do not let the list include more than 1 value
                    if (cnt > 1) {
                        // A second value element on a single-valued property stops the import and
                        // names the element. By then the first value has already been applied to
                        // the target.
                        throw AMSParsingException.extraValue(source.getName());
                    }
                    if (target instanceof TimeProperty) {
                        // A missing or blank pattern falls back to TimeProperty.TransferDateTime.
                        String pattern = input.getAttributeValue("pattern");
                        if (pattern == null || pattern.trim().length() == 0) {
                            pattern = TimeProperty.TransferDateTime;
                        }
                        // dateOnly depends only on whether the pattern holds an upper-case H.
                        // "yyyy-MM-dd" gives true and "yyyy-MM-dd HH:mm" gives false, while a
                        // pattern that uses only the lower-case hour letter h also counts as
                        // date-only.
                        SimpleDateFormat format = new SimpleDateFormat(pattern);
                        // Find out if this is a Date only property.
                        boolean dateOnly = (pattern.indexOf('H') == -1);
                        // Set this value in the target property.
                        ((TimeProperty) target).setDateOnly(dateOnly);
                        // Try to set the date value
                        if (value == null || value.trim().length() == 0) {
                            // blank value
                            ((TimeProperty) target).setDate_value(null);
                        } else {
                            // DateFormat.parse(String) needs to match only the start of the text,
                            // so trailing characters after a date it can read do not cause a
                            // ParseException.
                            try {
                                // Valid non-blank date value.
                                Date date = format.parse(value);
                                ((TimeProperty) target).setDate_value(date);
                            } catch (ParseException pe) {
                                // A date that cannot be parsed is reported as a validation failure
                                // that names the pattern used.
                                throw ConfigurationElementException.notValidated(
                                        target, "SimpleDateFormat", pattern, pe);
                            }
                        }
                    } // using a NumericProperty
                    else if (target instanceof NumericProperty) {
                        // A blank numeric value clears the value to null, and the defaultValue
                        // element is not read in that case.
                        if (value == null || value.trim().length() == 0) {
                            // A blank value or a null is acceptable
                            ((NumericProperty) target).setNumeric_value(null);
                        } else {
                            try {
                                // Double.valueOf accepts forms such as "1e3" (1000.0), and it also
                                // accepts "Infinity" and "NaN", which the check below rejects.
                                Double number = Double.valueOf(value);
                                if (number.isInfinite() || number.isNaN()) {
                                    throw ConfigurationElementException
                                            .notValidated(target, "Double",
                                                    "Double", null);
                                }
                                ((NumericProperty) target)
                                        .setNumeric_value(number);
                                // The default is read only on this path, where a value that is not
                                // blank was given.
                                String dflt = source
                                        .getChildTextTrim("defaultValue");
                                if (dflt != null && dflt.length() > 0) {
                                    number = Double.valueOf(dflt);
                                    if (number.isInfinite() || number.isNaN()) {
                                        throw ConfigurationElementException
                                                .notValidated(target,
                                                        "Double", "Double", null);
                                    }
                                    // The trimmed text is stored, not the parsed Double, so "5"
                                    // stays "5" and does not become "5.0".
                                    target.setDefault_value(dflt);
                                }
                            } catch (NumberFormatException nfe) {
                                // Covers text that is not a number, in either the value or the
                                // default.
                                throw ConfigurationElementException
                                        .notValidated(target, "Double",
                                                "Double", nfe);
                            }
                        }
                    } // using a StringProperty
                    else if (target instanceof StringProperty) {
                        // Allow a null default_key
                        target.setDefault_key(source
                                .getChildTextTrim("defaultValueKey"));
                        // Allow a blank value
                        ((StringProperty) target).setString_value(value);
                    }
                }
                // cnt is increased only after an element is handled, so a single-valued property
                // passes the check above once and fails it on its second value element.
                cnt++;
            }
            return;
        }
    } // property Values method.

    /**
     * Reads only the property children of a section. Each is built by fromXML, gets the section's
     * id as its parent id and gets its 1-based position as its order.
     */
    protected void sectionChildren(Element source, Section target)
            throws AMSCheckedException {
        List children = source.getChildren("property");
        Iterator scan = null;
        ConfigurationElement newChild = null;
        // JDOM returns an empty list when no children match, so this case simply leaves the
        // section without properties.
        if (children == null || children.size() <= 0) {
            return;
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                newChild = fromXML((Element) scan.next());
                // fromXML(Element) has already set the target's id from its id attribute, so
                // children of an element without an id get a null parent id.
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addProperty((Property) newChild);
                cnt++;
            }
        }
    }// sectionChildren

    /**
     * Reads a category's children in three separate groups: properties, then sections, then nested
     * categories. Each group is numbered from 1 on its own, so a property and a section can both
     * have order 1.
     */
    protected void catChildren(Element source, Category target)
            throws AMSCheckedException {
        List children = source.getChildren("property");
        Iterator scan = null;
        ConfigurationElement newChild = null;
        //********* Process properties
        if (children == null || children.size() <= 0) {
            // okay to not have child property elements.
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                // Each child goes back through fromXML(Element), which reads its own children in
                // turn.
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addProperty((Property) newChild);
                cnt++;
            }
        }
        //********* Process sections
        children = source.getChildren(ElementData.SECTION_TAG);
        // Sections are taken from the section tag defined in ElementData.
        if (children == null || children.size() <= 0) {
            // okay to not have child section elements.
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                // A nested category recurses through fromXML and then through catChildren again,
                // so depth is limited only by the document.
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addSection((Section) newChild);
                cnt++;
            }
        }
        //********* Process categories
        children = source.getChildren(ElementData.CATEGORY_TAG);
        if (children == null || children.size() <= 0) {
            // okay to not have child category elements.
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addCategory((Category) newChild);
                cnt++;
            }
        }
    } // catChildren

    /**
     * Reads an application's children: properties, then categories. Each group is numbered from 1,
     * and any section must appear inside a category.
     */
    protected void appChildren(Element source, Application target)
            throws AMSCheckedException {
        List children = source.getChildren("property");
        Iterator scan = null;
        ConfigurationElement newChild = null;
        //********* Process properties
        if (children == null || children.size() <= 0) {
            // okay to not have child property elements.
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                // Properties are parsed and linked to this application in document order.
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addProperty((Property) newChild);
                cnt++;
            }
        }
        //********* Process categories
        children = source.getChildren(ElementData.CATEGORY_TAG);
        if (children == null || children.size() <= 0) {
            // okay to not have child category elements.
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                // Each category is built by fromXML and is given this application's id and its
                // place among the sibling categories.
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addCategory((Category) newChild);
                cnt++;
            }
        }
    } // appChildren

    /**
     * Reads a suite's children in three groups: properties, categories, then applications. Each
     * group is numbered from 1 on its own.
     */
    protected void suiteChildren(Element source, Suite target)
            throws AMSCheckedException {
        List children = source.getChildren("property");
        Iterator scan = null;
        ConfigurationElement newChild = null;
        //********* Process properties
        if (children == null || children.size() <= 0) {
            // Okay; no child properties is an acceptable absence
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                // Property children come first and are numbered from 1.
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addProperty((Property) newChild);
                cnt++;
            }
        }
        //********* Process categories
        children = source.getChildren(ElementData.CATEGORY_TAG);
        if (children == null || children.size() <= 0) {
            // okay to not have child category elements.
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addCategory((Category) newChild);
                cnt++;
            }
        }
        //********* Process applications
        children = source.getChildren(ElementData.APPLICATION_TAG);
        // Applications are taken from the application tag defined in ElementData. Each one is
        // numbered from 1 apart from the categories above.
        if (children == null || children.size() <= 0) {
            // okay to not have child application elements.
        } else {
            scan = children.iterator();
            int cnt = 1;
            while (scan.hasNext()) {
                newChild = fromXML((Element) scan.next());
                newChild.setParent_id(target.getId());
                newChild.setParent_order(cnt);
                target.addApplication((Application) newChild);
                cnt++;
            }
        }
    } // suiteChildren

    /**
     * Builds one element and, by recursion, its whole subtree. Shared fields are set first so the
     * child readers can copy the target's id into each child.
     */
    public ConfigurationElement fromXML(Element source)
            throws AMSCheckedException {
        logger.trace("Entering fromXML(" + source + ")...");
        ConfigurationElement target = null;
        String type = "unknown";
        try {
            // The tag name is lower-cased before the factory sees it, so <Category> gives
            // "category".
            type = source.getName().trim().toLowerCase();
            if (type.equals("property")) {
                // For a property the type attribute decides the kind. "Integer" becomes
                // "integer_property", and "integer_property" is kept as it is.
                String typeAttributeValue = source.getAttributeValue("type");
                if (typeAttributeValue == null) {
                  throw ConfigurationElementException
                        .badName("Missing the required 'type' attribute for the 'property' element");
                }
                type = typeAttributeValue.trim().toLowerCase();
                if (!type.endsWith("_property"))
                    type += "_property";
            }
            // Create the right type of Element.
            target = ConfigurationElement.factory(type);
            // Read the simple attributes and elements first
            String idString = source.getAttributeValue("id");
            // A missing id gives null. An id that is not a number throws NumberFormatException,
            // which the generic handler reports as a bad element of this type.
            if (idString == null) {
                target.setId(null);
            } else {
                target.setId(new Integer(idString));
            }
            // A missing name attribute fails at trim with a NullPointerException, which the
            // generic handler reports. A name of only blanks trims to empty and is rejected just
            // below.
            target.setInternal_name(source.getAttributeValue("name").trim());
            if (target.getInternal_name() == null
                    || target.getInternal_name().length() == 0) {
                throw ConfigurationElementException.badName("null");
            }
            // Optional attributes start out as false
            target.setHidden(attrTrue(source.getAttributeValue("hidden")));
            // Every optional flag goes through attrTrue, so "YES", "true" and "1" all set it, and
            // a missing attribute leaves it false.
            target.setRead_only(attrTrue(source.getAttributeValue("readOnly")));
            target
                    .setRemovable(attrTrue(source.getAttributeValue("removable")));
            target.setPreference(attrTrue(source.getAttributeValue("preference")));
            target.setTemplate(attrTrue(source.getAttributeValue("template")));
            // But this one starts out as true
            target.setAllow_blank(attrFalse(source.getAttributeValue("allowBlanks")));
            // Optional elements
            target.setDisplay_name_key(source.getChildTextNormalize("displayNameKey"));
            // The description element holds the description key, which is the pairing common
            // writes on export. Missing elements give null.
            target.setDescription_key(source.getChildTextNormalize("description"));
            target.setUsage_note(source.getChildTextNormalize("usageNote"));
            target.setValidation_class(source.getChildTextNormalize("validationClass"));

            // Handle any Child elements
            if (target instanceof Suite) {
                // Child reading comes last so each child can copy the target's id and be added to
                // it.
                suiteChildren(source, (Suite) target);
            } else if (target instanceof Application) {
                appChildren(source, (Application) target);
            } else if (target instanceof Category) {
                catChildren(source, (Category) target);
            } else if (target instanceof Section) {
                sectionChildren(source, (Section) target);
            } else if (target instanceof Property) {
                propValues(source, (Property) target);
            }
            return target;
        } catch (AMSRuntimeException are) {
            // These are rethrown unchanged so exceptions that are already specific keep their type
            // and are not wrapped by the generic handler below.
            throw are; 
        } catch (AMSCheckedException ace) {
            throw ace; 
        } catch (Exception e) {
             // Generate a consistent exception for all parsing errors
             throw AMSParsingException.badElement(type, e);
        } //catch
    } // fromXML(Element)

    /**
     * Parses XML text and delegates to fromXML(Element) on the root.
     */
    public ConfigurationElement fromXML(String source)
            throws AMSCheckedException {
        logger.trace("Entering fromXML(" + source + ")...");
        // Document building happens outside the try block, so exceptions from it pass through
        // unchanged.
        Document doc = XMLPool.buildDocument(source);
        Element ele = null;
        try {
            ele = doc.getRootElement();
            return fromXML(ele);
        } catch (IllegalStateException ise) {
            // The root's name is used when it is known, otherwise "unknown".
            throw AMSParsingException.badElement(ele == null ? "unknown" : ele.getName(), ise);
        } catch (NullPointerException npe) {
            throw AMSParsingException.badElement(ele == null ? "unknown" : ele.getName(), npe);
        } catch (NumberFormatException nfe) {
            throw AMSParsingException.badElement(ele == null ? "unknown" : ele.getName(), nfe);
        }
    } // fromXML(String)

    /**
     * Same as the String overload, but it reads the document from a stream.
     */
    public ConfigurationElement fromXML(InputStream source)
            throws AMSCheckedException {
        ConfigurationElement target = null;
        // As with the String overload, exceptions from building the document pass through
        // unchanged.
        Document doc = XMLPool.buildDocument(source);
        Element ele = null;
        try {
            ele = doc.getRootElement();
            target = fromXML(ele);
            return target;
        } catch (IllegalStateException ise) {
            throw AMSParsingException.badElement(target.tag(), ise);
        } catch (NullPointerException npe) {
            throw AMSParsingException.badElement(target.tag(), npe);
        } catch (NumberFormatException nfe) {
            throw AMSParsingException.badElement(target.tag(), nfe);
        }
    } // fromXML(InputStream)

    /**
     * Returns a boolean TRUE value only if the attribute or
     * element is set to YES, TRUE, or 1 (value is false when missing).
     * (Case-insensitive)
     * 
     * @param value
     * @return boolean value
     */
    protected boolean attrTrue(String value) {
        // A missing value means false. " Yes " trims and lower-cases to "yes" and gives true,
        // while "2" or "01" give false.
        if (value == null) {
            return false;
        }
        String booleanValue = value.trim().toLowerCase();
        if (booleanValue.equalsIgnoreCase(TRUE)) {
            return true;
        }
        if (booleanValue.equalsIgnoreCase(YES)) {
            return true;
        }
        if (booleanValue.equals(ONE)) {
            return true;
        }
        return false;
    } // attrTrue(String value)

    /**
     * Returns a value of false if the attribute or
     * element is set to NO, false, or 0 (value is TRUE if missing).
     * (Case-insensitive)
     * 
     * @param value
     * @return boolean value
     */
    protected boolean attrFalse(String value) {
        // A missing value means true. "NO" gives false, while "maybe" or "" give true.
        if (value == null) {
            return true;
        }
        String booleanValue = value.trim().toLowerCase();
        if (booleanValue.equalsIgnoreCase(FALSE)) {
            return false;
        }
        if (booleanValue.equalsIgnoreCase(NO)) {
            return false;
        }
        if (booleanValue.equals(ZERO)) {
            return false;
        }
        return true;
    } // attrFalse

    /**
     * Writes a child value of a Property as an xml new line (ends with little n)
     * @param source
     * @param target
     * @param indent
     */
    protected void writeValue(ConfigurationValue source, Writer target,
            String indent) {
        // Writes, for example, <value selected="true" predefined="true">x</value>. The predefined
        // attribute appears only when set, and propValues ignores it on import.
        String value = source.getString_value();
        try {
            target.write(indent + "<" + "value" + " selected=\"");
            target.write(source.isSelected() + "\"");
            if (source.isPredefined()) {
                target.write(" predefined=\"true\">");
            } else {
                target.write(">");
            }
            // A null or empty value gives an empty element such as <value
            // selected="false"></value>.
            if (value != null && value.length() > 0) {
                target.write(xmlEscape(value));
            }
            target.write("</value>\n");
        } catch (IOException ioe) {
            AMSIOException.xmlOutput(target, ioe);
        }
    } // writeValue

    /**
     * Writes the elements which are common to all types
     * of ConfigurationElement subclasses.
     * @param source
     * @param target
     * @param indent
     */
    protected void common(ConfigurationElement source, Writer target,
            String indent) {
        // Writes the text sub-elements in a fixed order. Each is skipped when null or blank after
        // trimming, but when written it keeps its text untrimmed.
        String eData = null;
        try {
            // The display name key is written as it is, unlike the fields after it, which pass
            // through xmlEscape.
            eData = source.getDisplay_name_key();
            if (eData != null && eData.trim().length() > 0) {
                target.write(indent + "<" + "displayNameKey" + ">" + eData);
                target.write("</displayNameKey>\n");
            }
            eData = source.getDisplay_name();
            if (eData != null && eData.trim().length() > 0) {
                target.write(indent + "<" + "displayName" + ">");
                target.write(xmlEscape(eData));
                target.write("</displayName>\n");
            }
            // The description key goes out as the description element, which fromXML(Element)
            // reads back into the description key.
            eData = source.getDescription_key();
            if (eData != null && eData.trim().length() > 0) {
                target.write(indent + "<" + "description" + ">");
                target.write(xmlEscape(eData));
                target.write("</description>\n");
            }
            eData = source.getUsage_note();
            if (eData != null && eData.trim().length() > 0) {
                target.write(indent + "<" + "usageNote" + ">");
                target.write(xmlEscape(eData));
                target.write("</usageNote>\n");
            }
            eData = source.getValidation_class();
            if (eData != null && eData.trim().length() > 0) {
                target.write(indent + "<" + "validationClass" + ">");
                target.write(xmlEscape(eData));
                target.write("</validationClass>\n");
            }
        } catch (IOException ioe) {
            AMSIOException.xmlOutput(target, ioe);
        }
    } // common
    
    /**
     * Only &, < and > are replaced; quote characters pass through unchanged.
     */
    private static String xmlEscape(Object source) {
      if (source == null) return null;
      // '&' is replaced first so the entities added afterwards are not escaped again. For example,
      // "a<b&c" becomes "a&lt;b&amp;c". A null input returns null.
      return source.toString().replaceAll("\\&", "&amp;").replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;");
    }
} // XMLLink
