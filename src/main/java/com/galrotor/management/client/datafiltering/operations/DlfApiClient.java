/*
 * Builds a process-wide client for the data filtering servlet and runs Operation objects against
 * it. On the first successful getInstance call, initializeDLF configures log4j from a file in the
 * given directory, loads a Spring context from three classpath XML files and checks the URL. It
 * then creates the shared DfClient. saveObject casts its argument to Operation and executes it
 * against that DfClient, reporting any exception as false. The instance, the DfClient and the
 * context are static fields that are set once and reused.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.client.datafiltering.DfClient;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DlfApiClient implements DlfClientInterface
{
    /**
     * Stays null after a failed initialization, so the next getInstance call tries again.
     */
    private static DlfClientInterface dLFApiClientInterface = null;
    private static DfClient dfClient;
    private static ClassPathXmlApplicationContext appContext;
    private static Logger logger = Logger.getLogger(DlfApiClient.class);
    private static final String LOG4J_CONFIG = "log4j.xml";
    private static final String LOG_FILE_DEFAULT = "datafilterapi.log";
    private static final String LOG_DIR = "logs";
    private static final String LOG4J_APPENDER_PROP = "log4j.appender.System.File";
    private static final String DATAFILTER_ENDS_WITH_STRING = "/unica/servlet/DataFiltering";
    private static final String PLATFORM_LOG4J_XML_FILE = "PLATFORM_LOG4J_XML_FILE";

    private DlfApiClient()
    {

    }

    /**
     * Returns null when initialization fails, because the exception is only logged; once an
     * instance exists, later url and log4jDir arguments are ignored.
     */
    public static DlfClientInterface getInstance(String url, String log4jDir)
    {
        try
        {
            if (dLFApiClientInterface == null)
            {
                dLFApiClientInterface = initializeDLF(url, log4jDir);
            }
        }
        catch (Exception e)
        {
            logger.error("Exception occurred during initialization." + e.getMessage());
        }
        return dLFApiClientInterface;
    }

    private static DlfClientInterface initializeDLF(String url, String log4jDir) throws Exception
    {
        // Logging is configured first so messages from context loading and URL checks reach the
        // configured appender.
        configureLog4J(log4jDir);
        loadContext();

        URL dfClientURL = validateUrl(url);
        // validateUrl either returns a URL or throws, so reaching this check means the URL passed;
        // a DfClient that already exists is kept.
        if (dfClient == null && dfClientURL != null)
        {
            logger.info("url is valid, dfClient being initialized");
            dfClient = new DfClient(dfClientURL);
        }

        if (dfClient != null)
        {
            dLFApiClientInterface = new DlfApiClient();
        }

        return dLFApiClientInterface;

    }

    private static void loadContext() throws Exception
    {
        // The Spring context is built once and cached in appContext; a failure is printed, logged
        // and rethrown as a plain Exception without its cause.
        if (appContext == null)
        {
            logger.debug("appContext null: loading context: loadContext()");
            try
            {
                String[] configLocations = new String[] {"classpath:manager-service.xml", "classpath:manager-persistence.xml", "classpath:manager-persistence-StandAlone.xml"};
                logger.debug("Configuration locations: loadContext()" + configLocations);
                appContext = new ClassPathXmlApplicationContext(configLocations);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                logger.error("Error occured while setting up the context in method loadContext().");

                throw new Exception("Error occured while setting up the context in method loadContext().");
            }
        }
    }

    private static URL validateUrl(String strUrl) throws Exception
    {
        // A null or empty string is rejected, and so is any string that does not end with
        // "/unica/servlet/DataFiltering".
        if (strUrl != null && strUrl.length() > 0)
        {
            if (!strUrl.endsWith(DATAFILTER_ENDS_WITH_STRING))
            {
                logger.error("Platform URL is invalid. It should be in format servername:port" + DATAFILTER_ENDS_WITH_STRING);
                throw new Exception("Platform URL is invalid. It should be in format servername:port" + DATAFILTER_ENDS_WITH_STRING);
            }
            URL url = null;
            try
            {
                String platformUrl = strUrl.substring(0, strUrl.indexOf("servlet/DataFiltering"));
                url = new URL(platformUrl);
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                huc.setRequestMethod("GET");
                huc.connect();

                // Only a 200 reply passes, and then the full original string, not the probed root,
                // is returned.
                if (huc.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    logger.debug("validateUrl(): Url connection failed:" + platformUrl);
                    throw new MalformedURLException("validateUrl(): String url is invalid:" + strUrl);
                }

                url = new URL(strUrl);
                return url;
            }
            catch (MalformedURLException me)
            {
                // Both a malformed string and a non-200 reply end here with the same message, so
                // the caller cannot tell them apart.
                logger.debug("validateUrl(): String url is invalid:" + strUrl);
                throw new MalformedURLException("validateUrl(): String url is invalid:" + strUrl);
            }
            catch (Exception e)
            {
                // Other failures, such as a refused connection or a non-HTTP URL failing the
                // HttpURLConnection cast, become a plain Exception with the message but not the
                // cause.
                logger.debug("validateUrl(): Exception occurred:" + strUrl + " : " + e.getMessage());
                throw new Exception("validateUrl(): Exception occurred:" + strUrl + " : " + e.getMessage());
            }
        }
        else
        {
            logger.error("Platform URL is empty.");
            throw new Exception("URL is empty.");
        }
    }

    /**
     * @param objOperation
     *            the operation to execute
     * @return true if successful
     */
    public boolean saveObject(Object objOperation)
    {
        logger.debug("Running saveObject operation::");
        boolean isSuccessful = false;
        // Null and any non-Operation argument return false without running anything.
        if (!(objOperation instanceof Operation))
        {
            logger.debug("Object instance not of operation type");
            logger.error("OBJECT Passed is not of type operation: Please check the object type or contact support");
            return isSuccessful;
        }
        try
        {
            logger.debug("operation before execution");
            // Cast is needed since the operation is of Type Operation: where we can find the execute method
            Operation operation = (Operation) objOperation;
            // Every operation runs against the one static DfClient created during initialization.
            operation.execute(dfClient);
            logger.debug("operation after execution");
            isSuccessful = true;
        }
        catch (AMSCheckedException e)
        {
            logger.debug(e);
            logger.error("Manager Exception occured while running saveObject:" + e);
        }
        catch (Exception e)
        {
            logger.debug(e);
            logger.error("An Exception occured while running saveObject:" + e);
        }
        // True only when execute returned normally; every exception is logged and turned into
        // false.
        return isSuccessful;
    }

    /**
     * The file name comes from the PLATFORM_LOG4J_XML_FILE system property, defaulting to
     * "log4j.xml", and is appended to log4jDir with no separator, so log4jDir needs a trailing
     * one, as in "conf/" + "log4j.xml". The file is read with Properties.load, so its entries must
     * be in properties format. Any failure, such as a missing file, falls back to
     * BasicConfigurator.
     */
    public static void configureLog4J(String log4jDir)
    {
        try
        {
            String log4jPropertyFile = System.getProperty(PLATFORM_LOG4J_XML_FILE, LOG4J_CONFIG);
            if (log4jPropertyFile != null)
            {
                Properties logProp = new Properties();
                logProp.load(new FileInputStream(log4jDir + log4jPropertyFile));

                String logFile = logProp.getProperty(LOG4J_APPENDER_PROP);

                // With no file appender path set, logs go to "logs" plus the platform separator
                // plus "datafilterapi.log", relative to the working directory.
                if (logFile == null)
                {
                    logProp.put(LOG4J_APPENDER_PROP, LOG_DIR + File.separator + LOG_FILE_DEFAULT);
                }
                PropertyConfigurator.configure(logProp);
            }
            else
            {
                System.err.println("Cannot setup log4j, because invalid path for log4j.xml");
                configureLog4JBasic();
            }
        }
        catch (Exception e)
        {
            System.out.println("configureLog4J(): Exception: " + e.getMessage());
            configureLog4JBasic();
        }
    }

    private static void configureLog4JBasic()
    {
        System.out.println("Fallback Basic configurator is being used for logging");
        // BasicConfigurator attaches a console appender to the root logger.
        BasicConfigurator.configure();
    }
}
