package com.galrotor.management.configuration;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.afc.utils.i18n.Localizable;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.AMSRuntimeException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * <p>Base class for the entries in the application properties tree. It
 * provides a common type for the related classes derived from
 * ConfigurationElement. For subclasses of this class, the element type
 * value is defined in the {@link ElementData ElementData} enum; for this
 * class the type is {@link ElementData#RESERVED RESERVED}.</p>
 */



public class ConfigurationElement implements Serializable, Cloneable, Localizable {

	private static final long serialVersionUID = 7L;
	
	// Common attribute names
	/** XML attribute name for the &quot;allow blank&quot; flag. */
	public static final String ALLOW_BLANK_FLAG = "allow_blank";
	/** XML attribute name for the date value. */
	public static final String DATE_VALUE = "date_value";
	/** XML attribute name for the default value key. */
	public static final String DEFAULT_KEY = "default_key";
	/** XML attribute name for the default value. */
	public static final String DEFAULT_VALUE = "default_value";
	/** XML attribute name for the description key. */
	public static final String DESCRIPTION_KEY = "description_key";
	/** XML attribute name for the display name key. */
	public static final String DISPLAY_KEY = "display_key";
	/** XML attribute name for the display name. */
	public static final String DISPLAY_NAME = "display_name";
	/** XML attribute name for the display width. */
	public static final String DISPLAY_WIDTH = "display_WIDTH";
	/** XML attribute name for the element type. */
	public static final String ELEMENT_TYPE = "element_type";
	/** XML attribute name for the &quot;hidden&quot; flag. */
	public static final String HIDDEN_FLAG = "hidden";
	/** XML attribute name for the identifier in the column list. */
	public static final String ID_COLUMN = "id";
	/** String for XML markup that inserts an indent of one tab. */
	public static final String INDENT = "\t";
	/** XML attribute name for the internal name. */
	public static final String INTERNAL_NAME = "internal_name";

	/** A string with the punctuation characters that cannot appear in an internal 
	 * (or hierarchical) name of an object. */
	public static final String DISALLOWED_INTERNAL_NAME_CHARS = "!\"#$%&'()*+,/:;<=>?@[\\]^`{|}~";
	/** A regular expression for the punctuation characters that cannot appear in names. */
	private static final String PUNCT = "!\"\\#\\$\\%\\&\\'\\(\\)\\*\\+\\,\\/\\:\\;\\<\\=\\>\\?\\@\\[\\\\\\]\\^`\\{\\|\\}~";
	/** A pattern that the internal name must match. */
	private static final Pattern NAME_CHECK =
		Pattern.compile("^[^" + PUNCT + "\\. ](?:[^" + PUNCT + "])*$");
	/** XML attribute name for the parent's identifier. */
	public static final String PARENT_ID_COLUMN = "parent_id";
	/** XML attribute name for the sequence number within the parent's
	 * list of child elements. */
	public static final String PARENT_ORDER_COLUMN = "parent_order";
	/** A string that delimits the components of a path to an
	 * element in the hierarchy. */
	public static final String PATH_DELIMITER = "|";
	/** A character that delimits the components of a path to an
	 * element in the hierarchy. */
	public static final char PATH_DELIMITER_CHAR = '|';
	/** XML attribute name for the &quot;preference&quot; flag. */
	public static final String PREFERENCE_FLAG = "preference";
	/** XML attribute name for the &quot;read only&quot; flag. */
	public static final String READ_ONLY_FLAG = "read_only";
	/** XML attribute name for the &quot;template&quot; flag. */
	public static final String TEMPLATE_FLAG = "template";
	/** XML attribute name for the host address of the last person to update this element. */
	public static final String UPDATE_HOST = "update_host";
	/** XML attribute name for the date of the last update on this element. */
	public static final String UPDATE_TIME = "update_time";
	/** XML attribute name for the identifier of the last person to update this element. */
	public static final String UPDATE_USER = "update_user";
	/** XML attribute name for a help reference. */
	public static final String USAGE_NOTE = "usage_note";
	/** XML attribute name for a validation class. */
	public static final String VALIDATION_CLASS = "validation_class";
	/** A private static final field to hold the name of the method of the validation class which will perform
	 * the validation.*/
	private static final String VALIDATION_METHOD_NAME = "validate";
	/** A string used as the initial portion of each resource bundle name. */
	public static final String RESOURCE_BUNDLES_PREFIX = "resourcebundles." +
			ConfigurationElement.class.getPackage().getName() + ".";
	/** A string holding the full file name of the main resource bundle,
	 * named &quot;Affinium&quot; which holds the default programmed messages. */
	public static final String AFFINIUM_BUNDLE = RESOURCE_BUNDLES_PREFIX + "Affinium";
	private static Logger logger = Logger.getLogger(ConfigurationElement.class.getName());
	private static HashMap<Object,Class<?>> classMap = new HashMap<Object,Class<?>>();
	
	/**
	 * A method to register implementing classes.
	 * @param newId the value to be used for new calls
	 * @param newTag the value to be used for DB, XML routines
	 * @param newClass the implementing class
	 */

	protected static void registerType(int newId, String newTag,
			Class<?> newClass) {
		// Both keys are written under the map's lock so that a registration is never half done.
		// factory() reads the map without taking the lock.
		synchronized(classMap) {
			classMap.put(Integer.valueOf(newId), newClass);
			classMap.put(newTag, newClass);
		}
		return;
	}

	/**
	 * A static method to produce an object of the right class from the
	 * element type value, which can be either an ElementData ordinal
	 * (as an Integer) or an ElementData name (as a String). An unknown
	 * type yields a generic ConfigurationElement.
	 * @param element_type
	 *            the value specifying the type of element desired
	 */

	public static ConfigurationElement factory(Object element_type) {
		ConfigurationElement target = null;
		// The map holds each type under two keys, its ElementData ordinal as an Integer and its
		// name as a String, so callers may pass either form. Any other key, including null or an
		// Integer of the wrong boxed type, finds nothing and yields a plain ConfigurationElement.
		Class<?> type = classMap.get(element_type);
		if (type == null) {
			logger.debug("Unknown element type " + element_type
					+ ".  Generic object returned.");
			target = new ConfigurationElement();
		} else {
			try {
				// The class must have a public no-argument constructor. Any failure here,
				// including an exception thrown by that constructor, is logged and replaced by a
				// generic element rather than passed to the caller.
				target = (ConfigurationElement) type.getConstructor(
						(Class[]) null).newInstance((Object[]) null);
			} catch (Exception e) {
				logger
						.warn("Unable to instantiate element type "
								+ element_type
								+ ".  Generic object returned.");
				target = new ConfigurationElement();
				type = null;
			}
		}
		return target;
	}

	/** A variable holding a reference to the DBInterface class to use. */
	protected static Class<?> dbLink = null;
	/** A variable holding a reference to the XMLInterface class to use. */
	protected static Class<?> xmlLink = null;

	/**
	 * A static method to get a new instance of the current
	 * DBInterface class.
	 * @throws AMSRuntimeException if no DBInterface class has been set or the set class cannot be instantiated
	 */

	public static DBInterface getDBLink() throws AMSRuntimeException {
		DBInterface instance = null;
		try {
			// If dbLink was never set, the call throws NullPointerException. That exception is
			// caught and reported through classCreation with the class name "null", so callers
			// only ever see AMSRuntimeException.
			instance = (DBInterface) dbLink.newInstance();
		} catch (Exception excp) {
			throw AMSRuntimeException.classCreation("DBInterface",
					dbLink == null ? "null" : dbLink.getName(), excp);
		}
		return instance;
	}

	/**
	 * A static method to get an instance of the desired
	 * XMLInterface object. Such an object will be created whenever
	 * this method is invoked.
	 */

	public static XMLInterface getXMLLink() throws AMSRuntimeException {
		XMLInterface instance = null;
		try {
			// As in getDBLink(), a missing or non-instantiable class ends up as an
			// AMSRuntimeException, and every call builds a new instance.
			instance = (XMLInterface) xmlLink.newInstance();
		} catch (Exception excp) {
			throw AMSRuntimeException.classCreation("XMLInterface",
					xmlLink == null ? "null" : xmlLink.getName(), excp);
		}
		return instance;
	}

	/**
	 * A static method to set the DBInterface class that is to be used
	 * for loading and saving to a database repository. The class is not
	 * checked here; getDBLink() fails if it does not implement DBInterface.
	 * @param dbLink
	 *            A Class instance for the implementing class
	 */

	public static void setDBLink(Class<?> dbLink) {
		ConfigurationElement.dbLink = dbLink;
	}

	/**
	 * A static method to set the XMLInterface class that is to be used
	 * for writing to a file in XML format. The class is not checked here;
	 * getXMLLink() fails if it does not implement XMLInterface.
	 * @param xmlLink the implementing class
	 */

	public static void setXMLLink(Class<?> xmlLink) {
		ConfigurationElement.xmlLink = xmlLink;
	}

	/**
	 * Flag to indicate if the value is allowed to be blank (an empty
	 * string) or not.
	 */
	protected boolean allow_blank = true;
	/** Default value key. */
	protected String default_key;
	/** Value as a string, irrespective of the actual data type. */
	protected String default_value;
	/** Description key. */
	protected String description_key;
	/** Display name shown to the user. */
	protected String display_name;
	/** Display name resource bundle key. */
	protected String display_name_key;
	/** A display width in undefined units. */
	protected Integer display_width;
	/**
	 * <p>
	 * {@link ElementData ElementData} ordinal representing the element
	 * type that this object implements.
	 * </p>
	 */
	protected Integer element_type = Integer.valueOf(ElementData.RESERVED
			.ordinal());
	/** A flag indicating if this object is flagged as &quot;hidden&quot;. */
	protected boolean hidden = false;
	/** The identifier by which this object is known in the database, if not a new object. */
	protected Integer id;
	/** The language-independent internal name of this object. */
	protected String internal_name;
	/** The database identifier of the parent element. */
	protected Integer parent_id;
	/** The position within the parent's list of child elements. */
	protected Integer parent_order;
	/** The owning application, used to name its resource bundle. */
	protected String owner = null;
	/** A flag indicating whether this object should be available for users to change. */
	protected boolean preference = false;
	/** A flag indicating whether this object should actually be changed. */
	protected boolean read_only = false;
	/** A flag indicating whether this object is used only as a template. */
	protected boolean template = false;
	/** The connected host identifier at the time of the last update. */
	protected String update_host;
	/** The time of the last update to this value. */
	protected Timestamp update_time;
	/** The user identifier of the last person to update this value. */
	protected Long update_user;
	/** A field for notes to the user, field for storing information in case there is a 
	 * need to point to a specific help file. */
	protected String usage_note;
	/** A field for storing location and arguments of an implementation of the {@link IConfigurationElementValidator} interface
	 * or a class with a static method named {@value #VALIDATION_METHOD_NAME},
	 * with a return value of type boolean, accepting a single parameter which is the
	 * current ConfigurationElement object.
	 * <p>
	 * The argument string is a Java class name, with a pattern of arguments
	 * if required. If using a class implementing {@link IConfigurationElementValidator},
	 * the format of the argument string is 
	 * <pre>package.subpackage.class[?arg1[=val1][&amp;arg2[=val2]]]</pre>
	 * If using a static method, the format of the argument string is
	 * <pre>package.subpackage.class</pre>
	 * The arguments are URL-encoded when set with
	 * {@link #setValidation_class(String, Map)}.</p>
	 * <p>
	 * If the method returns a false value, or any
	 * exception is thrown, the value will be marked invalid.</p>
	 */
	protected String validation_class;
	/** A flag indicating whether the elements's value within a template causes the element to be removed from any configurations derived from that template. */
	protected boolean removable = false;

	// Map each element type's ordinal and name to its implementing class
	static {
		// Every subclass named here must be registered before factory() or clone() is used. An
		// unregistered type silently comes back as a generic ConfigurationElement.
		registerType(ElementData.APPLICATION.ordinal(), ElementData.APPLICATION.name(), Application.class);
		registerType(ElementData.CATEGORY.ordinal(), ElementData.CATEGORY.name(), Category.class);
		registerType(ElementData.CHECKBOX_PROPERTY.ordinal(), ElementData.CHECKBOX_PROPERTY.name(),
				CheckboxProperty.class);
		registerType(ElementData.DROPDOWN_PROPERTY.ordinal(), ElementData.DROPDOWN_PROPERTY.name(),
				DropdownProperty.class);
		registerType(ElementData.MULTIVALUE_PROPERTY.ordinal(), ElementData.MULTIVALUE_PROPERTY.name(),
				MultivalueProperty.class);
		registerType(ElementData.NUMERIC_PROPERTY.ordinal(), ElementData.NUMERIC_PROPERTY.name(),
				NumericProperty.class);
		registerType(ElementData.RADIO_PROPERTY.ordinal(), ElementData.RADIO_PROPERTY.name(), RadioProperty.class);
		registerType(ElementData.SECTION.ordinal(), ElementData.SECTION.name(), Section.class);
		registerType(ElementData.STRING_PROPERTY.ordinal(), ElementData.STRING_PROPERTY.name(),
				StringProperty.class);
		registerType(ElementData.SUITE.ordinal(), ElementData.SUITE.name(), Suite.class);
		registerType(ElementData.TEXT_PROPERTY.ordinal(), ElementData.TEXT_PROPERTY.name(), TextProperty.class);
		registerType(ElementData.TIME_PROPERTY.ordinal(), ElementData.TIME_PROPERTY.name(), TimeProperty.class);
		registerType(ElementData.URL_PROPERTY.ordinal(), ElementData.URL_PROPERTY.name(), URLProperty.class);
		registerType(ElementData.INTEGER_PROPERTY.ordinal(), ElementData.INTEGER_PROPERTY.name(),
				IntegerProperty.class);
	}

	/**
	 * Constructor for a blank object.
	 */

	public ConfigurationElement() {
	}

	/**
	 * A method to create and return a copy of this object.
	 */
	@Override
	public Object clone() {
		// The copy is built through factory() from the Integer type, so it gets the subclass
		// registered for this element's type, not necessarily this object's own runtime class.
		ConfigurationElement target = factory(element_type);
		target.setAllow_blank(allow_blank);
		target.setDefault_key(default_key);
		// The value passes through the target's setter, so any normalizing that setter does is
		// applied again on the copy. In this class, "5" becomes "5.0", and a non-numeric value
		// throws NumberFormatException out of clone().
		target.setDefault_value(default_value);
		target.setDescription_key(description_key);
		target.setDisplay_name_key(display_name_key);
		target.setDisplay_name(display_name);
		target.setDisplay_width(display_width);
		target.setElement_type(element_type);
		target.setHidden(hidden);
		target.setId(id);
		try {
			// The name check runs on the copy as well. A null internal name reaches
			// Pattern.matcher and throws NullPointerException, which this catch does not handle.
			target.setInternal_name(internal_name);
		} catch (ConfigurationElementException e) {
			// Can't happen (should).
		}
		// The owner is assigned directly. This copies only this node's owner and does not push it
		// down to any children the way setOwner() does.
		target.owner = owner;
		target.setParent_id(parent_id);
		target.setParent_order(parent_order);
		target.setPreference(preference);
		target.setRead_only(read_only);
		target.setRemovable(removable);
		target.setTemplate(template);
		target.setUpdate_host(update_host);
		target.setUpdate_time(update_time);
		target.setUpdate_user(update_user);
		target.setUsage_note(usage_note);
		target.setValidation_class(validation_class);
		// The debug dump is skipped for RESERVED elements because tag() and toXML() throw for the
		// base type. Any failure while dumping is ignored so that it cannot affect the copy.
		if (logger.isDebugEnabled()) if (element_type.intValue() !=
				ElementData.RESERVED.ordinal()) try {
			StringWriter xml = new StringWriter();
			target.toXML(xml);
			logger.debug("Copying:\n" + xml.toString());
		} catch (Exception excp) {
			// Whatever it was, just ignore it and return the object
		}
		return target;
	}

	/**
	 * A method to create a copy of this element in order to attach it
	 * to a new parent.
	 * <p>
	 * This is a shallow copy; to get a copy of the children of this
	 * element you must get the children from this element and then
	 * invoke this method on each of them, and finally assign the
	 * copied elements to the new element.
	 */

	public ConfigurationElement copyElement() {
		return (ConfigurationElement) clone();
	}

	/**
	 * A method to create a copy of this element and all its
	 * child elements, recursively.
	 */

	public ConfigurationElement deepCopy()
			throws ConfigurationElementException {
		// Each child is copied through its own deepCopy(), so a tree of n nodes gives n new
		// objects. An element with no children passes an empty list, which setChildElements()
		// accepts.
		ConfigurationElement copy = (ConfigurationElement) clone();
		List<ConfigurationElement> childElements = this.getChildElements();
		List<ConfigurationElement> childCopies = new ArrayList<ConfigurationElement>();
		for (ConfigurationElement element : childElements)
			childCopies.add(element.deepCopy()); // Recursion
		copy.setChildElements(childCopies);
		return copy;
	}

	/**
	 * A method to count the descendents of this object, with the
	 * children and all the way down. There will always be at least one
	 * (this object).
	 */

	public int descendents() {
		// Counting starts at 1 for this node. For example, a node with two children, one of which
		// has three children of its own, gives 1 + 1 + (1 + 3) = 6.
		int total = 1;
		List<ConfigurationElement> childElements = this.getChildElements();
		for (ConfigurationElement element : childElements)
			total += element.descendents();
		return total;
	}

	/**
	 * <p>
	 * A method to get the child elements of this element in
	 * the configuration tree. The return is guaranteed to be non-null.
	 * 
	 * 
	 * @see ConfigurationElement#getChildMap()
	 */

	public List<ConfigurationElement> getChildElements() {
		return Collections.emptyList();
	}

	/** A method to get the child elements keyed by name; empty for this class. */

	public Map<String, ConfigurationElement> getChildMap() {
		return Collections.emptyMap();
	}

	/**
	 * A method to get the list of children that would hold the given member.
	 * This class has no children, so it always throws.
	 * @throws ConfigurationElementException because this element type takes no children
	 */

	public List<ConfigurationElement> getChildList(ConfigurationElement member)
			throws ConfigurationElementException {
		throw ConfigurationElementException.wrongType(
				member.getElement_type(), getElement_type()
						.toString());
	}

	public List<ConfigurationValue> getChildValues() {
		return Collections.emptyList();
	}
	

	/** A method returning the default configuration value key. */

	public String getDefault_key() {
		return default_key;
	}

	/** A method returning the value text. */

	public String getDefault_value() {
		return default_value;
	}

	/** A method returning the description key. */

	public String getDescription_key() {
		return description_key;
	}

	/** A method returning the display name. */

	public String getDisplay_name() {
		return display_name;
	}

	/** A method returning the display name resource bundle key. */

	public String getDisplay_name_key() {
		return display_name_key;
	}

	/** A method returning the display width. */

	public Integer getDisplay_width() {
		return (display_width == null ? ElementData.WIDTH_DEFAULT
				: display_width);
	}

	/** A method returning a value string for the element type. */

	public Integer getElement_type() {
		return element_type;
	}

	/** A method returning the descendant element at the given path of internal names. */

	public ConfigurationElement getElementByPath(String pathString) {
		// StringTokenizer drops empty tokens, so "a||b", "|a|b|" and "a|b" all resolve the same
		// way. An empty path returns this element itself.
		StringTokenizer tokens = new StringTokenizer(pathString, PATH_DELIMITER);
		ConfigurationElement candidate = this;
		String name;
		Iterator<ConfigurationElement> scan;
		while (tokens.hasMoreTokens()) {
			name = tokens.nextToken();
			scan = candidate.getChildElements().iterator();
			while (true) {
				if (!scan.hasNext()) return null;
				candidate = scan.next();
				// Names are matched ignoring case, and the first matching child wins. A miss at
				// any level returns null rather than throwing.
				if (name.equalsIgnoreCase(candidate.getInternal_name()))
					break;
			}
		}
		return candidate;
	}

	/** A method returning the identifier of this object in the database. */

	public Integer getId() {
		return id;
	}

	/**
	 * A method returning the internal name. This should never be used
	 * within user interfaces or any other display context.
	 */

	public String getInternal_name() {
		return internal_name;
	}

	public String getOwner() {
		return owner;
	}

	/** A method returning the database identifier of the parent object. */

	public Integer getParent_id() {
		return parent_id;
	}

	/**
	 * A method returning the position index within the list of
	 * configuration value children from the parent element.
	 */

	public Integer getParent_order() {
		return parent_order;
	}

	/** A method returning the host address of the last update to this element. */

	public String getUpdate_host() {
		return update_host;
	}

	/** A method returning the timestamp of the last update to this element. */

	public Timestamp getUpdate_time() {
		return update_time;
	}

	/** A method returning the user identifier of the last update to this element. */

	public Long getUpdate_user() {
		return update_user;
	}

	/** A method returning a note to the user about this element. */

	public String getUsage_note() {
		return usage_note;
	}

	/** A method returning a the validation class information. */

	public String getValidation_class() {
		return validation_class;
	}

	/** A method returning a flag indicating whether this value can be
	 * left blank. */

	public boolean isAllow_blank() {
		return allow_blank;
	}

	/** A method returning a flag indicating whether this value is hidden. */

	public boolean isHidden() {
		return hidden;
	}

	/** A method returning a flag indicating whether this value is a user configurable preference. */

	public boolean isPreference() {
		return preference;
	}

	/** A method returning a flag indicating whether this value is read only. */

	public boolean isRead_only() {
		return read_only;
	}

	/** A method returning a flag indicating whether this value can be removed from a derived configuration. */

	public boolean isRemovable() {
		return removable;
	}
	
	/** A method returning a flag indicating whether this value is a template. */

	public boolean isTemplate() {
		return template;
	}
	
	public String getLocalizedDisplayName(Locale locale) {
		if (locale == null) locale =
				I18nUtility.getLanguageLocaleForCurrentUser();
		// The display name key takes priority, and the internal name is used only when no key is
		// set. The same rule is used in every lookup and fallback below.
		String lookup = display_name_key == null ? internal_name :
				display_name_key;
		String resourceBundleName = getResourceBundleName();
		// The owner's bundle is tried first. Any failure there, whether the bundle is missing, the
		// key is missing or the lookup key is null, falls through to the shared Affinium bundle.
		if (resourceBundleName != null) try {
			return ResourceBundle.getBundle(resourceBundleName, locale)
					.getString(lookup);
		} catch (Exception e) {
			// Fall through
		}
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(AFFINIUM_BUNDLE, locale);
		} catch (MissingResourceException mre) {
			// Stripping the prefix reports just the short bundle name, "Affinium", in the error.
			throw AMSRuntimeException.missingBundle(AFFINIUM_BUNDLE
					.substring(RESOURCE_BUNDLES_PREFIX
							.length()));
		}
		try {
			return bundle.getString(lookup);
		} catch (MissingResourceException mre) {
			// When no bundle has the key, the raw key itself is returned, so callers always get
			// some text.
			return lookup;
		}
	}
	
	public String getLocalizedDisplayName() {
		return getLocalizedDisplayName(I18nUtility
				.getLanguageLocaleForCurrentUser());
	}

	@Override
	public String getLocalizedMessage() {
		try {
			return getLocalizedDisplayName();
		} catch (Exception excp) {
			// This is the same fallback key as in getLocalizedDisplayName(). Because any failure,
			// even a missing Affinium bundle, is swallowed here, this method does not throw
			// because of a missing bundle.
			return display_name_key == null ? internal_name :
					display_name_key;
		}
	}

	/**
	 * Creates a localizable object that holds the information needed to
	 * access localized strings in resource bundles.
	 */

	public Localizable getLocalizable() {
		// Only the fields that the localized lookup reads are carried over: the key, the name and
		// the owner. Nothing else in the returned object is filled in.
		ConfigurationElement element = new ConfigurationElement();
		element.setDisplay_name_key(display_name_key);
		try {
			element.setInternal_name(internal_name);
		} catch (ConfigurationElementException e) {
			// This cannot happen
		}
		element.owner = owner;
		return element;
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		try {
			return getLocalizedDisplayName(locale);
		} catch (Exception excp) {
			return display_name_key == null ? internal_name :
					display_name_key;
		}
	}

	/**
	 * A method to look up the display name of this configuration element,
	 * using the display name key (or the internal name if there is none),
	 * localized according to the given locale. If no translation exists
	 * in the named bundle, it looks up the name in the Affinium
	 * bundle; if it cannot find one there either, it uses the raw
	 * lookup key. It then changes this element's display_name
	 * attribute to match.
	 
	 * @param baseName
	 *            The bundle name, appended to the resource bundles prefix.
	 * @return the bundle that was used for the lookup
	 */

	public ResourceBundle localize(Locale locale, String baseName) {
		ResourceBundle appBundle = null;
		ResourceBundle allBundle = null;
		String lookup = display_name_key == null ? internal_name :
				display_name_key;
		try {
			// appBundle is assigned only when getBundle succeeds. So if the bundle exists but
			// lacks the key, the code still returns appBundle at the end.
			appBundle =
					ResourceBundle.getBundle(RESOURCE_BUNDLES_PREFIX +
							baseName, locale);
			display_name = appBundle.getString(lookup);
			return appBundle;
		} catch (MissingResourceException e) {
			try {
				allBundle = ResourceBundle.getBundle(AFFINIUM_BUNDLE,
						locale);
			} catch (MissingResourceException mre) {
				throw AMSRuntimeException.missingBundle(AFFINIUM_BUNDLE
						.substring(RESOURCE_BUNDLES_PREFIX
								.length()));
			}
			try {
				// The Affinium bundle is the second choice. A missing Affinium bundle is fatal
				// here, unlike a missing application bundle.
				display_name = allBundle.getString(lookup);
				return allBundle;
			} catch (MissingResourceException mre) {
				// As a last resort the display name becomes the raw lookup key.
				display_name = lookup;
				return appBundle == null ? allBundle : appBundle;
			}
		}
	}

	/** A method to set the &quot;allow blank&quot; flag. */

	public void setAllow_blank(boolean allow_blank) {
		this.allow_blank = allow_blank;
		return;
	}

	/**
	 * Update the child elements for this element. This class takes no
	 * children and rejects any non-empty list.
	 */

	public void setChildElements(List<ConfigurationElement> kids)
			throws ConfigurationElementException {
		// A null or empty list is accepted and does nothing. Otherwise the error reports the type
		// of the first child only.
		if (kids != null && kids.size() > 0) {
			Integer bad = kids
					.get(0).getElement_type();
			throw ConfigurationElementException.wrongType(bad,
					getElement_type()
							.toString());
		}
		return;
	}

	/** A method to set the default value key. */

	public void setDefault_key(String default_key) {
		this.default_key = default_key;
		return;
	}

	/**
	 * A method to set the value as a string; here it is parsed as a
	 * number and stored in its normalized double form.
	 */

	public void setDefault_value(String defaultValue) {
		if (defaultValue != null) {
			// Surrounding spaces are trimmed and the text is rewritten in Double form, so " 12 "
			// is stored as "12.0" and "1e3" as "1000.0". Non-numeric text throws
			// NumberFormatException, and null is stored as null.
			defaultValue = Double.toString(Double
					.parseDouble(defaultValue.trim()));
		}
		this.default_value = defaultValue;
		return;
	}

	/** A method to set the description key. */

	public void setDescription_key(String description_key) {
		this.description_key = description_key;
		return;
	}

	/** A method to set the localized string name of the element, <i>not</i> the resource key. */
	
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	/** A method to set the display name resource bundle key for the application to display. */

	public void setDisplay_name_key(String display_name_key) {
		this.display_name_key = display_name_key;
		return;
	}

	/** A method to set the display width of the element. */

	public void setDisplay_width(Integer display_width) {
		this.display_width = display_width;
	}

	/** A method to set the element type of the element. */

	public void setElement_type(Integer element_type) {
		this.element_type = element_type;
	}

	/** A method to set the &quot;hidden&quot; flag. */

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** A method to set the database identifier of the element. */

	public void setId(Integer id) {
		this.id = id;
	}

	/** A method to set the internal, language-independent name of the element. */

	public void setInternal_name(String internal_name)
			throws ConfigurationElementException {
		// The first character may not be punctuation from PUNCT, a dot or a space. Later
		// characters may be dots or spaces but not PUNCT characters. For example, "my.name" and "a
		// b" pass, while ".name", " a" and "a|b" fail. An empty string fails, and null throws
		// NullPointerException.
		if (!NAME_CHECK.matcher(internal_name).matches())
			throw ConfigurationElementException.badName(internal_name);
		this.internal_name = internal_name;
	}

	/** Sets the owning application, recursively down the tree. */

	protected void setOwner(String owner) {
		// The owner is pushed down the whole subtree, so every descendant resolves the same
		// resource bundle.
		this.owner = owner;
		Iterator<ConfigurationElement> i = getChildElements().iterator();
		while (i.hasNext())
			(i.next()).setOwner(owner); // recursion
	}

	/** A method to set the parent identifier of the element. */

	public void setParent_id(Integer parent_id) {
		this.parent_id = parent_id;
	}

	/** A method to set the parent-relative order of the element. */

	public void setParent_order(Integer parent_order) {
		this.parent_order = parent_order;
	}

	/** A method to set the &quot;preference&quot; flag of the element. */

	public void setPreference(boolean preference) {
		this.preference = preference;
	}

	/** A method to set the &quot;read-only&quot; flag of the element. */

	public void setRead_only(boolean read_only) {
		this.read_only = read_only;
	}

	/** A method to set the &quot;removable&quot; flag. */

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}
	
	/** A method to set the &quot;template&quot; flag of the element. */

	public void setTemplate(boolean template) {
		this.template = template;
	}

	/** A method to set the update host IP address of the element. */

	public void setUpdate_host(String update_host) {
		this.update_host = update_host;
	}

	/** A method to set the time of the last update to the element. */

	public void setUpdate_time(Date update_time) {
		if (update_time == null) {
			this.update_time = null;
		} else {
			// The value is stored as a new Timestamp holding the same millisecond value.
			this.update_time =
					new Timestamp(update_time.getTime());
		}
		return;
	}

	/** A method to set the time of the last update to the element. */

	public void setUpdate_time(Timestamp update_time) {
		this.update_time = update_time;
		return;
	}

	/** A method to set the user identifier of the last update to the element. */

	public void setUpdate_user(Long update_user) {
		this.update_user = update_user;
	}

	/** A method to set the link to the help reference for the element. */

	public void setUsage_note(String usage_note) {
		this.usage_note = usage_note;
	}

	/** A method to set the value of a validation class. */

	public void setValidation_class(String validation_class) {
		this.validation_class = validation_class;
	}

	/** A method to set the value of a validation class and pass arguments to it. */

	public void setValidation_class(String validation_class,
			Map<Object, Object> arguments) {
		// This builds "class?k1=v1&k2" in the map's iteration order. For example, "x.V" with
		// {min=1, flag=null} becomes "x.V?min=1&flag". Keys and values are URL-encoded, so '&',
		// '=' or '?' inside them cannot break the parse in validate(). A null key throws
		// NullPointerException.
		StringBuffer buffer = new StringBuffer(256);
		buffer.append(validation_class);
		if (arguments != null && !arguments.isEmpty()) {
			buffer.append('?');
			Iterator<Map.Entry<Object, Object>> i = arguments.entrySet()
					.iterator();
			Map.Entry<Object, Object> entry;
			while (i.hasNext()) {
				entry = i.next();
				try {
					buffer.append(URLEncoder.encode(entry.getKey()
							.toString(), "UTF-8"));
					if (entry.getValue() != null) {
						buffer.append('=');
						buffer.append(URLEncoder.encode(entry
								.getValue().toString(),
								"UTF-8"));
					}
					// The '&' is added only between entries, never after the last one.
					if (i.hasNext()) buffer.append('&');
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is supported by definition, fall
					// through
				}
			}
		}
		this.validation_class = buffer.toString();
	}

	/** Returns the XML tag name for a subclass of configuration element. */

	public String tag() {
		// The base class has no XML tag. Subclasses must override this, or toXML output fails.
		throw AMSRuntimeException.classUsage(getClass().getName(),
				"tag");
	}

	/** Outputs an object in XML format. */

	public void toXML(Writer target) throws AMSCheckedException, AMSRuntimeException {
		// A null writer is reported as an AMSIOException that wraps a NullPointerException.
		if (target == null)
			throw AMSIOException.xmlOutput(target, new NullPointerException());
		if (getClass().getName().equals("ConfigurationElement"))
			throw AMSRuntimeException.classUsage(getClass().getName(), "toXML");
		// Every call gets a fresh XMLInterface instance, so setXMLLink() must have been called
		// beforehand.
		getXMLLink().toXML(this, target, "");
	}

	/**
	 * <p>
	 * Runs the configured validation on the object.
	 * See the documentation of {@link #setValidation_class(String)} or
	 * {@link #setValidation_class(String, Map)} for
	 * directions. A class implementing
	 * {@link IConfigurationElementValidator} receives the config master,
	 * this configuration element and the map of decoded arguments; any
	 * other class has its static validation method called with this
	 * configuration element.
	 * </p>
	 *
	 * @return a list of exceptions which occurred while running the validation(s);
	 * empty if the element is valid.
	 */

	public List<ConfigurationElementException> validate(IConfigMaster configMaster) {
		if (validation_class != null) {
			String className = validation_class;
			String argsString = null;
			int separatorIndex =
					validation_class.indexOf('?');
			// A '?' at index 0 does not count as a separator, so the whole string is then taken as
			// the class name.
			if (separatorIndex > 0) {
				className = validation_class
						.substring(0, separatorIndex);
				argsString = validation_class
						.substring(separatorIndex + 1);
			}
			try {
				Class<?> validationClass =
						Class.forName(className);
				if (IConfigurationElementValidator.class
						.isAssignableFrom(validationClass)) {
					// With no argument part, the validator receives an empty map, never null.
					Map<String, String> args = Collections.emptyMap();
					if (argsString != null) {
						// Arguments are split on '&' and each is split at its first '='. A name
						// without '=' maps to null. Both parts are URL-decoded, a repeated name
						// keeps its last value, and LinkedHashMap keeps the original order.
						String[] argParts =
								ARG_SEPARATOR
										.split(argsString);
						args =
								new LinkedHashMap<String, String>(
										argParts.length);
						for (int i =
								0; i < argParts.length; i++) {
							String name =
									argParts[i];
							String value =
									null;
							separatorIndex =
									argParts[i]
											.indexOf('=');
							if (separatorIndex >= 0) {
								name =
										argParts[i]
												.substring(
														0,
														separatorIndex);
								value =
										argParts[i]
												.substring(
														separatorIndex +
																1);
							}
							args
									.put(
											URLDecoder
													.decode(
															name,
															"UTF-8"),
											value == null ? null :
											URLDecoder
													.decode(
															value,
															"UTF-8"));
						}
					}
					IConfigurationElementValidator instance =
							(IConfigurationElementValidator) validationClass
									.newInstance();
					List<ConfigurationElementException> results =
							instance.validate(configMaster, this, args);
					// A null result from the validator counts as valid and falls through to the
					// empty list.
					if (results != null) return results;
				} else {
					Class<?>[] pTypes =
							{getClass()};
					Object[] myself =
							{this};
					Method method =
							null;
					try {
						// A validate method taking this element's exact runtime class is
						// preferred. Only if none exists is a method taking ConfigurationElement
						// tried. If both are missing, NoSuchMethodException reaches the outer
						// catch.
						method =
								validationClass
										.getMethod(
												VALIDATION_METHOD_NAME,
												pTypes);
					}
					catch (NoSuchMethodException nope) {
						pTypes[0] = ConfigurationElement.class;
						method =
								validationClass
										.getMethod(
												VALIDATION_METHOD_NAME,
												pTypes);
					}
					// The method must be static, since it is invoked with a null target. A null
					// return causes NullPointerException, which is reported as a failed validation
					// like any other exception.
					if (((Boolean) method.invoke(null, myself))
							.equals(Boolean.FALSE)) return Collections
							.singletonList(ConfigurationElementException
									.notValidated(this,
											validation_class,
											VALIDATION_CLASS,
											null));
				}
			}
			catch (Exception oops) {
				// Every failure, including an unknown class, instantiation errors and exceptions
				// inside the validator, becomes a single not-validated entry that carries the
				// cause.
				return Collections
						.singletonList(ConfigurationElementException
								.notValidated(this,
										validation_class,
										VALIDATION_CLASS,
										oops));
			}
		}
		return Collections.emptyList();
	}

	/**
	 * <P>
	 * This protected method indicates if a specified object is allowed
	 * to be the parent of the current object. The default
	 * implementation always returns a false value; subclasses that may
	 * be placed under a parent override it.
	 * </P>
	 *
	 * @param parentConfigEl reference to the new parent configuration object.
	 */

	protected boolean allowParent(AbstractCategory parentConfigEl) {
		// Returning false means no parent is accepted unless a subclass says otherwise.
		return false;
	}
	
	/** A static regular expression pattern for separating URL validation
	 * arguments. */
	private static final Pattern ARG_SEPARATOR =
			Pattern.compile("\\&");

	public String getResourceBundleName() {
		// With no owner there is no application bundle, and callers fall back to the Affinium
		// bundle.
		if (owner != null) return RESOURCE_BUNDLES_PREFIX + owner;
		else return null;
	}
}
