/*
 * Runs at web application startup to point logging at the platform home: it reads that directory
 * from BootstrapConfiguration, sets the UNICA_PLATFORM_LOG_FILE system property to a file under
 * its logs folder, and reconfigures the Log4j 2 LoggerContext from an XML file under its conf
 * folder. Only after both steps succeed is the instance stored for getInstance, so getInstance
 * returns null before startup or after a failed one.
 */
package com.galrotor.manager.web;

import com.galrotor.manager.configuration.BootstrapConfiguration;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Listens webapp startup to place suite context
 * 
 */
public class SuiteContext implements ServletContextListener {

    private static SuiteContext suiteContext = null;

    public static final String Manager = "Manager";
    public static final String CONF = "conf";
    public static final String LOG4J_CONFIG_XML = "log4j.xml";
    private static final String LOG_FILE_DEFAULT = "platform.log";
    private static final String UNICA_PLATFORM_LOG_FILE = "UNICA_PLATFORM_LOG_FILE";
    private static final String PLATFORM_LOG4J_XML_FILE = "PLATFORM_LOG4J_XML_FILE";
    private static final String LOG_DIR = "logs";


    public static SuiteContext getInstance() {
        return suiteContext;
    }

    /**
     * Sets the platform log file and log4j configuration location, then
     * registers this instance as the suite context.
     */
    @Override
    public void contextInitialized(ServletContextEvent event) {
        String applicationHome=null;
        try{
            // Any failure here aborts startup with a RuntimeException; applicationHome is still
            // null at that point.
            applicationHome = BootstrapConfiguration.getInstance().getPlatformHome();
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException("Error finding UNICA_PLATFORM_HOME " + applicationHome, e);
        }

        try {
            // The PLATFORM_LOG4J_XML_FILE system property selects another config file name;
            // without it log4j.xml is used.
            String log4jXmlFileName = System.getProperty(PLATFORM_LOG4J_XML_FILE, LOG4J_CONFIG_XML);

            // The default name, compared ignoring case, gives <home>/logs/platform.log; a custom
            // name such as custom.xml instead gives <home>/logs/custom.log.
            if (log4jXmlFileName.equalsIgnoreCase(LOG4J_CONFIG_XML)) {
                //log file not specified; set log file to default one
                System.setProperty(UNICA_PLATFORM_LOG_FILE, (applicationHome + File.separator + LOG_DIR + File.separator + LOG_FILE_DEFAULT));
                
            } else {
                /* log file specified as arg , derive platform log file
                 name from log4j xml file arg */
                String logFileName = log4jXmlFileName.replaceAll(".xml", ".log");
                System.setProperty(UNICA_PLATFORM_LOG_FILE, (applicationHome + File.separator + LOG_DIR + File.separator + logFileName));
                
            }
            String log4j2xmlPath = applicationHome + File.separator + "conf" + File.separator + log4jXmlFileName;
            // getContext(false) returns the context for this class loader, and setting its config
            // location makes Log4j reload from that file; the log file property is set before this
            // so it already exists when the file is read.
            LoggerContext context = (org.apache.logging.log4j.core.LoggerContext) LogManager.getContext(false);
            File cfgFile = new File(FilenameUtils.normalize(log4j2xmlPath));
            context.setConfigLocation(cfgFile.toURI());
            System.out.println("*** Received log4j xml file as : "+ log4jXmlFileName);
            System.out.println("***Platform log file name: "+System.getProperty("UNICA_PLATFORM_LOG_FILE"));
        } catch (Exception e) {
            e.printStackTrace();
            
            throw new RuntimeException("Error setting log4j configuration xml path in LoggerContext", e);
        }
        
        suiteContext = this;
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
    }
}
