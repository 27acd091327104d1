/*
 * Associates a category name with the file on disk it describes. The constructor logs the file's
 * absolute path, so a null file throws NullPointerException.
 */
package com.galrotor.migration.framework.canonical;

import com.galrotor.management.config.Category;

import java.io.File;

import org.apache.log4j.Logger;

public class ConfigurationFile extends Category {

    private static Logger logger = Logger.getLogger(ConfigurationFile.class.getName());
    
    protected File configFile = null;  // ref to raw file in this Catalog

    public ConfigurationFile(String name, File file) {
    	super(name);
    	
    	logger.debug("Creating mapping of " + name + " to " + file.getAbsolutePath());
    	configFile = file;
    }

    public File getConfigFile() {
    	logger.trace("Entering getConfigFile()...");
    	return configFile;
    }
}
