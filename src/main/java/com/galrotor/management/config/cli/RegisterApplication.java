package com.galrotor.management.config.cli;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.ConfigurationCheckedException;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;
import com.pridaria.auth.install.AbstractCliTools;
import com.galrotor.manager.web.auth.util.LocaleHelper;

import java.io.File;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Registers or unregisters the Manager configuration of a
 * particular product installation.<br> A user can register an application
 * using either the <em>regapp</em> command or <em>configtool</em>. If the
 * XML file is not in the format expected here, the user is asked to try
 * configtool instead.
 */
public class RegisterApplication extends AbstractCliTools {
	private static Logger logger = Logger.getLogger(RegisterApplication.class);
	
	// Keys for the text blocks in the RegisterApplication ResourceBundle
	// file.
	protected static final String REGISTER_APPLICATION_MAN_PAGE = "RegisterApplication.ManPage";
	protected static final String REGISTER_APPLICATION_HELP_PAGE = "RegisterApplication.HelpPage";
	protected static final String REGISTER_APPLICATION_FAILURE = "RegisterApplication.Failure";
	protected static final String REGISTER_APPLICATION_XMLINPUT_NEW = "RegisterApplication.XMLInputNew";
	protected static final String REGISTER_APPLICATION_CONFIGURATION_ELEMENT = "configuration";

	// Option keys..
	protected static final String R_OPTION = "r";
	protected static final String U_OPTION = "u";
	protected static final String F_OPTION = "f";
	protected static final String I_OPTION = "i";
	protected static final String Z_OPTION = "z";

	protected static final String REGAPP_COMMAND = "regapp";

	public RegisterApplication() {
		logger.trace("Entering RegisterApplication()...");
		
		setCommonOptions();
		setSpecificOptions();
	}

	/**
	 * Register application
	 * @param id the ID of the application, or null for the Id in the file
	 * @param file  The file containing the XML
	 * @param force force the registration
	 * @return true if registration was successful, false otherwise
	 * @throws ConfigurationCheckedException if there was a problem registering the application
	 */
	public boolean registerApplication(String id, String file, boolean force) throws ConfigurationCheckedException {
		// A null file is rejected before any parsing, so the XML builder never sees a null path.
		if(file==null)
			throw new ConfigurationCheckedException("Application registration requires a file");
		
		// The file path may be relative to the working directory or absolute; existence is checked
		// here so a missing file yields a clear message instead of a parser error.
		File appFile = new File(file);
		if (!appFile.exists())
			throw new ConfigurationCheckedException(appFile.getAbsolutePath() + " does not exist");

			logger.info("Registering application...");
			logger.info("Using contents of file " + file);

			SAXBuilder builder = new SAXBuilder();
			Document doc = null;

		try {
			// Any parse or I/O failure is wrapped, with the original message kept, so callers only
			// handle ConfigurationCheckedException.
			doc = builder.build(file);
		}
		catch(Exception e) {
			throw new ConfigurationCheckedException("There was a problem reading the application file " + file + ":\n" + e.getMessage(), e);
		}

		
		
		// The root element must be named "configuration", case-insensitively; any other root means
		// the file belongs to configtool, so the user is pointed there and the method returns
		// false rather than throwing.
		if (!doc.getRootElement().getName().equalsIgnoreCase(REGISTER_APPLICATION_CONFIGURATION_ELEMENT)) {
	    	logger.debug("File " + file + " does not contain valid XML for the regapp utility.\n" +
	    			"Please try registering the product via the configtool utility: configtool -i -f< file name>.");
			System.out.println( local(REGISTER_APPLICATION_XMLINPUT_NEW, file) );
			return false;
		}

		// When an id is given it wins over the root category name and is written into the
		// category, so the registered tree and the client share one name.
		Category categoryRoot = Protocol2XmlConverter.createCategory(doc);
		// if -i arg was given, override the id
		if(id == null)
			id = categoryRoot.getCategoryName();
		else
			//override the root XML category name with the id.
			categoryRoot.setName(id);
		
		// The id may come from either source, but an empty or whitespace-only name is rejected
		// before a client is created for it.
		if(id == null || id.trim().equals(""))
			throw new ConfigurationCheckedException("Please include the application ID either in the file or as the -id option");
		ConfigurationClient configurationClient = ConfigurationClientFactory.createConfigurationClient(id);
		// The force flag is passed through as the overwrite argument; without it an existing
		// configuration is not replaced.
		configurationClient.registerConfiguration(categoryRoot, force);
		logger.info("Registration completed");
		return true;
	}

	/**
	 * Removes an application and all its information.
	 *
	 * @param 	id	The ID of the application whose information will be
	 *			remove.
	 * @param   unregisterAll Unregister all applications
	 * @return true if successful, false otherwise
	 * @throws ConfigurationCheckedException if there was a problem unregistering the
	 * application
	 */
	public static boolean unregisterApplication(String id, boolean unregisterAll) throws ConfigurationCheckedException {
		logger.trace("Entering unregiterApplication()...");
		
		// The -i and -a choices exclude each other; both set, or neither set, prints a message and
		// returns false without touching any configuration.
		if(id != null && unregisterAll) {
    		logger.debug("Specify either the -i option or the -a option, but not both.");
			System.out.println("Specify either the -i option or the -a option, but not both.");
			return false;
		}

		if(id == null && !unregisterAll) {
			logger.debug("Specify the -i option");
			System.out.println("Specify the -i option");
			return false;
		}
		
		logger.info("Unregistering application...");

		if(id != null) {
			logger.info("Using id " + id);
		} else if(unregisterAll) {
			logger.info("Unregistering all applications");
		}
		// The Manager application's own configuration is never removed here. This check reaches a
		// null id when unregisterAll is true, so that path ends in an exception.
		if(id.equals("Manager")) {
    		logger.error("Asked to remove Manager application information. Finishing without removing application.");

			return false;
		}

		ConfigurationClient configurationClient = ConfigurationClientFactory.createConfigurationClient(id);

		// see if the id exists first
		Category app = configurationClient.getApplicationCategory("/");
		if(app.getCategories().isEmpty() && app.getProperties().isEmpty()) {
			logger.error("Application " + id + " does not exist.");
			return false;
		}
		
		configurationClient.unregisterConfiguration();
		logger.info("Unregistration completed");
		return true;
	}

	/**
	 * Sets the specific options supported by this command. <P>Valid
	 * options are:
	 * <PRE>
	 * -r Registers an application's configuration with Manager.
	 * -u Removes an application's configuration from Manager.
	 * -i Indicates an ID to use with the -r or -u options.
	 * -f Use with -r to force the operation.
     * -z Optionally override the AFFINIUM_HOME environment variable
	 *</PRE>
	 */
	@Override
	public void setSpecificOptions() {
		logger.trace("Entering setSpecificOptions()...");

		// OptionBuilder keeps static state between calls, so each option's with/has calls must
		// come right before its create call, with nothing interleaved.
		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Registers an application's configuration with Manager." +
                                      "File should be in the standard XML category format.\n" +
                                      "The file must either have the GUID in the root category,\n" +
                                       "or the -i option must be supplied. The -i option takes\n" + 
                                       "precedence over the ID in the XML if it is present.\n" + 
                                       "The file argument may be relative to the current working\n" + 
                                       "directory or may be a full path. By default, this command\n" + 
                                       "will not overwrite an existing configuration, but you may\n" + 
                                       "use the -f option to force an overwrite.\n");
		// -r takes the XML file path as its argument, so the file is read from this option's
		// value.
		Option registerOption = OptionBuilder.create(R_OPTION);
		_options.addOption(registerOption);

		Option unregisterOption = new Option(U_OPTION, "Remove an application's configuration from Manager.\n" +
                                                       "Must be used in conjunction with the -i option.");
		_options.addOption(unregisterOption);
                                                       

		OptionBuilder.hasArg();
		OptionBuilder.withArgName("appID ");                                                       
		OptionBuilder.withDescription("Indicates an ID to use with the -r or -u options.");
		Option idOption = OptionBuilder.create(I_OPTION);
		_options.addOption(idOption);
		
		Option forceOption = new Option(F_OPTION, "Use with -r to force the operation.");
		_options.addOption(forceOption);


		OptionBuilder.hasArg();                                                       
		OptionBuilder.withArgName("dir");
		OptionBuilder.withDescription("Optionally override the AFFINIUM_HOME environment variable");
		Option affiniumHomeOption = OptionBuilder.create(Z_OPTION);
		_options.addOption(affiniumHomeOption);		
	}

	/**
	 * Executes the commands by calling the appropriate
	 * flow process block, displaying usage info in the case that
	 * an error occurs.
	 * @param args as required by cli-tools.
	 */
	@Override
	public void execute(String[] args) throws Exception {
		// The array is concatenated directly, so the trace shows the array's identity rather than
		// its contents.
		logger.trace("Entering execute(" + args + ")...");

		String file = null;
		String id = null;

		try {
			CommandLine commandLine = this.parse(args);

			// Handle common flags.
			if (commandLine.hasOption("L")) { // Alternate Locale.
				String localeString = commandLine.getOptionValue("L");
				if (localeString != null) {
					Locale locale = LocaleHelper.getLocaleFromString(localeString);
					this.setLocale(locale);
				} else {
					System.out.println(local("Error.BadLocale"));
				}
			}
			if (commandLine.hasOption("l")) { // Set loglevel.
				String logLevel = commandLine.getOptionValue("l");
				this.setLogLevel(logLevel); 
			} 
			if (commandLine.hasOption("v")) // Display verbose.
				this.setVerbose(true);



			// Now, the specific commands.
			if (commandLine.hasOption(R_OPTION)) { // Register application
				id = commandLine.getOptionValue(I_OPTION);
                file = commandLine.getOptionValue(R_OPTION);
                boolean force = commandLine.hasOption(F_OPTION);
				if(RegisterApplication.this.registerApplication(id, file, force)) {
					System.out.println(local("Success.completed"));
				}
			} else if (commandLine.hasOption(U_OPTION)) { 
				// Unregister an application
				id = commandLine.getOptionValue(I_OPTION);
				// -u always passes false for unregisterAll, so the "all" branch of
				// unregisterApplication is never taken from the command line.
				if(RegisterApplication.unregisterApplication(id, false)) {
					System.out.println(local("Success.completed"));
				}
			} else if (commandLine.hasOption("h")) { // Help flag given.
				this.displayHelp();
			} else if (commandLine.hasOption("m")) { // Man-page flag given.
				this.displayManPage();
			} else { // Invalid, print both the error message, and usage.
				// Fall through condition.
	    		logger.error("ERROR: Invalid syntax! ");
	    		System.out.println(local("Error.ParseError") + "\n");
				this.usage();
			}
		} catch (ParseException pe) {
    		logger.error("Error parsing command line: " + pe.getMessage());
			this.usage();
		}
	}

	@Override
	public void detailUsage() {
		logger.trace("Entering detailUsage()...");
		
		StringBuffer usage = new StringBuffer("");
		usage.append("Detail usage message");
		System.out.println(usage.toString());
	}

	@Override
	public Logger getLogger() {
		logger.trace("Entering getLogger()...");
		
		return logger;
	}

	@Override
	public void displayHelp() {
		logger.trace("Entering displayHelp()...");

		System.out.println(this.local(REGISTER_APPLICATION_HELP_PAGE));
	}

	@Override
	public void displayManPage() {
		logger.trace("Entering displayManPage()...");

		System.out.println(this.local(REGISTER_APPLICATION_MAN_PAGE));
	}

	@Override
	public String getCommandName() {
		logger.trace("Entering getCommandName()...");

		return REGAPP_COMMAND;
	}

	public static void main(String[] args) throws Exception {
		// Log4j must be configured before construction, because the constructor already logs.
		AbstractCliTools.configureLog4J();

		RegisterApplication registerApplication = new RegisterApplication();
		registerApplication.execute(args);
	}
}
