package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSIOException;
import com.galrotor.manager.exceptions.AMSRuntimeException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.nestedset.AbstractNestedSetNode;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.utils.i18n.Localizable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This is the base element type for specific configuration properties.  Essentially,
 * this base class represents a generic configuration property.
 */
public class ConfigurationElement extends AbstractNestedSetNode<ConfigurationElement> implements Serializable, Cloneable, Localizable {
    private static final long serialVersionUID = 7L;

    /**
     * A property which, if false, should not be allowed an empty value.
     */
    public static final String ALLOW_BLANK_FLAG = "allow_blank";
    /**
     * A property which refers to values as dates rather than as strings.
     */
    public static final String DATE_VALUE = "date_value";
    /**
     * A property which names the resource key of the default value.
     */
    public static final String DEFAULT_KEY = "default_key";
    /**
     * A property which if defined tells the default of the property.
     */
    public static final String DEFAULT_VALUE = "default_value";
    /**
     * A property which names the resource key of a more detailed explanation of this element.
     */
    public static final String DESCRIPTION_KEY = "description_key";
    /**
     * A property which names the resource key of the display name.
     */
    public static final String DISPLAY_KEY = "display_key";
    /**
     * A property which defines a print friendly public representation of this property.
     */
    public static final String DISPLAY_NAME = "display_name";
    /**
     * A property which defines the width that this value may take.  Rather than setting this to
     * null, use the get...() method which will give you the default value.  Only set a value if you really
     * have a new value you wish to set.
     */
    public static final String DISPLAY_WIDTH = "display_WIDTH";
    /**
     * A property which gives the type code of this element.
     */
    public static final String ELEMENT_TYPE = "element_type";
    /**
     * A property which, if true, makes the element hidden.
     */
    public static final String HIDDEN_FLAG = "hidden";
    /**
     * The column name for the key of this member.
     */
    public static final String ID_COLUMN = "id";
    /**
     * All configuration object must have an internal name as a fallback for their display name.
     */
    public static final String INTERNAL_NAME = "internal_name";
    /**
     * A String used when indenting XML.
     */
    public static final String INDENT = "\t";
    /**
     * Characters which are not allowed in internal names.
     */
    public static final String DISALLOWED_INTERNAL_NAME_CHARS = "!\"#$%&'()*+,/:;<=>?@[\\]^`{|}~";

    // The disallowed characters, regex escaped, for use in NAME_CHECK.
    private static final String PUNCT =
        "!\"" + "\\" + "#" + "\\" + "$" + "\\" + "%" + "\\" + "&" + "\\" + "'" + "\\" + "(" + "\\" + ")" + "\\" + "*" +
        "\\" + "+" + "\\" + "," + "\\" + "/" + "\\" + ":" + "\\" + ";" + "\\" + "<" + "\\" + "=" + "\\" + ">" + "\\" +
        "?" + "\\" + "@" + "\\" + "[" + "\\" + "\\" + "\\" + "]" + "\\" + "^" + "`" + "\\" + "{" + "\\" + "|" + "\\" +
        "}" + "~";

    // A name must not contain the disallowed characters and must not start with a dot or a space.
    private static final Pattern NAME_CHECK = Pattern.compile("^[^" + PUNCT + "\\. ]" + "(?:" + "[^" + PUNCT + "]" + ")*$");

    public static final String PARENT_ID_COLUMN = "parent_id";
    public static final String PARENT_ORDER_COLUMN = "configuration_order";
    /**
     * The separator between element names in a path.
     */
    public static final String PATH_DELIMITER = "|";
    public static final char PATH_DELIMITER_CHAR = '|';
    /**
     * A property which, if true, marks that the element is a preference of the current user rather than a master property.
     */
    public static final String PREFERENCE_FLAG = "preference";
    /**
     * A property which, if true, marks that the element is not to be edited.
     */
    public static final String READ_ONLY_FLAG = "read_only";
    /**
     * A property which, if true, marks that the element is a template.
     */
    public static final String TEMPLATE_FLAG = "template";
    /**
     * A property which gives the name of the host that last updated an element.
     */
    public static final String UPDATE_HOST = "update_host";
    /**
     * A property which gives the time that the element was last updated.
     */
    public static final String UPDATE_TIME = "update_time";
    /**
     * A property which identifies the user (or process) which last updated the element.
     */
    public static final String UPDATE_USER = "update_user";
    /**
     * A property which gives a usage note or description of the element.
     */
    public static final String USAGE_NOTE = "usage_note";
    /**
     * A property which, if set, represents the method that validates this element and its values.
     */
    public static final String VALIDATION_CLASS = "validation_class";
    private static final String VALIDATION_METHOD_NAME = "validate";
    /**
     * The prefix for all resource bundles.
     */
    public static final String RESOURCE_BUNDLES_PREFIX = "resourcebundles.com.galrotor.manager.configuration.";
    public static final String AFFINIUM_BUNDLE = RESOURCE_BUNDLES_PREFIX + "Affinium";

    // A shared copy of this class's logger object.
    private static Logger logger = Logger.getLogger(ConfigurationElement.class);

    /**
     * The table of registered types, keyed by both type ID and tag name.
     */
    private static HashMap<Object, Class<?>> classMap = new HashMap<Object, Class<?>>();

    static {
        registerType(ElementData.APPLICATION_ELEMENT, ElementData.APPLICATION.name(), Application.class);
        registerType(ElementData.CATEGORY_ELEMENT, ElementData.CATEGORY.name(), Category.class);
        registerType(ElementData.CHECKBOX_PROPERTY_ELEMENT, ElementData.CHECKBOX_PROPERTY.name(), CheckboxProperty.class);
        registerType(ElementData.DROPDOWN_PROPERTY_ELEMENT, ElementData.DROPDOWN_PROPERTY.name(), DropdownProperty.class);
        registerType(ElementData.MULTIVALUE_PROPERTY_ELEMENT, ElementData.MULTIVALUE_PROPERTY.name(), MultivalueProperty.class);
        registerType(ElementData.NUMERIC_PROPERTY_ELEMENT, ElementData.NUMERIC_PROPERTY.name(), NumericProperty.class);
        registerType(ElementData.RADIO_PROPERTY_ELEMENT, ElementData.RADIO_PROPERTY.name(), RadioProperty.class);
        registerType(ElementData.SECTION_ELEMENT, ElementData.SECTION.name(), Section.class);
        registerType(ElementData.STRING_PROPERTY_ELEMENT, ElementData.STRING_PROPERTY.name(), StringProperty.class);
        registerType(ElementData.SUITE_ELEMENT, ElementData.SUITE.name(), Suite.class);
        registerType(ElementData.TEXT_PROPERTY_ELEMENT, ElementData.TEXT_PROPERTY.name(), TextProperty.class);
        registerType(ElementData.TIME_PROPERTY_ELEMENT, ElementData.TIME_PROPERTY.name(), TimeProperty.class);
        registerType(ElementData.URL_PROPERTY_ELEMENT, ElementData.URL_PROPERTY.name(), URLProperty.class);
        registerType(ElementData.INTEGER_PROPERTY_ELEMENT, ElementData.INTEGER_PROPERTY.name(), IntegerProperty.class);
    }

    /*
     * Instance members; many are protected so that subclasses can adjust them.
     */
    /**
     * The key assigned to each member.  Entities with key 0 have yet to be persisted.
     */
    protected long id = 0L;

    /**
     * The code for what type of element this is.
     */
    protected Integer element_type = 0;

    /**
     * Define the <em>internal</em> name.  This name is used as a fallback if no proper
     * name is available.
     */
    protected String internal_name;

    /**
     * The parent element for this element.
     */
    protected ConfigurationElement parent;

    /**
     * The ordering of this element among its siblings.
     */
    protected Integer parent_order;

    /**
     * Whether this property should be visible or not.
     */
    protected boolean hidden = false;

    /**
     * Whether this property should be marked as read only or not.
     */
    protected boolean read_only = false;

    /**
     * Whether this category should be marked as removable.
     */
    protected boolean removable = false;

    /**
     * Whether this property should be allowed to have a blank value or not.
     */
    protected boolean allow_blank = true;

    /**
     * Whether this property should be saved in the preferences table.
     */
    protected boolean preference = false;

    /**
     * @see #TEMPLATE_FLAG
     */
    protected boolean template = false;

    /**
     * The <em>display name</em>.  This is a key in a resource bundle
     * used to generate a label for a UI element.  The lookup
     * uses the internal name if it is not set.
     */
    protected String display_name_key;

    /**
     * Stores the display width for subclasses that produce controls.
     */
    protected Integer display_width;

    /**
     * The <em>description</em>.  This is a key in a resource bundle
     * used to locate the description of the field.
     */
    protected String description_key;

    /**
     * The first <em>default</em>.  This is a key in a resource bundle
     * used to locate the default string value for the field.
     */
    protected String default_key;

    /**
     * The second <em>default</em>.  This is a number.
     */
    protected Double default_value;

    /**
     * The <em>usage note</em>.  This is the long description of what this
     * element is with respect to the product.
     */
    protected String usage_note;

    /**
     * The <em>validation class</em>, optionally followed by '?' and URL encoded arguments.
     */
    protected String validation_class;

    /**
     * The <em>last update time</em>.
     */
    protected Timestamp update_time;

    /**
     * The localized <em>display name</em>. This is much like display_name_key
     * above except localized.
     */
    protected String display_name;

    /**
     * The owner of this element.
     */
    protected String owner = null;

    /**
     * The <em>version</em>.  This is a number set by the caller.
     */
    protected Integer version = null;

    /**
     * The set of <em>child elements</em> for this element object.
     */
    protected Set<ConfigurationElement> children = Collections.synchronizedSortedSet(new TreeSet<ConfigurationElement>(orderComparator));

    /**
     * The set of <em>values</em> which are owned by this configuration.
     */
    protected Set<ConfigurationValue> values = Collections.synchronizedSortedSet(ConfigurationValue.treeSetFactory());

    /**
     * Default no argument constructor.
     */
    public ConfigurationElement() {
        this.treeSuperclassEntityName = "ConfigurationElement";
    }

    /**
     * Constructs an element with the given internal name.
     */
    public ConfigurationElement(final String internal_name) {
        this.internal_name = internal_name;
        this.treeSuperclassEntityName = "ConfigurationElement";
    }

    /**
     * Constructs an element with the given name, flags and update time.
     */
    public ConfigurationElement(String internal_name,
                                   boolean hidden,
                                   boolean read_only,
                                   boolean removable,
                                   boolean allow_blank,
                                   boolean preference,
                                   boolean template,
                                   Date update_time) {
        this.internal_name = internal_name;
        this.hidden = hidden;
        this.read_only = read_only;
        this.removable = removable;
        this.allow_blank = allow_blank;
        this.preference = preference;
        this.template = template;
        // The update time is copied into a new Timestamp, so a null date throws
        // NullPointerException here; setUpdate_time(Date) accepts null instead.
        this.update_time = new Timestamp(update_time.getTime());
        this.treeSuperclassEntityName = "ConfigurationElement";
    }
    
    /**
     * Registers the class for a type ID and tag name so that {@link #factory(Object)}
     * constructs elements of that class.
     */
    protected static void registerType(int newId, String newTag, Class<?> newClass) {
        synchronized (classMap) {
            classMap.put(newId, newClass);
            classMap.put(newTag, newClass);
        }
    }

    /**
     * Factory method which produces elements based on the type denoted by
     * <code>element_type</code>.  This can take a type ID number or a tag name.
     * If this method is unable to construct the element of the proper type,
     * it returns an empty <code>ConfigurationElement</code> object.
     * @param element_type the numerical ID or tag (name) for the element
     */
    public static ConfigurationElement factory(Object element_type) {
        ConfigurationElement target = null;
        // Keys may be Integer IDs or tag strings, since registerType stores both; e.g. factory(5)
        // and factory("STRING_PROPERTY") give the same class.
        Class<?> type = classMap.get(element_type);
        if (type == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Unknown element type " + element_type + ".  Generic object returned.");
            }
            target = new ConfigurationElement();
        }
        else {
            try {
                // The registered class needs a public no-argument constructor; if it has none, a
                // generic element is returned instead of an exception.
                target = (ConfigurationElement) type.newInstance();
            }
            catch (Exception e) {
                logger.warn("Unable to instantiate element type " + element_type + ".  Generic object returned.");
                target = new ConfigurationElement();
                type = null;
            }
        }
        return target;
    }

    /**
     * The class which implements {@link XMLInterface} for writing XML.
     */
    protected static Class<?> xmlLink = null;
    
    public static XMLInterface getXMLLink() throws AMSRuntimeException {
        XMLInterface instance = null;
        try {
            // setXMLLink must have been called first; a null link fails here with a
            // NullPointerException wrapped as a class creation error.
            instance = (XMLInterface) xmlLink.newInstance();
        }
        catch (Exception excp) {
            throw AMSRuntimeException.classCreation("XMLInterface",
                xmlLink == null ? "null" : xmlLink.getName(), excp);
        }
        return instance;
    }

    /**
     * Sets the class used for XML output.
     */
    public static void setXMLLink(Class<?> xmlLink) {
        ConfigurationElement.xmlLink = xmlLink;
    }

    /**
     * Gets the parent data.
     */
    public ConfigurationElement getParent() {
        return parent;
    }

    /**
     * Sets the parent data.
     */
    public void setParent(ConfigurationElement parent) {
        this.parent = parent;
    }

    /**
     * Returns the set of children.
     */
    public Set<ConfigurationElement> getChildren() {
        return children;
    }

    /**
     * Sets the set of children.
     */
    public void setChildren(Set<ConfigurationElement> children) {
        // Locking the old set does not guard the new one; later callers synchronize on whichever
        // set is then current.
        synchronized (this.children) {
            this.children = children;
        }
    }

    /**
     * Gets the values.
     */
    public Set<ConfigurationValue> getValues() {
        return values;
    }

    /**
     * Sets the set of values.
     */
    public void setValues(Set<ConfigurationValue> values) {
        synchronized (this.values) {
            this.values = values;
        }
    }

    /**
     * Clones a single level of this element.  Children and values are not copied.
     */
    public Object clone() {
        // The factory builds the same subclass as this element, so a clone keeps its concrete type
        // even though only base fields are copied.
        ConfigurationElement target = factory(element_type);

        // Ordinary properties
        target.nsThread = nsThread;
        target.nsLeft = nsLeft;
        target.nsRight = nsRight;
        target.treeSuperclassEntityName = treeSuperclassEntityName;
        target.parent = parent;
        target.allow_blank = allow_blank;
        target.default_key = default_key;
        target.default_value = default_value;
        target.description_key = description_key;
        target.display_name_key = display_name_key;
        target.display_name = display_name;
        target.display_width = display_width;
        target.element_type = element_type;
        target.hidden = hidden;
        target.id = id;
        // Plain assignment cannot throw, so this catch is never reached.
        try {
            target.internal_name = internal_name;
        }
        catch (Exception ignoreMe) {
        }
        target.owner = owner;
        target.parent = parent;
        target.parent_order = parent_order;
        target.preference = preference;
        target.read_only = read_only;
        target.removable = removable;
        target.template = template;
        target.update_time = update_time;
        target.usage_note = usage_note;
        target.validation_class = validation_class;
        target.version = version;
        return target;
    }

    /**
     * Copies this element.  Children and values are skipped.
     */
    public ConfigurationElement copyElement() {
        return (ConfigurationElement) this.clone();
    }

    /**
     * Deep copy request.
     */
    @SuppressWarnings("unchecked")
    public ConfigurationElement deepCopy() throws com.galrotor.manager.exceptions.ConfigurationElementException {
        // Each child is copied deeply and the whole list is handed to setChildElements; in this
        // base class any non-empty list throws, so only subclasses that accept children can deep
        // copy a populated tree.
        ConfigurationElement n = (ConfigurationElement) this.clone();
        List<ConfigurationElement> childCopies = new ArrayList<ConfigurationElement>();
        Set<ConfigurationElement> children = this.children;
        ConfigurationElement element = null;
        Iterator<ConfigurationElement> i = children.iterator();
        while (i.hasNext()) {
            element = i.next();
            childCopies.add(element.deepCopy());
        }
        //  At this point, we are obliged to the types involved having this mutator property
        n.setChildElements(childCopies);
        return n;
    }

    /**
     * Returns the quantity of <em>descendent</em> elements to this parent,
     * including the parent itself.
     */
    public int descendents() {
        // The count includes this element, so a leaf returns 1 and a parent with two leaf children
        // returns 3.
        int total = 1;
        Set<ConfigurationElement> children = getChildren();
        Iterator<ConfigurationElement> i = children.iterator();
        while (i.hasNext()) {
            ConfigurationElement element = i.next();
            total += element.descendents();
        }
        return total;
    }

    /**
     * Returns an empty immutable list.
     */
    public List<ConfigurationElement> getChildElements() {
        return Collections.emptyList();
    }

    /**
     * Returns an empty immutable map.
     */
    public Map<String, ConfigurationElement> getChildMap() {
        return Collections.emptyMap();
    }

    /**
     * Always throws, since this element type accepts no children.
     */
    public List<ConfigurationElement> getChildList(ConfigurationElement member) throws ConfigurationElementException {
        throw ConfigurationElementException.wrongType(member.getElement_type(), getElement_type().toString());
    }

    /**
     * Returns the children which represent configuration values; empty here.
     */
    public List<ConfigurationValue> getChildValues() {
        return Collections.emptyList();
    }

    /**
     * Returns the default key.
     */
    public String getDefault_key() {
        return default_key;
    }

    /**
     * Returns the default value.
     */
    public Double getDefault_value() {
        return default_value;
    }

    /**
     * Returns the description key.
     */
    public String getDescription_key() {
        return description_key;
    }

    /**
     * Returns the <em>display name</em>, which is an already localized string.
     */
    public String getDisplay_name() {
        return display_name;
    }

    /**
     * Gets the resource lookup key for the display name.
     */
    public String getDisplay_name_key() {
        return display_name_key;
    }

    /**
     * Gets the numeric display width of the field.
     */
    public Integer getDisplay_width() {
        return display_width == null ? ElementData.WIDTH_DEFAULT : display_width;
    }

    /**
     * Gets the width without substituting a default.
     */
    public Integer getNonDefaultDisplay_width() {
        return display_width;
    }

    /**
     * Returns the ID of the element type for this configuration element.
     */
    public Integer getElement_type() {
        return element_type;
    }

    /**
     * Traverses the tree of this element for a subnode described by the path
     * delimited by the '|' character.
     */
    public ConfigurationElement getElementByPath(String pathString) {
        // Empty segments are skipped by StringTokenizer, so "a||b" behaves like "a|b", and an
        // empty path returns this element itself.
        StringTokenizer tokens = new StringTokenizer(pathString, PATH_DELIMITER);
        String name = null;
        Iterator<ConfigurationElement> scan = null;
        ConfigurationElement candidate = this;

        while (tokens.hasMoreTokens()) {
            name = tokens.nextToken();
            scan = candidate.getChildren().iterator();

            do {
                if (scan.hasNext() == false) {
                    // Any segment with no matching child makes the whole lookup return null.
                    return null;
                }
                candidate = scan.next();
            } while (name.equalsIgnoreCase(candidate.getInternal_name()) == false);
        }
        return candidate;
    }

    /**
     * Returns the ID.  It it is 0, then the element has yet to be saved to the database.
     */
    public long getId() {
        return id;
    }

    /**
     * Returns the internal name of the element.
     */
    public String getInternal_name() {
        return internal_name;
    }
    
    /**
     * Returns the internal name of the element.
     */
    public String getName() {
        return internal_name;
    }

    /**
     * Gets the owner of this element.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Gets the owner of this element.
     */
    public String getOwner2() {
        return owner;
    }

    /**
     * This gets the version of the element.
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * Sets the version.
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Returns the parent order or <code>null</code> if it is not set.
     */
    public Integer getParent_order() {
        return parent_order;
    }

    /**
     * Returns the last update time.
     */
    public Timestamp getUpdate_time() {
        return update_time;
    }

    /**
     * Returns the node's usage note.
     */
    public String getUsage_note() {
        return usage_note;
    }

    /**
     * Returns the validation class method name.
     */
    public String getValidation_class() {
        return validation_class;
    }

    /**
     * Whether this property value is allowed to be blank or not.
     */
    public boolean isAllow_blank() {
        return allow_blank;
    }

    /**
     * Returns whether this element is hidden.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns whether this value should appear in the preferences table.
     */
    public boolean isPreference() {
        return preference;
    }

    /**
     * Returns whether this element is read only.
     */
    public boolean isRead_only() {
        return read_only;
    }

    /**
     * Returns whether this element is removable.
     */
    public boolean isRemovable() {
        return removable;
    }

    /**
     * Returns {@link ConfigurationElement#TEMPLATE_FLAG}.
     */
    public boolean isTemplate() {
        return template;
    }

    /**
     * Looks up the display name in the bundle for <code>baseName</code>, then in the
     * Affinium bundle, and stores it in <code>display_name</code>.  The lookup key is
     * the display name key, or the internal name if that is not set.  If no bundle
     * has the key, the key itself becomes the display name.
     * @return the bundle the name was taken from
     */
    public ResourceBundle localize(Locale locale, String baseName) {
        ResourceBundle appBundle = null;
        ResourceBundle allBundle = null;
        // The display name key takes priority; without one the internal name is used as the
        // resource key.
        String lookup = (display_name_key == null) ? internal_name : display_name_key;

        try {
            // The application bundle is tried first, and a missing bundle or missing key both fall
            // through to the Affinium bundle.
            appBundle = ResourceBundle.getBundle(RESOURCE_BUNDLES_PREFIX + baseName, locale);
            this.display_name = appBundle.getString(lookup);
            return appBundle;
        }
        catch (MissingResourceException mre) {
            // Ignore missing resource exceptions
        }

        try {
            allBundle = ResourceBundle.getBundle(AFFINIUM_BUNDLE, locale);
        }
        catch (MissingResourceException mre) {
            // Only the Affinium bundle is required; its absence is an error rather than a
            // fallback.
            throw AMSRuntimeException.missingBundle(AFFINIUM_BUNDLE
                .substring(RESOURCE_BUNDLES_PREFIX.length()));
        }
        try {
            this.display_name = allBundle.getString(lookup);
            return allBundle;
        }
        catch (MissingResourceException mre) {
            // Couldn't find anything, use the lookup key
            this.display_name = lookup;
            // When no bundle has the key, the lookup key becomes the display name and appBundle is
            // always null at this point, so the Affinium bundle is returned.
            return appBundle == null ? allBundle : appBundle;
        }
    }

    protected boolean allowParent(AbstractCategory element) {
        return false;
    }

    /**
     * Sets the allow_blank flag.
     */
    public void setAllow_blank(boolean allow_blank) {
        this.allow_blank = allow_blank;
    }

    /**
     * Sets the child elements list.  This element type accepts no children, so a
     * non-empty list fails.
     */
    public void setChildElements(List<ConfigurationElement> kids) throws com.galrotor.manager.exceptions.ConfigurationElementException {
        if ((kids != null) && (kids.size() > 0)) {
            // The first element's type is reported in the error, whatever the others hold.
            Integer bad = kids.get(0).getElement_type();
            throw ConfigurationElementException.wrongType(bad, getElement_type().toString());
        }
    }

    /**
     * Sets the default key.
     */
    public void setDefault_key(String key) {
        this.default_key = key;
    }

    /**
     * Set default values
     * @param defaultValue 
     */
    public void setDefault_value(Double defaultValue) {
        this.default_value = defaultValue;
    }

    /**
     * Set description key properties
     */
    public void setDescription_key(String key) {
        this.description_key = key;
    }

    /**
     * Set display name properties
     */
    public void setDisplay_name(String name) {
        this.display_name = name;
    }

    /**
     * Set display name key
     */
    public void setDisplay_name_key(String key) {
        this.display_name_key = key;
    }

    /**
     * Set the width of the display area
     */
    public void setDisplay_width(Integer width) {
        this.display_width = width;
    }

    /**
     * Sets the type for the element.
     */
    public void setElement_type(Integer type) {
        this.element_type = type;
    }

    /**
     * Sets the hidden flag.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(long key) {
        this.id = key;
    }

    /**
     * Sets the internal name without checking it.
     */
    public void setInternal_name(String internal_name) throws ConfigurationElementException {
        this.internal_name = internal_name;
    }
    
    /**
     * Sets the internal name after checking it against the disallowed characters.
     */
    public void setInternalName(String internalName) throws ConfigurationElementException {
        // The name must not be null, must have at least one character, must not start with a dot
        // or space, and must contain none of DISALLOWED_INTERNAL_NAME_CHARS; e.g. "Logging"
        // passes, while ".hidden" and "a|b" fail.
        if (NAME_CHECK.matcher(internalName).matches()) {
            this.internal_name = internalName;
        }
        else {
            throw ConfigurationElementException.badName(internalName);
        }
    }

    /**
     * Sets the owner for the element and all its descendents.
     */
    public void setOwner(String owner) {
        this.owner = owner;
        // Ownership is pushed down the whole subtree recursively; setOwner2 changes only this
        // element.
        if (children.size() > 0) {
            Iterator<ConfigurationElement> scan = children.iterator();
            while (scan.hasNext()) {
                ConfigurationElement ce = scan.next();
                ce.setOwner(owner);
            }
        }
    }

    /**
     * Sets the owner for this element only.
     */
    public void setOwner2(String owner) {
        this.owner = owner;
    }

    public void setParent_order(Integer order) {
        this.parent_order = order;
    }

    public void setPreference(boolean preference) {
        this.preference = preference;
    }

    public void setRead_only(boolean read_only) {
        this.read_only = read_only;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * Property setter.
     */
    public void setTemplate(boolean template) {
        this.template = template;
    }

    /**
     * Sets the update time from a date; <code>null</code> clears it.
     */
    public void setUpdate_time(Date update_time) {
        if (update_time == null) {
            this.update_time = null;
        }
        else
        {
            this.update_time = new Timestamp(update_time.getTime());
        }
    }

    /**
     * Sets the update time.
     */
    public void setUpdate_time(Timestamp update_time) {
        this.update_time = update_time;
    }

    /**
     * Set the usage note.
     */
    public void setUsage_note(String note) {
        this.usage_note = note;
    }

    /**
     * Sets the validation class method name.
     */
    public void setValidation_class(String name) {
        this.validation_class = name;
    }

    /**
     * Sets the validation class method name complete with arguments.
     */
    public void setValidation_class(String name, Map<Object, Object> arguments) {
        StringBuffer buffer = new StringBuffer(256);

        buffer.append(name);
        // Entries are written as key=value joined by '&' after '?', URL encoded as UTF-8, so the
        // string can be split back apart by validate; e.g. name "V" with {min: 1, max: 5} gives
        // "V?min=1&max=5" in map iteration order.
        if ((arguments != null) && (arguments.isEmpty() == false)) {
            buffer.append('?');
            Iterator<Map.Entry<Object, Object>> i = arguments.entrySet().iterator();

            while (i.hasNext()) {
                Map.Entry<Object, Object> entry = i.next();
                try {
                    buffer.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8"));
                    // A null value writes only the key, which validate reads back as a null value.
                    if (entry.getValue() != null) {
                        buffer.append('=');
                        buffer.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                    }
                    if (i.hasNext()) {
                        buffer.append('&');
                    }
                }
                catch (UnsupportedEncodingException e) {
                }
            }
        }
        this.validation_class = buffer.toString();
    }

    /**
     * Returns the XML tag of the element.  Subclasses override this; the base
     * implementation throws.
     */
    public String tag() {
        throw AMSRuntimeException.classUsage(this.getClass().getName(), "tag");
    }

    /**
     * Writes this element as XML to the supplied writer, using the registered XML link.
     */
    public void toXML(Writer target) throws AMSCheckedException, AMSRuntimeException {
        if (target == null) {
            throw AMSIOException.xmlOutput(target, new NullPointerException());
        }
        else if (this.getClass().getName().equals("ConfigurationElement")) {
            throw AMSRuntimeException.classUsage(this.getClass().getName(), "toXML");
        }
        getXMLLink().toXML(this, target, "");
    }

    /**
     * This method runs the element validation.
     */
    @SuppressWarnings("unchecked")
    public List<ConfigurationElementException> validate(final IConfigurationManager configMaster) {
        if (validation_class != null) {
            String className = validation_class;
            String argsString = null;

            // Requiring an index above 0 means a string that begins with '?' is taken whole as the
            // class name, with no arguments.
            int separatorIndex = validation_class.indexOf('?');
            if (separatorIndex > 0) {
                className = validation_class.substring(0, separatorIndex);
                argsString = validation_class.substring(separatorIndex + 1);
            }

            try {
                Class<?> validationClass = Class.forName(className);
                if (IConfigurationElementValidator.class.isAssignableFrom(validationClass)) {
                    Map<String, String> args = (Map<String, String>) Collections.EMPTY_MAP;
                    if (argsString != null) {
                        // Arguments are split on '&' and each is URL decoded after splitting,
                        // matching the encoding done by setValidation_class(String, Map); e.g.
                        // "a=1&b" gives {a: "1", b: null}.
                        String[] argParts = ARG_SEPARATOR.split(argsString);
                        args = new LinkedHashMap<String, String>(argParts.length);
                        for (int i = 0; i < argParts.length; i++) {
                            String name = argParts[i];
                            String value = null;
                            separatorIndex = argParts[i].indexOf('=');
                            // An argument without '=' maps to null, the same form
                            // setValidation_class writes for a null value.
                            if (separatorIndex >= 0) {
                                name = argParts[i].substring(0, separatorIndex);
                                value = argParts[i].substring(separatorIndex + 1);
                            }
                            args.put(URLDecoder.decode(name, "UTF-8"),
                                    value == null ? null : URLDecoder.decode(value, "UTF-8"));
                        }
                    }
                    IConfigurationElementValidator instance = (IConfigurationElementValidator) validationClass.newInstance();
                    List<ConfigurationElementException> results = instance.validate(configMaster, this, args);
                    // A validator returning null is treated as success, and the method falls
                    // through to the empty list.
                    if (results != null) {
                        return results;
                    }
                }
                else { // Use reflection to call a static validate method on the class.
                    Class<?>[] pTypes = new Class[1];
                    Object[] myself = new Object[1];
                    Method method = null;

                    pTypes[0] = this.getClass();
                    myself[0] = this;
                    try {
                        // The static validate method is first sought with this element's exact
                        // class as parameter, then with ConfigurationElement; the first match
                        // wins.
                        method = validationClass.getMethod(VALIDATION_METHOD_NAME, pTypes);
                    }
                    catch (NoSuchMethodException nope) {
                        pTypes[0] = ConfigurationElement.class;
                        method = validationClass.getMethod(VALIDATION_METHOD_NAME, pTypes);
                    }

                    // The static method must return a Boolean; any other return type causes a
                    // ClassCastException, which the catch below reports as a failed validation.
                    if (((Boolean) method.invoke(null, myself)).equals(Boolean.FALSE)) {
                        return Collections.singletonList(ConfigurationElementException.notValidated(this,
                                                                                                   validation_class,
                                                                                                   VALIDATION_CLASS,
                                                                                                   null));
                    }

                }
            }
            catch (Exception oops) {
                // Any failure, including a missing class, a missing method or a decode error, is
                // reported as a single validation failure carrying the cause rather than thrown.
                return Collections.singletonList(ConfigurationElementException.notValidated(this,
                                                                                           validation_class,
                                                                                           VALIDATION_CLASS,
                                                                                           oops));
            }
        }
        return Collections.emptyList();
    }

    private static final Pattern ARG_SEPARATOR = Pattern.compile("\\&");

    /**
     * Returns the localized display name for this ConfigurationElement.
     * If <code>locale</code> is null, the current user's locale is used.
     * @return String A localized display name
     */
    public String getLocalizedDisplayName(Locale locale) {

        if (locale == null) {
            locale = I18nUtility.getLanguageLocaleForCurrentUser();
        }
        String lookup = (display_name_key == null) ? internal_name : display_name_key;
        ResourceBundle bundle = null;
        String resourceBundleName = getResourceBundleName();
        //  This gives us the application, different for each element

        try {
            // Bundles here are loaded through the database-backed class loader, unlike localize,
            // which uses the default loader.
            bundle = ResourceBundle.getBundle(resourceBundleName, locale, I18nUtility.getDbResourceBundleClassLoader());
        }
        catch (MissingResourceException e) {
            //  If the application's resource bundle is missing then catch an exception
        }

        boolean usingAffiniumBundle = false;
        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle(AFFINIUM_BUNDLE, locale, I18nUtility.getDbResourceBundleClassLoader());
                usingAffiniumBundle = true;
            }
            catch (MissingResourceException mre) {
                throw AMSRuntimeException.missingBundle(AFFINIUM_BUNDLE
                    .substring(RESOURCE_BUNDLES_PREFIX.length()));
            }
        }

        String localizedDisplayName = null;

        try {
            localizedDisplayName = bundle.getString(lookup);
        }

        catch (MissingResourceException mre) {
            // If the application bundle lacks the key, the Affinium bundle is tried as a second
            // source; any failure there is ignored and the fallbacks below apply.
            if (!usingAffiniumBundle) {
                try {
                    bundle = ResourceBundle.getBundle(AFFINIUM_BUNDLE, locale, I18nUtility.getDbResourceBundleClassLoader());
                    localizedDisplayName = bundle.getString(lookup);
                }
                catch (Exception e) {
                    //  If it's not found we set some value by default, see below
                }
            }
        }

        if (localizedDisplayName == null) {
            // A zero-length display name is treated the same as an absent display name
            if (!((display_name == null) || (display_name.length() == 0))) {
                localizedDisplayName = display_name;
            }
            else if (!((display_name_key == null) || (display_name_key.length() == 0))) {
                localizedDisplayName = display_name_key;
            }
            else {
                localizedDisplayName = internal_name;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("localizedDisplayName: " + localizedDisplayName);
        }

        return localizedDisplayName;
    }

    /**
     *
     * @return String A localized display name
     */
    public String getLocalizedDisplayName() {
        // apply locale of user to localize the display label
        Locale locale = I18nUtility.getLanguageLocaleForCurrentUser();
        return getLocalizedDisplayName(locale);
    }

    @Override
    public String getLocalizedMessage() {
        try {
            return getLocalizedDisplayName();
        }
        catch (Exception excp) {
            // This fallback also covers a missing Affinium bundle, which getLocalizedDisplayName
            // reports by throwing.
            return (display_name_key == null) ? internal_name : display_name_key;
        }
    }

    /**
     * Returns a lightweight element carrying only what is needed for localization.
     */
    public Localizable getLocalizable() {
        ConfigurationElement ce = new ConfigurationElement();
        ce.setDisplay_name_key(display_name_key);
        try {
            // setInternalName checks the name, so a stored name holding disallowed characters is
            // not copied and the lightweight element keeps a null internal name.
            ce.setInternalName(internal_name);
        }
        catch (com.galrotor.manager.exceptions.ConfigurationElementException shouldNotHappen) {
        }
        ce.owner = owner;
        return ce;
    }

    /**
     * Localizes a ConfigurationElement to the Locale.
     * @param locale the Locale in question
     * @return String, the localized message
     */
    public String getLocalizedMessage(Locale locale) {
        try {
            return getLocalizedDisplayName(locale);
        }
        catch (Exception excp) {
            return (display_name_key == null) ? internal_name : display_name_key;
        }
    }

    /**
     * Gets the name of the bundle in which this node's name will be localized.
     * @return The bundle's name.
     */
    public String getResourceBundleName() {
        // Figure out which application this belongs to.
        String ownerName = "Affinium";

        // Unsaved elements (ID 0 or below) always use the Affinium bundle, with no owner lookup.
        if (this.id > 0) {
            boolean isGoodAppName = false;
            String owner = null;
            if ((this.owner != null) && (this.owner.trim().length() != 0)) {
                isGoodAppName = true;
                owner = this.owner;
            }
            if (isGoodAppName) {
                // An owner matching no known application name, ignoring case, leaves the Affinium
                // default in place.
                for (String name : SuiteSecurityManager.APP_NAMES) {
                    if (owner.equalsIgnoreCase(name)) {
                        ownerName = name;
                        break;
                    }
                }
            }
            else {
                try {
                    IConfigurationManager cm = ConfigurationManager.getInstance();
                    // With no usable owner, the configuration manager is asked; any failure keeps
                    // the Affinium default.
                    ownerName = cm.getElementOwner(this);
                }
                catch (Exception nothingWeCanDoHere) {
                    // Just default to Affinium 
                }
            }
        }
        return RESOURCE_BUNDLES_PREFIX + ownerName;
    }

    /**
     * Provides property names used when grouping subclasses
     * of ConfigurationElement.
     * @return A String array of property names
     */
    public String[] getTreeSuperclassPropertiesForGrouping() {
        return new String[] {
                ELEMENT_TYPE,
                INTERNAL_NAME,
                "parent",
                "parent_order",
                HIDDEN_FLAG,
                READ_ONLY_FLAG,
                "removable",
                ALLOW_BLANK_FLAG,
                PREFERENCE_FLAG,
                TEMPLATE_FLAG,
                "display_name_key",
                DISPLAY_NAME,
                "display_width",
                DESCRIPTION_KEY,
                DEFAULT_KEY,
                DEFAULT_VALUE,
                USAGE_NOTE,
                VALIDATION_CLASS,
                UPDATE_TIME };
    }

    /**
     * Add child that also updates the value's link if it is a Property.
     * @param child
     */
    @Override
    public void addChild(ConfigurationElement child) {
        synchronized (this.children) {
            // Adding a child under the lock on the children set keeps concurrent adds from
            // corrupting the sorted set.
            super.addChild(child);
        }
        if (child instanceof Property) {
            synchronized (this.values) {
                Set<ConfigurationValue> values = ((Property) child).getValues();
                Iterator<ConfigurationValue> i = values.iterator();
                ConfigurationValue v = null;
                while (i.hasNext()) {
                    v = i.next();
                    // Each value of a Property child is pointed back at that child, so the value
                    // links stay correct after the move; the lock held is on this element's
                    // values, not the child's.
                    v.setConfigurationElement(child);
                }
            }
        }
    }

    @Override
    public ConfigurationElement removeChild(ConfigurationElement child) {
        synchronized (this.children) {
            return super.removeChild(child);
        }
    }

    /**
     * Resets the ID of this element and all its descendents to 0.
     */
    public void resetId() {
        Set<ConfigurationElement> children = this.getChildren();
        ConfigurationElement ce = null;
        Iterator<ConfigurationElement> i = children.iterator();

        while (i.hasNext()) {
            ce = i.next();
            // Children are reset before this element; the order does not matter, since each reset
            // is independent.
            ce.resetId();
        }
        this.setId(0L);
    }

    /**
     * Returns whether this element or any descendent has not been persisted yet.
     *
     * @return true if an ID of 0 is found
     */
    public boolean isTransient() {
        // An element is transient when it, or any descendent, still has ID 0.
        if (this.getId() == 0L) {
            return true;
        }

        Set<ConfigurationElement> children = this.getChildren();
        ConfigurationElement ce = null;
        Iterator<ConfigurationElement> i = children.iterator();

        while (i.hasNext()) {
            ce = i.next();
            if (ce.isTransient()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the generic form of the element type: all property types map to 5.
     */
    public static int getGenericType(int type) {
        // Find whether element is category or property
        // (otherwise it cannot have order)
        if ((type > ElementData.FIRST_PROPERTY_ELEMENT) && (type <= ElementData.LAST_PROPERTY_ELEMENT)) {
            // Element is property:
            // we need to count it like checkbox/radio/dropdown/etc
            // so assign it the same property value
            return ElementData.FIRST_PROPERTY_ELEMENT;
        }
        // Element is category
        return type;
    }

    /**
     * Gets the children of the same generic element type as a list.  Since
     * children are sorted by generic type, the search stops after the first
     * run of matching children.
     */
    static protected List<ConfigurationElement> getOrderedChildrenListByType(ConfigurationElement parent, int type) {
        // The scan depends on children being sorted by orderComparator, which groups equal generic
        // types together; if the set is replaced with one in another order, matching children
        // after the first run are missed.
        int genericType = getGenericType(type);
        List<ConfigurationElement> siblings = new ArrayList<ConfigurationElement>();
        boolean isElementFound = false;
        Iterator<?> i = parent.getChildren().iterator();
        while (i.hasNext()) {
            ConfigurationElement ce = (ConfigurationElement) i.next();
            int ceType = ce.getElement_type().intValue();
            int genericCeType = getGenericType(ceType);
            if (genericCeType == genericType) {
                isElementFound = true;
                siblings.add(ce);
            }
            else
            {
                // Once a matching run has been seen, the first non-matching child means no more
                // matches can follow in sorted order, so the loop stops early.
                if (isElementFound) {
                    // Past the run of matching children
                    break;
                }
            }
        }
        return siblings;
    }

    /**
     * Returns the number of children which are of the same generic element type.
     */
    static protected int getChildrenNumberByType(ConfigurationElement parent, int type) {
        int number = 0;
        int genericType = getGenericType(type);
        Set<ConfigurationElement> children = parent.getChildren();
        boolean isElementFound = false;
        Iterator<ConfigurationElement> i = children.iterator();
        while (i.hasNext()) {
            ConfigurationElement ce = i.next();
            int ceType = ce.getElement_type().intValue();
            int genericCeType = getGenericType(ceType);
            if (genericCeType == genericType) {
                isElementFound = true;
                number++;
            }
            else
            {
                // Same early stop as in getOrderedChildrenListByType; the count is only correct
                // while children are sorted by generic type.
                if (isElementFound) {
                    // Past the run of matching children
                    break;
                }
            }
        }
        return number;
    }

    /**
     * Compares nodes by generic type and then by parent order; a missing
     * parent order sorts first.
     */
    public static class ConfigurationElementOrderComparator implements Comparator, Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Compare numerical types with all property types treated as one.
         */
        public int compare(Object o1, Object o2) {
            ConfigurationElement element1 = (ConfigurationElement) o1;
            ConfigurationElement element2 = (ConfigurationElement) o2;
            // Both types are folded so every property type from 6 to 15 compares as 5; e.g. a
            // NumericProperty (6) and a UrlProperty (14) tie on type and fall through to parent
            // order, while a Section (4) always sorts before either.
            int element1GenericType = getGenericType(element1.element_type.intValue());
            int element2GenericType = getGenericType(element2.element_type.intValue());

            int compareOrder = element1GenericType - element2GenericType;
            if (compareOrder != 0) {
                return compareOrder;
            }
            else {
                // Elements with equal generic type and equal or missing parent order are then
                // ordered by internal name, so siblings with different names are all kept in the
                // TreeSet built on this comparator.
                if ((element1.parent_order == null) && (element2.parent_order == null)) {
                    return compareNames(element1, element2);
                }
                else if (element1.parent_order == null) {
                    return -1;
                }
                else if (element2.parent_order == null) {
                    return 1;
                }
                else {
                    // Subtraction is used as the result, so parent orders far enough apart to
                    // overflow an int would reverse the sign; orders are expected to stay small.
                    int orderDiff = element1.parent_order.intValue() - element2.parent_order.intValue();
                    return (orderDiff != 0) ? orderDiff : compareNames(element1, element2);
                }
            }
        }

        private static int compareNames(ConfigurationElement element1, ConfigurationElement element2) {
            String name1 = element1.internal_name;
            String name2 = element2.internal_name;
            if (name1 == null) {
                return (name2 == null) ? 0 : -1;
            }
            return (name2 == null) ? 1 : name1.compareTo(name2);
        }
    }

    public static final Comparator<ConfigurationElement> orderComparator = new ConfigurationElementOrderComparator();

    /**
     * Hash code based on the ID.
     */
    @Override
    public int hashCode() {
        // Only the ID feeds the hash, which matches equals; the usual long folding is used, e.g.
        // id 1 gives 31 * 1 + 1 = 32.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * Elements are equal when their IDs are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ConfigurationElement)) {
            return false;
        }
        ConfigurationElement other = (ConfigurationElement) obj;
        // Equality rests on the ID alone, so all unsaved elements (ID 0) are equal to each other
        // and would collapse into one entry in a hash-based set.
        if (id != other.id) {
            return false;
        }
        return true;
    }
}
