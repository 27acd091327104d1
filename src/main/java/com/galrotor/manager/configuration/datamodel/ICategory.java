package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The Interface ICategory.
 */
public interface ICategory {

    /**
     * Do Not modify the list returned by this method directly; use the
     * specific methods. <br>
     * Get only the Property Children 
     * 
     * @return the child properties
     */
    public List<ConfigurationElement> getChildProperties();

    /**
     * Do Not modify the list returned by this method directly; use the
     * specific methods.
     * 
     * @return the child elements
     */
    public List<ConfigurationElement> getChildElements();

    /**
     * This method provides a way to overwrite all the child elements
     * 
     * @param newChildren
     *            Child Collection to bulk replace
     * @throws ConfigurationElementException
     *             the configuration element exception
     */
    public void setChildElements(List<ConfigurationElement> newChildren)
            throws ConfigurationElementException;

    /**
     * Asserts that this node is a directory node, and returns its children in
     * order.
     * 
     * @param member
     *            an element of the type whose children are listed
     * @return the child list
     * @throws ConfigurationElementException
     *             the configuration element exception
     */
    public List<ConfigurationElement> getChildList(
            ConfigurationElement member) throws ConfigurationElementException;

    /**
     * Get a map of node names to nodes for the children. This is a live map,
     * so operations that add nodes will affect the children map.
     * 
     * @return the child map
     */
    public Map<String, ConfigurationElement> getChildMap();

    /**
     * Get just the categories below this one.  This method returns an immutable list.
     * 
     * @return the child categories
     */
    public Collection<Category> getChildCategories();

    /**
     * Return the category and all descendants of this.
     * 
     * @return the all child categories
     */
    public Collection<Category> getAllChildCategories();

    /**
     * Routine for finding a category matching the path name given. Creates the
     * category root if not present. Will recurse if the path name has sublevel
     * elements. These elements will be created as needed.
     * 
     * @param subPath
     *            the sub path
     * @return the child category
     * @throws NullPointerException
     *             On creation if parent or absolute_name isn't set or il any
     *             section of a path being fetched is null
     * @throws NoSuchElementException
     *             If the category is not contained all the way down the
     *             internal_node_name chain
     * @throws IllegalArgumentException
     *             If the requested section is an element child of this node.
     *             and not a category
     */
    public Category getChildCategory(String subPath);

    /**
     * Gets the internal_name.
     * 
     * @return the internal_name
     */
    public String getName();

    /**
     * add Child ConfigurationElement
     * 
     * @param newChild
     *            the new child
     */
    public void addChild(ConfigurationElement newChild);

    /**
     * Adds the property.
     * 
     * @param newChild the new child
     */
    public void addProperty(Property newChild);

    /**
     * This Method gets the String value of the tree path, Which denotes Node Names.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2) 
     * 
     * @return the string property, null if not found
     * 
     */
    public String getStringProperty(String treePath);

    /**
     * Gets the string property.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2) 
     * @param defaultValue
     *            the default value
     * @return the string property or default_value
     */
    public String
    getStringProperty(String treePath,
            String defaultValue);

    /**
     * Gets the number property.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2) 
     * @return the integer property, null if not found
     */
    public Integer
    getIntegerProperty(String treePath);

    /**
     * Gets the integer property.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2) 
     * @param defaultValue
     *            the default value
     * @return the integer property or default_value
     */
    public Integer
    getIntegerProperty(String treePath,
            Integer defaultValue);

    /**
     * Gets the number property with Long precision.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @return the long property, null if not found
     */
    public Long
    getLongProperty(String treePath);

    /**
     * Gets the long property.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @param defaultValue
     *            the default value
     * @return the long property or default_value
     */
    public Long
    getLongProperty(String treePath,
            Long defaultValue);

    /**
     * Gets the number property with Double precision.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @return the double property,
     * null if not found
     */
    public Double
    getDoubleProperty(String treePath);

    /**
     * Gets the double property.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @param defaultValue
     *            the default value
     * @return the double property or default_value
     */
    public Double
    getDoubleProperty(String treePath,
            Double defaultValue);

    /**
     * Gets the property for elements of type RADIO button.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @return the selected value,
     * null if not found
     */
    public String
    getRadioProperty(String treePath);


    /**
     * Gets the property for elements of type RADIO button.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @param defaultValue
     *            the default value
     * @return the selected value
     * or default_value
     */
    public String
    getRadioProperty(String treePath,
            String defaultValue);

    /**
     * Gets the property for elements of type checkbox.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @return the checkbox value,
     * null if not found
     */
    public String
    getCheckBoxProperty(String treePath);

    /**
     * Gets the property for elements of type checkbox.
     *
     * @param treePath
     * 			The Colon Seperated String, where each part denotes a node,
     * 			(eg: Category1:Category2)
     * @param defaultValue
     *            the default value
     * @return the checkbox value
     * or default_value
     */
    public String
    getCheckBoxProperty(String treePath,
            String defaultValue);
}
