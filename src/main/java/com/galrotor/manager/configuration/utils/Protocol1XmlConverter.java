/*
 * Serializes legacy Configuration and Category beans to a JDOM document and reads such documents
 * back. Writing produces a root <configuration name> element holding nested <category name>
 * elements, each with <property name> children whose text is the value's toString(); descriptions
 * and hidden or read-only flags are not written. Reading accepts a property value either in a
 * <value> child or as the property's own text, and also collects <description locale> children
 * into Locale-keyed maps. Both directions recurse through subcategories, so one call handles a
 * full tree.
 */
package com.galrotor.manager.configuration.utils;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.Configuration;
import com.galrotor.management.config.Property;
import com.galrotor.manager.utils.i18n.LocaleHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

/**
 * A class to convert between Configuration beans and the XML equivalent used through the Protocol 1
 * web interface.
 * <p>
 * Note that all of the configurations created through this Utility class / wrapper consist of
 * Property beans that implement the String getValue() method.  If you are using the
 * Configuration object that uses multiple data types for values, this utility class wont work
 * correctly.
 * @see Protocol2XmlConverter
 * @see com.galrotor.management.config.Configuration
 */
public class Protocol1XmlConverter
{
    public static Document createConfigurationDocument(final Configuration configuration)
    {
        // Writes every top-level category of the configuration under a root element named after
        // the configuration.
        return createCategoryDocument(configuration.getConfigurationName(), configuration.getCategories());
    }

    /**
     * Wraps one category tree in a root <configuration> element with the given name; the category
     * becomes its only child.
     */
    public static Document createCategoryDocument(final String configurationName, final Category category)
    {
        final Element rootElement = new Element("configuration");
        rootElement.setAttribute("name", configurationName);
        addCategoryToDocument(rootElement, category);
        return new Document(rootElement);
    }

    public static Document createCategoryDocument(final String configurationName, final Collection categories)
    {
        final Element rootElement = new Element("configuration");
        rootElement.setAttribute("name", configurationName);
        final Iterator iter = categories.iterator();
        while (iter.hasNext())
        {
            final Category category = (Category)iter.next();
            addCategoryToDocument(rootElement, category);
        }
        return new Document(rootElement);
    }

    private static void addCategoryToDocument(final Element rootElement, final Category category)
    {
        final Element categoryElement = new Element("category");
        categoryElement.setAttribute("name", category.getCategoryName());
        // Properties come out in the iteration order of the properties map's values, and a null
        // value gives an empty <property> element with no text.
        for (final Iterator iter = category.getPropertiesMap().values().iterator(); iter.hasNext();)
        {
            final Property property = (Property)iter.next();
            final Element propertyElement = new Element("property");
            propertyElement.setAttribute("name", property.getName());
            if (property.getValue() != null)
                propertyElement.addContent(new Text(property.getValue().toString()));
            categoryElement.addContent(propertyElement);
        }

        // Subcategories are nested by recursion inside this category's element, after all of its
        // property elements.
        final Iterator iter1 = category.getCategories().iterator();
        while (iter1.hasNext())
        {
            final Category subcategory = (Category)iter1.next();
            addCategoryToDocument(categoryElement, subcategory);
        }

        // The category element is attached to its parent only after its own content and
        // subcategories are in place.
        rootElement.addContent(categoryElement);
    }

    /** the document passed in to this method should be created by combining many of the documents created
     * in other methods of this class
     */
    public static Configuration createConfiguration(final Document configurationDocument)
    {
        final Element rootElement = configurationDocument.getRootElement();
        final String configurationName = rootElement.getAttributeValue("name");
        final Configuration configuration = new Configuration(configurationName);

        // Only direct <category> children of the root are read; any other root children are
        // ignored, and each category read becomes a top-level category.
        final Collection categoryElements = rootElement.getChildren("category");

        for (final Iterator categoryIter = categoryElements.iterator(); categoryIter.hasNext();)
        {
            final Element categoryElement = (Element)categoryIter.next();
            final Category topLevelCategory = createCategoryTree(categoryElement);
            configuration.putCategory(topLevelCategory);
        }

        return configuration;
    }

    public static Category createCategory(final Document categoryDocument)
    {
        final Element rootElement = categoryDocument.getRootElement();
        // getChild returns only the first <category> child, so any further categories in the
        // document are not read.
        final Element categoryElement = rootElement.getChild("category");
        return createCategoryTree(categoryElement);
    }

    /**
     * Makes two passes over the element's children: the first builds the properties map from
     * <property> elements, and the second recurses into <category> elements. Element names match
     * ignoring case, and anything else is skipped.
     */
    private static Category createCategoryTree(final Element categoryElement)
    {
        final String categoryName = categoryElement.getAttributeValue("name");

        final Collection subElements = categoryElement.getChildren();

        final Map properties = new HashMap();
        for (final Iterator subElementIter = subElements.iterator(); subElementIter.hasNext();)
        {
            final Element subElement = (Element)subElementIter.next();
            if ("property".equalsIgnoreCase(subElement.getName()))
            {
		        String propertyName = subElement.getAttributeValue("name");

                String value = "";
                // A <value> child wins over the property's own text. JDOM's getText returns only
                // direct text, so text inside nested <description> elements is not mixed in; for
                // example, <property name="p"><value>x</value></property> gives "x".
                final Element valueElement = subElement.getChild("value");
                if (valueElement != null)
                    value = valueElement.getText();
                else
                    value = subElement.getText();
                final Property property = new Property(propertyName, value);

		        // getDescriptionSubElements always returns a map, so each property receives one,
		        // which is empty when it has no descriptions.
		        final Map propertyDescriptionMap = getDescriptionSubElements(subElement);
		        if (propertyDescriptionMap != null)
		            property.setDescriptionMap(propertyDescriptionMap);

                // A later property with the same name replaces the earlier one in the HashMap.
                properties.put(propertyName, property);
            }
        }

        final Category category = new Category(categoryName, properties);

        final Map categoryDescriptionMap = getDescriptionSubElements(categoryElement);
        // A category receives a description map only when the map has at least one entry.
        if (!categoryDescriptionMap.isEmpty())
            category.setDescriptionMap(categoryDescriptionMap);

        for (final Iterator subElementIter1 = subElements.iterator(); subElementIter1.hasNext();)
        {
            final Element subElement = (Element)subElementIter1.next();
            if ("category".equalsIgnoreCase(subElement.getName()))
            {
                final Category subcategory = createCategoryTree(subElement);
                category.putCategory(subcategory);
            }
        }

        return category;
    }

    /**
     * Collects <description> children into a map from LocaleHelper.getLocale of the locale
     * attribute to the element's text. The attribute value is null when the attribute is absent,
     * and a repeated locale keeps the last description.
     */
    private static Map getDescriptionSubElements(final Element parentElement)
    {
        final Collection subElements = parentElement.getChildren();

        final Map descriptionMap = new HashMap();
        for (final Iterator subElementIter = subElements.iterator(); subElementIter.hasNext();)
        {
            final Element subElement = (Element)subElementIter.next();
            if ("description".equalsIgnoreCase(subElement.getName()))
            {
                final String descriptionLocale = subElement.getAttributeValue("locale");
                final String categoryDescription = subElement.getText();
                descriptionMap.put(LocaleHelper.getLocale(descriptionLocale), categoryDescription);
            }
        }
        return descriptionMap;
    }
}
