/*
 * Reports whether data filtering is on by reading a boolean setting from the configuration tree,
 * returning false when the setting or its value is missing.
 */
package com.galrotor.management.server.datafiltering;

import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.local.ConfigMaster;

import org.apache.log4j.Logger;

/**
 * Data filtering is enabled or disabled through the
 * "Campaign|collaborateInstalled" config setting.
 * 
 */
public class DataFilteringUtils {

	private static final long serialVersionUID = 1L;
	public static final String CONFIG_PATH_COLLABORATEINSTALLED = "Campaign|collaborateInstalled";
	private static Logger logger = Logger.getLogger(DataFilteringUtils.class.getName());

	public static boolean isDataFilteringEnabled() {
		ConfigMaster configMaster = ConfigMaster.getInstance("Affinium");
		Property property = (Property)configMaster.getElementByPath(CONFIG_PATH_COLLABORATEINSTALLED);
		if (property == null) {
			return false;
		}
		String value = property.getValue();
		if (value == null) {
			return false;
		}				
		// Boolean.valueOf ignores case for "true"; any other text, such as "yes" or "1", gives
		// false.
		return Boolean.valueOf(value);
	}
}
