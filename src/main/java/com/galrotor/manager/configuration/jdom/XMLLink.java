/*
 * Converts configuration data-model elements to and from an XML form, using JDOM for reading and a
 * plain Writer for output. On output, toXML walks an element tree depth-first: it writes the
 * opening tag and flag attributes, then the descriptive children through common, then the nested
 * elements by recursion, then a part that depends on the property type. On input, the String and
 * InputStream variants parse through XMLPool and pass the root element to fromXML(Element). That
 * method creates the element through the factory, reads its attributes and descriptive children,
 * then hands off to suiteChildren, appChildren, catChildren, sectionChildren or propValues, which
 * call fromXML again for nested elements. When ConfigurationTool._editConfigProperties is set,
 * parsing also records in ConfigurationTool.configElementsWithBooleanValues which boolean
 * attributes each element carried.
 */
package com.galrotor.manager.configuration.jdom;

import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.ElementData;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.configuration.datamodel.XMLInterface;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSIOException;
import com.galrotor.manager.exceptions.AMSParsingException;
import com.galrotor.manager.exceptions.AMSRuntimeException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.tools.ConfigurationTool;
import com.galrotor.manager.utils.XMLPool;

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

public class XMLLink implements XMLInterface {
	private static final Logger logger = Logger.getLogger(XMLLink.class);
	/**
	 * Accepted spellings for attrTrue and attrFalse; input is trimmed and lower-cased before
	 * comparison, so " Yes " or "TRUE" also match.
	 */
	protected static final String ZERO = "0";
	protected static final String ONE = "1";
	protected static final String NO = "no";
	protected static final String YES = "yes";
	protected static final String FALSE = "false";
	protected static final String TRUE = "true";
	/**
	 * toXML appends a literal tab for each nesting level and does not read this constant.
	 */
	public static final String INDENT = "\t";

	public XMLLink() {
		super();
	}

	/**
	 * Writes the element and its subtree recursively, each nesting level indented by one tab more
	 * than its parent. I/O failures are thrown as AMSIOException.xmlOutput.
	 */
	public void toXML(ConfigurationElement source, Writer target, String indent) throws AMSCheckedException {
		Iterator scan = null;

		try {
			target.write(indent + "<" + source.tag());

			// Only positive ids are written; fromXML discards any id it reads and sets 0, so ids
			// never survive a round trip.
			if (source.getId() > 0) {
				target.write(" id=\"" + source.getId() + "\"");
			}

			target.write(" name=\"");
			// xmlEscape replaces only &, < and >.
			target.write(xmlEscape(source.getInternal_name()) + "\"");

			// Type and display width are attributes of properties only; propValues reads width
			// back and fromXML uses type to choose the subclass.
			if (source instanceof Property) {
				target.write(" type=\""
						+ ((Property) source).getType() + "\"");
				target.write(" width=\"" + source.getDisplay_width() + "\"");
			}

			if (source.isHidden()) {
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

			// Written only when blanks are not allowed, because attrFalse reads a missing
			// allowBlanks as true, so the default survives a round trip.
			if (!source.isAllow_blank()) {
				target.write(" allowBlanks=\"false\"");
			}

			target.write(">\n");

			// fromXML looks these children up by name, so their position before the nested
			// elements does not affect reading.
			common(source, target, indent + "\t");

			// Write any and all subelements.
			scan = source.getChildElements().iterator();

			while (scan.hasNext()) {
				toXML((ConfigurationElement) scan.next(),
						target, indent + "\t");
			}

			// Write any and all subvalues
			if (source instanceof MultivalueProperty) {
				scan = ((MultivalueProperty) source)
						.getChildValues().iterator();

				while (scan.hasNext()) {
					writeValue(
							(ConfigurationValue) scan
									.next(), target, indent + "\t");
				}
			} else if (source instanceof NumericProperty) {
				// The default goes Double to String and back; for an IntegerProperty it is then
				// truncated to Long, e.g. 5.0 is written as 5 and 5.9 as 5, while other numeric
				// properties write "5.0".
				Double defValue = source.getDefault_value();
				String sValue = (defValue == null) ? null : Double
						.toString(defValue.doubleValue());

				if (sValue != null) {
					Number nValue = new Double(sValue);

					if (source instanceof IntegerProperty) {
						nValue = new Long(nValue.longValue());
					}

					target.write(indent + "\t" + "<" + "defaultValue" + ">");
					target.write(nValue + "</" + "defaultValue" + ">\n");
				}

				// The current value uses the same Long truncation for integer properties; a null
				// value writes no value element.
				Number nValue = ((NumericProperty) source)
						.getNumeric_value();

				if (nValue != null) {
					if (source instanceof IntegerProperty) {
						nValue = new Long(nValue.longValue());
					}

					target.write(indent + "\t" + "<" + "value" + ">");
					target.write(nValue + "</" + "value" + ">\n");
				}
			} else if (source instanceof TimeProperty) {
				// The transfer pattern is written as the pattern attribute of the value element,
				// and propValues uses it to parse the text back into a Date.
				String value = ((TimeProperty) source)
						.getValue();
				String pattern = ((TimeProperty) source)
						.getTransferPattern();

				if (null == value) {
					logger.debug("Found value NULL...");
				} else {
					target.write(indent + "\t" + "<" + "value");
					target.write(" pattern=\"" + pattern);
					target.write("\">" + value + "</" + "value" + ">\n");
				}
			} else if (source instanceof StringProperty) {
				// The default key and the value are each written only when non-empty, so an empty
				// string reads back as a missing element.
				String value = source.getDefault_key();

				if (value != null && value.length() > 0) {
					target.write(indent + "\t" + "<" + "defaultValueKey"
							+ ">" + xmlEscape(value));
					target.write("</defaultValueKey>\n");
				}

				value = ((StringProperty) source)
						.getString_value();

				if (value != null && value.length() > 0) {
					target.write(indent + "\t" + "<" + "value" + ">");
					target.write(xmlEscape(value) + "</" + "value" + ">\n");
				}
			}

			// The closing tag uses the caller's indent, lining up with the opening tag.
			target.write(indent + "</" + source.tag() + ">\n");
		} catch (NumberFormatException nfe) {
			// A NumberFormatException from the numeric conversions is reported as a parsing error
			// that names the element's tag.
			throw AMSParsingException.badElement(source.tag(), nfe);
		} catch (IOException ioe) {
			throw AMSIOException.xmlOutput(target, ioe);
		}
	}

	/**
	 * Fills a Property from its element: display width first, then the value children in one of
	 * two ways. A multivalue property gets one ConfigurationValue per value element; any other
	 * property type takes exactly one value. A missing or blank width, or one that is not an
	 * integer, sets WIDTH_DEFAULT.
	 */
	protected void propValues(Element source, Property target)
			throws ConfigurationElementException, AMSCheckedException {
		List children = source.getChildren("value");
		Iterator scan = null;
		String width = source.getAttributeValue("width");
		width = ((width == null) ? "" : width.trim());

		if (width.length() == 0) {
			target.setDisplay_width(ElementData.WIDTH_DEFAULT);
		} else {
			try {
				target.setDisplay_width(Integer.valueOf(width));
			} catch (NumberFormatException nfe) {
				target.setDisplay_width(ElementData.WIDTH_DEFAULT);
				ConfigurationElementException.notValidated(target, width, nfe
						.getLocalizedMessage());
			}
		}

		// With no value elements the property keeps whatever value it had, apart from a string
		// property's default key; width is still applied above.
		if ((children == null) || (children.size() == 0)) {
			if (target instanceof StringProperty) {
				target.setDefault_key(source.getChildTextTrim("defaultValueKey"));
			}
			return;
		}

		scan = children.iterator();

		// The counter gives each multivalue entry its parent_order starting at 1; for single-value
		// properties it detects a second value element.
		int cnt = 1;

		while (scan.hasNext()) {
			Element input = (Element) scan.next();
			String value = input.getTextNormalize();

			if (target instanceof MultivalueProperty) {
				// A missing selected attribute counts as selected; only "false", "no" or "0"
				// deselect.
				boolean selected = attrFalse(input.getAttributeValue("selected"));
				ConfigurationValue newChild = new ConfigurationValue();
				newChild.setParent_order(cnt);
				newChild.setSelected(selected);
				newChild.setString_value(value);
				((MultivalueProperty) target)
						.addChildValue(newChild);
			} else {
				if (cnt > 1) {
					// A second value element on a single-value property fails, naming the
					// enclosing element.
					throw AMSParsingException.extraValue(source.getName());
				}

				if (target instanceof TimeProperty) {
					String pattern = input.getAttributeValue("pattern");

					// Without a pattern attribute the TransferDateTime pattern applies; a pattern
					// with no 'H' marks the date as date-only, e.g. "yyyy-MM-dd" gives true.
					if ((pattern == null) || (pattern.trim().length() == 0)) {
						pattern = TimeProperty.TransferDateTime;
					}

					SimpleDateFormat format = new SimpleDateFormat(pattern);
					boolean dateOnly = pattern.indexOf('H') == -1;
					((TimeProperty) target)
							.setDateOnly(dateOnly);

					// A blank value clears the date instead of failing the parse.
					if ((value == null) || (value.trim().length() == 0)) {
						((TimeProperty) target)
								.setDate_value(null);
					} else {

						try {
							Date date = format.parse(value);
							((TimeProperty) target)
									.setDate_value(date);
						} catch (ParseException pe) {
							throw ConfigurationElementException.notValidated(
									target, format.getClass().getSimpleName(),
									pattern, pe);
						}
					}
				} else if (target instanceof NumericProperty) {
					// A blank value sets the number to null, and the defaultValue child is not
					// read in that case.
					if ((value == null) || (value.trim().length() == 0)) {
						((NumericProperty) target)
								.setNumeric_value(null);
					} else {

						try {
							// Double.valueOf accepts forms like "1e3" and trims surrounding
							// whitespace; "NaN", "Infinity" and overflowing input such as "1e400"
							// parse but are rejected by the check below.
							Double number = Double.valueOf(value);

							if (number.isInfinite() || number.isNaN()) {
								throw ConfigurationElementException.notValidated(target, "Double", "Double", null);
							}

							((NumericProperty) target)
									.setNumeric_value(number);

							// The default is read only after a valid non-blank value, and it goes
							// through the same finite-number check.
							String dflt = source.getChildTextTrim("defaultValue");

							if (dflt != null && dflt.length() > 0) {
								number = Double.valueOf(dflt);

								if (number.isInfinite() || number.isNaN()) {
									throw ConfigurationElementException.notValidated(target, "Double", "Double", null);
								}

								target.setDefault_value(Double.valueOf((dflt == null) ? "" : dflt));
							}
						} catch (NumberFormatException nfe) {
							throw ConfigurationElementException.notValidated(target, "Double", "Double", nfe);
						}

					}
				} else if (target instanceof StringProperty) {
					// The string property's default key is set here alongside its value; the
					// no-value path earlier sets it too.
					target.setDefault_key(source.getChildTextTrim("defaultValueKey"));
					((StringProperty) target).setString_value(value);
				}
			}

			cnt++;
		}
	}

	/**
	 * Adds each "property" child as a property of the section, numbering them 1, 2, … in document
	 * order as parent_order. Each child gets the same parent reference as the section itself. A
	 * child whose type does not produce a Property causes a ClassCastException, which fromXML
	 * wraps as badElement.
	 */
	protected void sectionChildren(Element source, Section target)
			throws AMSCheckedException {
		List children = source.getChildren("property");
		Iterator scan = null;
		ConfigurationElement newChild = null;

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addProperty((Property) newChild);
				cnt++;
			}
		}
	}

	/**
	 * Reads properties, then sections, then nested categories in the same way as sectionChildren.
	 * Each group is numbered from 1 on its own, so a property and a section can both have
	 * parent_order 1. Child elements with other tags are ignored here.
	 */
	protected void catChildren(Element source, Category target)
			throws AMSCheckedException {
		List children = source.getChildren("property");
		Iterator scan = null;
		ConfigurationElement newChild = null;

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addProperty((Property) newChild);
				cnt++;
			}
		}

		children = source.getChildren(ElementData.SECTION_TAG);

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addSection((Section) newChild);
				cnt++;
			}
		}

		children = source.getChildren(ElementData.CATEGORY_TAG);

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addCategory((Category) newChild);
				cnt++;
			}
		}
	}

	/**
	 * Reads properties and then categories, numbering each group from 1 and giving children the
	 * application's own parent reference.
	 */
	protected void appChildren(Element source, Application target)
			throws AMSCheckedException {
		List children = source.getChildren("property");
		Iterator scan = null;
		ConfigurationElement newChild = null;

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addProperty((Property) newChild);
				cnt++;
			}
		}

		children = source.getChildren(ElementData.CATEGORY_TAG);

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addCategory((Category) newChild);
				cnt++;
			}
		}
	}

	/**
	 * Reads properties, categories and applications in that order, each group numbered from 1;
	 * nested applications recurse through fromXML into appChildren.
	 */
	protected void suiteChildren(Element source, Suite target)
			throws AMSCheckedException {
		List children = source.getChildren("property");
		Iterator scan = null;
		ConfigurationElement newChild = null;

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addProperty((Property) newChild);
				cnt++;
			}
		}

		children = source.getChildren(ElementData.CATEGORY_TAG);

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addCategory((Category) newChild);
				cnt++;
			}
		}

		children = source.getChildren(ElementData.APPLICATION_TAG);

		if ((children != null) && (children.size() > 0)) {
			scan = children.iterator();

			int cnt = 1;

			while (scan.hasNext()) {
				newChild = fromXML((Element) scan.next());
				newChild.setParent(target.getParent());
				newChild.setParent_order(cnt);
				target.addApplication((Application) newChild);
				cnt++;
			}
		}
	}

	/**
	 * Builds one configuration element, and its subtree, from a JDOM element. The element's tag
	 * name selects the subclass, except that a property element is selected by its type attribute.
	 * Exceptions from the AMS hierarchy pass through unchanged; any other exception is wrapped as
	 * badElement with the type resolved so far.
	 */
	public ConfigurationElement fromXML(Element source)
			throws AMSCheckedException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering fromXML(" + source + ")...");
		}

		ConfigurationElement target = null;
		String type = "unknown";

		try {
			// e.g. a "Category" tag gives "category"; a property with type="Integer" gives
			// "integer_property", and type="string_property" stays unchanged.
			type = source.getName().trim().toLowerCase();

			if (type.equals("property")) {
				String typeAttributeValue = source.getAttributeValue("type");

				if (typeAttributeValue == null) {
					throw ConfigurationElementException
							.badName("Missing the required 'type' attribute for the 'property' element");
				}

				type = typeAttributeValue.trim().toLowerCase();

				if (!type.endsWith("_property")) {
					type = type + "_property";
				}
			}

			target = ConfigurationElement.factory(type);

			// Both branches set id 0; a supplied id only produces an info log entry.
			String idString = source.getAttributeValue("id");

			if (idString != null && idString.length() != 0) {

				if (logger.isInfoEnabled()) {
					logger.info("XMLLink.fromXML: Element id= " + idString + " is ignored. ID will be assigned by database");
				}
				target.setId(0L);

			} else {

				target.setId(0L);

			}

			// A missing name attribute throws NullPointerException at trim, which the generic
			// catch wraps; a blank name fails as badName.
			target.setInternal_name(source.getAttributeValue("name").trim());

			if ((target.getInternal_name() == null)
					|| (target.getInternal_name().length() == 0)) {
				throw ConfigurationElementException.badName("null");
			}

			// Records that an attribute was present, not its value, keyed as name plus suffix,
			// e.g. "timeout_hidden".
			if (ConfigurationTool._editConfigProperties) {
				if (null != source.getAttributeValue("hidden")) {
					ConfigurationTool.configElementsWithBooleanValues.add(target
							.getInternal_name()
							+ "_hidden");
				}

				if (null != source.getAttributeValue("readOnly")) {
					ConfigurationTool.configElementsWithBooleanValues.add(target
							.getInternal_name()
							+ "_readOnly");
				}

				if (null != source.getAttributeValue("removable")) {
					ConfigurationTool.configElementsWithBooleanValues.add(target
							.getInternal_name()
							+ "_removable");
				}

				if (null != source.getAttributeValue("preference")) {
					ConfigurationTool.configElementsWithBooleanValues.add(target
							.getInternal_name()
							+ "_preference");
				}

				if (null != source.getAttributeValue("template")) {
					ConfigurationTool.configElementsWithBooleanValues.add(target
							.getInternal_name()
							+ "_template");
				}

				if (null != source.getAttributeValue("allowBlanks")) {
					ConfigurationTool.configElementsWithBooleanValues.add(target
							.getInternal_name()
							+ "_allowBlanks");
				}
			}

			// Missing flags default to false, except allowBlanks, which defaults to true through
			// attrFalse.
			target.setHidden(attrTrue(source.getAttributeValue("hidden")));
			target
					.setRead_only(attrTrue(source.getAttributeValue("readOnly")));
			target.setRemovable(attrTrue(source.getAttributeValue("removable")));
			target.setPreference(attrTrue(source
					.getAttributeValue("preference")));
			target.setTemplate(attrTrue(source.getAttributeValue("template")));
			target.setAllow_blank(attrFalse(source
					.getAttributeValue("allowBlanks")));
			// Missing descriptive children yield null; the "description" child fills the
			// description key, matching what common writes.
			target.setDisplay_name_key(source
					.getChildTextNormalize("displayNameKey"));
			target.setDisplay_name(source.getChildTextNormalize("displayName"));
			target
					.setDescription_key(source
							.getChildTextNormalize("description"));
			target.setUsage_note(source.getChildTextNormalize("usageNote"));
			target.setValidation_class(source
					.getChildTextNormalize("validationClass"));

			// The first matching type wins, and an element that matches none of these keeps only
			// the common data read above.
			if (target instanceof Suite) {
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
			throw are;
		} catch (AMSCheckedException ace) {
			throw ace;
		} catch (Exception e) {
			// type is still "unknown" if reading the tag name itself failed.
			throw AMSParsingException.badElement(type, e);
		}
	}

	public ConfigurationElement fromXML(String source) throws AMSCheckedException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering fromXML(" + source + ")...");
		}

		// Document building runs outside the try, so its own exceptions propagate as thrown by
		// XMLPool.
		Document doc = XMLPool.buildDocument(source);
		Element ele = null;

		try {
			ele = doc.getRootElement();

			return fromXML(ele);
		} catch (IllegalStateException ise) {
			// Runtime failures are reported under the root element's name, or "unknown" when no
			// root was obtained.
			throw AMSParsingException.badElement(ele == null ? "unknown" : ele.getName(), ise);
		} catch (NullPointerException npe) {
			throw AMSParsingException.badElement(ele == null ? "unknown" : ele.getName(), npe);
		} catch (NumberFormatException nfe) {
			throw AMSParsingException.badElement(ele == null ? "unknown" : ele.getName(), nfe);
		}
	}

	public ConfigurationElement fromXML(InputStream source) throws AMSCheckedException {
		ConfigurationElement target = null;
		// Same flow as the String variant, but the document is read from the stream.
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
	}

	/**
	 * Returns true only for "true", "yes" or "1" after trimming and case folding; null and any
	 * other text, e.g. "on", give false.
	 */
	protected boolean attrTrue(String value) {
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
	}

	/**
	 * The opposite default to attrTrue: null and unrecognised text such as "maybe" give true; only
	 * "false", "no" and "0" give false.
	 */
	protected boolean attrFalse(String value) {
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
	}

	/**
	 * Writes one multivalue entry. The selected attribute is always written explicitly as true or
	 * false, and predefined is written only when set. An empty value gives an empty element, which
	 * reads back as "" through getTextNormalize.
	 */
	protected void writeValue(ConfigurationValue source, Writer target,
			String indent) {
		String value = source.getString_value();

		try {
			target.write(indent + "<" + "value" + " selected=\"");
			target.write(source.isSelected() + "\"");

			if (source.isPredefined()) {
				target.write(" predefined=\"true\">");
			} else {
				target.write(">");
			}

			if ((value != null) && (value.length() > 0)) {
				target.write(xmlEscape(value));
			}

			target.write("</value>\n");
		} catch (IOException ioe) {
			AMSIOException.xmlOutput(target, ioe);
		}
	}

	/**
	 * Writes the five descriptive children that fromXML reads, each skipped when null or only
	 * whitespace, using the same tag names.
	 */
	protected void common(ConfigurationElement source, Writer target,
			String indent) {
		String eData = null;

		try {
			eData = source.getDisplay_name_key();

			if ((eData != null) && (eData.trim().length() > 0)) {
				target.write(indent + "<" + "displayNameKey" + ">");
				target.write(xmlEscape(eData));
				target.write("</displayNameKey>\n");
			}

			eData = source.getDisplay_name();

			if ((eData != null) && (eData.trim().length() > 0)) {
				target.write(indent + "<" + "displayName" + ">");
				target.write(xmlEscape(eData));
				target.write("</displayName>\n");
			}

			eData = source.getDescription_key();

			if ((eData != null) && (eData.trim().length() > 0)) {
				target.write(indent + "<" + "description" + ">");
				target.write(xmlEscape(eData));
				target.write("</description>\n");
			}

			eData = source.getUsage_note();

			if ((eData != null) && (eData.trim().length() > 0)) {
				target.write(indent + "<" + "usageNote" + ">");
				target.write(xmlEscape(eData));
				target.write("</usageNote>\n");
			}

			eData = source.getValidation_class();

			if ((eData != null) && (eData.trim().length() > 0)) {
				target.write(indent + "<" + "validationClass" + ">");
				target.write(xmlEscape(eData));
				target.write("</validationClass>\n");
			}

		} catch (IOException ioe) {
			AMSIOException.xmlOutput(target, ioe);
		}
	}

	/**
	 * Escapes the given element(string) for xml content.
	 * 
	 * @param source
	 *            Content which needs to be escaped.
	 * @return String Escaped content.
	 */
	private static String xmlEscape(final Object source) {
		if (source == null) {
			return null;
		} else {
			// The ampersand is replaced first so that the entities added by the later replacements
			// are not escaped again, e.g. "a<b&c" becomes "a&lt;b&amp;c".
			return ((source.toString()).replaceAll("\\&","&amp;").replaceAll(
					"\\<", "&lt;").replaceAll("\\>", "&gt;"));
		}
	}
}
