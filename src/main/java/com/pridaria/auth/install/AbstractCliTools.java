package com.pridaria.auth.install;

import com.galrotor.manager.tools.ICliTools;
import com.galrotor.manager.utils.FileUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Base for the command-line tools. It holds the shared option set, localized message lookup and
 * Log4J setup; subclasses supply their specific options, execution, help and logger.
 */
abstract public class AbstractCliTools implements ICliTools
{
    private static Logger logger = Logger.getLogger(AbstractCliTools.class);
    protected static final String MANAGER = "Manager";
    protected static final String CONF = "conf";
    
    private static final String BUNDLE_NAME = "resourcebundles/tools"; 
    
    protected static final String ERROR_PARSE_ERROR = "Error.ParseError";
    protected static final String ERROR_BAD_LOCALE = "Error.BadLocale";
    protected static final String ERROR_COMMAND_FAILED = "Error.CommandFailed";
    protected static final String ERROR_CONNECT_DATABASE = "Error.ConnectDatabase";
    protected static final String SUCCESS_COMPLETED = "Success.completed";
    protected static final String FILE_SEPARATOR = System.getProperty("file.separator");

    
    /** 
     * Define all of the possible options for all of the tools in this one place. 
     * Subclasses should override the setSpecificOptions() method where they can 
     * set whatever specific options for that particular utility apply to it. 
     */
    protected static Options _options = new Options();

    /** the Locale under which we are running. */
    protected Locale _locale = Locale.getDefault();
    /** and the ENGLISH Locale, for strings for our logging. */
    protected Locale _english = Locale.ENGLISH;
    
    /**
     * Subclasses may set this to provide a final success message to 
     * display when the tool finishes.
     */
    protected static String _successMessage;
    
    protected boolean _verbose = false;

    @Override
    public void setCommonOptions()
    {
        // _options is static, so every tool instance shares one option set. Descriptions are
        // resolved with _locale at call time, so setLocale must be called first for help text to
        // appear in that locale.
        getLogger().trace("Entering setCommonOptions()...");

        // Add help option always; 
        // common to all tools (option, long option, has argument, description)
        _options.addOption("h", "help", false, local("StandardOptions.Help"));

        // Add logging option always;
        OptionBuilder.withArgName("log level");
        // OptionBuilder keeps its settings in static state until create() is called and resets it.
        // These calls must stay together, in this order, with no other OptionBuilder use between
        // them.
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local("StandardOptions.Logging"));
        Option loggingOption = OptionBuilder.create("l");
        _options.addOption(loggingOption);

        // Add manpage option always; 
        // common to all tools
        _options.addOption("m", "man", false, local("StandardOptions.Man"));
        
        // Add locale option always; short form only
        OptionBuilder.withArgName("locale");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local("StandardOptions.Locale"));
        Option localeOption = OptionBuilder.create("L");
        _options.addOption(localeOption);
        
        // Add verbose option always; 
        // common to all tools (option, long option, has argument, description)
        _options.addOption("v", "verbose", false, local("StandardOptions.Verbose"));
    }
    
    @Override
    abstract public void setSpecificOptions();

    @Override
    abstract public void execute(String[] args) throws Exception;

    @Override
    public CommandLine parse(String[] args) throws Exception
    {
        getLogger().trace("Entering parse(" + args + ")...");

        StringBuffer infoSb = new StringBuffer(25); // init a buffer to work with
        infoSb.append("Entering parse( ");
        for (int i = 0; i < args.length; i++)
        {
            if (i < args.length)
                infoSb.append(args[i]).append(", ");
        }
        infoSb.append(")...");
        getLogger().debug(infoSb.toString());  // write the debug trace info...

        try
        {
            CommandLineParser parser = new GnuParser();
            // Any parse failure propagates unchanged to the caller.
            return parser.parse(getOptions(), args);
        }
        catch (Exception e)
        {
            throw e;
        }

    }

    /**
     * This method prints the usage statement.
     */
    @Override
    public void usage()
    {
        getLogger().trace("Entering usage()...");        
        displayHelp();
    }

    @Override
    public void detailUsage()
    {
        getLogger().trace("Entering detailUsage()...");
        StringBuffer usage = new StringBuffer("");
        usage.append("Detail usage message");
        System.out.println(usage.toString());
    }

    @Override
    public Options getOptions()
    {
        getLogger().trace("Entering getOptions()...");
        return _options;   
    }

    /** 
     * Returns the subclass set final success message, which will be null 
     * if the subclass has none.
     */
    public String getSuccessMessage()
    {
        return _successMessage;
    }

    /**
     * Looks up keyed strings from our localized string resource file.
     * 
     * @param lookup
     *            The key string to look up.
     * @return String The looked-up string or, if the key string was not found,
     *         then the key string itself.
     */
    protected String local(String lookup)
    {
        getLogger().trace("Entering local(" + lookup + ")...");        
        return local(lookup, _locale);
    }

    /**
     * Looks up keyed strings from our localized string resource file.
     * 
     * @param lookup
     *            The key string to look up.
     * @param locale
     *            The locale for which to do the lookup of the given string.
     * @return String The looked-up string or, if the key string was not found,
     *         then the key string itself.
     */
    protected String local(String lookup, Locale locale)
    {
        // If either the bundle or the key is missing, this returns the key with underscores turned
        // into spaces, e.g. "No_Such_Key" becomes "No Such Key". Each call looks the bundle up
        // again for the given locale.
        getLogger().trace("Entering local(" + lookup + ", " + locale + ")...");        
        ResourceBundle bundle = null;

        try
        {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
        }
        catch (MissingResourceException mre)
        {
            logger.warn("Couldn't lookup '" + lookup
                    + "', returning key string.");
            return lookup.replace('_', ' ');
        }

        try
        {
            return bundle.getString(lookup);
        }
        catch (MissingResourceException mre)
        {
            logger.warn("Couldn't lookup '" + lookup
                    + "', returning key string.");
            return lookup.replace('_', ' ');
        }

    }

    protected String local(String lookup, Locale locale, String parm1)
    {
        getLogger().trace("Entering local(" + lookup + ", " + locale + ", " + parm1 + ")...");        
        Object[] parms =
        {
            parm1
        };
        // The looked-up text is a MessageFormat pattern with parm1 as {0}, so single quotes in
        // bundle text follow MessageFormat quoting rules.
        return MessageFormat.format(local(lookup, locale), parms);
    }

    protected String local(String lookup, String parm1)
    {
        getLogger().trace("Entering local(" + lookup + ", " + parm1 + ")...");        
        Object[] parms =
        {
            parm1
        };
        return MessageFormat.format(local(lookup, _locale), parms);
    }

    /**
     * The logging variants always resolve in English, regardless of _locale, so log text stays in
     * one language.
     */
    protected String logging(String lookup)
    {
        getLogger().trace("Entering local(" + lookup + ")...");        
        return local(lookup, _english);
    }
    
    protected String logging(String lookup, String parm1)
    {
        getLogger().trace("Entering local(" + lookup + ", " + parm1 + ")...");        
        Object[] parms =
        {
            parm1
        };
        return MessageFormat.format(local(lookup, _english), parms);
    }
 
    @Override
    public abstract Logger getLogger();
    
    /** @return Locale  Returns the locale under which we're running. */
    @Override
    public Locale getLocale()
    {
        return _locale;
    }
    
    /** @param locale  Sets the Locale under which we're running. */
    @Override
    public void setLocale(Locale locale)
    {
        this._locale = locale;
    }

    /** @return boolean  Returns is-program-running-in-verbose-mode state. */
    public boolean isVerbose()
    {
        return _verbose;
    }
    
    /** 
     * Sets is-program-running-in-verbose-mode state. 
     * @param verbose boolean    If true, we're running in verbose mode.
     */
    public void setVerbose(boolean verbose)
    {
        this._verbose = verbose;
    }
    
    abstract public void displayHelp(); 
    
    abstract public void displayManPage();
    
    protected void setLogLevel(String logLevel) {
    	
		// A null value counts as "low". Then "high" maps to DEBUG, "medium" to INFO and "low" to
		// WARN. Any other name goes through Level.toLevel, e.g. "error" gives ERROR and an unknown
		// name gives INFO. The level is set on the root logger, so it affects every logger.
		String levelName = (null == logLevel) ? "low" : logLevel
				.trim().toLowerCase();

	    Level level = null;		

		if (levelName.equals("high")) {
			level = Level.DEBUG;
		} else if (levelName.equals("medium")) {
			level = Level.INFO;
		} else if (levelName.equals("low")) {
			level = Level.WARN;
		} else { // support a wider range of log4j string values
			level = Level.toLevel(levelName, Level.INFO);
			System.out.println("Log level (Log4J) set to: " + level);
		}
		
		Logger.getRootLogger().setLevel(level);

		getLogger().debug("Successfully set the log level to: " + level); 
	}


    /**
     * Configures Log4J (1.2) from log4j.properties in the conf directory and watches it
     * for changes; log4j.xml there is the web application's Log4j 2 configuration.
     */
    protected static void configureLog4J()
    {
        try
        {
            // These paths are true if the jar is on the bin directory
            File confDir     = null;
            File managerHome = null;
    
            // Default to two levels up from the working directory
            managerHome = new File(".." +FILE_SEPARATOR + "..");
            confDir     = new File(managerHome, CONF);

            // Check if that directory exists
            if (!confDir.isDirectory())
            {
                // The MANAGER_HOME system property is tried only when the default conf directory
                // does not exist.
                String where = System.getProperty("MANAGER_HOME");
                if((where!=null)&&(where.trim().length()>0))
                {
                    managerHome = new File(FileUtil.sanitizeFileName(where));
                    confDir     = new File(managerHome, CONF);
                }
            }
            if (!confDir.isDirectory())           
            {
                String where = System.getProperty("AFFINIUM_HOME");
                if((where!=null)&&(where.trim().length()>0))
                {
                    managerHome = new File(FileUtil.sanitizeFileName(where), MANAGER);
                    confDir     = new File(managerHome, CONF);
                }
            }
            
            final String LOG4J_PROPERTY_FILE = 	confDir + FILE_SEPARATOR + "log4j.properties";
            // The file is rechecked for changes every 5000 ms, so edits take effect while the tool
            // runs.
            final long DELAY_IN_MS = 5000;
            
            PropertyConfigurator.configureAndWatch(LOG4J_PROPERTY_FILE,
                    DELAY_IN_MS);
            
            logger.debug("Set Log4J using: " + LOG4J_PROPERTY_FILE);            
        }
        catch (Exception e)
        {
            // Failures are only printed, and the tool carries on with whatever logging setup is
            // already in place.
            System.out.println("configureLog4J(): Exception: " + e.getMessage());
        }                
    }

}
