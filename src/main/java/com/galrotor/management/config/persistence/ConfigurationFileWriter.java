/*
 * Serializes a configuration to XML and writes it to the file named after that configuration in
 * the verified conf directory. Protocol2XmlConverter turns the configuration into a JDOM document.
 * The document is written as pretty-printed UTF-8 using the platform line separator, overwriting
 * any existing file.
 */
package com.galrotor.management.config.persistence;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.config.ConfigMsgKeys;
import com.galrotor.management.config.Configuration;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.util.HomeUtil;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ConfigurationFileWriter extends ConfigurationFileHelper implements
        ConfigurationWriter {

    private static Logger logger = Logger.getLogger(ConfigurationFileWriter.class.getName());
    
    public ConfigurationFileWriter(String homeEnvVar,
            boolean useDefaultConfSubDir) {
        super(homeEnvVar, useDefaultConfSubDir);
    }

    public ConfigurationFileWriter(String homeEnvVar, File confDir) {
        super(homeEnvVar, confDir);
    }

    public ConfigurationFileWriter(File homeDir, boolean useDefaultConfSubDir) {
        super(homeDir, useDefaultConfSubDir);
    }

    public ConfigurationFileWriter(File homeDir, File confDir) {
        super(homeDir, confDir);
    }


    /**
     * @see com.galrotor.management.config.persistence.ConfigurationWriter#saveConfiguration(com.galrotor.management.config.Configuration)
     */
    public void saveConfiguration(Configuration configuration) {
        Format outformat = Format.getPrettyFormat();
        // Sets the pretty format's line separator to the host platform's, so the written line
        // endings match that platform.
        outformat.setLineSeparator(System.getProperty("line.separator"));
        XMLOutputter outputter = new XMLOutputter(outformat);

        // Saves through the same writer instance are serialized, so two threads cannot interleave
        // output to one file; separate writer instances do not share this lock.
        synchronized (this) {
            Document configurationDocument = Protocol2XmlConverter.createConfigurationDocument(configuration);
            try {
                // The target comes from the configuration's own name through getConfigFile, so a
                // configuration with an empty name is written to config.xml.
                File configFile = getConfigFile(configuration.getConfigurationName());

                logger.info("Saving configuration '" + configuration.getConfigurationName() + 
                		    "' to file: " +  HomeUtil.getCleanPath(configFile));                

                FileOutputStream writeStream = new FileOutputStream(configFile);
                OutputStreamWriter writer = new OutputStreamWriter(writeStream, "UTF-8");
                outputter.output(configurationDocument, writer);
                writer.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.writerXmlIOError , ioe.getMessage()).toString());
            } catch (Exception e) {
                e.printStackTrace();
                throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.writerXmlIOError , e.getMessage()).toString());
            }
        }
    }
    
    
   
    /**
     * Holds no resources, so there is nothing to release; the method exists to satisfy
     * ConfigurationWriter.
     */
    public void close() {
    }

    protected void finalize() {
        close();
    }    

}
