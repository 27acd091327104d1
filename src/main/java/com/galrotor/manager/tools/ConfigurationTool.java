package com.galrotor.manager.tools;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.DropdownProperty;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.TextProperty;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.configuration.datamodel.URLProperty;
import com.galrotor.manager.configuration.jdom.XMLLink;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSRuntimeException;
import com.galrotor.manager.exceptions.BaseCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.ConfigurationException;
import com.galrotor.manager.security.DataSourcePopulator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A tool for importing, exporting, update and delete operations on the Settings tree.
 */
public class ConfigurationTool extends AbstractCliTools {

    /**
     * Keys passed to local() to get message text, some with an argument such as a path or a file.
     * CONFIGURATION_TOOL_CONFIGURATION_ELEMENT, a few lines below, is the only exception: it is
     * searched for in exception text rather than looked up.
     */
    protected static final String CONFIGURATION_TOOL_ADDED = "ConfigurationTool.Added";

    protected static final String CONFIGURATION_TOOL_BAD_URL = "ConfigurationTool.BadURL";

    /**
     * Not a message key. execute searches a registration error message for this word to choose
     * between the XML-input message and the old-format XML message.
     */
    protected static final String CONFIGURATION_TOOL_CONFIGURATION_ELEMENT = "configuration";

    protected static final String CONFIGURATION_TOOL_CREATED = "ConfigurationTool.Created";

    protected static final String CONFIGURATION_TOOL_CREATING = "ConfigurationTool.Creating";

    protected static final String CONFIGURATION_TOOL_DBMISSING = "ConfigurationTool.DBMissing";

    protected static final String CONFIGURATION_TOOL_DBCORRUPT = "ConfigurationTool.DBCorrupt";

    protected static final String CONFIGURATION_TOOL_DB_EXISTING = "ConfigurationTool.DBExisting";

    protected static final String CONFIGURATION_TOOL_DEFAULT_PWD = "ConfigurationTool.DefaultPwd";

    protected static final String CONFIGURATION_TOOL_DELETE = "ConfigurationTool.Delete";
    
    protected static final String CONFIGURATION_TOOL_DELETE_CHILDREN = "ConfigurationTool.DeleteChildren";
    
    protected static final String CONFIGURATION_TOOL_BULK_UPDATE = "ConfigurationTool.BulkUpdate";
    
    protected static final String CONFIGURATION_TOOL_NEW_VALUE = "ConfigurationTool.NewValue";

    protected static final String CONFIGURATION_TOOL_DELETED = "ConfigurationTool.Deleted";

    protected static final String CONFIGURATION_TOOL_DISK_ERROR = "ConfigurationTool.DiskError";

    protected static final String CONFIGURATION_TOOL_DONE = "ConfigurationTool.Done";

    protected static final String CONFIGURATION_TOOL_EXPORT = "ConfigurationTool.Export";

    protected static final String CONFIGURATION_TOOL_FAILED = "ConfigurationTool.Failed";
    
    protected static final String CONFIGURATION_TOOL_FAILURE = "ConfigurationTool.Failure";

    protected static final String CONFIGURATION_TOOL_FILE = "ConfigurationTool.File";

    protected static final String CONFIGURATION_TOOL_FORCE = "ConfigurationTool.Force";

    protected static final String CONFIGURATION_TOOL_HELP_PAGE = "ConfigurationTool.HelpPage";

    protected static final String CONFIGURATION_TOOL_IMPORT = "ConfigurationTool.Import";

    protected static final String CONFIGURATION_TOOL_JDBC_DRIVER_MISSING = "ConfigurationTool.JdbcDriverMissing";

    protected static final String CONFIGURATION_TOOL_LDAP = "ConfigurationTool.Ldap";

    protected static final String CONFIGURATION_TOOL_MAN_PAGE = "ConfigurationTool.ManPage";

    protected static final String CONFIGURATION_TOOL_MANAGER = "ConfigurationTool.Manager";

    protected static final String CONFIGURATION_TOOL_NO_FILE = "ConfigurationTool.NoFile";

    protected static final String CONFIGURATION_TOOL_NO_PATH = "ConfigurationTool.NoPath";
    
    protected static final String CONFIGURATION_TOOL_NOT_REMOVEABLE = "ConfigurationTool.NotRemoveable";
    
    protected static final String CONFIGURATION_TOOL_NO_ELEMENT = "ConfigurationTool.NoElement";

    protected static final String CONFIGURATION_TOOL_PATH = "ConfigurationTool.Path";

    protected static final String CONFIGURATION_TOOL_READING_XML = "ConfigurationTool.ReadingXML";

    protected static final String CONFIGURATION_TOOL_REGISTER = "ConfigurationTool.Register";

    protected static final String CONFIGURATION_TOOL_SERVER = "ConfigurationTool.Server";

    protected static final String CONFIGURATION_TOOL_SUITE_EXISTS = "ConfigurationTool.SuiteExists";

    protected static final String CONFIGURATION_TOOL_UNREGISTER = "ConfigurationTool.Unregister";

    protected static final String CONFIGURATION_TOOL_USING_FILE = "ConfigurationTool.UsingFile";

    protected static final String CONFIGURATION_TOOL_VERSION = "ConfigurationTool.Version";

    protected static final String CONFIGURATION_TOOL_WRITTEN = "ConfigurationTool.Written";

    protected static final String CONFIGURATION_TOOL_XMLINPUT = "ConfigurationTool.XMLInput";

    protected static final String CONFIGURATION_TOOL_XMLINPUT_OLD = "ConfigurationTool.XMLInputOld";

    protected static final String CONFIGURATION_TOOL_SYNCH = "ConfigurationTool.Synch";
    
    /**
     * These two strings are used as option descriptions exactly as written, without going through
     * local(), so they are never translated.
     */
    protected static final String CONFIGURATION_TOOL_CAMPAIGN_TO_OFFER = "ConfigurationTool to copy configuration from Campaign to Offer";
    protected static final String CONFIGURATION_TOOL_FOR_COM_UPGRADE = "ConfigurationTool to upgrade COM setup";

    /**
     * Short option names. Several are longer than one letter ("dc", "bu", "nv", "vp", "cp", "up",
     * "ep"), so on the command line they are written as -dc, -bu and so on. The sync action is
     * "vp", not "s"; "s" is the server option.
     */
    public static final String SHORT_EXPORT_OPTION = "x";
    public static final String SHORT_IMPORT_OPTION = "i";
    public static final String SHORT_DELETE_OPTION = "d";
    public static final String SHORT_DELETE_CHILDREN_OPTION = "dc";
    public static final String SHORT_BULK_UPDATE_OPTION = "bu";
    public static final String SHORT_NEW_VALUE_OPTION = "nv";
    public static final String SHORT_SYNCH_OPTION = "vp";
    public static final String SHORT_SERVER_OPTION = "s";
    public static final String SHORT_LDAP_OPTION = "a";
    public static final String SHORT_FILE_OPTION = "f";
    public static final String SHORT_PATH_OPTION = "p";
    public static final String SHORT_MANAGER_HOME_OPTION = "M";
    public static final String SHORT_CAMP_TO_OFFER_OPTION = "cp";
    public static final String SHORT_COM_UPGRADE_OPTION = "up";
    public static final String SHORT_EDIT_PROP_OPTION = "ep";
    /**
     * Register (-r), unregister (-u) and force (-o) have no long form. -o is a flag that several
     * actions read to override removability or to overwrite a definition.
     */
    protected static final String R_OPTION = "r";
    protected static final String U_OPTION = "u";
    protected static final String O_OPTION = "o";

    /**
     * Long names exist only for options added with the four-argument addOption. Options built with
     * OptionBuilder, such as file and path, are reachable only by their short names.
     */
    public static final String LONG_EXPORT_OPTION = "export";
    public static final String LONG_IMPORT_OPTION = "import";
    public static final String LONG_DELETE_OPTION = "delete";
    public static final String LONG_SYNCH_OPTION = "synch";
    public static final String LONG_EDIT_PROPERTY_OPTION ="editProperties";
    public static final String LONG_SERVER_OPTION = "server";
    public static final String LONG_LDAP_OPTION = "ldap";
    public static final String LONG_FILE_OPTION = "file";
    public static final String LONG_PATH_OPTION = "path";
    public static final String LONG_MANAGER_HOME_OPTION = "manager";
    public static final String LONG_CAMP_TO_OFFER_OPTION = "copy";
    public static final String LONG_COM_UPGRADE_OPTION = "upgrade";
    
    /**
     * Argument names shown in the usage text. For flags built without hasArg, such as delete and
     * force, the name is only descriptive, because the option takes no value.
     */
    protected static final String DELETE_ARG  = "delete";
    protected static final String DELETE_CHILDREN_ARG  = "deleteChildren";
    protected static final String BULK_UPDATE_ARG  = "bulkUpdate";
    protected static final String NEW_VALUE_ARG  = "newValue";
    protected static final String EXPORT_ARG  = "export";
    protected static final String FILE_ARG    = "file";
    protected static final String FORCE_ARG   = "force";
    protected static final String IMPORT_ARG  = "import";
    protected static final String LDAP_ARG    = "Absolute path for the ldap.conf";
    protected static final String MANAGER_HOME_ARG = "Manager Home Dir";
    protected static final String PATH_ARG    = "element path";
    protected static final String REGISTER_ARG = "the application ID to register";
    protected static final String UNREGISTER_ARG = "the application ID to unregister";
    protected static final String SYNCH_ARG = "Sync the configuration element";
    /**
     * Keywords compared, ignoring case, with the -p value for -cp and -up. For example, "-up -p
     * \"upgrade cif\"" selects the content integration upgrade.
     */
    protected static final String CAMP_TO_OFFER_ID        = "Campaign-to-Offer";
    protected static final String COM_UPGRADE_ID        = "upgrade COM";
    protected static final String CI_UPGRADE_ID        = "upgrade CIF";
    
    /**
     * Read by editElementProperties: a boolean attribute of an element is copied during sync only
     * when this list holds "<internal name>_<flag>", for example "timeout_hidden".
     * editConfigurationXML clears the list after each sync of a matched element, so any entries
     * must be added before each sync.
     */
    public static List<String> configElementsWithBooleanValues = new ArrayList<String>();
    /**
     * Returned by getCommandName and also the one extra positional argument that the export action
     * accepts without failing.
     */
    public static final String CONFIG_TOOL_COMMAND = "configTool";

    /** logger for the log4j error logger */
    private static Logger logger = Logger.getLogger(ConfigurationTool.class);
    
    /** The manager instance to use */
    private IConfigurationManager _configurationManager;
    
    // Local directory hierarchy
    private static File _xmlDir = null;
    
 // For the sync option , making this flag true will trigger the editing and synching of configuration properties
    public static boolean _editConfigProperties = false;
    
    /**
     * Shared by the calls of deleteElements within one sync and cleared before each sync, so
     * elements collected by an earlier call are not deleted again. Elements are kept by identity,
     * so distinct elements never collapse into one entry.
     */
    private static Set<ConfigurationElement> removeChildren = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<ConfigurationElement, Boolean>()));

    /**
     * Set up the configuration tool
     */
    public ConfigurationTool()
    {
        // Order matters: the manager is set first, so if getInstance fails or returns null,
        // neither option set is added. The exception is only logged, so construction always
        // succeeds and a later execute runs with whatever state was reached.
        try {
            setConfigurationManager(ConfigurationManager.getInstance());
            setCommonOptions ();
            setSpecificOptions ();
        }
        catch (Exception e) {
        	logger.error("Cannot set the configurationManager. Cause: " + e.getMessage(), e);
        }
    }
    
    /**
     * Returns a full canonical path to the file, if possible, or else the same
     * path that was passed in.
     * 
     * @param file to get a path for
     * @return the path
     */
    protected static String longPath (File file) {
    	// getCanonicalPath resolves "." and ".." and makes the path absolute, for example
    	// "conf/../x.xml" run from /opt becomes "/opt/x.xml". When that throws an IOException, the
    	// path is returned as given. Null stays null.
    	if (logger.isTraceEnabled()) logger.trace("Entering longPath(" + file + ")...");
        if (file == null) return null;
        
        try {
            return file.getCanonicalPath();
        } catch (IOException ioe) {
            return file.getPath();
        }
    }    

    /**
     * Add options specific to the ConfigurationTool
     */
    public void setSpecificOptions()
    {
    	// Called from the constructor and again from execute after -L changes the locale, so that
    	// every description goes through local() with the new locale.
    	if (logger.isTraceEnabled()) logger.trace("Entering setSpecificOptions()....");
        _options.addOption(SHORT_EXPORT_OPTION, LONG_EXPORT_OPTION, false,
                           local(CONFIGURATION_TOOL_EXPORT));

        _options.addOption(SHORT_IMPORT_OPTION, LONG_IMPORT_OPTION, false,
                           local(CONFIGURATION_TOOL_IMPORT));

        // OptionBuilder keeps its settings in static state until create() uses them and resets
        // them. Each withArgName/hasArg/withDescription group must therefore end with its own
        // create() before the next group starts, or the settings would carry over to the next
        // option.
        OptionBuilder.withArgName(FILE_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_FILE));
        Option fileOption = OptionBuilder.create(SHORT_FILE_OPTION);
        _options.addOption(fileOption);

        OptionBuilder.withArgName(PATH_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_PATH));
        Option pathOption = OptionBuilder.create(SHORT_PATH_OPTION);
        _options.addOption(pathOption);

        // No hasArg here, so -d is a plain flag. It deletes on its own, and it also turns on
        // pruning when combined with -vp.
        OptionBuilder.withArgName(DELETE_ARG);
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_DELETE));
        Option deleteOption = OptionBuilder.create(SHORT_DELETE_OPTION);
        _options.addOption(deleteOption);
        
        OptionBuilder.withArgName(DELETE_CHILDREN_ARG);
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_DELETE_CHILDREN));
        Option deleteChildrenOption = OptionBuilder.create(SHORT_DELETE_CHILDREN_OPTION);
        _options.addOption(deleteChildrenOption);
        
        OptionBuilder.withArgName(BULK_UPDATE_ARG);
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_BULK_UPDATE));
        Option bulkUpdateOption = OptionBuilder.create(SHORT_BULK_UPDATE_OPTION);
        _options.addOption(bulkUpdateOption);
        
        // -nv takes the new value for -bu as its argument. It is passed as a string and converted
        // later according to the property's type.
        OptionBuilder.withArgName(NEW_VALUE_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_NEW_VALUE));
        Option newValueOption = OptionBuilder.create(SHORT_NEW_VALUE_OPTION);
        _options.addOption(newValueOption);

        OptionBuilder.withArgName(LDAP_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_LDAP));
        Option ldapOption = OptionBuilder.create(SHORT_LDAP_OPTION);
        _options.addOption(ldapOption);

        OptionBuilder.withArgName(MANAGER_HOME_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_MANAGER));
        Option managerHomeOption = OptionBuilder.create(SHORT_MANAGER_HOME_OPTION);
        _options.addOption(managerHomeOption);

        OptionBuilder.withArgName(REGISTER_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_REGISTER));
        Option registerOption = OptionBuilder.create(R_OPTION);
        _options.addOption(registerOption);
        
        // -o takes no argument. Its presence is read as the force flag by import, sync, delete,
        // delete children, bulk update, register and copy.
        OptionBuilder.withArgName(FORCE_ARG);
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_FORCE));
        Option forceOption = OptionBuilder.create(O_OPTION);
        _options.addOption(forceOption);

        OptionBuilder.withArgName(UNREGISTER_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(local(CONFIGURATION_TOOL_UNREGISTER));
        Option unregisterOption = OptionBuilder.create(U_OPTION);
        _options.addOption(unregisterOption);
        
        // The four-argument form registers a flag with a short and a long name; false means it
        // takes no value.
        _options.addOption(SHORT_SYNCH_OPTION, LONG_SYNCH_OPTION, false,
                local(CONFIGURATION_TOOL_SYNCH));
        
        _options.addOption(SHORT_CAMP_TO_OFFER_OPTION, LONG_CAMP_TO_OFFER_OPTION, false,
                CONFIGURATION_TOOL_CAMPAIGN_TO_OFFER);
        
        _options.addOption(SHORT_COM_UPGRADE_OPTION, LONG_COM_UPGRADE_OPTION, false,
                CONFIGURATION_TOOL_FOR_COM_UPGRADE);
        
        // -ep reuses the sync description key. When given with -vp, it makes sync also copy
        // display names, keys, width and the listed boolean flags, not only values.
        _options.addOption(SHORT_EDIT_PROP_OPTION, LONG_EDIT_PROPERTY_OPTION, false,
                local(CONFIGURATION_TOOL_SYNCH));
        
    }

    /**
     * Configure and run the new ConfigurationTool with the specified command
     * line arguments.
     *
     * @param args command line arguments
     */
    public void execute (String[] args)
        throws Exception
    {
        // xmlFile is kept outside the try so that the verbose "using file" message after a
        // successful run can print the file that was involved.
        String importFile = null;
        String exportFile = null;
        String appId = null;
        boolean force = false;
        String path = null;
        File   xmlFile = null;
        String value = null;
        CommandLine cmd;

        try {
        	logger.debug("Parsing the command line...");
            // A ParseException from here goes to the ParseException handler at the end, which
            // prints usage and rethrows, so main exits with -1.
            cmd = parse(args);
            
            if (logger.isTraceEnabled()) logger.trace("Entering configurationTool.execute(args)...");
            
            System.out.println(local(CONFIGURATION_TOOL_VERSION));
            
            if (cmd.hasOption("L")) {
            	String arg = cmd.getOptionValue("L");
            	if (arg != null) {
	            	// The locale string is split into at most three parts on "_": "fr_CA_x" gives
	            	// language fr, country CA and variant x; "de" gives language de with empty
	            	// country and variant.
	            	String[] localeParts = arg.split("_", 3);
	                _locale = new Locale(localeParts[0],
	                					 ((localeParts.length > 1) ? localeParts[1] : ""),
	                					 ((localeParts.length > 2) ? localeParts[2] : ""));
                    // set the updated options
	        		setCommonOptions();
	        		setSpecificOptions();
	        		// The option set was just rebuilt for the new locale, so the arguments are
	        		// parsed again and cmd refers to the new options.
	        		cmd = parse(args); // re-parse to catch new option set
            	} else {
            		logger.error(local("Error.BadLocale"));
            	}
            }
            
            logger.debug("Disabling an audit done through configuration tool using system parameter ENABLE_TOOL_AUDIT...");
            // The property is set to "false" for the whole run. The finally block clears it again
            // on success and on failure alike.
            System.setProperty("ENABLE_TOOL_AUDIT", Boolean.FALSE.toString());
            
            // Default log level will be set as LOW if the log option is not provided
            if (cmd.hasOption("l")) {
                String logLevel = cmd.getOptionValue("l");
                setLogLevel(logLevel);
            } else {
                setLogLevel("low");
            }
            
            if (logger.isDebugEnabled()) getLogger().info("Log4j level: " + Logger.getRootLogger().getLevel());
            
            if (cmd.hasOption("v")) setVerbose(true);
            
            // Only the first matching action runs, in this order: -x, -i, -vp, -d, -dc, -bu, -h,
            // -m, -r, -u, -cp, -up. For example, "-i -d -p P -f F" imports and ignores -d. -vp is
            // checked before -d so that it can read -d as its own prune flag.
            if ( cmd.hasOption(SHORT_EXPORT_OPTION) ) {
            	// Only for export: any leftover positional argument except the command name itself
            	// is rejected as a parse error.
            	String[] leftOverArgs = cmd.getArgs();
            	for (int i = 0; i < leftOverArgs.length; i++) {
			        if (!leftOverArgs[i].equals(CONFIG_TOOL_COMMAND)) {
			        	logger.debug("Extra arguments: " + leftOverArgs[i]);
			            throw new ParseException("extra arguments: " + leftOverArgs[i]);
			        }
            	} 
            	
                if ( cmd.hasOption(SHORT_FILE_OPTION) ) {
                    exportFile = cmd.getOptionValue(SHORT_FILE_OPTION);
                    // The suffix check is case-sensitive: "backup" becomes "backup.xml", and
                    // "a.XML" becomes "a.XML.xml".
                    if ( ! exportFile.endsWith(".xml") ) {
                        exportFile += ".xml";
                    }
                    // A name that contains no "/" and no platform separator is resolved against
                    // _xmlDir; while that is null, File(null, name) behaves like new File(name),
                    // relative to the working directory. xmlFile only feeds the verbose message;
                    // the export itself receives exportFile.
                    if (exportFile.indexOf('/') == -1 && exportFile.indexOf(System.getProperty("file.separator")) == -1) {
                    	xmlFile = new File(_xmlDir, exportFile);
                    } else {
                    	xmlFile = new File( exportFile);
                    }

                    // With -p missing, or with a null value, the export starts at the root element
                    // of the tree.
                    if ( cmd.hasOption(SHORT_PATH_OPTION) ) {
                    	path = cmd.getOptionValue(SHORT_PATH_OPTION);
                    	if (path == null) {
                    		path = "Affinium";
                    	}
                    }
                    else {
                    	path = "Affinium";
                    }

                    System.out.println(local(CONFIGURATION_TOOL_CREATING));
                    exportConfiguration(path, exportFile);
                    System.out.println(local("Success.completed"));
                } else {
                    throw new ParseException("-x requires -f<FILE> -p<PATH>");
                }
            } else if ( cmd.hasOption(SHORT_IMPORT_OPTION) ) {
            	// Import accepts a missing -p and passes a null path to the manager as it is.
            	// Unlike -r, the file is checked only as given, with no fallback to _xmlDir.
            	if ( cmd.hasOption(SHORT_PATH_OPTION) ) {
            		path = cmd.getOptionValue(SHORT_PATH_OPTION);
            	}
            	force = cmd.hasOption(O_OPTION);
            	logger.debug("force: " + force);
            	if ( cmd.hasOption(SHORT_FILE_OPTION) ) {
            		importFile = cmd.getOptionValue(SHORT_FILE_OPTION);

            		xmlFile = new File(importFile);
                    if (! xmlFile.exists()) {
                        throw new Exception("File [" + importFile + "] doesn't exist");
                    }

            		System.out.println(local(CONFIGURATION_TOOL_READING_XML));

            		_configurationManager.importFromXmlFile(path, importFile, force);
            		System.out.println(local("Success.completed"));        
            	} 
            	else {
            		throw new ParseException("-i requires -p<PATH> -f<FILE>");
            	}
            } else if ( cmd.hasOption(SHORT_SYNCH_OPTION) ) {
            	// This static flag is read deep inside the sync helpers. It is reset only after an
            	// existing element is found and synced under the given path, so in other cases it
            	// stays set for the rest of the process.
            	if ( cmd.hasOption(SHORT_EDIT_PROP_OPTION) ) {
            		_editConfigProperties = true;
            	}
            	if ( cmd.hasOption(SHORT_PATH_OPTION) ) {
            		path = cmd.getOptionValue(SHORT_PATH_OPTION);
            	}
            	force = cmd.hasOption(O_OPTION);
            	logger.debug("force for sync option: " + force);
            	if ( cmd.hasOption(SHORT_FILE_OPTION) ) {
            		importFile = cmd.getOptionValue(SHORT_FILE_OPTION);

            		xmlFile = new File(importFile);
                    if (! xmlFile.exists()) {
                        throw new Exception("File [" + importFile + "] doesn't exist");
                    }
                    // In sync mode -d does not delete a path. It enables pruning: children missing
                    // from the XML are removed, and multivalue lists are replaced by the XML's
                    // values.
                    Boolean delete = cmd.hasOption(SHORT_DELETE_OPTION);
                    logger.debug("Using vp option: Use delete: " + delete);
                    if(delete){
                    	logger.debug("For safety purpose, exporting the configuration in XML from the specified path.");
                    	// The path is replaced by the root as well, not only the backup name, so
                    	// the sync below also targets the root.
                    	if(StringUtils.isEmpty(path)){
                    		logger.debug("Empty path found. Giving the name as 'Affinium' to the file...");
                    		path = "Affinium";
                    	}
                    	// The backup name comes from the path: "A|B|C" gives "A_B_C_backup.xml". A
                    	// name longer than 30 characters is cut to its first 29, so 35 characters
                    	// become 29 plus "_backup.xml". The export runs before any change, so a
                    	// failed sync still leaves the backup.
                    	String filePath = path.replace("|", "_");
                    	if(filePath.length() > 30){
                    		logger.debug("Path length is more than 30 characters long. Hence making the path of 30 characters...");
                    		filePath = filePath.substring(0,29);
                    		logger.debug("File name after skipping characters: " + filePath);
                    	}
                    	String backupFileName = filePath + "_backup.xml";
                    	logger.debug("Backup File name: " + backupFileName);
                    	exportConfiguration(path, backupFileName);
                    	logger.debug("Exported the configuration in the file named: " + backupFileName);
                    }

            		System.out.println(local(CONFIGURATION_TOOL_READING_XML));
            		
            		// If force option is used then it will overwrite the old definition with the new one
            		if(force){
            			logger.debug("Used force option. Overwriting the old definition with this definition.");
            			_configurationManager.importFromXmlFile(path, importFile, force);
            		}
            		else{ // Otherwise verify whether this definition already exists and insert or sync it
            			logger.debug("Verifying whether this definition exists or not. If doesn't exists then insert.");
            			editConfigurationXML(path, importFile, delete);
            		}
            		System.out.println(local("Success.completed"));        
            	} 
            	else {
            		throw new ParseException("-vp requires -p<PATH> -f<FILE>");
            	}
            } else if ( cmd.hasOption(SHORT_DELETE_OPTION) ) {
            	if ( cmd.hasOption(SHORT_PATH_OPTION) ) {
            		path = cmd.getOptionValue(SHORT_PATH_OPTION);
            		force = cmd.hasOption(O_OPTION);
            		logger.debug("force: " + force);
            		delete(path, force);
            		System.out.println(local("Success.completed"));        
            	} else {
            		throw new ParseException("-d requires -p<PATH>");
            	}
            } else if ( cmd.hasOption(SHORT_DELETE_CHILDREN_OPTION) ) {
            	if ( cmd.hasOption(SHORT_PATH_OPTION) ) {
            		path = cmd.getOptionValue(SHORT_PATH_OPTION);
            		force = cmd.hasOption(O_OPTION);
            		logger.debug("force: " + force);
            		deleteChildren(path, force);
            		System.out.println(local("Success.completed"));        
            	} else {
            		throw new ParseException("-dc requires -p<PATH>");
            	}
            } else if ( cmd.hasOption(SHORT_BULK_UPDATE_OPTION) ) {
            	// Bulk update needs both -p, taken as a pattern, and -nv. The force flag is passed
            	// along but has no effect on the update.
            	if ( cmd.hasOption(SHORT_PATH_OPTION) ) {
            		path = cmd.getOptionValue(SHORT_PATH_OPTION);  
                	if ( cmd.hasOption(SHORT_NEW_VALUE_OPTION) ) {
                		value = cmd.getOptionValue(SHORT_NEW_VALUE_OPTION);
                		force = cmd.hasOption(O_OPTION);
                		logger.debug("force: " + force);
                		bulkUpdate(path, value, force);
                		System.out.println(local("Success.completed"));                		
                	} else {
                		throw new ParseException("-bu requires -nv<VALUE>");
                	}
            	} else {
            		throw new ParseException("-bu requires -p<PATH>");
            	}
            } else if ( cmd.hasOption("h") ) {
                displayHelp();
            } else if ( cmd.hasOption("m") ) {
                displayManPage();
            } else if ( cmd.hasOption(R_OPTION) ) {
                appId = cmd.getOptionValue(R_OPTION);
                logger.debug("appID: " + appId);
                
                force = cmd.hasOption(O_OPTION);
                logger.debug("force: " + force);
                if ( cmd.hasOption(SHORT_FILE_OPTION) ) {
                    importFile = cmd.getOptionValue(SHORT_FILE_OPTION);
                    
                    xmlFile = new File(importFile);
                    if (! xmlFile.isFile() || ! xmlFile.canRead()) {
                        xmlFile = new File(_xmlDir, importFile);
                    }                       

                    try {
                        logger.debug("Calling registerApplication(" + appId + ", " + importFile + ", " + force + ")...");
                        _configurationManager.registerApplication(appId, importFile, force );
                        logger.debug("Command completed successfully!");
                        System.out.println(local("Success.completed"));
                    } catch(ConfigurationException ace) {
                        // Is this an old-style xml that I need to have a slightly different message for?
                        String messageKey = CONFIGURATION_TOOL_XMLINPUT;
                        // A message containing "configuration" after its first character selects
                        // the old-format XML message. This error is reported and then rethrown, so
                        // the tool exits with a failure status.
                        if (ace.getMessage().indexOf(CONFIGURATION_TOOL_CONFIGURATION_ELEMENT) > 0) {
                            messageKey = CONFIGURATION_TOOL_XMLINPUT_OLD;
                        } // if not, just fall through to the default key

                        logger.debug(ace);
                        if (isVerbose()) {
                        	ace.printStackTrace();
                        }
                        logger.debug(logging(CONFIGURATION_TOOL_FAILURE, ace.getLocalizedMessage()));
                        // longPath turns the file into an absolute path for the message, so the
                        // user can see which file was read even when a relative name was given.
                        System.out.println(local(messageKey, longPath(xmlFile)));
                        // Rethrown after the message, so the outer handler logs the failure as
                        // well and main exits with -1.
                        throw ace;
                    } catch (Exception e) {
                    	logger.error(CONFIGURATION_TOOL_FAILURE);
                        logger.debug(e);
                        if (isVerbose()) {
                        	logger.error("Verbose exception...", e);
                        }
                        throw e;
                    }
                } else {
                    throw new ParseException("-r requires -f<FILE>");
                } 
            } else if ( cmd.hasOption(U_OPTION) ) {
                appId = cmd.getOptionValue(U_OPTION);
                logger.debug("appID: " + appId);
                
                try {
                    _configurationManager.unregisterApplication(appId);
                    logger.debug("Command completed successfully!");
                    System.out.println(local("Success.completed"));
                } catch (Exception e) { // ok to subsume because it will be rethrown
                	logger.error(local(CONFIGURATION_TOOL_FAILURE));
                    logger.debug(e);
                    if (isVerbose()) {
                    	logger.error("Verbose exception...", e);
                    }
                    throw e;
                }                        
            } else if( cmd.hasOption(SHORT_CAMP_TO_OFFER_OPTION) ){
                
                // The keyword comes from -p, not from a value of -cp. Without -p, id is null, the
                // call below throws, and the outer handler reports a command failure rather than a
                // parse error.
                String id = cmd.getOptionValue(SHORT_PATH_OPTION);
                
                if(id.equalsIgnoreCase(CAMP_TO_OFFER_ID)){
                    System.out.println("Copying Configuration from Campaign to Offer");
                    force = cmd.hasOption(O_OPTION);
                    // Force is passed on to decide, for each copied child, between a full
                    // overwrite import and a merge.
                    copyCampaignConfigToCOM(force);
                    System.out.println(local("Success.completed"));
                } else {
                        throw new ParseException("-cp requires <ID Keyword>");
                }
                
            } else if( cmd.hasOption(SHORT_COM_UPGRADE_OPTION) ){
                
                // Either keyword selects a different upgrade; case is ignored, so "UPGRADE COM"
                // also matches. Any other value is a parse error.
                String id = cmd.getOptionValue(SHORT_PATH_OPTION);
                
                if(id.equalsIgnoreCase(COM_UPGRADE_ID)){
                    System.out.println("Upgrading COM Configuration");
                    upgradeCOM();
                    System.out.println(local("Success.completed"));
                    
                } else if(id.equalsIgnoreCase(CI_UPGRADE_ID)){
                    System.out.println("Upgrading Content Integration Configuration");
                    upgradeCI();
                    System.out.println(local("Success.completed"));
                    
                } else{
                        throw new ParseException("-cp requires <ID Keyword>");
                }
            }

            else {
                // Reached when none of the action options is present. A plain Exception is thrown,
                // so the generic handler below also logs a command failure after the usage text.
                logger.error(local("Error.ParseError") + "\n");
                usage();
                throw new Exception("ERROR - Invalid syntax!");
            }

        } catch(ParseException pe) {
            logger.error(local("Error.ParseError") + "\n");
            usage();
            logger.debug(pe);
            if (isVerbose()) {
            	logger.error("Verbose exception...", pe);
            }
            throw pe;
        } catch (Exception e) {
            logger.error(local("Error.CommandFailed"));
            logger.debug(e);
            if (isVerbose()) {
            	logger.error("Verbose exception...", e);
            }
            throw e;
        } finally {
        	logger.debug("Now clearing the system parameter ENABLE_TOOL_AUDIT..");
            System.clearProperty("ENABLE_TOOL_AUDIT");        	
        }
        
        // Only reached when no exception was thrown, so the file name is printed after a
        // successful run and only in verbose mode.
        if (isVerbose() && xmlFile != null) {
        	System.out.println(local(CONFIGURATION_TOOL_USING_FILE, longPath(xmlFile)));
        }
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Inject the ConfigurationManager.
     *
     * @param configurationManager
     * @throws Exception 
     */
    public void setConfigurationManager(IConfigurationManager configurationManager) throws Exception {
    	// Null is rejected here, so a successful call always leaves a usable manager reference.
    	if (logger.isTraceEnabled()) logger.trace("Entering configurationTool.setConfigurationManager(" + configurationManager + ")...");
        if ( null == configurationManager )
            throw new Exception("configurationManager shouldn't be null");
        _configurationManager = configurationManager;
    }

    //////////////////////////////
    // Help, man, & usage pages //
    //////////////////////////////

    /**
     * Displays short usage message
     */
    public void displayHelp ()
    {
    	if (logger.isTraceEnabled()) logger.trace("Entering configurationTool.displayHelp()...");
        System.out.println(local(CONFIGURATION_TOOL_HELP_PAGE));
    }    

    /**
     * Displays long usage message
     */
    public void displayManPage ()
    {
    	if (logger.isTraceEnabled()) logger.trace("Entering configurationTool.displayManPage()...");
        System.out.println(local(CONFIGURATION_TOOL_MAN_PAGE));
    }    

    /**
     * getCommandName
     * 
     * @return String the name of the current tool
     */
    public String getCommandName() {
    	// The same name is the one leftover argument that export tolerates.
    	if (logger.isTraceEnabled()) logger.trace("Entering getconfigurationTool.CommandName()...");
        return CONFIG_TOOL_COMMAND;
    }
    
    /**
     * Deletes a Configuration element by path.
     * @param path the path of the element
     * @param force delete the element even if it is not removable
     * @throws Exception 
     */
    protected void delete (String path, boolean force) throws Exception {
    	// Every failure, including the not-found and not-removable ones raised inside the try, is
    	// rethrown as a new Exception whose text is the failure message wrapping the original
    	// message. The original exception and its stack trace are not attached, only logged as a
    	// message.
    	if (logger.isTraceEnabled()) logger.trace("Entering delete(" + path + ")...");

        if (path == null)
            throw new Exception("The path shouldn't be null");
        try {
            // getElementByPath is used here, unlike deleteChildren, which needs the children
            // loaded and uses getElementHierarchyByPath.
            ConfigurationElement ce = _configurationManager.getElementByPath(path);
            if ( null != ce ) {
            	if (!ce.isRemovable() && !force){
            		throw new Exception(local(CONFIGURATION_TOOL_NOT_REMOVEABLE,path));
            	}
                _configurationManager.deleteElement(ce);
            	} else {
            		System.out.println(local(CONFIGURATION_TOOL_NO_ELEMENT,path));
                    throw new Exception(local(CONFIGURATION_TOOL_NO_ELEMENT,path));               		
            	}
        } catch (Exception e) {
        	logger.error(e.getMessage());
            throw new Exception(local(CONFIGURATION_TOOL_FAILURE,e.getLocalizedMessage()));
        } 
    }

    /**
     * Deletes the child elements of the Configuration element at the given path.
     * @param path the path of the parent element
     * @param force delete children even if they are not removable
     * @throws Exception 
     */
    protected void deleteChildren (String path, boolean force) throws Exception {
    	if (logger.isTraceEnabled()) logger.trace("Entering deleteChildren(" + path + ")...");

        if (path == null)
            throw new Exception("The path shouldn't be null");
        try {
            // The hierarchy lookup loads the element together with its children, so
            // getChildElements below has something to iterate.
            ConfigurationElement ce = _configurationManager.getElementHierarchyByPath(path);
            if ( null != ce ) {
            	List<ConfigurationElement> children = ce.getChildElements();
                // Children are deleted one by one in list order. A non-removable child without
                // force stops the loop, and children before it in the list are already deleted.
                for (ConfigurationElement c: children) {
                	if (!c.isRemovable() && !force){
                		throw new Exception(local(CONFIGURATION_TOOL_NOT_REMOVEABLE,path + "|" + c.getInternal_name()));
                	}
                	_configurationManager.deleteElement(c);
                }
            	} else {
            		System.out.println(local(CONFIGURATION_TOOL_NO_ELEMENT,path));
                    throw new Exception(local(CONFIGURATION_TOOL_NO_ELEMENT,path));               		
            	}            
        } catch (Exception e) {
        	logger.error(e.getMessage());
            throw new Exception(local(CONFIGURATION_TOOL_FAILURE,e.getLocalizedMessage()));
        } 
    }
    
    /**
     * Update value for Configuration elements behind the path pattern.
     * @param pathPattern expected path pattern
     * @param value new value will be set
     * @param force force flag; not used by the update
     * @throws Exception 
     */
    protected void bulkUpdate (String pathPattern, String value, boolean force) throws Exception {
    	// Each element matching the pattern that is a Property gets its first stored value
    	// replaced. The text is converted according to the property type, and the number of
    	// properties found is printed.
    	if (logger.isTraceEnabled()) logger.trace("Entering bulkUpdate(" + pathPattern + "," + value + ")...");
    	ConfigurationValue cv = null;
    	 
        if (pathPattern == null){
            throw new Exception("The path shouldn't be null");
        } else if (value == null){
        	throw new Exception("The new value shouldn't be null");
        } 
        try {
            List<ConfigurationElement> ceList = _configurationManager.getElementsByPathPattern(pathPattern);
            if ( null != ceList && ceList.size() != 0) {
            	int updatedPropertiesNumber = 0;
	            for (ConfigurationElement ce : ceList){
	            	if (null != ce && ce instanceof Property){
	            		boolean doPropertyUpdate = false;
	            		// The values set is cast to SortedSet so that first() gives the lowest
	            		// value in its ordering; simple properties are expected to hold exactly
	            		// one.
	            		cv = ((SortedSet<ConfigurationValue>)ce.getValues()).first(); 		
	            		if (ce instanceof StringProperty || ce instanceof TextProperty) {
	            			cv.setString_value(value);
	            			doPropertyUpdate = true;
	            		} else if (ce instanceof IntegerProperty || ce instanceof NumericProperty) {
	            			// Integer and numeric properties both store a Double: "12" becomes
	            			// 12.0. Text that is not a number throws NumberFormatException, which
	            			// becomes the wrapped failure below.
	            			cv.setNumeric_value(Double.valueOf(value));
	            			doPropertyUpdate = true;		           
	            		} else if (ce instanceof TimeProperty){
	            			// Timestamp.valueOf needs the JDBC escape form yyyy-[m]m-[d]d
	            			// hh:mm:ss[.f...]; anything else throws IllegalArgumentException and
	            			// fails the whole update.
	            			cv.setDate_value(Timestamp.valueOf(value));
	            			doPropertyUpdate = true;
	            		}	
	            		else if(ce instanceof URLProperty || ce instanceof URLProperty){
	            			cv.setString_value(value);
							doPropertyUpdate = true;
	            		} else if(ce instanceof RadioProperty || ce instanceof DropdownProperty) {
	            			boolean doMvPropertyUpdate = false;
	            			for (ConfigurationValue item : ce.getValues()){
	            				if (!item.getString_value().equalsIgnoreCase(value)){
	            					item.setSelected(false);
	            				} else {
	            					if (item.isSelected()) {
	            						// already at the value: nothing to store, but found
	            						updatedPropertiesNumber++;
	            						break;
	            					} else {
		            					item.setSelected(true);
		            					doMvPropertyUpdate = true;
	            					}
	            				}
	            			}
	            			// Every item is saved, not only the newly selected one, because
	            			// selection changes were made on several items.
	            			if (doMvPropertyUpdate){
	            				for (ConfigurationValue item : ce.getValues()){
	            					_configurationManager.editValue(item);
	            				}
	            				updatedPropertiesNumber++;
	            			}
	            		}
	            		
	            		if (doPropertyUpdate){
	            			_configurationManager.editValue(cv);		
	            			updatedPropertiesNumber++;
	            		}
	            	}
	            }
	            // With zero updates the JVM exits with status 1 right here, without returning to
	            // execute or main and without the finally block's output.
	            if (updatedPropertiesNumber > 0)
	            	System.out.println(updatedPropertiesNumber + " property elements of the path: " + pathPattern + " have been updated.");
	            else {
	            	System.out.println("No properties for update were found for the path: " + pathPattern + ".");
	            	System.exit(1);
	            }

        	} else {
        		// An empty or null match list is reported as "no element" and wrapped into the
        		// failure message by the catch below.
        		System.out.println(local(CONFIGURATION_TOOL_NO_ELEMENT, pathPattern));
                throw new Exception(local(CONFIGURATION_TOOL_NO_ELEMENT, pathPattern));               		
        	}
        } catch (Exception e) {
        	logger.error(e.getMessage());
            throw new Exception(local(CONFIGURATION_TOOL_FAILURE,e.getLocalizedMessage()));
        } 
    }    
    /**
     * Exports a Configuration element by path to the location specified
     * by the filename.
    * @throws Exception 
     */
    protected void exportConfiguration (String path, String filename) throws Exception {
    	if (logger.isTraceEnabled()) logger.trace("Entering exportConfiguration(" + path + ", " + filename + ")...");

        if ( null == filename )
            throw new Exception("filename shouldn't be null");
        
        // The hierarchy lookup brings the whole subtree, so the export contains every descendant
        // of the element at the path.
        ConfigurationElement ce = _configurationManager.getElementHierarchyByPath(path);
       if ( null == ce )
            throw new Exception("Configuration element associated to the path [" + path + "] is null");
        
        // Where the file ends up for a name without a directory is decided by the manager.
        _configurationManager.exportToXmlFile(ce, filename);
 
    }
    
    /**
     * Will take the newly updated application configuration XML file and compare with existing configuration and will edit any change detected.
     * @param pathName
     * @param importFile
     * @param delete
     * @throws BaseCheckedException
     * @throws AMSRuntimeException
     * @throws FileNotFoundException
     */
    public void editConfigurationXML(String pathName, String importFile, Boolean delete) throws AMSRuntimeException, BaseCheckedException, FileNotFoundException {		
    	if (logger.isTraceEnabled()) logger.trace("Entering configurationTool.editConfigurationXML("+pathName +","+importFile+","+delete+")...");
    	
    	// Accumulates whether anything was changed. Once TRUE it stays TRUE, because every helper
    	// only ever sets it to TRUE.
    	Boolean isElementChanged = Boolean.FALSE;
    	
    	if(StringUtils.isEmpty(pathName)){
    		logger.debug("Found empty path. Verify and insert the definition at the root level i.e. Affinium");
    		pathName = "Affinium";
    	}
    	
    	// The stream is opened before the try, so a missing file throws FileNotFoundException to
    	// the caller and there is nothing to close.
    	BufferedInputStream stream = new BufferedInputStream(new FileInputStream(importFile));
        ConfigurationElement newElement;
        try {
            // Use the XML link to parse the XML stream into a configuration element
            ConfigurationElement.setXMLLink(XMLLink.class);
            newElement = ConfigurationElement.getXMLLink().fromXML(stream);
        } finally {
            // The stream is closed even when parsing throws; a failure to close is ignored so that
            // it cannot hide the parse result or error.
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more to do if closing fails
            }
        }
        if(logger.isDebugEnabled()) logger.debug("Child element value: "+newElement);
        ConfigurationElement existingElement;
        // The element at the target path is the parent the new definition is merged under. If it
        // does not exist, the definition is added without a parent in the else branch at the end.
        ConfigurationElement newElementParent = _configurationManager.getElementHierarchyByPath(pathName);
        String ceName = newElement.getInternal_name();
        logger.debug("Internal name of the new configuration element: " + ceName);
        if(newElementParent != null){
        	// The search runs over the parent's whole subtree by internal name,
        	// case-insensitively, and only accepts a match whose own parent has the same name as
        	// the target parent.
        	existingElement = getExistingElement(newElementParent,ceName,newElementParent.getInternal_name());
        	String parentPath = "Affinium";
        	if(existingElement != null){
        		logger.debug("Existing element found. Verifying the parent of this element.");
        		// A matched root element has no parent to ask for, so its parent path keeps the
        		// root default.
        		if(!existingElement.getInternal_name().equalsIgnoreCase("Affinium")){
        			parentPath = _configurationManager.getPathName(existingElement.getParent());
        		}
        		logger.debug("Parent path of new element: " + parentPath);
        		// Only a match whose parent's full path equals the target path, ignoring case, is
        		// synced. A same-named element found elsewhere leads to the new element being
        		// added as a fresh child instead.
        		if(parentPath.equalsIgnoreCase(pathName)){

        			Boolean isChanged = Boolean.FALSE;
        			//Check the children for delete = 1 -- remove children from configuration.
        			if(delete){
        				logger.debug("Check whether children are removed from the specified XML ...");
        				// The shared set is emptied before collecting, so elements collected by an
        				// earlier sync are not deleted again.
        				removeChildren.clear();
        				deleteElements(existingElement,newElement);
        				// The set is cleared before each sync, so it only holds elements
        				// collected by this call.
        				if(!removeChildren.isEmpty()){
        					logger.debug("Found removed children. Removing children from the configuration...");
        					isChanged = Boolean.TRUE;
        					for(ConfigurationElement removeElem : removeChildren){
        						// Each collected element is deleted through the manager;
        						// deleteElements has already removed them from the in-memory tree.
        						_configurationManager.deleteElement(removeElem);
        					}
        				}
        			}
        			if(isChanged){
        				logger.debug("Refreshing the existing element as children removed from the configuration.");
        				// After deletions the element is loaded again by its path, so that the
        				// merge below compares against the stored tree and not against the pruned
        				// copy in memory.
        				String path = _configurationManager.getPathName(existingElement);
        				existingElement = _configurationManager.getElementHierarchyByPath(path);
        			}
        			logger.debug("Verifying whether the element has updated.......");
        			isElementChanged = editAndSyncConfigurationElement(existingElement,newElement,isElementChanged,delete);
        			// Both shared settings are reset so that the next sync starts without them;
        			// this happens only on this branch, after a matched element was synced.
        			if(!configElementsWithBooleanValues.isEmpty()) configElementsWithBooleanValues.clear();
        			if(_editConfigProperties) _editConfigProperties = false;
        		}
        	}
        	logger.debug("Specified path: " + pathName + " and Parent path of existing element: " + parentPath );
        	// One editElement call saves the existing element with all the value, property and
        	// new-child changes made in memory by the helpers.
        	if(isElementChanged){
        		logger.debug("Found the updated values in source XML... Hence performing the update.");
        		_configurationManager.editElement(existingElement);
        	}
        	//New element needs to be added in the configuration tree.
        	else if(existingElement == null || !parentPath.equalsIgnoreCase(pathName)){
        		logger.debug("Found new element. Adding it to the configuration tree.");
        		List<ConfigurationElement> siblings = newElementParent.getChildList(newElement);
        		// This works out to siblings.size() + 1, which puts the new element last: with 3
        		// siblings its order is 4.
        		int childSpot = Integer.MAX_VALUE;
        		if ( childSpot > (siblings.size() + 1 )) {
        			childSpot = siblings.size() + 1;
        		}
        		logger.debug("Parent order of the new element: " + childSpot);
        		newElement.setParent_order(childSpot);
        		newElement.setParent(newElementParent);
        		logger.debug("Verifying that child is internally valid.");
        		// Validation runs before the element is attached in memory and before addElement
        		// stores it, so an invalid element changes neither.
        		_configurationManager.validate(newElement);
        		logger.debug("Adding the specified element in the configuration tree.");
        		newElementParent.getChildren().add(newElement);
        		_configurationManager.addElement(newElement);
        	}
        }
        else{
        	logger.debug("No parent element found. Insert this new definition in the Suite configuration tree.");
        	_configurationManager.addElement(newElement);
        }
        logger.trace("Returning from the method configurationTool.editConfigurationXML()...");
	}

	/**
	 * Depth-first search for an element named ceName, ignoring case. newElemParent stays the same
	 * at every level, so a direct child matches only when its parent has that name. For example,
	 * searching "Apps" for "Foo" finds Apps|Foo but not Apps|X|Foo.
	 */
	private ConfigurationElement getExistingElement(ConfigurationElement parent, String ceName, String newElemParent){  
		logger.trace("Entering ConfigurationTool.getExistingElement(" + parent + ","+ceName+") ...");
		ConfigurationElement existingElement = null;
		// The search root itself counts as a match, whatever its own parent is.
		if(parent.getInternal_name().equalsIgnoreCase(ceName)){
			if(existingElement == null)	existingElement = parent;
		}
		else{
			Set<ConfigurationElement> children = parent.getChildren();
			if(children != null && children.isEmpty() == false){
				Iterator<ConfigurationElement> iterator = children.iterator();
				// The loop stops as soon as a recursive call returns a match. A child whose name
				// matches but whose parent name differs is neither returned nor searched further.
				while ( iterator.hasNext() && existingElement == null) {
					ConfigurationElement next = iterator.next();
					if(next.getInternal_name().equalsIgnoreCase(ceName)){
						String nextParent = next.getParent().getInternal_name();
						if(StringUtils.isNotEmpty(newElemParent) && nextParent.equalsIgnoreCase(newElemParent) ){
							logger.debug("Found existing element: "+ceName+" under the parent: "+nextParent);
							existingElement = next;
							break;
						}
					}
					else{
						if(next.getChildren() != null){
							existingElement = getExistingElement(next,ceName,newElemParent);
						}
					}
				}
			}
		}
		logger.debug(" Existing element: "+(existingElement ==null ? " not found.": (existingElement.getId()+" : "+existingElement.getInternal_name())));
		return existingElement;
	}

	/**
	 * Merges newElement into existingElem recursively. This element's properties (when enabled)
	 * and values are merged first, then its children, which are matched by exact internal name.
	 * Unmatched new children are attached in memory, and the changed flag is carried through every
	 * call.
	 */
	private Boolean editAndSyncConfigurationElement(ConfigurationElement existingElem, ConfigurationElement newElement, Boolean isElementChanged, Boolean delChild) throws ConfigurationElementException, AMSCheckedException {
		logger.trace("Entering ConfigurationTool.editAndSyncConfigurationElement("+existingElem.getInternal_name() +","+newElement.getInternal_name()+","+ isElementChanged+ ","+delChild+") ...");
		Set<ConfigurationValue> existingElemValues = existingElem.getValues();
		Set<ConfigurationValue> childElemValues = newElement.getValues();
		if(_editConfigProperties) isElementChanged = editElementProperties(existingElem, isElementChanged,newElement);
		logger.debug("Verifying whether the element values are changed. Configuration element is: " + existingElem.getInternal_name());
		isElementChanged = editElementValues(existingElem,isElementChanged,existingElemValues,childElemValues,delChild);
		Set<ConfigurationElement> existingElemChildren = existingElem.getChildren();
		Set<ConfigurationElement> newElemChildren = newElement.getChildren();
		// Sorted by the element order comparator, so new children are attached in that order and
		// each one's position counts those attached before it.
		Set<ConfigurationElement> newChildren = Collections.synchronizedSortedSet(new TreeSet<ConfigurationElement>(new ConfigurationElement.ConfigurationElementOrderComparator()));
		logger.debug("Iterating over children of the element: " + existingElem.getInternal_name() + " for verifying the element change.");
		if(existingElemChildren != null && newElemChildren != null){
			for (ConfigurationElement newConfElement: newElemChildren) {
				Boolean found = Boolean.FALSE;
				for (ConfigurationElement existConfigElement : existingElemChildren) {
					if(newConfElement.getInternal_name().equals(existConfigElement.getInternal_name())){
						found = Boolean.TRUE;
						// Starting recursion
						if(newConfElement.getChildren() != null && !newConfElement.getChildren().isEmpty()){
							logger.debug("Iterating over children of the element: " + existConfigElement.getInternal_name() + " for value change.");
							isElementChanged = editAndSyncConfigurationElement(existConfigElement,newConfElement,isElementChanged,delChild);
						}
						else{
							logger.debug("Verifying the value change of existing element: " + existConfigElement.getInternal_name());
							isElementChanged = editElementValues(existConfigElement,isElementChanged,existConfigElement.getValues(),newConfElement.getValues(),delChild);
							if(_editConfigProperties) isElementChanged = editElementProperties(existConfigElement, isElementChanged,newConfElement);
						}
						// Only the first existing child with that name is used; any later
						// duplicates are left untouched.
						break;
					}
				}
				//When the element is not found in the leaf-nodes then its a new element to be inserted.
				if(!found) {
					logger.debug("New element: " + newConfElement.getInternal_name() + " found.");
					newChildren.add(newConfElement);
				}
			}
			if(!newChildren.isEmpty()){
				logger.debug("Adding the new children in the configuration tree...");
				isElementChanged = Boolean.TRUE;
				for(ConfigurationElement newConfElem : newChildren){
					// This evaluates to the sibling count plus one, so each new child is placed
					// after the children already there, including those just added in this loop.
					int childSpot = Integer.MAX_VALUE;
					List<ConfigurationElement> siblings = existingElem.getChildList(newConfElem);
					if ( childSpot > (siblings.size() + 1 )) {
						childSpot = siblings.size() + 1;
					}
					newConfElem.setParent_order(childSpot);
					newConfElem.setParent(existingElem);
					logger.debug("Validating the new configuration element: "+ newConfElem.getInternal_name());
					_configurationManager.validate(newConfElem);
					logger.debug("Adding the specified element: "+newConfElem.getInternal_name()+" in the configuration tree.");
					// The child is attached in memory only. It is saved when editConfigurationXML
					// calls editElement, which the TRUE flag set above guarantees.
					existingElem.getChildren().add(newConfElem);
				}
			}
		}
		logger.debug("Exiting from the method ConfigurationTool.editAndSyncConfigurationElement(). ElementChanged: "+ isElementChanged);
		return isElementChanged;
	}

	/**
	 * Collects into the shared removeChildren set every existing child with no same-named
	 * counterpart in the XML, removes them from the in-memory tree and renumbers the remaining
	 * siblings. It then recurses into each pair of children.
	 */
	private void deleteElements(ConfigurationElement existingElem, ConfigurationElement newElement) throws ConfigurationElementException, AMSCheckedException {
		logger.trace("Entering ConfigurationTool.deleteElements("+existingElem.getInternal_name() +","+newElement.getInternal_name()+")...");
		// Pairs whose names differ, ignoring case, stop here. This makes the all-pairs recursion
		// at the end effectively follow only same-named children.
		if(existingElem.getInternal_name().equalsIgnoreCase(newElement.getInternal_name()) == false){
			logger.debug("Elements comparing are not similar. Hence, returning from the ConfigurationTool.deleteElements()... method.");
			return;
		}
		Set<ConfigurationElement> existingElemChildren = existingElem.getChildren();
		Set<ConfigurationElement> newElemChildren = newElement.getChildren();
		if(existingElemChildren.isEmpty() == false){
			for (ConfigurationElement existConfigElement : existingElemChildren) {
				Boolean found = Boolean.FALSE;
				for (ConfigurationElement newConfElement: newElemChildren) {
					// Matching is by exact, case-sensitive internal name, so a child renamed only
					// in case counts as removed.
					if(newConfElement.getInternal_name().equals(existConfigElement.getInternal_name())){
						found = Boolean.TRUE;
						break;
					}
				}
				//When the element is not found in the leaf-nodes then its a deleted  element from configuration.
				if(!found){
					logger.debug("Element "+ existConfigElement.getInternal_name() + " not found. Removing it from the parent." );
					removeChildren.add(existConfigElement);
				}
			}
			if(removeChildren.isEmpty() == false){
				logger.debug("Removing the children from its parent: "+existingElem.getInternal_name()+".....");
				for(ConfigurationElement removeElem : removeChildren){
					// The whole shared set is applied, including elements collected at earlier
					// levels of the recursion, not only this element's own children.
					existingElem.removeChild(removeElem);
				}
				logger.debug("Now ordering the children of parent: "+existingElem.getInternal_name()+".....");
				for(ConfigurationElement removedElem : removeChildren){
					List<ConfigurationElement> siblings = existingElem.getChildList(removedElem);
					// Remaining siblings are numbered 1..n in list order: after B is removed from
					// [A, B, C, D], A, C and D get orders 1, 2 and 3.
					for(int scan = siblings.size() - 1; scan >= 0; scan-- ) {
						ConfigurationElement sibling = siblings.get(scan);
						sibling.setParent_order(scan + 1);
					}
				}
			}
		}
		
		logger.debug("Now iterating through the children of parent Element: "+existingElem.getInternal_name() + " for deletion of child.");
		if(existingElemChildren.isEmpty() == false){
			for(ConfigurationElement existElem : existingElemChildren){
				for(ConfigurationElement newElem : newElemChildren){
					deleteElements(existElem, newElem);
				}
			}
		}
		logger.debug("Exiting from the method ConfigurationTool.deleteElements()...");
	}

	/**
	 * Copies display and flag attributes from the XML element onto the existing one and returns
	 * the changed flag, set to true by any copy.
	 */
	private Boolean editElementProperties(ConfigurationElement existingElem, Boolean isElementChanged, ConfigurationElement newElement) throws AMSCheckedException, ConfigurationElementException{
		logger.debug("Inside editElementProperties for configuration element: " + existingElem.getInternal_name());
		
		// Text attributes are copied only when the XML value is not null and differs ignoring
		// case, so a change only in letter case is not applied and an absent attribute leaves the
		// existing one alone.
		if(null != newElement.getDisplay_name() && !newElement.getDisplay_name().equalsIgnoreCase(existingElem.getDisplay_name())){
			existingElem.setDisplay_name(newElement.getDisplay_name());
			isElementChanged = true;
			logger.debug("Updating property displayName of configuration element: " + existingElem.getInternal_name());
		}
		if(null != newElement.getDisplay_name_key() && !newElement.getDisplay_name_key().equalsIgnoreCase(existingElem.getDisplay_name_key())){
			existingElem.setDisplay_name_key(newElement.getDisplay_name_key());
			isElementChanged = true;
			logger.debug("Updating property displayNameKey of configuration element: " + existingElem.getInternal_name());
		}
		if(null != newElement.getDescription_key() && !newElement.getDescription_key().equalsIgnoreCase(existingElem.getDescription_key())){
			existingElem.setDescription_key(newElement.getDescription_key());
			isElementChanged = true;
			logger.debug("Updating property description_key of configuration element: " + existingElem.getInternal_name());
		}
		// The presence check uses the non-default width getter, so a width the XML did not set is
		// not copied; the comparison itself uses the effective width.
		if(null != newElement.getNonDefaultDisplay_width() && !newElement.getDisplay_width().equals(existingElem.getDisplay_width())){
			existingElem.setDisplay_width(newElement.getDisplay_width());
			isElementChanged = true;
			logger.debug("Updating property display_width of configuration element: " + existingElem.getInternal_name());
		}
		// A flag is copied only when the list holds "<name>_hidden" and the two values differ. The
		// two-part condition is true exactly when they differ, for example new hidden and existing
		// visible.
		if(configElementsWithBooleanValues.contains(newElement.getInternal_name() + "_hidden") 
				&& ((newElement.isHidden() && !existingElem.isHidden()) || (!newElement.isHidden() && existingElem.isHidden()))){
			existingElem.setHidden(newElement.isHidden());
			isElementChanged = true;
			logger.debug("Updating property isHidden of configuration element: " + existingElem.getInternal_name());
		}
		if(configElementsWithBooleanValues.contains(newElement.getInternal_name() + "_readOnly")
				&& ((newElement.isRead_only() && !existingElem.isRead_only()) || (!newElement.isRead_only() && existingElem.isRead_only()))){
			existingElem.setRead_only(newElement.isRead_only());
			isElementChanged = true;
			logger.debug("Updating property isReadOnly of configuration element: " + existingElem.getInternal_name());
		}
		if(configElementsWithBooleanValues.contains(newElement.getInternal_name() + "_removable")
				&& ((newElement.isRemovable() && !existingElem.isRemovable()) || (!newElement.isRemovable() && existingElem.isRemovable()))){
			existingElem.setRemovable(newElement.isRemovable());
			isElementChanged = true;
			logger.debug("Updating property isRemovable of configuration element: " + existingElem.getInternal_name());
		}
		if(configElementsWithBooleanValues.contains(newElement.getInternal_name() + "_preference")
				&& ((newElement.isPreference() && !existingElem.isPreference()) || (!newElement.isPreference() && existingElem.isPreference()))){
			existingElem.setPreference(newElement.isPreference());
			isElementChanged = true;
			logger.debug("Updating property isPreference of configuration element: " + existingElem.getInternal_name());
		}
		if(configElementsWithBooleanValues.contains(newElement.getInternal_name() + "_template")
				&& ((newElement.isTemplate() && !existingElem.isTemplate()) || (!newElement.isTemplate() && existingElem.isTemplate()))){
			existingElem.setTemplate(newElement.isTemplate());
			isElementChanged = true;
			logger.debug("Updating property isTemplate of configuration element: " + existingElem.getInternal_name());
		}
		if(configElementsWithBooleanValues.contains(newElement.getInternal_name() + "_allowBlanks")
				&& ((newElement.isAllow_blank() && !existingElem.isAllow_blank()) || (!newElement.isAllow_blank() && existingElem.isAllow_blank()))){
			existingElem.setAllow_blank(newElement.isAllow_blank());
			isElementChanged = true;
			logger.debug("Updating property isAllow_blank of configuration element: " + existingElem.getInternal_name());
		}
		return isElementChanged;
	}


	/**
	 * Merges values only for multivalue properties whose type is not "checkbox_property" (compared
	 * ignoring case); other elements return the flag unchanged. delValue chooses between replacing
	 * all values and adding only missing ones, and in both cases the list keeps exactly one
	 * selected value where possible.
	 */
	private Boolean editElementValues(ConfigurationElement existingElem,
			Boolean isElementChanged,Set<ConfigurationValue> existingElemValues,
			Set<ConfigurationValue> childElemValues,Boolean delValue) throws AMSCheckedException, ConfigurationElementException {
		ConfigurationValue selectedValue;
		logger.trace("Entering ConfigurationTool.editElementValues("+existingElem.getInternal_name() +","+ isElementChanged+","+ existingElemValues +","+childElemValues+","+delValue+")...");
		if(existingElem instanceof MultivalueProperty){
			if(!"checkbox_property".equalsIgnoreCase(((MultivalueProperty)existingElem).getType())){
				selectedValue = null;

				// Used to delete old values and add the new from the XML and retain the values added/selected by the customer
				if(delValue){				
					logger.debug("Deleting old values and adding the new from the XML and retaining the values added/selected by the customer.");
					// Without a break, the last selected value in iteration order is remembered if
					// several are selected.
					for (ConfigurationValue configValue : existingElemValues) {	
						if (configValue.isSelected()) 
							selectedValue = configValue;	
					}

					// Stored values are deleted before the XML's values are added, so from here on
					// the old objects are used only to carry the remembered selection.
					_configurationManager.deleteValues(existingElem);	
					Boolean selectFound = Boolean.FALSE;	

					for (ConfigurationValue configValue : childElemValues) {
						configValue.setParent(existingElem);
						// The earlier selection is kept when the XML has an equal value, using
						// ConfigurationValue.equals. Otherwise the XML's own selected value is
						// used, and failing that the first XML value.
						if (configValue.equals(selectedValue)) {
							configValue.setSelected(Boolean.TRUE);
							selectFound = Boolean.TRUE;
							selectedValue = configValue;
						}
					}
					if (!selectFound) {	
						for (ConfigurationValue configVal : childElemValues) {
							if (configVal.isSelected()) {
								selectFound = Boolean.TRUE;
								selectedValue = configVal;
								break;
							}
						}
					}	
					for (ConfigurationValue configVal : existingElemValues) {	
						if (!configVal.equals(selectedValue)) {
							configVal.setSelected(Boolean.FALSE);
						}
					}	

					if (!selectFound && !childElemValues.isEmpty())
						childElemValues.iterator().next().setSelected(Boolean.TRUE);

					// A fresh sorted set replaces the old one, so none of the deleted values stay
					// attached to the element in memory.
					Set<ConfigurationValue> newSet = Collections.synchronizedSortedSet(ConfigurationValue.treeSetFactory());
					existingElem.setValues(newSet);
					for (ConfigurationValue configValue : childElemValues) { 
						existingElem.getValues().add(configValue);
						_configurationManager.addValue(configValue);
					}
					// Replace mode always reports a change, even when the XML holds the same
					// values.
					isElementChanged = Boolean.TRUE;		
				}
				else{
					Boolean selectFound = Boolean.FALSE;
					logger.debug("Delete option not found...Iterating through new child values for finding the new element values.");
					// Only the first selected existing value is kept as the selection in add-only
					// mode.
					for (ConfigurationValue existingValue : existingElemValues) {
						if (existingValue.isSelected()) {
							selectFound = true;
							selectedValue = existingValue;
							break;
						}
					}
					for (ConfigurationValue newValue : childElemValues) {
						Boolean found = Boolean.FALSE;
						for (ConfigurationValue existingValue : existingElemValues) {
							// A new value matches an existing one on its date if it has one,
							// otherwise on its number, otherwise on its string. A value with none
							// of these never matches and is always added.
							if(newValue.getDate_value() != null){
								if(!newValue.getDate_value().equals(existingValue.getDate_value()))
									continue;
								found = Boolean.TRUE;
							}
							else if(newValue.getNumeric_value() != null){
								if(!newValue.getNumeric_value().equals(existingValue.getNumeric_value()))
									continue;
								found = Boolean.TRUE;
							}
							else{
								if(newValue.getString_value() == null || !newValue.getString_value().equals(existingValue.getString_value()))
									continue;
								found = Boolean.TRUE;
							}
							break;
						}
						// When value is not found then add the new value in the list 
						if(!found) {
							logger.debug("New value: "+newValue + " not found. Adding it to the existing collection values to persist.");
							newValue.setSelected(Boolean.FALSE);
							newValue.setParent(existingElem);
							// A new value is appended after the current values: with 3 values it
							// gets order 4. It is also added to the set, so a duplicate later in
							// the XML is then found and not added twice.
							newValue.setParent_order(existingElemValues.size()+1);
							_configurationManager.addValue(newValue);
							// the new value is also added to the existing values so that it is compared
							// in the subsequent iterations
							existingElemValues.add(newValue);
							
							isElementChanged = Boolean.TRUE;
						}
					}
					logger.debug("Setting the selected value for MultivalueProperty...");
					// Every value other than the selected one is deselected, and each deselection
					// sets the changed flag.
					for (ConfigurationValue configVal : existingElemValues) {	
						if (!configVal.equals(selectedValue)) {
							configVal.setSelected(Boolean.FALSE);
							isElementChanged = Boolean.TRUE;
						}
					}
					
					// With no selected value, the first value in the set's iteration order becomes
					// selected.
					if (!selectFound && !existingElemValues.isEmpty()){
						logger.debug("No selected value found. Setting the first value as selected value.");
						existingElemValues.iterator().next().setSelected(Boolean.TRUE);
						isElementChanged = Boolean.TRUE;
					}
				}
			}
		}
		else{
			logger.debug("MultivalueProperty not found...Hence returning from the method...");
		}
		logger.debug("Exiting ConfigurationTool.editElementValues() method. Element changed: "+ isElementChanged);
		return isElementChanged;	
	}
	
    /**
     * Copies the Campaign configuration (filtered partitions) into the Offer configuration
     * and adds the asset picker definition to each Offer partition.
     * @param force overwrite the existing Offer definitions
     * @throws Exception
     */
	public void copyCampaignConfigToCOM (boolean force) throws Exception
	{
		// Both paths are fixed, so the source and target subtrees cannot be chosen from the
		// command line.
		String campaignPath = "Affinium|Campaign";
		String offerPath = "Affinium|Offer";
		ConfigurationElement campaignCE = _configurationManager.getElementHierarchyByPath(campaignPath);
		if ( null == campaignCE )
			throw new Exception("Configuration element associated to the path [" + campaignPath + "] is null");

		// Works on a filtered copy that holds only the partitions and product reindex nodes; see
		// filterPartition.
		campaignCE = filterPartition(campaignCE);
		
		// One temp file name, built from the current time in milliseconds, is reused for every
		// child: each export overwrites it before that child is imported or synced under the offer
		// path.
		String filename = "temp_"+new Date().getTime()+"_config.xml";
		for (ConfigurationElement campChild: campaignCE.getChildElements()) {
			_configurationManager.exportToXmlFile(campChild, filename);
			if(force){
                _configurationManager.importFromXmlFile(offerPath, filename, force);
			}else{
			    editConfigurationXML(offerPath, filename,false);
			}
        }
		
		String offer_partitions = "Affinium|Offer|partitions";
		// Looked up after the copy, so partitions created just above are included.
		ConfigurationElement offer_partitionsCE = _configurationManager.getElementHierarchyByPath(offer_partitions);
		
        // The environment variable wins over the system property of the same name; the asset
        // picker file is expected under its conf directory.
        String offerHome = System.getenv("OFFER_HOME") == null ? System.getProperty("OFFER_HOME") : System.getenv("OFFER_HOME");
		
        if (offerHome != null && offer_partitionsCE != null) {
            String assetPickerFile = offerHome + File.separator + "conf" + File.separator + "asset_picker.xml";
            for (ConfigurationElement p : offer_partitionsCE.getChildren()) {
                // The same asset picker definition is synced into each offer partition, as a child
                // of that partition.
                editConfigurationXML(offer_partitions + "|" + p.getInternal_name(), assetPickerFile, Boolean.FALSE);
            }
        } else {
            System.out.println(
                    "Unable configure asset_picker.xml,Please check OFFER_HOME and try again or configure it manually");
        }
		
		// removing the temp file we used
		try{
			// The temp file is removed after all imports; any failure to delete it is ignored.
			File tempFile = new File(filename);
			if(tempFile != null && tempFile.exists()){
				tempFile.delete();
			}
		}catch (Exception e) {
		    
		}
	}

    /**
     * Returns a childless copy of the element, with only the partitions and product reindex nodes
     * copied back. In partitions, template entries are skipped and each partition keeps only
     * selected nodes. A partition whose data sources have neither a non-template
     * "UA_SYSTEM_TABLES" entry nor a template entry is dropped. Several kept nodes are the
     * original objects with their id set to 0, not copies.
     */
    public ConfigurationElement filterPartition (ConfigurationElement child) throws ConfigurationElementException
    {
        ConfigurationElement childCopy = getClearCopy(child);
        
        for (ConfigurationElement cc: child.getChildren()) {
            
            if (cc.getInternal_name().equalsIgnoreCase("partitions")) {
                logger.debug("in partitions");
                 ConfigurationElement partitions = getClearCopy(cc);
                  DataSourcePopulator dataSourcePopulator=null;
                  try {
                      // If the populator cannot be created, the error is printed and it stays
                      // null, so role permissions are skipped for every partition.
                      dataSourcePopulator = new DataSourcePopulator();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                for (ConfigurationElement p : cc.getChildren()) {
                    if (!p.isTemplate()) {
                        logger.debug("in partition-" +p.getInternal_name());
                        boolean invalidPartition = false;
                     // The partition copy starts empty; only the branches below add children to
                     // it.
                     ConfigurationElement p_copy = getClearCopy(p);
                        
                     for (ConfigurationElement p_content : p.getChildren()) {
                            String pInternalName = p_content.getInternal_name();
                            logger.debug("in " +pInternalName);
                            if (pInternalName.equalsIgnoreCase("dataSources")) {
                                ConfigurationElement datasource = getClearCopy(p_content);
                                boolean dsAvaiable = false;
                                boolean dsTemplate = false;
                                ConfigurationElement defaultDS = null;
                                
                                for (ConfigurationElement d_content : p_content.getChildren()) {
                                    ConfigurationElement d_content_copy = getClearCopy(d_content);
                                    
                                    // Only the JndiName and Type children are kept. The original
                                    // objects are added to the copy after read-only is cleared and
                                    // the id is set to 0.
                                    for(ConfigurationElement values : d_content.getChildren()){
                                        if(values.getInternal_name().equalsIgnoreCase("JndiName") || values.getInternal_name().equalsIgnoreCase("Type")){
                                            if(values.isRead_only()) values.setRead_only(false);
                                            values.setId(0l);
                                            d_content_copy.getChildren().add(values);
                                        }
                                    }
                                    
                                    // A template data source becomes a stand-by default named
                                    // "UA_SYSTEM_TABLES" whose JndiName and Type values are
                                    // replaced by a placeholder string. It is used only when no
                                    // real data source of that name is found.
                                    if(d_content.isTemplate()){
                                        d_content_copy.setInternal_name("UA_SYSTEM_TABLES");
                                        d_content_copy.setDisplay_name("UA_SYSTEM_TABLES");
                                        d_content_copy.setTemplate(false);
                                        dsTemplate = true;
                                        
                                        for(ConfigurationElement dsKeys : d_content.getChildren()){
                                            if(dsKeys.getInternal_name().equalsIgnoreCase("JndiName") || dsKeys.getInternal_name().equalsIgnoreCase("Type")){
                                                if(dsKeys.isRead_only()) dsKeys.setRead_only(false);
                                                Set<ConfigurationValue> values = createValue(dsKeys.getValues(),"[Change Me]");
                                                dsKeys.setValues(values);
                                                d_content_copy.getChildren().add(dsKeys);
                                            }
                                        }
                                        defaultDS = d_content_copy.deepCopy();
                                    }
                                    else if(d_content.getInternal_name().equalsIgnoreCase("UA_SYSTEM_TABLES")){
                                        dsAvaiable = true;
                                        datasource.getChildren().add(d_content_copy);                                        
                                        break;
                                    }
                                }
                                if(dsAvaiable || dsTemplate){
                                    if(!dsAvaiable){
                                        invalidPartition = false;
                                        defaultDS.setId(0l);
                                        datasource.getChildren().add(defaultDS);
                                    }
                                    else{
                                        invalidPartition = false;
                                    }
                                    p_copy.getChildren().add(datasource);
                                }
                                else{
                                    // A partition is dropped only when it has a dataSources node
                                    // and neither case above applied; a partition with no
                                    // dataSources node at all is kept.
                                    invalidPartition = true;
                                }
                            }
                            else if(pInternalName.equalsIgnoreCase("server")){
                                ConfigurationElement serverCopy = getClearCopy(p_content);
                                for (ConfigurationElement d_content : p_content.getChildren()) {
                                    if(d_content.getInternal_name().equalsIgnoreCase("systemCodes")){
                                        ConfigurationElement codes = getClearCopy(d_content);
                                        for(ConfigurationElement values : d_content.getChildren()){
                                            // Only these three system code settings and the four
                                            // internal settings below are carried over; all other
                                            // server children are left out.
                                            if(values.getInternal_name().equalsIgnoreCase("offerCodeDelimiter") || 
                                                    values.getInternal_name().equalsIgnoreCase("allowVariableLengthCodes") || 
                                                    values.getInternal_name().equalsIgnoreCase("displayOfferCodes")){
                                                values.setId(0l);
                                                codes.getChildren().add(values);
                                            }
                                        }
                                        serverCopy.getChildren().add(codes);
                                    }
                                    else if(d_content.getInternal_name().equalsIgnoreCase("internal")){
                                        ConfigurationElement internal = getClearCopy(d_content);
                                        for(ConfigurationElement values : d_content.getChildren()){
                                            if(values.getInternal_name().equalsIgnoreCase("internalIdLowerLimit") || 
                                                    values.getInternal_name().equalsIgnoreCase("internalIdUpperLimit") || 
                                                    values.getInternal_name().equalsIgnoreCase("interactInstalled") || 
                                                    values.getInternal_name().equalsIgnoreCase("deliverInstalled")){
                                                values.setId(0l);
                                                internal.getChildren().add(values);
                                            }
                                        }
                                        serverCopy.getChildren().add(internal);
                                    }
                                }
                                p_copy.getChildren().add(serverCopy);
                            }
                            else if(pInternalName.equalsIgnoreCase("offerCodeGenerator")){
                                ConfigurationElement OCG_copy = p_content.deepCopy();
                                OCG_copy.setId(0l);
                                p_copy.getChildren().add(OCG_copy);
                            }
                            else if(pInternalName.equalsIgnoreCase("reports")){
                                ConfigurationElement reportCopy = getClearCopy(p_content);
                                for(ConfigurationElement r : p_content.getChildren()){
                                    if(r.getInternal_name().equalsIgnoreCase("offerAnalysisTabCachedFolder") || r.getInternal_name().equalsIgnoreCase("offerAnalysisTabOnDemandFolder")){
                                        r.setId(0l);
                                        reportCopy.getChildren().add(r);
                                    }
                                }
                                p_copy.getChildren().add(reportCopy);
                                
                                // A second reports node is built from the source reports node with
                                // its children cleared. It gets one child, the on-demand folder,
                                // with a fixed folder value, and is added only if that folder
                                // exists in the source.
                                ConfigurationElement birtReport = p_content.copyElement();
                                birtReport.setId(0l);
                                birtReport.setInternalName("UnicaInsightsReports");
                                birtReport.setDisplay_name_key("UnicaInsightsReports");
                                birtReport.setDisplay_name("Unica Insights Reports");
                                // The copy's display width is the source width plus 5.
                                birtReport.setDisplay_width(p_content.getDisplay_width().intValue() + 5);
                                birtReport.setParent_order(null);
                                birtReport.getChildren().clear();
                                
                                for(ConfigurationElement r_content : p_content.getChildren()){
                                    if(r_content.getInternal_name().equalsIgnoreCase("offerAnalysisTabOnDemandFolder") ){
                                        ConfigurationElement birtContent = r_content.deepCopy();
                                        // createValue changes the set it is given; here that is
                                        // the source element's set, and the result is placed on
                                        // the deep copy.
                                        Set<ConfigurationValue> values = createValue(r_content.getValues(),"/Affinium Campaign - Object Specific Reports/offer/");
                                        birtContent.setValues(values);
                                        birtReport.getChildren().add(birtContent);
                                        p_copy.getChildren().add(birtReport);
                                        break;
                                    }
                                }
                            }
                            else if(pInternalName.equalsIgnoreCase("validation")){
                                ConfigurationElement validation_copy = p_content.deepCopy();
                                validation_copy.setId(0l);
                                p_copy.getChildren().add(validation_copy);
                            }
                        }
                        if(!invalidPartition){
                            partitions.getChildren().add(p_copy);
                            if(dataSourcePopulator!=null){
                                try {
                                    // Run for each kept partition name; errors are printed and the
                                    // loop moves on to the next partition.
                                    dataSourcePopulator.populateOfferRolesPermissions( p_copy.getInternal_name() );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                childCopy.getChildren().add(partitions);
            }
            else if(cc.getInternal_name().equalsIgnoreCase("ProductReindex")){
                // remove an existing Offer ProductReindex node before adding the copy
                try {
                    // Any existing product reindex node under the offer path is deleted at once
                    // with force, before the copy is imported. An error, for example when none
                    // exists, is ignored.
                    delete("Affinium|Offer|ProductReindex", true);
                } catch (Exception e) {
                    
                }
                cc.setId(0l);
                childCopy.getChildren().add(cc);
            }
        }
        return childCopy;
    }


    /**
     * deepCopy followed by dropping the children and setting the id to 0, so the result keeps the
     * element's own attributes but no subtree.
     */
    private ConfigurationElement getClearCopy (ConfigurationElement original) throws ConfigurationElementException
    {
        ConfigurationElement copy = original.deepCopy();
        copy.setId(0l);
        copy.getChildren().clear();
        return copy;
    }

    private Set<ConfigurationValue> createValue(Set<ConfigurationValue> values, String aValue){
        
        // The given set is cleared and refilled in place with one new value holding aValue, so the
        // element that owns the set sees the change; the same set is returned.
        values.clear();
        
        ConfigurationValue val = new ConfigurationValue();
        val.setString_value(aValue);
        
        values.add(val);
        
        return values;
    }

    /**
     * For each offer partition this renames the reports node into a new one, and fills in
     * deliverInstalled, the code generator classpath and validation from the campaign partition of
     * the same name when they are missing. It also upgrades the asset picker settings. Copies
     * reach the tree through copyElementToPath, so they are merged rather than overwritten.
     */
    private void upgradeCOM() throws AMSRuntimeException, BaseCheckedException, IOException
    {
        String offer_partitions = "Affinium|Offer|partitions";
        String cmpPartitionsPath = "Affinium|Campaign|partitions";
        ConfigurationElement offer_partitionsCE = _configurationManager.getElementHierarchyByPath(offer_partitions);
        logger.debug("COM upgrading");
        if(offer_partitionsCE != null){
            
            for (ConfigurationElement comPartition : offer_partitionsCE.getChildren()) {
                boolean isValidationInCOM = false;
                for (ConfigurationElement com_p_content : comPartition.getChildren()) {
                    String pInternalName = com_p_content.getInternal_name();
                    if (pInternalName.equalsIgnoreCase("birtReports")) {
                        logger.debug("Renaming BirtReport to Unica Insights Report");
                        ConfigurationElement birtReportCopy = com_p_content.deepCopy();
                        birtReportCopy.setId(0l);
                        birtReportCopy.setInternalName("UnicaInsightsReports");
                        birtReportCopy.setDisplay_name_key("UnicaInsightsReports");
                        birtReportCopy.setDisplay_name("Unica Insights Reports");
                        for(ConfigurationElement r_content : birtReportCopy.getChildren()){
                            if(r_content.getInternal_name().equalsIgnoreCase("offerAnalysisTabOnDemandFolder")){
                                r_content.setDisplay_name_key("offerAnalysisTabOnDemandFolder");
                                break;
                            }
                        }
                        
                        // The renamed copy is added first and the old node is deleted afterwards;
                        // if the copy throws, the old node is still there.
                        copyElementToPath(birtReportCopy,offer_partitions+"|"+comPartition.getInternal_name());
                        _configurationManager.deleteElement(com_p_content);
                    }else if(pInternalName.equalsIgnoreCase("server")){
                        logger.debug("server node in");
                        
                        for (ConfigurationElement d_content : com_p_content.getChildren()) {
                            if(d_content.getInternal_name().equalsIgnoreCase("internal")){
                                logger.debug("server|internal node in");
                                boolean isDeliverInstalledInCOM = false;
                                for(ConfigurationElement values : d_content.getChildren()){
                                    if(values.getInternal_name().equalsIgnoreCase("deliverInstalled")){
                                        logger.debug("deliverInstalled node found");
                                        isDeliverInstalledInCOM = true;
                                        break;
                                    }
                                }
                                if(!isDeliverInstalledInCOM){
                                    // The source is found by the partition's own name under the
                                    // campaign partitions; when no such node exists, nothing is
                                    // added.
                                    ConfigurationElement deliver = _configurationManager.getElementHierarchyByPath(cmpPartitionsPath+"|"+comPartition.getInternal_name()+"|server|internal|deliverInstalled");
                                    if(deliver != null){
                                        logger.debug("Adding deliverInstalled");
                                        ConfigurationElement deliverCopy = deliver.deepCopy();
                                        deliverCopy.setId(0l);
                                        copyElementToPath(deliverCopy, offer_partitions+"|"+comPartition.getInternal_name()+"|server|internal");
                                        // Leaves the loop over server children once the setting
                                        // has been copied.
                                        break;
                                    }
                                }
                                logger.debug("server|internal node END");
                            }
                        }
                        logger.debug("server node END");
                        
                    }else if(pInternalName.equalsIgnoreCase("offerCodeGenerator")){
                        logger.debug("offerCodeGenerator IN");
                        boolean isOfferCodeGeneratorClasspathInCOM = false;
                        for(ConfigurationElement r : com_p_content.getChildren()){
                            if(r.getInternal_name().equalsIgnoreCase("offerCodeGeneratorClasspath") ){
                                isOfferCodeGeneratorClasspathInCOM = true;
                                break;
                            }
                        }
                        if(!isOfferCodeGeneratorClasspathInCOM){
                            ConfigurationElement classpath = _configurationManager.getElementHierarchyByPath(cmpPartitionsPath+"|"+comPartition.getInternal_name()+"|offerCodeGenerator|offerCodeGeneratorClasspath");
                            if(classpath != null){
                                logger.debug("adding offerCodeGeneratorClasspath");
                                ConfigurationElement classpathCopy = classpath.deepCopy();
                                classpathCopy.setId(0l);                                
                                copyElementToPath(classpathCopy,offer_partitions+"|"+comPartition.getInternal_name()+"|offerCodeGenerator");
                            }
                        }
                        logger.debug("offerCodeGenerator END");
                    }else if(pInternalName.equalsIgnoreCase("validation")){
                        // Only recorded here; the missing validation node is copied after all of
                        // the partition's children have been checked.
                        isValidationInCOM = true;
                    }else if(pInternalName.equalsIgnoreCase("assetPicker")){
                        logger.debug("assetpicker found ");
                        
                        ConfigurationElement ap = _configurationManager.getElementHierarchyByPath(offer_partitions+"|"+comPartition.getInternal_name()+"|assetPicker");
                        if(ap != null){
                            logger.debug("AP found");
                            AssetPickerConfig assetPickerConfig = new AssetPickerConfig(_configurationManager);
                            assetPickerConfig.upgradeAssetPicker( ap );
                        }
                    }
                }
                if(!isValidationInCOM){
                    ConfigurationElement validation = _configurationManager.getElementHierarchyByPath(cmpPartitionsPath+"|"+comPartition.getInternal_name()+"|validation");
                    if(validation != null){
                        logger.debug("Adding validation");
                        ConfigurationElement validationCopy = validation.deepCopy();
                        validationCopy.setId(0l);                                
                        copyElementToPath(validationCopy,offer_partitions+"|"+comPartition.getInternal_name());
                    }
                }
            }
        }
    }
    
    /**
     * Exports the element to a temp file named from the current time in milliseconds and syncs it
     * into path with pruning off, so an existing same-named child there is merged instead of
     * duplicated. The file is then deleted, and a failure to delete is ignored.
     */
    private void copyElementToPath(ConfigurationElement elementToCopy, String path) throws AMSRuntimeException, BaseCheckedException, IOException{
        String filename = "temp_"+new Date().getTime()+"_config.xml";
        _configurationManager.exportToXmlFile(elementToCopy, filename);
        editConfigurationXML(path, filename,false);
        
        // removing the temp file we used
        try{
            File tempFile = new File(filename);
            if(tempFile != null && tempFile.exists()){
                tempFile.delete();
            }
        }catch (Exception e) {
            
        }
    }
////////////////////////////////////
////Content Integration
///////////////////////////////////
    
    private void upgradeCI() throws AMSRuntimeException, BaseCheckedException, IOException
    {
        // Offer and deliver are upgraded in each of their partitions, while plan has its asset
        // picker upgraded directly under the product node.
        AssetPickerConfig assetPickerConfig = new AssetPickerConfig(_configurationManager);
        
        assetPickerConfig.upgradeInPartitions("Affinium|Offer");
        assetPickerConfig.upgradeAPnode("Affinium|Plan");
        assetPickerConfig.upgradeInPartitions("Affinium|Deliver");
    }
    
    /**
     * Inner, non-static class: it uses the outer instance's logger and copyElementToPath, and
     * keeps its own manager reference under the same name as the outer field.
     */
    class AssetPickerConfig
    {
        IConfigurationManager _configurationManager;
        
        AssetPickerConfig(IConfigurationManager _configurationManager){
            this._configurationManager = _configurationManager;
        }
        
        // upgrade the asset picker node of each partition of the product.
        private void upgradeInPartitions(String product) throws AMSRuntimeException, BaseCheckedException, IOException
        {
            // A missing product returns before the partitions are looked up; a product with no
            // partitions node does nothing.
            if(_configurationManager.getElementHierarchyByPath(product) == null){
                logger.debug( product +" not found");
                return;
            }
            
            String partitions = product+"|partitions";
            ConfigurationElement partitionsCE = _configurationManager.getElementHierarchyByPath(partitions);          
            logger.debug("Upgrading Content integration in " + product);
            
            if(partitionsCE != null ){
                logger.debug("partitions node found - Upgrading Content integration");
                
                for (ConfigurationElement partition : partitionsCE.getChildren()) {
                    String partionName = partition.getInternal_name();
                    logger.debug("partition "+ partionName+" found");
                    upgradeAPnode(partitions+"|" +partionName);
                }
            }
        }
        
        // check for asset picker node in any application.
        private void upgradeAPnode(String product) throws AMSRuntimeException, BaseCheckedException, IOException
        {
            // Only when both the node at the given path and its assetPicker child exist is the
            // upgrade run.
            ConfigurationElement productElement = _configurationManager.getElementHierarchyByPath(product);
            
            if(productElement != null ){
                logger.debug(product + " node found - Upgrading Content integration ");
                
                ConfigurationElement ap = _configurationManager.getElementHierarchyByPath(product+ "|assetPicker");
                if(ap != null ){
                    logger.debug("AP found");
                    upgradeAssetPicker(ap);
                }
            }
        }
        
        // add the Content Integration settings to the asset picker node and its data sources.
        private void upgradeAssetPicker(ConfigurationElement ap) throws AMSRuntimeException, BaseCheckedException, IOException
        {            
            
            // Adds the preferred provider property under the asset picker, then adds additional
            // parameters to every data source, and adds bypass proxy and content base URL to those
            // that have an httpGateway child. Each addition is merged through copyElementToPath,
            // so running the upgrade again does not add duplicates.
            String assetPickerPath = _configurationManager.getPathName(ap);
            addPreferredCognitiveServiceProvider(assetPickerPath);
            ConfigurationElement datasources = _configurationManager.getElementHierarchyByPath(assetPickerPath+"|dataSources");
            
            if(datasources == null){
                logger.debug ("Datasources node not found");
                return;
            }
            
            for(ConfigurationElement ds : datasources.getChildren()){
                String dsPath = _configurationManager.getPathToElement(ds);    
                addAdditionalParameters(dsPath);               
                String httpGateWayPath = dsPath+"|httpGateway";
                
                // Data sources without an httpGateway child only get the additional parameters,
                // and the loop moves on to the next one.
                if(_configurationManager.getElementByPath(httpGateWayPath) == null){
                    logger.debug(httpGateWayPath + " not found");
                    continue;
                }
                
              addBypassProxy(httpGateWayPath);
              addContentBaseUrl(httpGateWayPath);
             
            }    
        }
        
        private void addPreferredCognitiveServiceProvider(String assetPickerPath)throws AMSRuntimeException, BaseCheckedException, IOException {
            // A string property with an empty default value; the description key holds literal
            // text.
            StringProperty preferredCognitiveServiceProvider = new StringProperty("preferredCognitiveServiceProvider", "");
            preferredCognitiveServiceProvider.setInternalName("preferredCognitiveServiceProvider");
            preferredCognitiveServiceProvider.setDisplay_name_key("preferredCognitiveServiceProvider");
            preferredCognitiveServiceProvider.setDescription_key("System identifier of the preferred cognitive service provider.\n"+
                                                    "\t\t\tThe specified system must be onboarded with necessary configuration.");

            copyElementToPath(preferredCognitiveServiceProvider, assetPickerPath);
        }
        
        private void addAdditionalParameters(String dsPath)throws AMSRuntimeException, BaseCheckedException, IOException{
            TextProperty text = new TextProperty();
            text.setInternalName("additionalParameters");
            text.setDisplay_name_key("additionalParameters");
            text.setDescription_key("Additional parameters");
            copyElementToPath(text, dsPath);
        }
        
        private void addBypassProxy(String httpGateWayPath)throws AMSRuntimeException, BaseCheckedException, IOException{
            RadioProperty bypassProxyProperty = new RadioProperty();            
            bypassProxyProperty.setInternalName("bypassProxy");
            bypassProxyProperty.setDisplay_name_key("bypassProxy");
            bypassProxyProperty.setDescription_key("Bypass proxy while calling APIs and fetching contents.");
            

            // Two predefined values with "No" selected, so bypassing the proxy is off by default
            // after the upgrade.
            ConfigurationValue yesValue = new ConfigurationValue();
            yesValue.setPredefined(true);
            yesValue.setSelected(false);
            yesValue.setString_value("Yes");

            ConfigurationValue noValue = new ConfigurationValue();
            noValue.setPredefined(true);
            noValue.setSelected(true);
            noValue.setString_value("No");

            List<ConfigurationValue> values = new ArrayList<ConfigurationValue>();
            values.add(yesValue);
            values.add(noValue);
            bypassProxyProperty.addChildValues(values);
            
            logger.debug("adding in httpGateWayPath :");
            copyElementToPath(bypassProxyProperty, httpGateWayPath);
   
        }
        
        private void addContentBaseUrl(String httpGateWayPath)throws AMSRuntimeException, BaseCheckedException, IOException{
            StringProperty stringProperty = new StringProperty("contentBaseUrl", "");
            stringProperty.setInternalName("contentBaseUrl");
            stringProperty.setDisplay_name_key("contentBaseUrl");
            stringProperty.setDescription_key("Base location where contents are hosted. \r\n" + 
                    "\t\t\t\t\t\tThis setting can be optionally used if contents are hosted on different server." );

            copyElementToPath(stringProperty, httpGateWayPath);
        }        
        
    }
        ////////////////////////////////////
        ////END OF Content Integration
        ///////////////////////////////////

    /**
     * Runs the tool; System.exit(-1) is made on failure of the command
     * or System.exit(0) on success.
     *
     * @param args command line arguments
     */
    public static void main (String[] args) throws Exception
    {
        // Logging is configured and the context loaded before the tool is built, because the
        // constructor already fetches the configuration manager.
        AbstractCliTools.configureLog4J();
        AbstractCliTools.loadContext();

        ConfigurationTool configurationTool = new ConfigurationTool();
        try {
            // Any exception exits with status -1 and success with status 0; bulk update may
            // already have exited with status 1 inside execute.
            configurationTool.execute(args);
        } catch (Exception e) {
        	logger.error(e);
            System.exit(-1);
        }

        System.exit(0);
    }
}
