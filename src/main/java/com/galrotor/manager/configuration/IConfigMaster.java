/*
 * Extends the path-based configuration API with bulk lookups, an element map per table and
 * per-user locales, and adds lookup of a single element by id.
 */
package com.galrotor.manager.configuration;

import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public interface IConfigMaster extends APIInterface {
	
	public Map getElements(String tableName, Collection elementIds) throws ConfigurationElementException, AMSCheckedException;
	
	/**
	 * The result map is keyed by user id.
	 */
	public Map<Long, Locale> getLocales(Collection<Long> userIds) throws ConfigurationElementException, AMSCheckedException;

	/**
	 * Declares no checked exceptions, unlike the other methods.
	 */
	public ConfigurationElement getElementById(Integer Id);
	
}
