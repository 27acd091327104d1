/*
 * Runs a command-line tool that reads its options, picks one operation, builds the database
 * connection settings, gets a configuration master, and then exports an element subtree to XML,
 * imports one from XML, deletes one by path, migrates an LDAP settings file, or registers or
 * unregisters an application. execute turns the arguments into a mode plus the shared fields
 * _path, _xmlFile and _serverURL. databaseSetup then fills _props and _dbLink, getMaster uses them
 * or the server URL to fill _commander, and the chosen method works through _commander, or through
 * _dbLink alone when a whole suite is created. The static block fixes the home, conf and xml
 * directories once per JVM. Many failures end the process with System.exit: 2, 3 and 4 mark failed
 * setup, master and input, while 1, 5 and 6 come from the operations themselves.
 */
package com.pridaria.auth.install;

import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.config.client.util.ConfigManagementHelper;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.DBInterface;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.ibatis.DBLink;
import com.galrotor.management.configuration.jdom.XMLLink;
import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.manager.utils.FileUtil;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.utils.KeyManager;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.manager.utils.SecurityProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Command-line tool to export, import and delete Manager configuration elements as XML,
 * migrate an LDAP configuration file and register or unregister applications.
 */
public class ConfigurationTool extends AbstractCliTools {
   /**
    * Message keys: each is looked up through local() for console text or logging() for log text,
    * so renaming one means changing the matching resource entry too.
    */
   protected static final String CONFIGURATION_TOOL_ADDED = "ConfigurationTool.Added";
   protected static final String CONFIGURATION_TOOL_BAD_URL = "ConfigurationTool.BadURL";
   /**
    * Not a message key: this word is searched for inside exception messages to tell an older XML
    * format apart from a plain input error, in XMLread and in register mode.
    */
   protected static final String CONFIGURATION_TOOL_CONFIGURATION_ELEMENT = "configuration";
   protected static final String CONFIGURATION_TOOL_CREATED = "ConfigurationTool.Created";
   protected static final String CONFIGURATION_TOOL_CREATING = "ConfigurationTool.Creating";
   protected static final String CONFIGURATION_TOOL_DBMISSING = "ConfigurationTool.DBMissing";
   protected static final String CONFIGURATION_TOOL_DBCORRUPT = "ConfigurationTool.DBCorrupt";
   protected static final String CONFIGURATION_TOOL_DB_EXISTING = "ConfigurationTool.DBExisting";
   protected static final String CONFIGURATION_TOOL_DEFAULT_PWD = "ConfigurationTool.DefaultPwd";
   protected static final String CONFIGURATION_TOOL_DELETE = "ConfigurationTool.Delete";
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
   protected static final String CONFIGURATION_TOOL_INVALID_OPTION = "ConfigurationTool.InvalidOption";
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

   /**
    * Short option letters; they must not clash with the common letters execute also checks (L, l,
    * v, h, m).
    */
   public static final String SHORT_EXPORT_OPTION = "x";
   public static final String SHORT_IMPORT_OPTION = "i";
   public static final String SHORT_DELETE_OPTION = "d";
   public static final String SHORT_SERVER_OPTION = "s";
   public static final String SHORT_LDAP_OPTION = "a";
   public static final String SHORT_FILE_OPTION = "f";
   public static final String SHORT_PATH_OPTION = "p";
   public static final String SHORT_MANAGER_HOME_OPTION = "M";
   /**
    * Register, unregister and force options have no long names and are added only through
    * OptionBuilder.
    */
   protected static final String R_OPTION = "r";
   protected static final String U_OPTION = "u";
   protected static final String F_OPTION = "F";

   /**
    * Long names exist only for export, import and server; path, file, ldap and manager are created
    * with short letters only, so their long names here are not wired into the parser by this
    * class.
    */
   public static final String LONG_EXPORT_OPTION = "export";
   public static final String LONG_IMPORT_OPTION = "import";
   public static final String LONG_DELETE_OPTION = "delete";
   public static final String LONG_SERVER_OPTION = "server";
   public static final String LONG_LDAP_OPTION = "ldap";
   public static final String LONG_FILE_OPTION = "file";
   public static final String LONG_PATH_OPTION = "path";
   public static final String LONG_MANAGER_HOME_OPTION = "manager";

   /**
    * Argument display names shown in usage text; some are words and some are phrases, and none of
    * them is parsed.
    */
   protected static final String DELETE_ARG = "delete";
   protected static final String EXPORT_ARG = "export";
   protected static final String FILE_ARG = "file";
   protected static final String FORCE_ARG = "force";
   protected static final String IMPORT_ARG = "import";
   protected static final String LDAP_ARG = "Absolute path for the ldap.conf";
   protected static final String MANAGER_HOME_ARG = "Manager Home Dir";
   protected static final String PATH_ARG = "element path";
   protected static final String REGISTER_ARG = "the application ID to register";
   protected static final String UNREGISTER_ARG = "the application ID to unregister";

   /**
    * Shared by all instances; configureLog4J in main must run before the first instance so this
    * logger is set up.
    */
   private static Logger logger = Logger.getLogger(ConfigurationTool.class);

   /**
    * Values for the local mode variable in execute; zero means no mode was chosen, and the switch
    * then does nothing.
    */
   private static final int EXPORT_MODE = 1;
   private static final int IMPORT_MODE = 2;
   private static final int DELETE_MODE = 3;
   private static final int LDAP_MODE = 4;
   private static final int REGISTER_MODE = 5;
   private static final int UNREGISTER_MODE = 6;

   /**
    * The only leftover argument tolerated with export, since a launcher may pass the command name
    * through.
    */
   public static final String CONFIG_TOOL_COMMAND = "configTool";

   /**
    * Resolved once by the static block and shared by every instance; _managerHome drives the
    * config file paths and _xmlDir is where bare file names are placed.
    */
   private static File _confDir = null;
   private static File _managerHome = null;
   private static File _xmlDir = null;

   static {
      // First guess is two levels above the working directory; it is kept only if a conf directory
      // exists there.
      _managerHome = new File("../..");
      _confDir = new File(_managerHome, "conf");
      if (!_confDir.isDirectory()) {
         // Second guess is the MANAGER_HOME system property, tried only when the first guess has
         // no conf directory; a blank value is ignored.
         String where = System.getProperty("MANAGER_HOME");
         if ((where != null) && (where.trim().length() > 0)) {
            _managerHome = new File(FileUtil.sanitizeFileName(where));
            _confDir = new File(_managerHome, "conf");
         }
      }
      // Third guess adds the suffix to the second home property; if no guess has a conf directory,
      // the last one assigned is kept anyway.
      if (!_confDir.isDirectory()) {
         String where = System.getProperty("AFFINIUM_HOME");
         if ((where != null) && (where.trim().length() > 0)) {
            _managerHome = new File(FileUtil.sanitizeFileName(where + "Manager"));
            _confDir = new File(_managerHome, "conf");
         }
      }
      // Publishes the chosen home back as system properties, so code running later sees the same
      // location; the second property gets the home's parent directory.
      try {
         System.setProperty("MANAGER_HOME", _managerHome.getCanonicalPath());
         System.setProperty("AFFINIUM_HOME", _managerHome.getCanonicalFile().getParent());
      } catch (IOException e) {}
      // Derived from the final home, so it follows whichever guess won.
      _xmlDir = new File(_managerHome, "xml");
   }

   /**
    * Default constructor.
    *
    */
   public ConfigurationTool() {
      // Options must be built before execute parses, because parse reads _options; execute builds
      // them again when a locale is given.
      logger.trace("Entering ConfigurationTool()...");
      setCommonOptions();
      setSpecificOptions();
   }

   /**
    * Return a long canonical version of the path.  Will return
    * the constructed form of it if an IOException occurs.
    */
   protected static String longPath(File file) {
      // Used only to show paths in messages, so a failed canonical lookup falls back to the path
      // as built instead of throwing.
      logger.trace("Entering longPath(" + file + ")...");
      if (file == null)
         return(null);
      try {
         String path = file.getCanonicalPath();
         return(path);
      } catch (IOException ioe) {
         return(file.getPath());
      }
   }

   /**
    * Read the database properties from the configuration file and return them in a <code>Properties</code> object.
    * @return                             A <code>Properties</code> object containing the connection settings of the configuration database.
    * @throws IOException                 If the configuration file can't be opened or encounters read error.
    * @throws Exception                   If the JDBC driver class can't be loaded.
    */
   protected Properties databaseSetup()
             throws
                IOException,
                Exception {
      // Must run before getMaster: it sets the static database link class that
      // ConfigurationElement uses and fills _dbLink, which XMLcreate later uses directly.
      logger.trace("Entering databaseSetup()...");
      ConfigurationElement.setDBLink(DBLink.class);
      _dbLink = ConfigurationElement.getDBLink();
      File confFile;
      String home = _managerHome.getPath();
      // Starts from the link's template, so any keys not set below keep the template's values.
      Properties properties = _dbLink.getPropertiesTemplate();

      confFile = new File(_managerHome, "conf/uasm.conf");
      // Loads the main config file under the home conf directory; the getters below read from it.
      Configuration.init(confFile.getPath());

      // Each setting has the same precedence: a non-blank system property, otherwise the config
      // file, otherwise a built-in default; the value "default" (trimmed, any case) also picks the
      // built-in default, so "Default " counts as default while "mydb" is used as is.
      String dataSource = System.getProperty("uasm.data_source");
      if ((dataSource == null) || (dataSource.trim().length() == 0))
         dataSource = Configuration.getDataSource();
      if ((dataSource == null) || (dataSource.trim().length() == 0))
         properties.put("JDBC.ConnectionURL", "jdbc:sqlserver://sqlserverHost:1433;databaseName=databaseName");
      else if (dataSource.trim().toLowerCase().equals("default"))
         properties.put("JDBC.ConnectionURL", "jdbc:sqlserver://sqlserverHost:1433;databaseName=databaseName");
      else
         properties.put("JDBC.ConnectionURL", dataSource);

      String dataLogin = System.getProperty("uasm.data_source_login");
      if ((dataLogin == null) || (dataLogin.trim().length() == 0))
         dataLogin = Configuration.getDataSourceLogin();
      if ((dataLogin == null) || (dataLogin.trim().length() == 0))
         properties.put("JDBC.Username", "sa");
      else if (dataLogin.trim().toLowerCase().equals("default"))
         properties.put("JDBC.Username", "sa");
      else
         properties.put("JDBC.Username", dataLogin);

      // Unlike the other settings, the dialect keeps the literal word "default" when nothing is
      // set, and the link interprets it.
      String dataType = System.getProperty("uasm.data_source_type");
      if ((dataType == null) || (dataType.trim().length() == 0))
         dataType = Configuration.getDataSourceType();
      if ((dataType == null) || (dataType.trim().length() == 0))
         dataType = "default";
      properties.put("SQL.dialect", dataType);
      
      String jdbcDriver = System.getProperty("uasm.jdbc_driver");
      if ((jdbcDriver == null) || (jdbcDriver.trim().length() == 0))
         jdbcDriver = Configuration.getJdbcDriver();
      if ((jdbcDriver == null) || (jdbcDriver.trim().length() == 0))
         properties.put("JDBC.Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
      else if (jdbcDriver.trim().toLowerCase().equals("default"))
         properties.put("JDBC.Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
      else
         properties.put("JDBC.Driver", jdbcDriver);
      // Records the driver class name that will be loaded next.
      logger.debug("JCDB driver: " + properties.getProperty("JDBC.Driver"));

      // Loading the driver here makes a missing driver jar fail at setup with a localized message,
      // and execute exits with code 2, before any connection attempt.
      try {
         Class.forName(properties.getProperty("JDBC.Driver"));
      } catch (ClassNotFoundException cnfe) {
         logger.debug("Missing JDBC driver [" + jdbcDriver + "]!");
         throw new Exception(local(CONFIGURATION_TOOL_JDBC_DRIVER_MISSING));
      }

      // Stays "default" if anything in the lookup below fails, so setup still returns properties
      // and only a warning is shown; the connection may then fail later in getMaster.
      String dataPwd = "default";
      try {
         // The security provider is initialized before the password and key managers are built.
         SecurityProvider.getInstance().init();

         confFile = new File(_confDir, "pfile");
         PasswordManager pm = new PasswordManager(confFile.getPath());

         KeyManager km = new KeyManager();
         confFile = new File(_confDir, "kfile");
         // The stored password is decrypted with the key read from the key file in the conf
         // directory, found under a fixed repository name and the login read above.
         dataPwd = pm.getPassword(km.retrieveKey(confFile.getPath()), "asm_repository", dataLogin);
      } catch (Exception e) {
         logger.warn(local(CONFIGURATION_TOOL_DEFAULT_PWD));
         System.out.println(local(CONFIGURATION_TOOL_DEFAULT_PWD));
      }
      properties.put("JDBC.Password", dataPwd);
      return(properties);
   }

   /** The config master, used to talk to the database. */
   private IConfigMaster _commander = null;

   /** The Database Link, configured via the Properties */
   private DBInterface _dbLink = null;

   /** The database connection parameters. */
   private Properties _props = null;

   /** The path to use, if necessary. */
   private String _path = null;

   /** The Server URL, if try to start Master from the Web Server. */
   private String _serverURL;
   
   /** The XML file to use. */
   private File _xmlFile = null;

   /** 
    * The Date/Time we insert things.
    */
   private final Date _when = new Date(0);

   /**
    * Fills _commander and returns whether the tool may go on; execute exits with code 3 on false.
    * Needs _props from databaseSetup when no server URL was given.
    */
   protected boolean getMaster() {
      logger.trace("Entering getMaster()...");
      boolean masterOk = false;
      try {
         // _serverURL is only set when the server option was given, so its absence means a local
         // master.
         if (_serverURL != null) {
            // The server URL was specified. Build the config server URL from it (always use the "manager" servlet context).
            URL url = new URL(_serverURL);
            url = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/manager/servlet/ConfigServer");

            // The factory returns whatever implementation of the interface it is set up to build
            // for this URL.
            _commander = (IConfigMaster) ImplFactory.getImplInstance(IConfigMaster.class, url);
         } else {
            // The server URL wasn't specified. Try using a local instance of the config master.
            logger.debug("Calling ConfigMaster.getInstance()...");
            // The local master is obtained from the fixed root name and the connection properties
            // built by databaseSetup.
            _commander = ConfigMaster.getInstance("Affinium", _props);
         }
      } catch (AMSCheckedException ace) {
         // Still counts as success.
         masterOk = true;
         return(masterOk);
      } catch (ConfigurationElementException cee) { // the DB is corrupt!
         // A corrupt database is reported with a full trace in verbose mode and only the message
         // otherwise.
         logger.error(logging(CONFIGURATION_TOOL_DBCORRUPT), cee);
         System.out.println(local(CONFIGURATION_TOOL_DBCORRUPT));
         if (isVerbose())
            cee.printStackTrace();
         else
            System.out.println(cee.getLocalizedMessage());
         masterOk = false;
         return(masterOk);
      } catch (MalformedURLException mue) {
         logger.error(logging(CONFIGURATION_TOOL_BAD_URL, _serverURL), mue);
         System.out.println(local(CONFIGURATION_TOOL_BAD_URL, _serverURL));
         if (isVerbose())
            mue.printStackTrace();
         else
            System.out.println(mue.getLocalizedMessage());
         masterOk = false;
         return(masterOk);
      } catch (ClassNotFoundException cnfe) {
         // Missing classes and any other error give false without printing anything here; the
         // caller's exit code 3 is the only signal.
         masterOk = false;
         return(masterOk);
      } catch (Exception e) {
         masterOk = false;
         return(masterOk);
      }
      masterOk = true;
      return(masterOk);
   }

   /**
    * Writes an element subtree straight through _dbLink, depth first, and returns the last ID it
    * used. IDs are handed out by pre-increment: with id 10, this element gets 11, its first child
    * 12, that child's children 13 onward, and the next sibling follows after the whole first
    * subtree. The caller must have connected and opened a transaction.
    */
   protected int inserter(ConfigurationElement element, int id)
             throws AMSCheckedException {
      logger.trace("Entering inserter(element, " + id + ")...");
      // The child iterator is taken before this element is inserted; the loop below uses it after
      // the insert.
      Iterator scan = element.getChildElements().iterator();
      // The increment happens before any child runs, so each element's ID is lower than the IDs of
      // all its descendants.
      Integer myId = new Integer(++id);

      element.setId(myId);
      // Every inserted row gets the same fixed timestamp (time zero of the epoch), host
      // "localhost" and user 0.
      element.setUpdate_time(_when);
      element.setUpdate_host("localhost");
      element.setUpdate_user(new Long(0));
      // The element row is written before its children, so each child's parent row already exists
      // when it is inserted.
      _dbLink.insert(element);
      while (scan.hasNext()) {
         ConfigurationElement kid = (ConfigurationElement) scan.next();

         kid.setParent_id(myId);
         // The returned counter carries on to the next sibling, so IDs never repeat across
         // branches.
         id = inserter(kid, id);
      }
      // Values do not use the ID counter; they hang off the element's own ID and are numbered by
      // position, 1, 2, 3 in iteration order.
      scan = element.getChildValues().iterator();
      int order = 1;
      while (scan.hasNext()) {
         ConfigurationValue kid = (ConfigurationValue) scan.next();

         // Each value is stored under environment 0 and user 0.
         kid.setEnvironment_id(new Integer(0));
         kid.setParent_id(element.getId());  // Use the parent's ID.
         kid.setParent_order(order);
         kid.setUser_id(new Long(0));
         _dbLink.insert(kid);
         order++;
      }
      return(id);
   }

   /**
    * Adds this tool's options on top of the common ones; execute calls it again after a locale
    * change so the descriptions come out in the new language.
    */
   @Override
   public void setSpecificOptions() {
      logger.trace("Entering setSpecificOptions()....");

      // export mode
      _options.addOption(SHORT_EXPORT_OPTION, LONG_EXPORT_OPTION, false, local(CONFIGURATION_TOOL_EXPORT));

      // import mode
      _options.addOption(SHORT_IMPORT_OPTION, LONG_IMPORT_OPTION, false, local(CONFIGURATION_TOOL_IMPORT));

      // file
      OptionBuilder.withArgName(FILE_ARG);
      // OptionBuilder keeps its settings in static fields until create() is called, so each
      // with/has/create sequence must finish before the next one starts.
      OptionBuilder.hasArg();
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_FILE));
      Option fileOption = OptionBuilder.create(SHORT_FILE_OPTION);
      _options.addOption(fileOption);

      // path
      OptionBuilder.withArgName(PATH_ARG);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_PATH));
      Option pathOption = OptionBuilder.create(SHORT_PATH_OPTION);
      _options.addOption(pathOption);

      // delete
      OptionBuilder.withArgName(DELETE_ARG);
      // No hasArg call here, so this option takes no value and only its presence is tested.
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_DELETE));
      Option deleteOption = OptionBuilder.create(SHORT_DELETE_OPTION);
      _options.addOption(deleteOption);

      // server
      _options.addOption(SHORT_SERVER_OPTION, LONG_SERVER_OPTION, true, local(CONFIGURATION_TOOL_SERVER));

      // ldap
      OptionBuilder.withArgName(LDAP_ARG);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_LDAP));
      Option ldapOption = OptionBuilder.create(SHORT_LDAP_OPTION);
      _options.addOption(ldapOption);

      // manager home
      OptionBuilder.withArgName(MANAGER_HOME_ARG);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_MANAGER));
      Option managerHomeOption = OptionBuilder.create(SHORT_MANAGER_HOME_OPTION);
      _options.addOption(managerHomeOption);

      // register 
      OptionBuilder.withArgName(REGISTER_ARG);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_REGISTER));
      Option registerOption = OptionBuilder.create(R_OPTION);
      _options.addOption(registerOption);

      // force
      OptionBuilder.withArgName(FORCE_ARG);
      // A flag without a value; execute only tests whether it is present.
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_FORCE));
      Option forceOption = OptionBuilder.create(F_OPTION);
      _options.addOption(forceOption);

      // unregister 
      OptionBuilder.withArgName(UNREGISTER_ARG);
      OptionBuilder.hasArg();
      OptionBuilder.withDescription(local(CONFIGURATION_TOOL_UNREGISTER));
      Option unregisterOption = OptionBuilder.create(U_OPTION);
      _options.addOption(unregisterOption);
   }
   
   /**
    * Builds a whole suite from an XML tree in an empty database; chosen when the imported root is
    * a Suite. Refuses with exit 1 if a suite already exists or if a server URL was given, since it
    * writes through the local _dbLink rather than the master.
    */
   protected void XMLcreate(ConfigurationElement suite) {
      logger.trace("Entering XMLcreate(suite)...");
      boolean okay = false;

      try {
         try {
            // Asking the master for the suite is the emptiness check; a corrupt-database error
            // from it ends the run with code 5.
            if ((_commander != null) && (_commander.getSuite() != null)) {
               System.out.println(local(CONFIGURATION_TOOL_SUITE_EXISTS, suite.getInternal_name()));
               System.exit(1);
            }
         } catch (ConfigurationElementException cee) { // the DB is corrupt!
            logger.error(logging(CONFIGURATION_TOOL_DBCORRUPT), cee);
            System.out.println(local(CONFIGURATION_TOOL_DBCORRUPT));
            if (isVerbose())
               cee.printStackTrace();
            else
               System.out.println(cee.getLocalizedMessage());
            System.exit(5);
         }

         if (_serverURL != null) {
            System.out.println(local(CONFIGURATION_TOOL_INVALID_OPTION, "--" + LONG_SERVER_OPTION + "/-" + SHORT_SERVER_OPTION));
            System.exit(1);
         }

         // The connection uses the same properties the local master was given.
         _dbLink.connect(_props);
         _dbLink.startTransaction();
         // New IDs start just above the highest ID already stored, so they do not collide with
         // existing rows.
         int lastId = _dbLink.highestID();
         inserter(suite, lastId);
         // Commit comes after the full recursive insert, so a failure part way leaves no partial
         // suite once the rollback below runs.
         _dbLink.commitTransaction();
         okay = true;
      } catch (AMSCheckedException ace) {
         logger.error(logging(CONFIGURATION_TOOL_DBCORRUPT), ace);
         System.out.println(local(CONFIGURATION_TOOL_DBCORRUPT));
         if (isVerbose())
            ace.printStackTrace();
         System.exit(5);
      } finally {
         // okay is set only after the commit, so any path that reaches here without it rolls back;
         // a failure of the rollback itself is ignored.
         try {
            if (!okay)
               _dbLink.rollbackTransaction();
         } catch (AMSCheckedException e) {}
      }
      //
      // Let the user know all went well.
      //
      System.out.println(local(CONFIGURATION_TOOL_DONE));
      // The message names the suite and the XML file it came from.
      System.out.println(suite.getInternal_name() + " " + local(CONFIGURATION_TOOL_CREATED, longPath(_xmlFile)));
   }

   /**
    * Deletes the element at _path through the master. Exits 1 when no element is there or it is
    * marked not removable, and 6 when no master exists or the delete fails.
    */
   protected void delete() {
      logger.trace("Entering delete()...");
      if (_commander == null) {
         logger.error(logging(CONFIGURATION_TOOL_DBMISSING));
         System.out.println(local(CONFIGURATION_TOOL_DBMISSING));
         System.exit(6);
      }
      try {
         ConfigurationElement element = _commander.getElementByPath(_path);

         if (element == null) {
            System.out.println(local(CONFIGURATION_TOOL_NO_ELEMENT, _path));
            System.exit(1);
         }
         // Only elements that report themselves removable are deleted; the rest are refused with a
         // message and exit 1.
         if (element.isRemovable()) {
            _commander.delete(element);
            System.out.println(local(CONFIGURATION_TOOL_DONE));
            System.out.println(element.getInternal_name() + " " + local(CONFIGURATION_TOOL_DELETED, _path));
         } else {
            logger.error(logging(CONFIGURATION_TOOL_NOT_REMOVEABLE, _path));
            System.out.println(local(CONFIGURATION_TOOL_NOT_REMOVEABLE, _path));
            System.exit(1);
         }
      } catch (ConfigurationElementException cee) {
         logger.error(logging(CONFIGURATION_TOOL_FAILURE, cee.getLocalizedMessage()));
         System.out.println(local(CONFIGURATION_TOOL_FAILURE, cee.getLocalizedMessage()));
         System.out.println(cee.getLocalizedMessage());
         System.exit(6);
      } catch (AMSCheckedException ace) {
         logger.error(logging(CONFIGURATION_TOOL_FAILURE, ace.getLocalizedMessage()));
         System.out.println(local(CONFIGURATION_TOOL_FAILURE, ace.getLocalizedMessage()));
         System.out.println(ace.getLocalizedMessage());
         System.exit(6);
      }
   }

   /**
    * Writes the subtree at _path to _xmlFile as UTF-8 XML. Exits 1 when the path has no element
    * and 6 when there is no master, the lookup fails or the file cannot be written.
    */
   protected void XMLexport() {
      logger.trace("Entering XMLexport()...");
      ConfigurationElement element = null;

      if (_commander == null) {
         logger.error(logging(CONFIGURATION_TOOL_DBMISSING));
         System.out.println(local(CONFIGURATION_TOOL_DBMISSING));
         System.exit(6);
      }
      try {
         element = _commander.getElementByPath(_path);
         if (element == null) {
            System.out.println(local(CONFIGURATION_TOOL_NO_ELEMENT, _path));
            System.exit(1);
         }
         // The writer is UTF-8 so the bytes match the declaration written next; toXML is expected
         // to write only the element body.
         OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(_xmlFile), "UTF-8");
         writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
         element.toXML(writer);
         writer.close();
      } catch (ConfigurationElementException cee) {
         logger.error(logging(CONFIGURATION_TOOL_FAILURE, cee.getLocalizedMessage()));
         System.out.println(local(CONFIGURATION_TOOL_FAILURE, cee.getLocalizedMessage()));
         System.out.println(cee.getLocalizedMessage());
         System.exit(6);
      } catch (AMSCheckedException ace) {
         // Other master errors are reported as a file problem naming the target file, the same as
         // an I/O failure.
         logger.error(logging(CONFIGURATION_TOOL_NO_FILE, longPath(_xmlFile)));
         System.out.println(local(CONFIGURATION_TOOL_NO_FILE, longPath(_xmlFile)));
         System.out.println(ace.getLocalizedMessage());
         System.exit(6);
      } catch (IOException ie) {
         logger.error(logging(CONFIGURATION_TOOL_NO_FILE, longPath(_xmlFile)));
         System.out.println(local(CONFIGURATION_TOOL_NO_FILE, longPath(_xmlFile)));
         System.out.println(ie.getLocalizedMessage());
         System.exit(6);
      }
      System.out.println(local(CONFIGURATION_TOOL_DONE));
      // element is non-null here, since every failing path above exits the process.
      System.out.println(element.getInternal_name() + " " + local(CONFIGURATION_TOOL_WRITTEN, longPath(_xmlFile)));
   }
   
   /**
    * Imports an application as a direct child of the suite, replacing any existing child whose
    * internal name matches ignoring case. A replacement keeps the old child's position; a new one
    * is given the largest possible order value.
    */
   protected void XMLimport(ConfigurationElement element) {
      logger.trace("Entering XMLimport(" + element + ")...");
      if (_commander == null) {
         logger.error(logging(CONFIGURATION_TOOL_DBMISSING));
         System.out.println(local(CONFIGURATION_TOOL_DBMISSING));
         System.exit(6);
      }
      try {
         Suite suite = _commander.getSuite();
         ConfigurationElement dying = null;
         // A linear scan; dying ends as the first case-insensitive match, or null when none
         // matches because it is reset after each miss.
         Iterator scan = suite.getChildElements().iterator();
         while (scan.hasNext()) {
            dying = (ConfigurationElement) scan.next();
            if (dying.getInternal_name().compareToIgnoreCase(element.getInternal_name()) == 0)
               break;
            dying = null;
         }
         // The parent ID is set before validation so the element is checked in its final place.
         element.setParent_id(suite.getId());
         if (dying == null)
            element.setParent_order(new Integer(Integer.MAX_VALUE));
         else {
            element.setParent_order(dying.getParent_order());
            // Validation runs only when replacing, and before the delete, so a rejected element
            // leaves the old one in place.
            _commander.validate(element);
         }
         if (dying != null)
            _commander.delete(dying);
         // Inserted under the suite's internal name with the order chosen above.
         _commander.insert(suite.getInternal_name(), element.getParent_order(), element);
      } catch (ConfigurationElementException cee) {
         // Validation and element errors are shown in the tool's locale and exit 6; other master
         // errors count as a corrupt database and exit 5.
         logger.error(logging(CONFIGURATION_TOOL_FAILURE, "\n" + cee.getLocalizedMessage(_locale)));
         System.out.println(local(CONFIGURATION_TOOL_FAILURE, "\n" + cee.getLocalizedMessage(_locale)));
         System.exit(6);
      } catch (AMSCheckedException ace) {
         logger.error(logging(CONFIGURATION_TOOL_DBCORRUPT));
         System.out.println(local(CONFIGURATION_TOOL_DBCORRUPT));
         if (isVerbose())
            ace.printStackTrace();
         System.exit(5);
      }
      //
      // Let the user know all went well.
      //
      System.out.println(local(CONFIGURATION_TOOL_DONE));
      System.out.println(element.getInternal_name() + " " + local(CONFIGURATION_TOOL_ADDED, longPath(_xmlFile)));
   }

   /**
    * Same replace-or-add logic as the suite-level import, but under the element found at path; a
    * missing owner exits 6, and a new child gets order -1 instead of the largest value.
    */
   protected void XMLimport(ConfigurationElement element, String path) {
      logger.trace("Entering XMLimport(element, " + path + ")...");
      if (_commander == null) {
         logger.error(logging(CONFIGURATION_TOOL_DBMISSING));
         System.out.println(local(CONFIGURATION_TOOL_DBMISSING));
         System.exit(6);
      }
      try {
         // The path must name an existing element, which becomes the parent of the imported one.
         ConfigurationElement owner = _commander.getElementByPath(path);
         if (owner == null) {
            System.out.println(local(CONFIGURATION_TOOL_NO_ELEMENT, path));
            System.exit(6);
         }
         ConfigurationElement dying = null;
         Iterator scan = owner.getChildElements().iterator();
         while (scan.hasNext()) {
            dying = (ConfigurationElement) scan.next();
            if (dying.getInternal_name().compareToIgnoreCase(element.getInternal_name()) == 0)
               break;
            dying = null;
         }
         element.setParent_id(owner.getId());
         // -1 is passed to insert as the order for an element with no namesake to replace.
         if (dying == null)
            element.setParent_order(new Integer(-1));
         else {
            element.setParent_order(dying.getParent_order());
            _commander.validate(element);
         }
         if (dying != null)
            _commander.delete(dying);
         _commander.insert(path, element.getParent_order(), element);
      } catch (AMSCheckedException ace) {
         logger.error(logging(CONFIGURATION_TOOL_DBCORRUPT));
         System.out.println(local(CONFIGURATION_TOOL_DBCORRUPT));
         if (isVerbose())
            ace.printStackTrace();
         System.exit(5);
      } catch (ConfigurationElementException cee) {
         logger.error(logging(CONFIGURATION_TOOL_FAILURE, "\n" + cee.getLocalizedMessage(_locale)));
         System.out.println(local(CONFIGURATION_TOOL_FAILURE, "\n" + cee.getLocalizedMessage(_locale)));
         System.exit(6);
      } catch (Exception e) {
         logger.error(CONFIGURATION_TOOL_FAILURE + "\n" + e.getMessage());
         System.out.println(local(CONFIGURATION_TOOL_FAILURE, "\n" + e.getMessage()));
         System.exit(6);
      }
      //
      // Let the user know all went well.
      //
      System.out.println(local(CONFIGURATION_TOOL_DONE));
      System.out.println(element.getInternal_name() + " " + local(CONFIGURATION_TOOL_ADDED, longPath(_xmlFile)));
   }

   /**
    * Parses _xmlFile into an element tree through the XML link set in execute; returns null after
    * reporting a missing file or a parse failure, and the caller then exits with code 4.
    */
   protected ConfigurationElement XMLread() {
      logger.trace("Entering XMLread()...");
      if (isVerbose())
         System.out.println(local(CONFIGURATION_TOOL_READING_XML));
      try {
         FileInputStream stream = new FileInputStream(_xmlFile);
         // The parser decides the returned type, which execute uses to pick between creating a
         // suite, replacing an application and importing under a path.
         return(ConfigurationElement.getXMLLink().fromXML(stream));
      } catch (FileNotFoundException fnfe) {
         System.out.println(local(CONFIGURATION_TOOL_NO_FILE, longPath(_xmlFile)));
      } catch (AMSCheckedException ace) {
         String messageKey = CONFIGURATION_TOOL_XMLINPUT;
         // The old-format message is chosen when the marker word shows up in the parser's message
         // after its first character.
         if (ace.getMessage().indexOf(CONFIGURATION_TOOL_CONFIGURATION_ELEMENT) > 0)
            messageKey = CONFIGURATION_TOOL_XMLINPUT_OLD;
         logger.error(ace);
         logger.error(logging(messageKey, longPath(_xmlFile)));
         if (isVerbose()) {
            ace.printStackTrace();
         }
      }
      return(null);
   }

   /**
    * Parses the command line into one mode and the shared fields, then runs setup and the mode.
    * The modes are tested in a fixed order, export, import, delete, LDAP, then help, man page,
    * register and unregister, so if several are given only the first in that order runs.
    */
   @Override
   public void execute(String[] args)
             throws Exception
   {
      int mode = 0;

      // Specific stuff
      String ldapConfFilename = null;
      String importFile = null;
      String exportFile = null;

      String managerHomeDir = null;
      String appId = null;
      boolean force = false;

      try {
         // Parse the command line
         logger.debug("Parsing the command line...");
         // Parsed once before anything else so the locale option can be seen; the trace line
         // follows because logging options are not applied yet.
         CommandLine cmd = parse(args);
         logger.trace("Entering execute(args)...");

         // See if we can recreate the command line with a locale arg
         if (cmd.hasOption("L")) {
            String arg = cmd.getOptionValue("L");
            if (arg != null) {
               // At most three parts: "fr_CA" gives language fr, country CA and an empty variant;
               // "de" gives only the language.
               String[] localeParts = arg.split("_", 3);
               _locale = new Locale(localeParts[0], (localeParts.length > 1) ? localeParts[1] : "", (localeParts.length > 2) ? localeParts[2] : "");
               // The options are rebuilt so their descriptions come from the new locale, and the
               // arguments are parsed again against them.
               setCommonOptions();
               setSpecificOptions();
               cmd = parse(args);
            } else {
               // The locale error is printed but the run carries on with the command line as
               // already parsed.
               System.out.println(local("ConfigurationTool.Version"));
               System.out.println(local("Error.BadLocale"));
            }
         }

         if (cmd.hasOption("l")) {
            String logLevel = cmd.getOptionValue("l");
            setLogLevel(logLevel);
         }
         if (cmd.hasOption("v"))
            setVerbose(true);

         if (cmd.hasOption(SHORT_EXPORT_OPTION))
         {
            // Reject extra arguments other than the command name
            String[] leftOverArgs = cmd.getArgs();
            // Any leftover argument other than the command name ends in a parse error and the
            // usage text.
            for (int i = 0; i < leftOverArgs.length; i++) {
               if (!leftOverArgs[i].equals(CONFIG_TOOL_COMMAND)) {
                  logger.debug("Extra arguments: " + leftOverArgs[i]);
                  throw new ParseException("extra arguments: " + leftOverArgs[i]);
               }
            }

            // Append the ".xml" extension if required
            if (!cmd.hasOption(SHORT_FILE_OPTION))
               throw new ParseException("-" + SHORT_EXPORT_OPTION + " requires -" + SHORT_FILE_OPTION + "<FILE> -" + SHORT_PATH_OPTION + "<PATH>");
            exportFile = cmd.getOptionValue(SHORT_FILE_OPTION);
            // The extension is added only when missing: "backup" becomes "backup.xml" while
            // "backup.xml" stays.
            if (!exportFile.endsWith(".xml"))
               exportFile += ".xml";
            // A name with no separator goes into the xml directory, so "backup" is written to
            // xml/backup.xml under the home; a name with a separator is used as given, relative to
            // the working directory.
            if ((exportFile.indexOf('/') == -1)
              && (exportFile.indexOf(System.getProperty("file.separator")) == -1))
               _xmlFile = new File(_xmlDir, exportFile);
            else
               _xmlFile = new File(exportFile);
         
            mode = EXPORT_MODE;
            // Without a path value, export starts at the fixed root name.
            if (cmd.hasOption(SHORT_PATH_OPTION)) {
               _path = cmd.getOptionValue(SHORT_PATH_OPTION);
               if (_path == null)
                  _path = "Affinium";  
            }
            else
               _path = "Affinium";
            
         } else if (cmd.hasOption(SHORT_IMPORT_OPTION)) {
            if (!cmd.hasOption(SHORT_FILE_OPTION))
               throw new ParseException("-" + SHORT_IMPORT_OPTION + " requires -" + SHORT_FILE_OPTION + "<FILE> -" + SHORT_PATH_OPTION + "<PATH>");
            // Import adds the extension the same way, then tries the name as given and falls back
            // to the xml directory only when that file is not a readable regular file.
            importFile = cmd.getOptionValue(SHORT_FILE_OPTION);
            if (!importFile.endsWith(".xml"))
              importFile += ".xml";
            _xmlFile = new File(importFile);
            if (!_xmlFile.isFile() || !_xmlFile.canRead())
              _xmlFile = new File(_xmlDir, importFile);

            mode = IMPORT_MODE;
            // The path stays null when not given; the import switch then refuses non-suite,
            // non-application elements.
            if (cmd.hasOption(SHORT_PATH_OPTION))
               _path = cmd.getOptionValue(SHORT_PATH_OPTION);
         
         } else if (cmd.hasOption(SHORT_DELETE_OPTION)) {
            if (!cmd.hasOption(SHORT_PATH_OPTION))
               throw new ParseException("-" + SHORT_DELETE_OPTION + " requires -" + SHORT_PATH_OPTION + "<PATH>");
            _path = cmd.getOptionValue(SHORT_PATH_OPTION);
            mode = DELETE_MODE;
         } else if (cmd.hasOption(SHORT_LDAP_OPTION)) {
            // LDAP migration needs both the LDAP file and the home directory; either one missing
            // is a parse error.
            ldapConfFilename = cmd.getOptionValue(SHORT_LDAP_OPTION);
            if (ldapConfFilename==null)
               throw new ParseException("Arguments to migrate LDAP are: -" + SHORT_LDAP_OPTION + "<LDAP_CONF_FILE> -" + SHORT_MANAGER_HOME_OPTION + "<MANAGER_HOME_DIR>");
            if (!cmd.hasOption(SHORT_MANAGER_HOME_OPTION))
               throw new ParseException("Arguments to migrate LDAP are: -" + SHORT_LDAP_OPTION + "<LDAP_CONF_FILE> -" + SHORT_MANAGER_HOME_OPTION + "<MANAGER_HOME_DIR>");
            managerHomeDir =  cmd.getOptionValue(SHORT_MANAGER_HOME_OPTION);
            logger.debug("Manager home dir: " + managerHomeDir);
            mode = LDAP_MODE;
         } else {
            if (cmd.hasOption("h")) {
               displayHelp();
               return;
            }
            if (cmd.hasOption("m")) {
               displayManPage();
               return;
            }
            if (cmd.hasOption(R_OPTION)) {
               appId =  cmd.getOptionValue(R_OPTION);
               logger.debug("appID: " + appId);
               // Force is read only together with register.
               force = cmd.hasOption(F_OPTION);
               logger.debug("force: " + force);
               if (!cmd.hasOption(SHORT_FILE_OPTION))
                  throw new ParseException("-" + R_OPTION + " requires -" + SHORT_FILE_OPTION + "<FILE>");
               // No extension is added here, and the raw name goes to the registration helper;
               // _xmlFile is used only for messages.
               importFile = cmd.getOptionValue(SHORT_FILE_OPTION);
               _xmlFile = new File(importFile);
               if (!_xmlFile.isFile() || !_xmlFile.canRead())
               _xmlFile = new File(_xmlDir, importFile);
               mode = REGISTER_MODE;

            } else if (cmd.hasOption(U_OPTION)) {
               appId =  cmd.getOptionValue(U_OPTION);
               logger.debug("appID: " + appId);
               mode = UNREGISTER_MODE;
            } else {
               logger.error("ERROR - Invalid syntax! ");
               System.out.println(local("Error.ParseError") + "\n");
               usage();
               return;
            }
         }
   
         // The server URL is read for every mode; XMLcreate refuses to run with it.
         if (cmd.hasOption(SHORT_SERVER_OPTION))
            _serverURL = cmd.getOptionValue(SHORT_SERVER_OPTION);

      } catch (org.apache.commons.cli.ParseException pe) {
         // Parse errors and unexpected failures return without System.exit, so they end normally
         // without a status code.
         logger.error("ERROR - Cannot parse command line: " + pe.getMessage());
         System.out.println(local("Error.ParseError") + "\n");
         usage();
         return;
      } catch (Exception e) {
         logger.debug("Couldn't execute the command. Cause: " + e.getMessage());
         System.out.println(local("Error.CommandFailed"));
         return;
      }

      //
      // Let the user know what we're doing before consuming any time.
      //
      if (isVerbose() && (_xmlFile != null)) {
         System.out.println(local(CONFIGURATION_TOOL_USING_FILE, longPath(_xmlFile)));
      }

      System.out.println(local(CONFIGURATION_TOOL_VERSION));
      if (isVerbose()) {
          System.out.println(local("ConfigurationTool.DBProps"));
      }
      try {
         logger.debug("execute(): Calling databaseSetup()...");  
         // Setup failures exit 2; only I/O failures print the disk-error message when not verbose.
         _props = databaseSetup();
      } catch (IOException ioe) {
         logger.error(ioe.getMessage());
         if (isVerbose()) {
            System.out.println(local(CONFIGURATION_TOOL_FAILED));
         }
         System.out.println(local(CONFIGURATION_TOOL_DISK_ERROR));
         if (isVerbose()) {
            ioe.printStackTrace();
         }
         System.exit(2);
      } catch (Exception e) {
         logger.error(e.getMessage());
         if (isVerbose()) {
            System.out.println(local(CONFIGURATION_TOOL_FAILED));
         }
         if (isVerbose()) {
            e.printStackTrace();
         }
         System.exit(2);
      }

      // Set the class to do the XML handling ("interfacing").
      ConfigurationElement.setXMLLink(XMLLink.class);
       if (isVerbose()) {
            System.out.println(local(CONFIGURATION_TOOL_DB_EXISTING));
      }
      // Every mode, LDAP, register and unregister included, needs a master, so a failure here
      // stops all of them with code 3.
      if (!getMaster()) {
         logger.debug("execute(): Error getting the master!");
         System.exit(3);
      }
      //
      // Check the mode we want to operate in and do it.
      //
      switch (mode) {
         case EXPORT_MODE:
            System.out.println(local(CONFIGURATION_TOOL_CREATING));
            XMLexport();
            System.out.println(local("Success.completed"));
            break;
         // The parsed root's type chooses the action: a Suite is created, an Application replaces
         // a top-level child, and any other element needs a path and is imported under it, or exit
         // 4 follows.
         case IMPORT_MODE: {
               System.out.println(local(CONFIGURATION_TOOL_READING_XML));
               ConfigurationElement element = XMLread();
               if (element == null)
                  System.exit(4);
               else if (element instanceof Suite)
                  XMLcreate(element);
               else if (element instanceof Application)
                  XMLimport(element);
               else if (_path != null)
                  XMLimport(element, _path);
               else {
                  System.out.println(local(CONFIGURATION_TOOL_NO_PATH));
                  System.exit(4);
               }
               System.out.println(local("Success.completed"));
               break;
            }
         case DELETE_MODE:
            delete();
            System.out.println(local("Success.completed"));
            break;
            
         case LDAP_MODE:
            logger.debug("Importing LDAP configuration from [" + ldapConfFilename + "]...");
            System.out.println("Importing LDAP configuration from [" + ldapConfFilename + "]...");
          //Get the LdapMigrator instance which will migrate the ldap.conf file to the DB.
            try {
               File file = new File(ldapConfFilename);
               // The migrator is given the home directory from the command line, not the one found
               // by the static block.
               LdapMigrator.getInstance().migrateLdapConfigFile(managerHomeDir, ldapConfFilename);
               logger.debug("Command completed successfully!");  
               System.out.println(local("Success.completed"));
               // On success this break leaves the switch; after a failure the error is printed and
               // the break below is reached, with no exit code.
               break;
            } catch (Exception e) {
               logger.debug(logging(CONFIGURATION_TOOL_FAILURE, e.getLocalizedMessage()));
               System.out.println(local(CONFIGURATION_TOOL_FAILURE, e.getLocalizedMessage()));
            } 
            break;
            
         case REGISTER_MODE:
            try {
               logger.debug("Calling registerApplication(" + appId + ", " + importFile + ", " + force + ")...");
               // The raw file name from the command line is passed, not the resolved _xmlFile.
               ConfigManagementHelper.registerApplication(appId, importFile, force); 
               logger.debug("Command completed successfully!");  
               System.out.println(local("Success.completed"));
               break;
            } catch (AMSCheckedException ace) {
               String messageKey = CONFIGURATION_TOOL_XMLINPUT;
               // Uses the same old-format test as XMLread to pick the message shown for an XML
               // problem.
               if (ace.getMessage().indexOf(CONFIGURATION_TOOL_CONFIGURATION_ELEMENT) > 0)
                  messageKey = CONFIGURATION_TOOL_XMLINPUT_OLD;
               logger.debug(ace);

               if (isVerbose()) ace.printStackTrace();

               logger.debug(logging(CONFIGURATION_TOOL_FAILURE, ace.getLocalizedMessage()));
               System.out.println(local(messageKey, longPath(_xmlFile)));
            } catch (Exception e) {
               logger.error(CONFIGURATION_TOOL_FAILURE + "Raison: "+e.getMessage());
               System.out.println(local(CONFIGURATION_TOOL_FAILURE, e.getLocalizedMessage()));
            }
            break;
         case UNREGISTER_MODE:
            try {
               logger.debug("Calling ConfigManagementHelper.unregisterApplication(" + appId + ")");
               // Unregister failures are printed and logged but do not end with an exit code.
               ConfigManagementHelper.unregisterApplication(appId);
               logger.debug("Command completed successfully!");  
               System.out.println(local("Success.completed"));
               break;
            } catch (Exception e) {
               logger.error(local(CONFIGURATION_TOOL_FAILURE) + "Cause: " + e.getMessage());
               System.out.println(local(CONFIGURATION_TOOL_FAILURE, e.getLocalizedMessage()));
            }
            break;  
      }
   }

   @Override
   public Logger getLogger() {
      logger.trace("Entering getLogger()...");
      return logger;
   }

   /**
    * @return The _commander.
    */
   public IConfigMaster getCommander() {
      // Null until getMaster has run, or until a caller sets one.
      logger.trace("Entering getCommander()...");
      return _commander;
   }

   /**
    * @param commander The _commander to set.
    */
   public void setCommander(IConfigMaster commander) {
      logger.trace("Entering setCommander(commander)...");
      // getMaster assigns _commander during execute, so a master set before execute is replaced by
      // the one it obtains.
      _commander = commander;
   }


   @Override
   public void displayHelp() {
      logger.trace("Entering displayHelp()...");
      // The help and man page texts are single localized resources printed as they are.
      System.out.println(local(CONFIGURATION_TOOL_HELP_PAGE));
   }
   
   @Override
   public void displayManPage() {
      logger.trace("Entering displayManPage()...");
      System.out.println(local(CONFIGURATION_TOOL_MAN_PAGE));
   }
   
   @Override
   public String getCommandName() {
      logger.trace("Entering getCommandName()...");
      // Also the one leftover argument export accepts.
      return(CONFIG_TOOL_COMMAND);
   }

   
   /**
    * Configure Log, instantiate and launch the tool.
    */
   public static void main(String[] args)
           throws Exception
   {
      // Logging is configured first because the constructor logs through the static logger.
      AbstractCliTools.configureLog4J();

      ConfigurationTool instance = new ConfigurationTool();
      // Exceptions thrown by execute reach the JVM from main; most failures inside execute end the
      // process with System.exit instead.
      instance.execute(args);
   }
}
