package com.galrotor.afc.configuration;

/**
 * Interface for configuration setting retrieval strategy objects. Generally,
 * strategies should attempt to retrieve the configuration setting afresh every
 * time, without caching values in the strategy object.
 * 
 * 
 */
public interface iLookup {
	
	/**
	 * Looks up the specified configuration setting name and returns a string
	 * containing its value.
	 * 
	 * @param name
	 *            Configuration setting name.
	 * @return String representing the value of the configuration setting.
	 * @throws NamingException
	 *             Thrown if there is a problem with the configuration setting,
	 *             such as, if the setting does not exist, if there is an error
	 *             retrieving the setting, etc.
	 */
	public String lookup(String name) throws NamingException;
}
