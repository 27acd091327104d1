/*
 * Sets up Log4j for the manager and reports which file it logs to. initLogging takes the
 * configuration path held by Configuration and resolves a leading "./" against the manager home.
 * It loads that file with PropertyConfigurator under a periodic watch and stores the first file
 * appender's file back into Configuration. On an empty path or any exception it falls back to
 * BasicConfigurator instead. getLog4jConfigurationFile chooses the path from the uasm.log4jconfig
 * system property or from Configuration and stores it, so it has to run before initLogging reads
 * that value.
 */
package com.galrotor.manager.logger;

import com.pridaria.auth.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.FileAppender;

public class Log4jHelper  {
    private static Logger logger  = Logger.getLogger(Log4jHelper.class);
    public static final String DEFAULT_LOG4J_CONFIG = "conf/log4j.xml";
    private static Log4jHelper instance= null;
    static {
        Log4jHelper.getInstance();
    }
    protected Log4jHelper(){
        super();
        logger.trace("Entering Log4j()...");
    }
    public static Log4jHelper getInstance(){
        logger.trace("Entering Log4j.getInstance()...");
        if(instance==null){
            instance = new Log4jHelper();
        }
        return instance;
    }
    public static String getLog4jLogFile() {
        logger.trace("Entering getLog4jLogFile()...");

        String logFileName = "";
        // The root logger's appenders are scanned in order; the first one that casts to
        // FileAppender supplies the name, and an empty string is returned when none does.
        Enumeration appenders = Logger.getRootLogger().getAllAppenders();
        System.out.println("getLog4jLogFile appenders: " + appenders);

        while (appenders.hasMoreElements()) {
            FileAppender appender = null;
            try {
                appender = (FileAppender) appenders.nextElement();
                System.out.println("getLog4jLogFile appender: " + appender);
                logFileName = appender.getFile();
                break;
            } catch (ClassCastException cce) {
                // Appenders that are not FileAppenders throw ClassCastException on the cast and
                // are skipped.
                continue;
            }
        }
        System.out.println("getLog4jLogFile: [" + logFileName + "]");
        return logFileName;
    }

    public static String getLog4jConfigurationFile(){
        String configFile = System.getProperty("uasm.log4jconfig");
        // A null or blank system property falls back to the path already held by Configuration.
        if(configFile==null || configFile.trim().length()==0){
            configFile = Configuration.getLog4jConfig();
        }
        // When both sources are blank, the stored path becomes the application root plus
        // conf/log4j.xml, but the method still returns the blank or null value it found, not that
        // default.
        if (configFile==null || configFile.trim().length()==0){
            Configuration.setLog4jConfig(Configuration.getApplicationRoot()+DEFAULT_LOG4J_CONFIG);
        }else{
            Configuration.setLog4jConfig(configFile);
        }
        return configFile;
    }

    public static void initLogging() {

      // Poll interval for the watched file, passed to configureAndWatch in milliseconds: 30 * 1000
      // = 30000.
      long DELAY_IN_SECONDS = 30L;

      String home = Configuration.getManagerHome();

      try {

          String configFile = Configuration.getLog4jConfig();
          // A null path throws NullPointerException here and ends up in the catch. Example:
          // "./conf/log4j.properties" with home "/opt/mgr" on Unix becomes
          // "/opt/mgr/conf/log4j.properties".
          if ((configFile.startsWith("./") || configFile.startsWith(".\\")) &&
              home != null) {
              configFile = home + File.separatorChar + configFile.substring(2);
          }
          // read the Log4j configuration before init
          if (!configFile.equals("")) {
              Properties logProp = new Properties();
              // The file is opened before configureAndWatch, so a missing file throws
              // FileNotFoundException here and the catch falls back to the basic configuration.
              FileInputStream fis = new FileInputStream(configFile);
              logProp.load(fis);

              // watchable log4j configuration file
              PropertyConfigurator.configureAndWatch(configFile,
                                                     DELAY_IN_SECONDS * 1000);
              logger.debug("log properties:\n" + logProp);

              // initial assignment of the log file from the first file appender
              Enumeration appenders = Logger.getRootLogger().getAllAppenders();
              FileAppender appender = null;
              // Uses the same first-FileAppender scan as getLog4jLogFile, but records the name in
              // Configuration.
              while (appenders.hasMoreElements()) {
                  try {
                      appender = (FileAppender) appenders.nextElement();
                      String logFileName = appender.getFile();
                      Configuration.setLogFile(logFileName);
                      break;
                  } catch (ClassCastException cce) {
                      continue;
                  }
              }
          } else {
              System.out.println("Config file not found. Using basic log4j configuration.");
              org.apache.log4j.BasicConfigurator.configure();
          }
      } catch (Exception e) {
          System.out.println("Problem initializing log.\n" + e.getMessage() + "\n" +
                             "Using basic log4j configuration.");
          org.apache.log4j.BasicConfigurator.configure();
      }
      logger.info("Logging system started, and watches any configuration changes every " + DELAY_IN_SECONDS + " seconds");
  }

}
