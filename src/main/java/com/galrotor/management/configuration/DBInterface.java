package com.galrotor.management.configuration;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.exceptions.DbAccessException;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 *
 * This interface defines the database access methods used to store and retrieve configuration elements and their values.
 *
 */
public interface DBInterface {

	// Connect methods.
	/**
	 * This method returns a template of the connection properties required to establish a database connection.
	 */
	public Properties getPropertiesTemplate();

	/**
	 * This method returns the connection properties currently in use, if any.
	 */
	public Properties getCurrentProperties();

	/**
	 * This method establishes a configuration database connection with the supplied database connection properties.
	 *
	 * @param dbProps A set of database parameters used to connect to the database server.
	 */
	public boolean connect(Properties dbProps) throws DbAccessException;

	/**
	 * This method starts a transaction on the configuration database.
	 */
	public void startTransaction() throws DbAccessException;

	/**
	 * This method commits pending changes, if any.
	 */
	public boolean commitTransaction() throws DbAccessException;

	/**
	 * This method rolls back pending changes.
	 */
	public boolean rollbackTransaction() throws DbAccessException;

	/**
	 * Loads one configuration element by its id.
	 */
	public ConfigurationElement load(Integer id) throws AMSCheckedException, ConfigurationElementException;

	/**
	 * Loads the elements with the given internal name.
	 */
	public List<ConfigurationElement> load(String name) throws AMSCheckedException;

	/**
	 * Loads the elements that belong to the listed parent ids.
	 */
	public List<ConfigurationElement> load(List<Integer> parentIDs) throws AMSCheckedException;

	public void insert(ConfigurationElement child) throws AMSCheckedException;

	public void update(ConfigurationElement child) throws AMSCheckedException;

	/**
	 * Deletes the elements with the listed ids.
	 */
	public void delete(List<Integer> ids) throws AMSCheckedException;

	/**
	 * Returns the direct child elements of the element with the given id.
	 */
	public List<ConfigurationElement> children(Integer id) throws AMSCheckedException, ConfigurationElementException;

	/**
	 * Returns the highest element id currently in use.
	 */
	public int highestID() throws AMSCheckedException;

	/**
	 * Fills in the values of the given property.
	 */
	public void load(Property property) throws AMSCheckedException;

	/**
	 * Returns the values stored for the given environment and user.
	 */
	public Collection<ConfigurationValue> getValues(Integer envID, Long userID) throws AMSCheckedException;

	public Collection<ConfigurationValue> getValues(Long userID) throws AMSCheckedException;

	public void insert(ConfigurationValue value) throws AMSCheckedException;

	public void update(ConfigurationValue value) throws AMSCheckedException;

	public void deleteValues(List<Integer> ids) throws AMSCheckedException;

	/**
	 * Deletes values of the listed ids, narrowed to one environment and one user.
	 */
	public void deleteValues(List<Integer> ids, Integer envID, Long userID) throws AMSCheckedException;

	public void deleteAllValues(List<Integer> ids) throws AMSCheckedException;
	
	/**
	 * Returns a key derived from the connection properties.
	 */
	public Object getKey(Properties props);
}
