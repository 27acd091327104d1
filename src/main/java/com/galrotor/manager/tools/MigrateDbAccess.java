package com.galrotor.manager.tools;

import com.galrotor.manager.configuration.BootstrapConfiguration;
import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.utils.i18n.LocaleHelper;

import java.io.File;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Command line tool that migrates the database access settings of the manager home.
 *
 */
public class MigrateDbAccess extends AbstractCliTools {
	private static final Logger logger = Logger.getLogger(MigrateDbAccess.class);
    /**
     * Help page key refer in tools.properties.
     */
    protected static final String MIGRATE_DB_ACCESS_HELP_PAGE = "EncryptPasswords.HelpPage";
    /**
     * Description key of the -d option.
     */
    protected static final String MIGRATE_DB_ACCESS_ENCRYPT_DB_PW_OPTION = "EncryptPasswords.encryptDbPwOption";
    /**
     * Man page key refer in tools.properties.
     */
    protected static final String MIGRATE_DB_ACCESS_MAN_PAGE = "EncryptPasswords.ManPage";
    /**
     * Migration completed message.
     */
    protected static final String MIGRATE_DB_ACCESS_SUCCESS = "EncryptPasswords.encryptedSuccessfully";
    /**
     * The MigrateDbAccess command.
     */
    public static final String MIGRATE_DBACCESS_COMMAND = "migrateDbAccess";
    /**
     * Manager Home argument.
     */
    protected static final String MANAGER_HOME_ARG = "managerHome";
    /**
     * Command line short option.
     */
    public static final String D_OPTION = "d";
    /**
     * Platform home variable.
     */
    private static String platformHome;

    /**
     * Default constructor.
     *
     * @throws Exception
     *             the exception.
     */
    public MigrateDbAccess() throws Exception {
        // The constructor registers the common options before the -d option, so both sets are in
        // place before execute parses anything.
        super();
        logger.trace("Entering EncryptPassword()...");

        setCommonOptions();

        setSpecificOptions();
    }

    /**
     * Get Platform Home.
     *
     * @return String.
     */
    public static String getPlatformHome() {
        return MigrateDbAccess.platformHome;
    }

    /**
     * Set platform home.
     *
     * @param platformHome
     *            String.
     */
    public static void setPlatformHome(String platformHome) {
        MigrateDbAccess.platformHome = platformHome;
    }

    /**
     * Options associated with the MigrateDbAccess command.
     */
    @Override
    public void setSpecificOptions() {
        logger.trace("Entering EncryptPassword.setSpecificOptions()...");

        OptionBuilder.withArgName(MANAGER_HOME_ARG);
	    OptionBuilder.hasArg();
	    OptionBuilder.withDescription(local(MIGRATE_DB_ACCESS_ENCRYPT_DB_PW_OPTION));
        Option dbPwdOption = OptionBuilder.create(D_OPTION);
        _options.addOption(dbPwdOption);
    }

    /**
     * Execute the command.
     *
     * @param args
     *            String[]
     * @throws Exception
     *             the exception.
     */
    @Override
    public void execute(String[] args) throws Exception {
       logger.trace("Entering EncryptPassword.execute(args)...");

        if (logger.isDebugEnabled()) {
            StringBuffer infoSb = new StringBuffer(25);
            infoSb.append("Entering execute( ");
            for (int i = 0; i < args.length; i++) {
                infoSb.append(args[i]).append(", ");
            }
            infoSb.append(")...");
            logger.debug(infoSb.toString());
        }

        try {
			// The platform home is read from the bootstrap configuration on every run and stored
			// with a trailing file separator, so callers of getPlatformHome can append a file name
			// directly. The stored value is static and is shared by every instance.
			String platformHome = BootstrapConfiguration.getInstance().getPlatformHome();
			logger.debug("platformHome: " + platformHome);
			setPlatformHome(platformHome + File.separator);
        	logger.debug("getPlatformHome(): " + getPlatformHome());
            // Parsing happens after the platform home is set, so a parse failure still leaves
            // getPlatformHome populated.
            CommandLine commandLine = parse(args);

           // A bad or absent locale argument only prints a message; execution continues with the
           // current locale.
           if (commandLine.hasOption(ICliTools.SHORT_LOCALE_OPTION)) {
                String localeString = commandLine.getOptionValue(ICliTools.SHORT_LOCALE_OPTION);
                if (localeString != null) {
                    Locale locale = LocaleHelper.getLocale(localeString);
                    setLocale(locale);
                } else {
                    System.out.println(local("Error.BadLocale"));
                }
	        }

            // Without -l the log level is forced to warn, so a level configured elsewhere is
            // overridden on every run.
            if (commandLine.hasOption(ICliTools.SHORT_LOGGING_OPTION)) {
                String logLevel = commandLine.getOptionValue(ICliTools.SHORT_LOGGING_OPTION);
                setLogLevel(logLevel);
            } else {
                setLogLevel(ICliTools.WARN_LEVEL);
            }
            if (commandLine.hasOption(ICliTools.SHORT_VERBOSE_OPTION)) {
                setVerbose(true);
            }

            // The -d option takes precedence over -h and -m; when -d is present, help and man
            // pages are never shown.
            if (commandLine.hasOption(D_OPTION)) {
	            	String managerHome = commandLine.getOptionValue(D_OPTION);
	            	// The manager home passed here is the raw -d value, with no separator
	            	// appended.
	            	DbAccessManager.getInstance().migrateDbAccess(managerHome);
	                System.out.println("migration successfull");
            } else if (commandLine.hasOption(ICliTools.SHORT_HELP_OPTION)) {
            	 displayHelp();
            } else if (commandLine.hasOption(ICliTools.SHORT_MAN_OPTION)) {
            	displayManPage();
            } else {
            	logger.error("ERROR: Invalid syntax! ");
                System.out.println(local("Error.ParseError") + "\n");
                usage();
            }
        } catch (ParseException pe) {
			logger.error("Error parsing command line: " + pe.getMessage());
	        System.out.println(local("Error.ParseError") + "\n");
	        usage();

	        logger.debug(pe);

	        if (this.isVerbose()) {
	            pe.printStackTrace();
	        }

	    } catch (Exception e) {
	    	logger.error("Couldn't execute the command. Cause: " + e.getMessage());
	    	System.out.println(local("Error.CommandFailed"));
	        logger.debug(e);
	        if (this.isVerbose()) {
	            e.printStackTrace();
	        }
	        throw e;
	    }
    }

    /**
     * Document main help entries. Details about the different usages, the mandatory parameters.
     */
    @Override
    public void detailUsage() {
        logger.trace("Entering EncryptPassword.detailUsage()...");

        StringBuffer usage = new StringBuffer("");
        usage.append("Detail usage message");

        System.out.println(usage.toString());
    }

    /**
     * @return the logger.
     */
    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Provide the help message describing the command.
     */
    @Override
    public void displayHelp() {
        logger.trace("Entering EncryptPassword.displayHelp()...");
        System.out.println("migrateDbAccess -d <managerHome>");
    }

    /**
     * Provide general command information.
     */
    @Override
    public void displayManPage() {
        logger.trace("Entering EncryptPassword.displayManPage()...");
        System.out.println(local(MIGRATE_DB_ACCESS_MAN_PAGE));
    }

    /**
     * The command this class provides functions for.
     *
     * @return the command name.
     */
    @Override
    public String getCommandName() {
        logger.trace("Entering EncryptPassword.getCommandName()...");
        return MigrateDbAccess.MIGRATE_DBACCESS_COMMAND;
    }

    /**
     * Safe entry point, configure Cinco, parse command line, switch to command.
     *
     * @param args
     *            String[]
     * @throws Exception
     *             the exception
     */
    public static void main(String[] args) throws Exception {
        // Log4j is configured and the context is loaded before the tool is constructed, because
        // the constructor already logs and localizes option descriptions.
        try {
            AbstractCliTools.configureLog4J();
            AbstractCliTools.loadContext();

            MigrateDbAccess migrateDbAccess = new MigrateDbAccess();
            migrateDbAccess.execute(args);
        } catch (Exception ex) {
            logger.error(ex);
            System.exit(-1);
        }

        // This line is reached only when no exception escaped execute, and execute catches only
        // parse errors itself, so exit status -1 comes from setup, construction or a failed command.
        System.exit(0);
    }

    /**
     * Entry point that rethrows failures instead of exiting the JVM.
     *
     * @param args
     *            String[]
     * @throws Exception
     *             the exception
     */
    public static void mainForIA(String[] args) throws Exception {
        // This entry point does the same setup as main but leaves the JVM running, and rethrows
        // any exception after logging it.
        try {
            AbstractCliTools.configureLog4J();
            AbstractCliTools.loadContext();

            MigrateDbAccess migrateDbAccess = new MigrateDbAccess();
            migrateDbAccess.execute(args);
        } catch (Exception ex) {
             logger.error(ex);

             throw ex;
         }
    }
}
