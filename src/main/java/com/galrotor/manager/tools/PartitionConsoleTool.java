/*
 * Parses partitionTool arguments and, when -c is given, clones a source partition (-s) into a
 * target (-n) through RoleManager, then copies dashboard portlets for a newly created target. The
 * constructor registers the options in _options, and execute parses against them, may rebuild them
 * for a requested locale, and then runs the clone, help or man branch. Before the clone,
 * RoleManager is told about an existing target and any chosen application, so those calls must
 * come first. Every failure is logged, followed by usage, and rethrown, so main exits with -1.
 */
package com.galrotor.manager.tools;

import com.galrotor.dashboard.DashboardManager;
import com.galrotor.dashboard.DashboardManagerImpl;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;

import java.io.PrintWriter;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * The partitionTool command adds the ability to create and clone partitions.
 *
 */
public class PartitionConsoleTool extends AbstractCliTools {
    /**
     * Clone failed.
     */
    protected static final String PARTITION_CONSOLE_TOOL_CLONE_FAILED = "PartitionConsoleTool.cloneFailed";

    /*
     * Command line options for partitionTool
     */
    /**
     * User.
     */
    protected static final String PARTITION_CONSOLE_TOOL_USER_OPTION = "PartitionConsoleTool.userOption";
    /**
     * Group.
     */
    protected static final String PARTITION_CONSOLE_TOOL_GROUP_OPTION = "PartitionConsoleTool.groupOption";
    /**
     * Description.
     */
    protected static final String PARTITION_CONSOLE_TOOL_DESCRIPTION_OPTION = "PartitionConsoleTool.descriptionOption";
    /**
     * Name.
     */
    protected static final String PARTITION_CONSOLE_TOOL_NAME_OPTION = "PartitionConsoleTool.nameOption";
    /**
     * Source.
     */
    protected static final String PARTITION_CONSOLE_TOOL_SOURCE_OPTION = "PartitionConsoleTool.sourceOption";
    /**
     * Clone.
     */
    protected static final String PARTITION_CONSOLE_TOOL_CLONE_OPTION = "PartitionConsoleTool.cloneOption";
    /**
     * List.
     */
    protected static final String PARTITION_CONSOLE_TOOL_LIST_OPTION = "PartitionConsoleTool.listOption";
    /**
     * Application.
     */
    protected static final String PARTITION_CONSOLE_TOOL_APPLICATION_OPTION = "PartitionConsoleTool.applicationOption";
    /**
     * Listing All Partitions.
     */
    protected static final String PARTITION_TOOL_LISTING_ALL_PARTITIONS = "PartitionConsoleTool.listingAllPartitions";
    /**
     * Man page.
     */
    protected static final String PARTITION_CONSOLE_TOOL_MAN_PAGE = "PartitionConsoleTool.ManPage";
    /**
     * Help page.
     */
    protected static final String PARTITION_CONSOLE_TOOL_HELP_PAGE = "PartitionConsoleTool.HelpPage";
    /**
     * Clone target not specified.
     */
    protected static final String PARTITION_CONSOLE_TOOL_CLONE_TARGET_NOT_SPECIFIED = "PartitionConsoleTool.cloneTargetNotSpecified";
    /**
     * Clone source not specified.
     */
    protected static final String PARTITION_CONSOLE_TOOL_CLONE_SOURCE_NOT_SPECIFIED = "PartitionConsoleTool.cloneSourceNotSpecified";

    /*
     * Command line argument keys for partitionTool
     */
    /**
     * Description argument.
     */
    protected static final String DESCRIPTION_ARG = "description";
    /**
     * User name argument.
     */
    protected static final String USER_ARG = "user";
    /**
     * Group name argument.
     */
    protected static final String GROUP_ARG = "group";
    /**
     * Name argument.
     */
    protected static final String NAME_ARG = "name";
    /**
     * Source argument.
     */
    protected static final String SOURCE_ARG = "source";
    /**
     * Application argument.
     */
    protected static final String APPLICATION_ARG = "application";
    /**
     * The logger.
     */
    private static Logger logger = Logger.getLogger(PartitionConsoleTool.class);
    /**
     * Source.
     */
    protected static final String OPTION_SOURCE = "s";
    /**
     * Name.
     */
    protected static final String OPTION_NAME = "n";

    /**
     * Description.
     */
    protected static final String OPTION_DESCRIPTION = "d";

    /**
     * group.
     */
    protected static final String OPTION_GROUP = "g";

    /**
     * user.
     */
    protected static final String OPTION_USER = "u";

    /**
     * Clone.
     */
    protected static final String OPTION_CLONE = "c";

    /**
     * Application.
     */
    protected static final String OPTION_APPLICATION = "a";
    /**
     * specifies a command name.
     */
    protected static final String PARTITION_TOOL_COMMAND = "partitionTool";

    /**
     * Default constructor.
     */
    public PartitionConsoleTool() {
        super();
        // Common options are registered before the tool-specific ones; both land in the shared
        // _options that parse reads in execute.
        setCommonOptions();

        setSpecificOptions();
    }

    /**
     * Execute the 'clone' command.
     *
     * @param sourcePartitionName
     *            String.
     * @param newPartitionName
     *            String.
     * @param partitionDescription
     *            String.
     * @param adminGroupName
     *            String.
     * @param adminUserName
     *            String.
     * @param namePostfix
     *            String.
     * @throws DbAccessException
     *             -
     * @throws DatamodelException
     *             -
     * @return newRole Role.
     */
    public Role cloneCommand(String sourcePartitionName, String newPartitionName, String partitionDescription,
                             String adminGroupName, String adminUserName, String namePostfix) throws DbAccessException,
                             DatamodelException {
    	logger.trace("Entering cloneCommand(" + sourcePartitionName + ", " + newPartitionName + ", "
                     + partitionDescription + ")...");
        // namePostfix is passed through untouched; any flags set earlier on RoleManager
        // (application, existing target) must already be in place when this call runs.
        Role clone = RoleManager.getInstance().clonePartition(sourcePartitionName, newPartitionName,
                                                              partitionDescription, adminGroupName, adminUserName,
                                                              namePostfix);
        logger.debug("Partition [" + newPartitionName + "] created successfully");
        return clone;
    }

    /**
     * Descriptions come from local(), so they follow whatever _locale holds at call time; execute
     * calls this again after a locale change.
     */
    @Override
    public void setSpecificOptions() {
        // -c
        Option option;
        // -c is a flag with no argument and uses its short letter as its long name too; the other
        // options take an argument and use the *_ARG names as long names.
        Option cloneOption = new Option(OPTION_CLONE, OPTION_CLONE, false,
                                        local(PARTITION_CONSOLE_TOOL_CLONE_OPTION));
        _options.addOption(cloneOption);

        // -s
        option = new Option(OPTION_SOURCE, SOURCE_ARG, ICliTools.HAS_ARGUMENT,
                             local(PARTITION_CONSOLE_TOOL_SOURCE_OPTION));
        _options.addOption(option);

        // -n
        option = new Option(OPTION_NAME, NAME_ARG, ICliTools.HAS_ARGUMENT,
                             local(PartitionConsoleTool.PARTITION_CONSOLE_TOOL_NAME_OPTION));
        _options.addOption(option);

        // -d
        OptionBuilder.withArgName(DESCRIPTION_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(PARTITION_CONSOLE_TOOL_DESCRIPTION_OPTION));
        // OptionBuilder keeps withArgName, hasArg and withDescription in static fields until
        // create consumes and resets them, so those calls must directly precede create; unlike its
        // neighbours, -d gets no long name.
        Option dOption = OptionBuilder.create(OPTION_DESCRIPTION);
        _options.addOption(dOption);

        // -g
        option = new Option(OPTION_GROUP, GROUP_ARG, ICliTools.HAS_ARGUMENT,
                             local(PARTITION_CONSOLE_TOOL_GROUP_OPTION));
        _options.addOption(option);

        // -u
        option = new Option(OPTION_USER, USER_ARG, ICliTools.HAS_ARGUMENT,
                             local(PARTITION_CONSOLE_TOOL_USER_OPTION));
        _options.addOption(option);

        // -a
        option = new Option(OPTION_APPLICATION, APPLICATION_ARG, ICliTools.HAS_ARGUMENT,
                             local(PARTITION_CONSOLE_TOOL_APPLICATION_OPTION));
        _options.addOption(option);
    }

    @Override
    public void execute(String[] args) throws Exception {
        // Each value stays null when its option is absent, and null is what gets passed on to
        // RoleManager and printed in the success message.
        String sourceName = null;
        String application = null;
        String partitionName = null;
        String description = null;
        String adminUserName = null;
        String adminGroupName = null;
        try {

            // This first parse uses the options built in the current locale; it may be redone
            // below once -l (or the common locale option) is read.
            CommandLine commandLine = parse(args);
            // Autoflush is on, so each println reaches stdout immediately, in step with the
            // System.out lines printed elsewhere.
            PrintWriter writer = new PrintWriter(System.out, true);

            if (commandLine.hasOption(ICliTools.SHORT_LOCALE_OPTION)) {
                String localeString = commandLine.getOptionValue(ICliTools.SHORT_LOCALE_OPTION);
                if (localeString != null) {
                    // The limit of 3 keeps any extra underscores in the variant: "fr_CA" gives
                    // Locale("fr","CA",""), "de" gives Locale("de","",""), and "en_US_a_b" gives
                    // language en, country US, variant "a_b".
                    String[] localeParts = localeString.split("_", 3);
                    _locale = new Locale(localeParts[0], ((localeParts.length > 1) ? localeParts[1] : ""),
                                         ((localeParts.length > 2) ? localeParts[2] : ""));
                    // Options are rebuilt so their descriptions use the new locale, and args are
                    // parsed again so commandLine reflects that rebuilt option set.
                    setCommonOptions();
                    setSpecificOptions();
                    commandLine = parse(args);
                } else {
                    logger.error(local("Error.BadLocale"));
                }
            }

            // Unlike some sibling tools, no default level is set here when the option is absent.
            if (commandLine.hasOption(ICliTools.SHORT_LOGGING_OPTION)) {
            	String logLevel = commandLine.getOptionValue(ICliTools.SHORT_LOGGING_OPTION);
                setLogLevel(logLevel);
            }

            // Runs after the level is applied, so the trace line honours a level given on this
            // command line.
            if (logger.isTraceEnabled()) {
                logger.trace("Entering execute(args)...");
            }

            if (commandLine.hasOption(ICliTools.SHORT_VERBOSE_OPTION)) {
                setVerbose(true);
            }

            // A clone requires both -s and -n; if either is missing, nothing is cloned.
            if (commandLine.hasOption(OPTION_CLONE)) {
                // -d and -a are read before -n is checked; if -n is missing they are simply
                // discarded when the ParseException is thrown.
                if (commandLine.hasOption(OPTION_SOURCE)) {
                    sourceName = commandLine.getOptionValue(OPTION_SOURCE);
                    if (commandLine.hasOption(OPTION_DESCRIPTION)) {
                        description = commandLine.getOptionValue(OPTION_DESCRIPTION);
                    }

                    if (commandLine.hasOption(OPTION_APPLICATION)){
                    	application = commandLine.getOptionValue(OPTION_APPLICATION);
                    }

                    if (commandLine.hasOption(OPTION_NAME)) {
                        partitionName = commandLine.getOptionValue(OPTION_NAME);
                        if (commandLine.hasOption(OPTION_GROUP)) {
                            adminGroupName = commandLine.getOptionValue(OPTION_GROUP);
                        }
                        if (commandLine.hasOption(OPTION_USER)) {
                            adminUserName = commandLine.getOptionValue(OPTION_USER);
                        }
                        // Always empty here, so RoleManager receives no postfix from this tool.
                        String namePostfix = "";
                        try {
                        	Role clonePartition = null;
                        	RoleManager roleManager = RoleManager.getInstance();
                        	// Looks up the target name before cloning; a non-null result switches
                        	// the run into the existing-partition path and later suppresses the
                        	// portlet copy.
                        	Role partitionExist = RoleManager.getInstance().getRoleByName(partitionName);
                        	// cloneApplication
                        	if(application != null){
                        		// Only entered when -a was given; an unrecognised name yields null
                        		// from validateApplication, and that null is handed to
                        		// setPartitionCloneApplication as is.
                        		ApplicationEnum cloneApplication = validateApplication(application);
                        		roleManager.setPartitionCloneApplication(cloneApplication);
                        	}

                           // These flags are set on the RoleManager instance obtained above,
                           // before cloneCommand runs, so the clone call sees the target as
                           // already present.
                           if(partitionExist != null){
                                roleManager.isPartitionExist(true);
                                roleManager.setTargetPartition(partitionExist);
                            }

                            User adminUser = null;
                            // The admin user is fetched only to choose between the "updated" and
                            // "created" messages below; cloneCommand receives the name, not this
                            // object.
                            if (adminUserName != null) {
                            	UserManager userManager = UserManager.getInstance();
                            	adminUser = userManager.getUserByName(adminUserName);
                           }

                            clonePartition = cloneCommand(sourceName, partitionName, description, adminGroupName, adminUserName, namePostfix);

                            //Clone USm active Portlets for new partition
                            long newClonePartionId = clonePartition.getId();
                           logger.debug("Cloning the USM Active Portlets for new Partition ["+clonePartition.getDisplayName()+"] started with Id ["+newClonePartionId+"]");
                          // Active portlets are copied from the role named "partition1"; if that
                          // role is absent, the copy is skipped and only a debug line is logged.
                          String roleName="partition1";
                           Role roleByName = RoleManager.getInstance().getRoleByName(roleName);
                           if(roleByName != null){
                        	   logger.debug("Default partition name is ["+roleByName.getDisplayName()+"]  and Id ["+roleByName.getId()+"]");
                        	   DashboardManager instance = DashboardManagerImpl.getInstance();
                        	   // The copy runs only when the target did not exist before the
                        	   // clone; for an existing target nothing is copied, whether or not
                        	   // "partition1" was found.
                        	   if(partitionExist == null)
                        	   {
                        	   instance.cloneUsmActivePortletsForNewPartion(newClonePartionId,roleByName.getId());
                        	   logger.debug("Active portlets duplicated successfully for new partition");
                        	   }}
                        	   else{
                        	   logger.debug("Default partition not found with name [partition1] so usm_active_portlets can't be cloned.");
                        }
                            //End Dashboarding
                            
                            if(partitionExist != null && adminUser !=null){
                              // "Updated" needs both an existing target and a found admin user: an
                              // existing target given without -u, or with an unknown user, still
                              // prints "created".
                              writer.println("Successfully updated the following partition:\n\tName:        " + partitionName + "\n\tDescription: "
                                                + description);
                            }else{
                            writer.println("Successfully created the following partition:\n\tName:        " + partitionName + "\n\tDescription: "
                                                + description);
                            }
                            // Printed directly to System.out, so it may interleave with the writer
                            // output above; autoflush keeps the order as written.
                            System.out.println(local("Success.completed"));
                        } catch (Exception e) {
                            // Logs the clone-specific message, then rethrows so the outer catch
                            // also logs, prints usage and rethrows in turn.
                            logger.error(local(PartitionConsoleTool.PARTITION_CONSOLE_TOOL_CLONE_FAILED));
                            throw e;
                        }
                    } else {
                        // Reaching here means -c and -s were given without -n; routing this
                        // through ParseException makes the outer handler print usage.
                        throw new ParseException(local(PARTITION_CONSOLE_TOOL_CLONE_TARGET_NOT_SPECIFIED));
                    }
                } else {
                    // -c without -s fails here before any other clone option is read.
                    throw new ParseException(local(PARTITION_CONSOLE_TOOL_CLONE_SOURCE_NOT_SPECIFIED));
                }
            } else if (commandLine.hasOption(ICliTools.SHORT_HELP_OPTION)) {
                displayHelp();
            } else if (commandLine.hasOption(ICliTools.SHORT_MAN_OPTION)) {
                displayManPage();
            } else {
                // Arguments that give none of clone, help or man are treated as a parse error
                // rather than silently doing nothing.
                throw new ParseException(local("Error.ParseError"));
            }
        } catch (ParseException pe) {
            // Parse errors are logged, shown with usage and then rethrown, so main turns them into
            // exit status -1.
            logger.error(local("Error.ParseError") + "\n");
            logger.debug(pe);
            if (this.isVerbose()) {
                pe.printStackTrace();
            }
            usage();
            throw pe;
        } catch (Exception e) {
            // Any other failure, including one rethrown from the clone block, gets the same log,
            // optional stack trace and usage, and then propagates.
            logger.error(local("Error.CommandFailed"));
            logger.debug(e);
            if (this.isVerbose()) {
                e.printStackTrace();
            }
            usage();
            throw e;
        }
    }

    /**
     * @param application
     *            Cinco Application Type
     * @return Cinco ApplicationEnum
     */
    private ApplicationEnum validateApplication(String application) {
    	// Matching is exact and case-sensitive against the enum constant names, for example
    	// "Campaign" matches but "campaign" does not, and "interact" must be lowercase.
    	if (ApplicationEnum.Manager.name().equals(application)) {
	    	  return ApplicationEnum.Manager;
	      } else if (ApplicationEnum.Campaign.name().equals(application)) {
		      return ApplicationEnum.Campaign;
		  } else if (ApplicationEnum.Plan.name().equals(application)) {
			  return ApplicationEnum.Plan;
		  } else if (ApplicationEnum.Deliver.name().equals(application)) {
			  return ApplicationEnum.Deliver;
		  } else if (ApplicationEnum.ACO.name().equals(application)) {
			  return ApplicationEnum.ACO;
		  } else if (ApplicationEnum.interact.name().equals(application)) {
			  return ApplicationEnum.interact;
		  } else if (ApplicationEnum.LeadsContact.name().equals(application)) {
			  return ApplicationEnum.LeadsContact;
		  } else if (ApplicationEnum.Report.name().equals(application)) {
			  return ApplicationEnum.Report;
		  } else if (ApplicationEnum.Leads.name().equals(application)) {
			  return ApplicationEnum.Leads;
		  } else if (ApplicationEnum.Collaborate.name().equals(application)) {
			  return ApplicationEnum.Collaborate;
		  } else if (ApplicationEnum.Insight.name().equals(application)) {
			  return ApplicationEnum.Insight;
		  } else if (ApplicationEnum.NetInsight.name().equals(application)) {
			  return ApplicationEnum.NetInsight;
		  } else if (ApplicationEnum.IMS_OD.name().equals(application)) {
			  return ApplicationEnum.IMS_OD;
		  } else if (ApplicationEnum.InteractionHistory.name().equals(application)) {
			  return ApplicationEnum.InteractionHistory;
		  } else if (ApplicationEnum.AttributionModeler.name().equals(application)) {
			  return ApplicationEnum.AttributionModeler;
		  } else if (ApplicationEnum.Detect.name().equals(application)) {
			  return ApplicationEnum.Detect;
		  } else if (ApplicationEnum.Coremetrics.name().equals(application)) {
			  return ApplicationEnum.Coremetrics;
		  } else if (ApplicationEnum.SPSS.name().equals(application)) {
			  return ApplicationEnum.SPSS;
		  } else if (ApplicationEnum.Offer.name().equals(application)) {
			  return ApplicationEnum.Offer;
		  } else if (ApplicationEnum.Journey.name().equals(application)) {
			  return ApplicationEnum.Journey;
		  } else if (ApplicationEnum.Insights.name().equals(application)) {
			  return ApplicationEnum.Insights;
		  } else if (ApplicationEnum.ContentIntegration.name().equals(application)) {
			  return ApplicationEnum.ContentIntegration;
		  }
    	  // Any name that is not matched above falls through to null; execute only calls this with
    	  // a non-null string.
    	  return null;
	}

	/**
     * Document main help entries.
     */
    @Override
    public void detailUsage() {
        logger.trace("Entering detailUsage()...");

        // Prints a fixed line; localized help text comes from displayHelp and displayManPage
        // instead.
        StringBuffer usage = new StringBuffer("");
        usage.append("Detail usage message");

        System.out.println(usage.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Options getOptions() {
        logger.trace("Entering getOptions()...");

        // Returns the live option set that the constructor and any locale rebuild filled, not a
        // copy.
        return _options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Logger getLogger() {
        logger.trace("Entering getLogger()...");

        return logger;
    }

    @Override
    public void displayHelp() {
        logger.trace("Entering displayHelp()...");
        System.out.println(local(PARTITION_CONSOLE_TOOL_HELP_PAGE));
    }

    @Override
    public void displayManPage() {
        logger.trace("Entering displayManPage()...");
        System.out.println(local(PARTITION_CONSOLE_TOOL_MAN_PAGE));
    }

    @Override
    public String getCommandName() {
        logger.trace("Entering getCommandName()...");
        return PARTITION_TOOL_COMMAND;
    }

    /**
     * Configure Cinco, parse command line, switch to command.
     *
     * @param args
     *            String[]
     * @exception Exception
     *                the exception
     */
    public static void main(String[] args) throws Exception {
        try {
            // Logging and the context are set up before the tool is built, because the constructor
            // already calls local() for option descriptions.
            AbstractCliTools.configureLog4J();
            AbstractCliTools.loadContext();
            PartitionConsoleTool partitionConsoleTool = new PartitionConsoleTool();
            partitionConsoleTool.execute(args);
        } catch (Exception ex) {
            // Every exception, including parse errors that execute rethrows, ends with exit status
            // -1 after being logged.
            logger.error(ex);
            System.exit(-1);
        }

        // Reached only when execute returns normally, after a clone, help or man page.
        System.exit(0);
    }

}
