package com.galrotor.manager.tools;

import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

/**
 * All Command Line Tools implement ICliTools
 */
public interface ICliTools {

    /**
     * Option with a help display.
     */
    public static final String SHORT_HELP_OPTION = "h";

    /**
     * Option to set the Locale.
     */
    public static final String SHORT_LOCALE_OPTION = "L";

    /**
     * Option with a logging.
     */
    public static final String SHORT_LOGGING_OPTION = "l";

    /**
     * Option to display the man page.
     */
    public static final String SHORT_MAN_OPTION = "m";

    /**
     * Option with a verbose message.
     */
    public static final String SHORT_VERBOSE_OPTION = "v";

    /**
     * Option with an application.
     */
    public static final String SHORT_APPLICATION_OPTION = "a";

    /**
     * An option with an argument.
     */
    public static final boolean HAS_ARGUMENT = true;

    /**
     * An option with no argument.
     */
    public static final boolean HAS_NO_ARGUMENT = false;

    /**
     * Localization file.
     */
    public static final String BUNDLE_NAME = "resourcebundles/tools";

    /**
     * Default log4j properties file.
     */
    public static final String LOG4J_DEFAULT_PROPERTY_FILE = "log4j.properties";

    /*
     * logging type used as arguments to the -l flag
     */
    /**  high logging level.*/
    public static final String HIGH_LEVEL = "high";
    /**  medium logging level.*/
    public static final String MEDIUM_LEVEL = "medium";
    /**  low  logging level.*/
    public static final String LOW_LEVEL = "low";

    /**  all logging level.*/
    public static final String ALL_LEVEL = "all";
    /**  debug logging level.*/
    public static final String DEBUG_LEVEL = "debug";
    /**  error logging level.*/
    public static final String ERROR_LEVEL = "error";
    /**
     * fatal logging level.
     */
    public static final String FATAL_LEVEL = "fatal";
    /**
    * info logging level.
    */
    public static final String INFO_LEVEL = "info";
    /**
    * off logging level.
    */
    public static final String OFF_LEVEL = "off";
    /**
    * trace logging level.
    */
    public static final String TRACE_LEVEL = "trace";
    /**
    * warn logging level.
    */
    public static final String WARN_LEVEL = "warn";

    /**
     * this method is used to parse argument.
     *
     * @param args
     *            String[]
     * @return CommandLine value.
     * @throws Exception
     *             the exception
     */
    public abstract CommandLine parse(String[] args) throws Exception;

    /**
     * Add Options that exist for all tools.
     */
    public abstract void setCommonOptions();

    /**
     * Add Options that exist for particular commands.
     */
    public abstract void setSpecificOptions();

    /**
     * Get the Options.
     *
     * @return Options.
     */
    public abstract Options getOptions();

    /**
     * Process args and perform the command.
     *
     * @param args
     *            String[].
     * @throws Exception
     *             the exception.
     */
    public abstract void execute(String[] args) throws Exception;

    /**
     * Display usage information.
     */
    public abstract void usage();

    /**
     * Document main help entries. Details about the different usages, the mandatory parameters.
     */
    public abstract void detailUsage();

    /**
     * Get the Logger.
     *
     * @return logger.
     */
    public abstract Logger getLogger();

    /**
     * Get the Locale.
     *
     * @return Locale.
     */
    public abstract Locale getLocale();

    /**
     * Set the Locale.
     * @param locale
     *          Locale.
     */
    public abstract void setLocale(Locale locale);

    /**
     * Get the command name.
     *
     * @return command name.
     */
    public abstract String getCommandName();
}
