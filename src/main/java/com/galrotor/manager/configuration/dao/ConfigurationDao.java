/*
 * Declares the persistence operations for configuration elements and their values, and every
 * method may fail with AMSCheckedException. Elements are looked up by id, id list, internal name,
 * path or path pattern, and can be expanded into a hierarchy bounded by maxDepth. The
 * user-specific overloads narrow preference values to one user. Values are read per user,
 * optionally per environment, and are addressed one at a time by element id, parent order, user id
 * and environment id. Elements and values have their own add, edit and delete operations, and
 * bulkUpdate runs an arbitrary query string with an array of parameters.
 */
package com.galrotor.manager.configuration.dao;

import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.exceptions.AMSCheckedException;

import java.util.List;

public interface ConfigurationDao {

    public ConfigurationElement getConfigurationElement(long id) throws AMSCheckedException;

    /**
     * Returns a list, so callers must handle zero or several matches for one internal name.
     */
    public List<ConfigurationElement> getConfigurationElementByName(String internal_name) throws AMSCheckedException;

    public List<ConfigurationElement> getConfigurationElement(List<Long> idList) throws AMSCheckedException;

    public void addConfigurationElement(ConfigurationElement current) throws AMSCheckedException;

    public void editConfigurationElement(ConfigurationElement current) throws AMSCheckedException;

    public void evictConfigurationElement(ConfigurationElement current) throws AMSCheckedException;

    public void evictConfigurationElementById(long id) throws AMSCheckedException;

    public void refreshConfigurationElement(ConfigurationElement current) throws AMSCheckedException;

    public void deleteConfigurationElement(ConfigurationElement current) throws AMSCheckedException;

    public void deleteConfigurationElement(List<Long> config_element_id) throws AMSCheckedException;

    public List<ConfigurationElement> getChildren(long id) throws AMSCheckedException;

    /**
     * Values of one user restricted to one environment; the overload below without an
     * environment returns values across all environments.
     */
    public List<ConfigurationValue> getConfigurationValue(long userId, int environmentId) throws AMSCheckedException;

    public List<ConfigurationValue> getConfigurationValue(long userId) throws AMSCheckedException;

    /**
     * These four arguments are the same fields that ConfigurationValue.equals and hashCode
     * compare, so together they identify one value.
     */
    public ConfigurationValue getConfigurationValueById(long elementId, int parentOrder, long userId, int environmentId)
            throws AMSCheckedException;

    public void addConfigurationValue(ConfigurationValue currentValue) throws AMSCheckedException;

    public void editConfigurationValue(ConfigurationValue currentValue) throws AMSCheckedException;

    public void deleteConfigurationValue(List<Long> config_element_id) throws AMSCheckedException;

    public void deleteConfigurationValue(ConfigurationElement current) throws AMSCheckedException;

    /**
     * Unlike the other deleteConfigurationValue overloads, this one takes boxed environment and
     * user ids, so null is a legal argument.
     */
    public void deleteConfigurationValue(List<Long> config_element_id, Integer environmentId, Long userId) throws AMSCheckedException;

    public ConfigurationElement getConfigurationElementHierarchy(long cte_id, int maxDepth) throws AMSCheckedException;

    /**
     * Same as above, but preference properties keep only the values of the user userId (or of
     * user 0 when that user has none).
     */
    public ConfigurationElement getConfigurationElementHierarchy(long cte_id, long userId, int maxDepth) throws AMSCheckedException;

    public ConfigurationElement getConfigurationElementByPath(String path) throws AMSCheckedException;
    /**
     * A pattern may match several elements, so this returns a list, unlike
     * getConfigurationElementByPath.
     */
    public List<ConfigurationElement> getConfigurationElementsByPathPattern(String path) throws AMSCheckedException;
    
    public ConfigurationElement getConfigurationElementByPath(String path, long userId) throws AMSCheckedException;

    public ConfigurationElement getConfigurationElementHierarchyByPath(String path, int maxDepth) throws AMSCheckedException;

    public ConfigurationElement getConfigurationElementHierarchyByPath(String path, long userId, int maxDepth)
            throws AMSCheckedException;

    public String getPathToConfigurationElement(ConfigurationElement child) throws AMSCheckedException;

    /**
     * Executes a bulk update/delete query with the given parameters.
     */
    public int bulkUpdate(String queryString, Object[] params) throws AMSCheckedException;
}
