package com.galrotor.management.config.util;

import com.galrotor.afc.utils.i18n.LocaleHelper;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.Configuration;
import com.galrotor.management.config.Property;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

/**
 * Utility class coordinating the conversion of individual items
 * in the Configuration and Category interfaces to/from XML.
 *
 * This class should house all Protocol version 1 conversion
 * therefore enabling a clean transition from V1 to V2 as
 * functionality becomes available.
 *
 */
public class Protocol1XmlConverter {
	public static Document createConfigurationDocument(Configuration configuration) {		
		// All top-level categories of the configuration become siblings under one root element.
		return createCategoryDocument(configuration.getConfigurationName(), configuration.getCategories());
	}
	
	public static Document createCategoryDocument(String configurationName, Category category) {
		
		// create the root of the document
		Element rootElement = new Element("configuration");
		// Every document has the root "configuration" with a name attribute; createConfiguration
		// reads it back from there.
		rootElement.setAttribute("name", configurationName);
		
		// add the category to the root element
		addCategoryToDocument(rootElement, category);

		// return the XML document
		return new Document(rootElement);
	}
	
	public static Document createCategoryDocument(String configurationName, Collection categories) {
		
		// create the root of the document
		Element rootElement = new Element("configuration");
		rootElement.setAttribute("name", configurationName);
		
		// go through the categories and add them to the root element
		Iterator iter = categories.iterator();
		while (iter.hasNext()) {
			Category category = (Category)iter.next();
			addCategoryToDocument(rootElement, category);
		}

		// return the XML document
		return new Document(rootElement);
	}
				
	private static void addCategoryToDocument(Element rootElement, Category category) {
		Element categoryElement = new Element("category");
		// Properties are written before sub-categories; each property value is the text from
		// toString().
		categoryElement.setAttribute("name", category.getCategoryName());
		
		// See if the category has properties
		Iterator iter = category.getPropertiesMap().values().iterator();
		while (iter.hasNext()) {
			Property property = (Property)iter.next();
			Element propertyElement = new Element("property");
			propertyElement.setAttribute("name", property.getName());
			// A null value gives an empty property element, which is read back as an empty string,
			// not null.
			if (property.getValue() != null)
				propertyElement.addContent(new Text(property.getValue().toString()));
			categoryElement.addContent(propertyElement);
		}
		
		// and sub-categories
		Iterator subcategoryIter = category.getCategories().iterator();
		while (subcategoryIter.hasNext()) {
			Category subcategory = (Category)subcategoryIter.next();
			addCategoryToDocument(categoryElement, subcategory);
		}
		
		// Now add this category element to the root element
		rootElement.addContent(categoryElement);
	}
		
	public static Configuration createConfiguration(Document configurationDocument) {
		// grab the top node
		Element rootElement = configurationDocument.getRootElement();
		// A missing name attribute gives null here.
		String configurationName = rootElement.getAttributeValue("name");
		Configuration configuration = new Configuration(configurationName);

		// find the categories
		Collection categoryElements = rootElement.getChildren("category");
		Iterator categoryIter = categoryElements.iterator();
		while (categoryIter.hasNext()) {
			Element categoryElement = (Element)categoryIter.next();
			Category topLevelCategory = createCategoryTree(categoryElement);
			configuration.putCategory(topLevelCategory);
		}
		
		return configuration;
	}
	
	public static Category createCategory(Document categoryDocument) {
		// grab the top node
		Element rootElement = categoryDocument.getRootElement();
		
		// There should always be a first node called category
		Element categoryElement = rootElement.getChild("category");
		Category category 		= createCategoryTree(categoryElement);
		
		// And that's it
		return category;
	}
		
	private static Category createCategoryTree(Element categoryElement) {
		String categoryName = categoryElement.getAttributeValue("name");
		
		// Fetch all properties
		Collection subElements = categoryElement.getChildren();
		Map properties = new HashMap();
		Iterator subElementIter = subElements.iterator();
		while (subElementIter.hasNext()) {
			Element subElement = (Element)subElementIter.next();
			// Element names are matched case-insensitively, so "Property" is accepted too.
			if ("property".equalsIgnoreCase(subElement.getName())) {
				String propertyName = subElement.getAttributeValue("name");
				String value = "";
				// A nested "value" child takes precedence over the element's own text.
				Element valueElement = subElement.getChild("value");
				if(valueElement != null) {
					value = valueElement.getText();
				} else {
					value = subElement.getText();
				}
				Property property = new Property(propertyName, value);
				// check for descriptions...
				Map propertyDescriptionMap = getDescriptionSubElements(subElement);
				// getDescriptionSubElements always returns a map, so this check always passes and
				// can set an empty map.
				if (propertyDescriptionMap != null) {
					property.setDescriptionMap(propertyDescriptionMap);
				}
				// A repeated property name replaces the earlier entry, so the last one wins.
				properties.put(propertyName, property);
			}
		}
		
		// Now create this category
		Category category = new Category(categoryName, properties);
	
		// Check for descriptions
		Map categoryDescriptionMap = getDescriptionSubElements(categoryElement);
		// The category gets a description map only when at least one description exists.
		if(!categoryDescriptionMap.isEmpty()) {
			category.setDescriptionMap(categoryDescriptionMap);
		}

		// Get all sub-categories
		Iterator categoryIter = subElements.iterator();
		while (categoryIter.hasNext()) {
			Element subElement = (Element)categoryIter.next();
			if ("category".equalsIgnoreCase(subElement.getName())) {
				Category subcategory = createCategoryTree(subElement);
				category.putCategory(subcategory);
			}
		}
		
		return category;
	}
	
	private static Map getDescriptionSubElements(Element parentElement) {
		// Collect the descriptions by locale
		Collection subElements = parentElement.getChildren();
		Map descriptionMap = new HashMap();
		Iterator subElementIter = subElements.iterator();
		while (subElementIter.hasNext()) {
			Element subElement = (Element)subElementIter.next();
			if ("description".equalsIgnoreCase(subElement.getName())) {
				String descriptionLocale = subElement.getAttributeValue("locale"); 
				String categoryDescription = subElement.getText();
				// Keyed by the locale built from the "locale" attribute; a repeated locale keeps
				// the last text.
				descriptionMap.put(LocaleHelper.getLocale(descriptionLocale),
									categoryDescription);
			}
		}
		
		return descriptionMap;
	}
	
}
