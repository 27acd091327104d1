/*
 * Loads named configurations from XML files in the verified conf directory and keeps watching each
 * loaded file for changes. loadConfiguration resolves the file through the inherited naming rule,
 * parses it with JDOM and converts it with Protocol2XmlConverter. Only then does it register the
 * file with a lazily created ConfigurationFileWatcher, whose polling thread starts with the first
 * registration. Listeners added here go to that same watcher, and close stops its polling.
 */
package com.galrotor.management.config.persistence;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.config.ConfigMsgKeys;
import com.galrotor.management.config.Configuration;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.util.HomeUtil;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ConfigurationFileReader extends ConfigurationFileHelper implements ConfigurationReader {
    
    
    private ConfigurationFileWatcher fileWatcher = null;
    
    public ConfigurationFileReader(String homeEnvVar, boolean useDefaultConfSubDir) {
        super(homeEnvVar, useDefaultConfSubDir);
    }
    
    public ConfigurationFileReader(String homeEnvVar, File confDir) {
        super(homeEnvVar, confDir);
    }

    public ConfigurationFileReader(File homeDir, boolean useDefaultConfSubDir) {
        super(homeDir, useDefaultConfSubDir);
    }
    
    public ConfigurationFileReader(File homeDir, File confDir) {
        super(homeDir, confDir);
    }
    
    
    /**
     * Created on first use, so a reader that never loads or subscribes starts no watcher thread.
     */
    private ConfigurationFileWatcher getConfigurationFileWatcher() {
    	if (fileWatcher == null) {
    	    fileWatcher = new ConfigurationFileWatcher();
    	}
    	return fileWatcher;
    }
    
    
    public Configuration loadConfiguration(String configurationName) {
        try {
            SAXBuilder builder = new SAXBuilder();
            File configFile = getConfigFile(configurationName);
            // A missing file is reported with its cleaned path rather than surfacing as a parser
            // IOException.
            if (!configFile.exists()) {
                throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.configFileNotFound ,
                        HomeUtil.getCleanPath(configFile)).toString());
            }
            Document configurationDocument = builder.build(configFile);
            Configuration configuration = Protocol2XmlConverter.createConfiguration(configurationDocument);
            // Registration follows a successful parse, so a file that fails to load is never
            // watched. Loading the same name again replaces its watch entry.
            getConfigurationFileWatcher().addConfigurationToWatch(configurationName, configFile);
        	return configuration;
        } catch (IOException ioe) {
            // IO failures and parse failures are printed and rethrown as ConfigurationException,
            // each with its own message key.
            ioe.printStackTrace();
            throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.readerXmlIOError , ioe.getMessage()).toString());
        } catch (JDOMException je) {
            je.printStackTrace();
            throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.readerXmlParseError , je.getMessage()).toString());
        }
    }    
    
    public void addConfigurationListener(ConfigurationListener configurationListener) {
        getConfigurationFileWatcher().addListener(configurationListener);
    }
    
    protected void finalize() {
    	close();
    }
    
    /**
     * Loads the default, unnamed configuration from the suite home's conf subdirectory and prints
     * it back as pretty XML.
     */
    public static void main (String[] args){
        ConfigurationFileReader reader = new ConfigurationFileReader(HomeUtil.getDefaultSuiteHomeDir(), true);
        Document configDocument = Protocol2XmlConverter.createConfigurationDocument(reader.loadConfiguration(""));
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        String xml = outputter.outputString(configDocument);
        System.out.println("XML:\n" + xml);  
    }


    
    /**
     * Does nothing if no watcher was ever created; it is also invoked from finalize.
     */
    public void close() {
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
        }
    }
}
