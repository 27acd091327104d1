package com.galrotor.migration.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Common base for a migration stage. It sets up the bundles, prompter, error container and
 * logging, then runDriver runs the stage body and always closes the database connection.
 */
public abstract class BaseStage
{
    static MigLogger logger
        = (MigLogger) MigLogger.getLogger(BaseStage.class);

    protected ResourceBundle commonBundle;
    protected ResourceBundle stageBundle;
    protected Prompter prompter;
    protected MigConfig migcfg;
    protected ErrorContainer errorCan;  // Non-delete error container

    protected int stageNumber;

    private static final String  PLATFORM_LOG4J_XML_FILE = "PLATFORM_LOG4J_XML_FILE";
    protected static final String LOG4J_CONFIG = "log4j.xml";

    public BaseStage(int stageNum)
    {
        stageNumber = stageNum;
        stageBundle = new WrapperBundle("Common", "Stage" + stageNumber);
        // Both bundles point at the same wrapper, so common and stage messages resolve through one
        // lookup.
        commonBundle = stageBundle;
        prompter = new Prompter(stageBundle);
        errorCan = ErrorContainer.getErrorContainer();
       // initLogger runs last, because it relies on the prompter and bundles set just above.
       initLogger();
    }

    public BaseStage(int stageNum, String resourceBundleName)
    {
        stageNumber = stageNum;
        stageBundle = new WrapperBundle("Common", resourceBundleName);
        commonBundle = stageBundle;
        prompter = new Prompter(stageBundle);
        errorCan = ErrorContainer.getErrorContainer();
        initLogger();
    }

    protected void runDriver (String[] args)
    {
        boolean ok = false;

        try {
            displyInfoMessages();

            // Run each stage's command sequence:
            runDriverSections(args);

            // Let user know that we're done.
            ok = true;

        }
        catch (AbortException ae) {
            logger.fatal(ae,ae);
            prompter.userMsgCommon("programAborting");
            // Allow cleanup to occur on the program's way out:
            ok = true;
        }
        catch (Exception e) {
            logger.debug("The migration unexpectedly terminated.  See logfile for more information.");
            logger.fatal(e,e);
            prompter.userMsgCommon("programAborting");
            // Allow cleanup to occur on the program's way out:
            ok = true;
        }
        finally {
            // All clean up activities:
            System.out.println("Closing database connection.");
            // This runs on every exit path. migcfg may still be null if the stage never set it.
            ServerUtils.closeConnection(migcfg);

            if (!ok) {
                System.out.println("The migration is ending...");
            } else {

                System.out.println("The migration is ending....");
            }
        }
    }

    protected void displyInfoMessages()
    {
        // Print info & initialize variables
        prompter.userMsgCommon("migToolsID", "" + stageNumber);
        String dateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.SHORT).format(new Date());
        prompter.userMsgCommon("currentDateTime", dateTime);
        prompter.userMsgCommon("abortInstructions",
            commonBundle.getString("promptAbort"));

    }

    // Initializes the Log4j logger.  Without a config file the root
    // logger is set to debug level.
    protected void initLogger()
    {
	// A system property can override the config file name. Otherwise log4j.xml is looked for in
	// the working directory.
	String configFileName = System.getProperty(PLATFORM_LOG4J_XML_FILE, LOG4J_CONFIG);
	
        File configFile = new File(configFileName);

        boolean configSucceeded = false;

	// See if the property is set and points to a valid file:
	if (configFile.exists()) {
		// Names ending in .xml are read as XML; other names are read as properties-format files.
		if (configFileName.endsWith(".xml")) {
		    DOMConfigurator.configure(configFileName);
		} else {
		    PropertyConfigurator.configure(configFileName);
		}
		configSucceeded = true;
	} else {
	    try {
		// Still not there?  OK let's look in the jar:
		Properties props = new Properties();
		InputStream is = this.getClass().getResourceAsStream("/" + configFileName);

		if (is != null) {
		    // The resource is applied to log4j as XML or as properties, depending on its name.
		    if (configFileName.endsWith(".xml")) {
		        DOMConfigurator.configure(this.getClass().getResource("/" + configFileName));
		    } else {
		        props.load(is);
		        PropertyConfigurator.configure(props);
		    }
		    configSucceeded  = true;
		}
	    }
	    catch(IOException ioe) {
		prompter.userMsg("loggerInitFailed");
		System.out.println(ioe.getMessage());
	    }
	}

        if (!configSucceeded) {
            Logger rootLogger = Logger.getRootLogger();
            rootLogger.setLevel(Level.DEBUG);
            // Default layout:
            new PatternLayout(PatternLayout.LINE_SEP);
            new File("mig.log").getAbsoluteFile();
        }

        // We do this after the config'ing, because our own resource bundles
        // can be defined in the config file.
        Logger.getRootLogger().setResourceBundle(commonBundle);
        logger.setResourceBundle(stageBundle);
    }

    /**
     * Does nothing here. Subclasses put their command sequence in this method, and an
     * AbortException from it ends the run through runDriver.
     */
    protected void runDriverSections(String[] args)
        throws AbortException
    {
    }

    /**
     * Returns the recorded status of this stage from a prior run.
     */
    private String checkPriorRunStatus()
    {
        return migcfg.getStageStatus(stageNumber);
    }

    /**
     * For stages where re-running is ok.
     */
    protected boolean isReRunAllowed()
    {
        // Defaults to false, so stages are not rerun unless a subclass allows it.
        return false;
    }

    /**
     * Cleans up files from a prior run.
     */
    protected boolean runCleanup()
    {
        return true;
    }

    /**
     * Read intermediate files into the cache from the previous stage.
     */
    protected boolean initFromFile()
    {
        return true;
    }

}
