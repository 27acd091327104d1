package com.galrotor.management.configuration;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.Collection;
import java.util.Map;

/**
 * This interface contains the Master Configuration interface.
 * 
 */
public interface IConfigMaster extends APIInterface {

	/**
	 * This method returns the configuration elements that match the selection condition.
	 * 
	 * @param condition A String that selects the elements to be returned.
	 * @param list Collection that indicates which categories or properties should be returned.
	 * @throws ConfigurationElementException if a configuration element cannot be processed.
	 * @throws AMSCheckedException if any operational error occurs.
	 */
	public Map getElements(String condition, Collection list) throws ConfigurationElementException, AMSCheckedException;

	/**
	 * This method returns the configuration elements for the given list.
	 * 
	 * @param list Collection that indicates which elements should be returned.
	 * @throws ConfigurationElementException if a configuration element cannot be processed.
	 * @throws AMSCheckedException if any operational error occurs.
	 */
	public Map getLocales(Collection list) throws ConfigurationElementException, AMSCheckedException;

	/**
	 * This method retrieves the configuration element with the indicated identifier.
	 * 
	 * @param id Unique ID of the element to be retrieved.
	 */
	public ConfigurationElement getElementByID(Integer id);

}
