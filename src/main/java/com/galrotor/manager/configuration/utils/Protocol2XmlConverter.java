/*
 * Converts legacy Configuration and Category beans to and from a JDOM document rooted at a
 * "configuration" element, whose nested "category" elements hold "description", "property" and
 * further "category" children. The write path runs from createConfigurationDocument or
 * createCategoryDocument into the recursive addCategoryToDocument, which uses
 * addDescriptionsToElement for locale-tagged text. The read path runs from createConfiguration or
 * createCategory into the recursive createCategoryTree, which passes each category's effective
 * hidden and read-only flags down to its children and uses getDescriptionSubElements for
 * descriptions. Flags are written only when they are 2 or 3, so an unset flag produces no
 * attribute and is inherited when read back.
 */
package com.galrotor.manager.configuration.utils;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.Configuration;
import com.galrotor.management.config.Property;
import com.galrotor.manager.utils.i18n.LocaleHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

/**
 * A class to convert between Configuration beans and the XML equivalent used through the Protocol 2
 * web interface.
 * <p>
 * Note that all of the configurations created through this Utility class / wrapper consist of
 * Property beans that implement the String getValue() method.  If you are using the
 * Configuration object that uses multiple data types for values, this utility class wont work
 * correctly.
 * <p>
 * Hidden / read-only flags: 2 is an explicit true, 3 an explicit false, 0 means no value.
 * @see Protocol1XmlConverter
 * @see com.galrotor.management.config.Configuration
 */
public class Protocol2XmlConverter
{
	private static final Logger logger = Logger.getLogger(Protocol2XmlConverter.class);

    public static Document createConfigurationDocument(final Configuration configuration)
    {
        // The configuration name becomes the root's name attribute, and every top-level category
        // becomes a category child of the root.
        return createCategoryDocument(configuration.getConfigurationName(), configuration.getCategories());
    }

    public static Document createCategoryDocument(final String configurationName, final Category category)
    {
        logger.trace("Entering createCategoryDocument(" + configurationName + ", category");
        final Element rootElement = new Element("configuration");
        rootElement.setAttribute("name", configurationName);
        // The root element carries the category's own hidden and read-only attributes, and
        // addCategoryToDocument writes them again on the nested category element.
        int value = category.getHidden() ;
 	    if( value == 2 ){
	        rootElement.setAttribute("hidden",  "true" );
 	    }
	    else if( value == 3 ){
	        rootElement.setAttribute("hidden",  "false" );
	    }
	    value =category.getReadOnly();
	    if( value == 2 ) {
	        rootElement.setAttribute("readOnly",  "true" );
	    }
	    else if( value == 3 ){
	        rootElement.setAttribute("readOnly",  "false" );
	    }

        addCategoryToDocument(rootElement, category);
        return new Document(rootElement);
    }

    public static Document createCategoryDocument(final String configurationName, final Collection categories)
    {
        // Unlike the single-category overload, the root gets only a name attribute and no flag
        // attributes; an empty collection yields a root with no children.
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
        // Children of the category element come out in a fixed order: descriptions, then
        // properties in the properties map's iteration order, then subcategories recursively. The
        // finished element is appended to its parent last.
        final Element categoryElement = new Element("category");
        categoryElement.setAttribute("name", category.getCategoryName());
        int value = category.getHidden();
 	    if( value == 2 ){
	        categoryElement.setAttribute("hidden",  "true" );
 	    }
	    else if( value == 3 ){
	        categoryElement.setAttribute("hidden",  "false" );
	    }
	    // no value: nothing written, so the setting is inherited
        
	    value =category.getReadOnly();
	    if( value == 2 ) {
	        categoryElement.setAttribute("readOnly",  "true" );
	    }
	    else if( value == 3 ){
	        categoryElement.setAttribute("readOnly",  "false" );
	    }
	    addDescriptionsToElement(category.getDescriptionMap(), categoryElement);
        

	    
	    for (final Iterator iter = category.getPropertiesMap().values().iterator(); iter.hasNext();)
        {
            final Property property = (Property)iter.next();
            final Element propertyElement = new Element("property");
            propertyElement.setAttribute("name", property.getName());

		     // Property flags follow the same rule: only 2 and 3 write an attribute, and any other
		     // value writes nothing, so on reading the property inherits from its category.
		     value =property.getHidden();
		 	    if(value == 2 ){
		        propertyElement.setAttribute("hidden",  "true" );
		             }
		    else if( value == 3 ){
		        propertyElement.setAttribute("hidden",  "false" );
		    }
		    value =property.getReadOnly();
		    if( value == 2 ) {
		        propertyElement.setAttribute("readOnly",  "true" );
		    }
		    else if( value == 3 ){
		        propertyElement.setAttribute("readOnly",  "false" );
		    }
	        
		    addDescriptionsToElement(property.getDescriptionMap(), propertyElement);
	        
		    
		    // A null value writes no value element, and on reading the property element's own text
		    // is used instead.
		    if (property.getValue() != null)
            {
                String strValue = property.getValue().toString();
                
		        Element valueElement = new Element("value");
            	Content content = null;
		        // Values containing '<' or '&' are wrapped in CDATA and all others are stored as
		        // plain text: "a<b" and "x&y" become CDATA sections, while "plain" becomes a text
		        // node.
		        if( strValue.indexOf('<') >= 0 || strValue.indexOf('<') >= 0 ) {
                	content = new CDATA(strValue);
		        }
		        else {
                	if( strValue.indexOf('&') >= 0 ) {
                		content = new CDATA(strValue);
		    	    }
                	else {
                		content = new Text(strValue);
		    	    }
		        }
				valueElement.addContent(content);				
                propertyElement.addContent(valueElement);
            }
            categoryElement.addContent(propertyElement);
        }

        final Iterator iter1 = category.getCategories().iterator();
        while (iter1.hasNext())
        {
            final Category subcategory = (Category)iter1.next();
            addCategoryToDocument(categoryElement, subcategory);
        }

        rootElement.addContent(categoryElement);
    }

	private   static void addDescriptionsToElement(Map descriptionMap, Element element)
	{
		// Each non-blank description becomes a "description" element, with a locale attribute
		// taken from the key's toString() when the key is not null. Null, empty or whitespace-only
		// descriptions are skipped, and a null map adds nothing and is only logged.
		if(descriptionMap != null)
	{
	     for (Iterator descriptionIter = descriptionMap.entrySet().iterator(); descriptionIter.hasNext();) {
		   Map.Entry descriptionMapEntry = (Map.Entry) descriptionIter.next();
		   String description = (String) descriptionMapEntry.getValue();
		   if (description != null && !description.trim().equals("")){
		   	  Element descriptionElement = new Element("description");
			  if (!(descriptionMapEntry.getKey() == null)) {
			 	descriptionElement.setAttribute("locale", descriptionMapEntry.getKey().toString());
			 	
			}	
			  descriptionElement.addContent(new Text((String) descriptionMapEntry.getValue()));
			  element.addContent(descriptionElement); 	
		}
		}

		if (descriptionMap.size() == 0) {
			logger.debug("Leave as it is because descriptionMap size found 0...");
			
		}
	}
	else
		logger.debug("Leave as it is because no description tag found...");
	
}
	

    /** the document passed in to this method should be created by combining many of the documents created
     * in other methods of this class
     */
    public static Configuration createConfiguration(final Document configurationDocument)
    {
        final Element rootElement = configurationDocument.getRootElement();
        final String configurationName = rootElement.getAttributeValue("name");
        final Configuration configuration = new Configuration(configurationName);

        // Only direct "category" children of the root are read, each as a full subtree with no
        // inherited flags; other root children are ignored.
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
        // Only the first "category" child of the root is converted; any further ones are ignored.
        final Element categoryElement = rootElement.getChild("category");
        return createCategoryTree(categoryElement);
    }

    private static Category createCategoryTree(final Element categoryElement)
    {
    	// Top-level categories start with 0 for both inherited flags.
    	return createCategoryTree(categoryElement, 0, 0);
    }
    
    private static Category createCategoryTree(final Element categoryElement, int hidden, int readOnly)
    {
        final String categoryName = categoryElement.getAttributeValue("name");
        // inherited explicit flags are passed on as plain true (1) / false (0)
        if( hidden == 2 ) {
        	hidden = 1;
        }
        else if( hidden == 3 ) {
        	hidden = 0;
        }
        if( readOnly == 2 ) {
        	readOnly = 1;
        }
        else if( readOnly == 3 ) {
        	readOnly = 0;
        }
        
        // The child list is walked twice: properties first, then subcategories once this
        // category's flags are settled, because each subcategory receives those settled flags.
        final Collection subElements = categoryElement.getChildren();

        final Map properties = new HashMap();
        for (final Iterator subElementIter = subElements.iterator(); subElementIter.hasNext();)
        {
            final Element subElement = (Element)subElementIter.next();
            if ("property".equalsIgnoreCase(subElement.getName()))
            {
		        String propertyName = subElement.getAttributeValue("name");

                // The text comes from the first content node of the value element only. An empty
                // value element leaves "", and so does a first node that is neither CDATA nor
                // Text, such as a comment.
                String value = "";
                final Element valueElement = subElement.getChild("value");
                if (valueElement == null) {
                    value = subElement.getText();
                }
                else {
                	 List valueContent = valueElement.getContent();
			       	 if(valueContent.size() > 0){
					    Object node = valueContent.get(0);
                  		if (node instanceof CDATA) 
                  			value = ((CDATA) node).getText();
                  		else if (node instanceof Text) 
                  			value = ((Text) node).getText();
				  	}
                }
                final Property property = new Property(propertyName, value);

			    // When getBooleanAttribute returns 0, the property takes the flag inherited from
			    // the parent category, not this category's own attribute. So under a category
			    // marked hidden whose parent set nothing, a property without its own hidden
			    // attribute gets 0.
			    int explicit = Property.getBooleanAttribute(subElement, "hidden");
			    if( explicit == 0  ){
			        property.setHidden( hidden );
			    }
			    else {
			        property.setHidden( explicit );
			    }
			    explicit = Property.getBooleanAttribute(subElement, "readOnly");
			    if( explicit == 0 ){
			        property.setReadOnly( readOnly );
			    }
			    else {
			        property.setReadOnly( explicit );
			    }
			    
			    final Map propertyDescriptionMap = getDescriptionSubElements(subElement);
		        // getDescriptionSubElements never returns null, so every property gets a
		        // description map, possibly empty, whereas a category gets one only when it is
		        // non-empty.
		        if (propertyDescriptionMap != null)
		            property.setDescriptionMap(propertyDescriptionMap);
		        
                // Properties are keyed by name, so a later property element with the same name
                // replaces an earlier one.
                properties.put(propertyName, property);
            }
        }

        final Category category = new Category(categoryName, properties);

		// This uses the same fallback as for properties: a 0 keeps the converted inherited flag,
		// and any other value is stored as is. If the call returns 2, subcategories receive 2 and
		// store 1 unless they carry their own attribute.
		int explicit = Property.getBooleanAttribute(categoryElement, "hidden");
	    if( explicit == 0 ){
	        category.setHidden( hidden );
	    }
	    else {
	        category.setHidden( explicit );
	    }
	    explicit = Property.getBooleanAttribute(categoryElement, "readOnly");
	    if( explicit == 0 ){
	        category.setReadOnly( readOnly );
	    }
	    else {
	        category.setReadOnly( explicit );
	    }
	    final Map categoryDescriptionMap = getDescriptionSubElements(categoryElement);
        if (!categoryDescriptionMap.isEmpty())
            category.setDescriptionMap(categoryDescriptionMap);

	    for (final Iterator subElementIter1 = subElements.iterator(); subElementIter1.hasNext();)
        {
            final Element subElement = (Element)subElementIter1.next();
            if ("category".equalsIgnoreCase(subElement.getName()))
            {
                // The flags passed down are this category's effective flags.
                final Category subcategory = createCategoryTree(subElement, category.getHidden(), category.getReadOnly());
                category.putCategory(subcategory);
            }
        }   

        return category;
    }

    private static Map getDescriptionSubElements(final Element parentElement)
    {
        // Collects every direct "description" child into a map from LocaleHelper.getLocale of its
        // locale attribute to its text. When two descriptions give the same key the later one is
        // kept, and a parent with no descriptions yields an empty map.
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
