/*
 * Holds the settings a migration run shares between stages and stores them in two places: a small
 * XML bootstrap file with the connection details and the location of the config tables, and a set
 * of database tables holding string, integer and date parameters, user name to ID pairs, and
 * per-task status. initFromFile reads the bootstrap file, prompts for the password, opens a
 * connection through ServerUtils, caches the database metadata and then calls readFromTables to
 * fill the remaining fields. createTables, populateTables and writeToBootstrapFile write the same
 * data out. setTableNamesByMetaData needs the cached metadata and must run before any SQL here,
 * because it fixes name case and builds the qualified table names the SQL uses. Task status is
 * kept in memory in stageIDVsTaskStatusMap, loaded by readFromTables, and each change is written
 * to the status table before the map is updated.
 */
package com.galrotor.migration.common;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.Property;
import com.galrotor.manager.utils.FileUtil;
import com.galrotor.migration.utils.AMSUtility;
import com.galrotor.migration.utils.DBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class MigConfig
{

    /**
     * Class-wide logger shared by every instance; the l7dlog calls below pass a message key plus
     * an argument array rather than literal text, so the keys must exist in the resource bundle
     * the logger is given.
     */
    static MigLogger logger = (MigLogger) MigLogger.getLogger(MigConfig.class);
    /**
     * The two values setOsType accepts; any other string is rejected and leaves osType unchanged.
     */
    public static final String  OSTYPE_WINDOWS = "WINDOWS";
    public static final String  OSTYPE_UNIX    = "UNIX";
    //defaults
    //MigConfig TBLNAME_STATUS defaults
    private String              TBLNAME_STATUS                         = "MigConfig_Status";
    /**
     * Each _FQ field starts out equal to the bare table name and is replaced by a catalog and
     * schema qualified name in setTableNamesByMetaData, so SQL built before that call uses the
     * unqualified name.
     */
    private String              TBLNAME_STATUS_FQ                      = TBLNAME_STATUS;
    //MigConfig TBLNAME_STATUS default column names
    private String              COLNAME_STAGEID                        = "StageID";
    /**
     * Task ID column, the second half of the status table's composite key.
     */
    private String              COLNAME_TASKID                         = "TaskID";
    /**
     * Status column holding the integer codes from MigrationConstants, which readFromTables turns
     * into "Failed", "Success" or "not run".
     */
    private String              COLNAME_STATUS                         = "Status";

    //MigConfig TBLNAME_STRINGS defaults
    private String              TBLNAME_STRINGS                        = "MigConfig_Strings";
    /**
     * Qualified name of the string parameter table, filled in by setTableNamesByMetaData.
     */
    private String              TBLNAME_STRINGS_FQ                     = TBLNAME_STRINGS;
    //MigConfig TBLNAME_STRINGS column names
    private String              COLNAME_NAME                           = "name";
    /**
     * Value column; its SQL type differs per table (VARCHAR, BIGINT or NUMBER, timestamp) as
     * chosen in createTables.
     */
    private String              COLNAME_VALUE                          = "value";
    //MigConfig TBLNAME_INTS defaults
    private String              TBLNAME_INTS                           = "MigConfig_Ints";
    /**
     * Qualified name of the integer parameter table.
     */
    private String              TBLNAME_INTS_FQ                        = TBLNAME_INTS;
    //MigConfig TBLNAME_DATES defaults
    private String              TBLNAME_DATES                          = "MigConfig_Dates";
    /**
     * Qualified name of the date parameter table.
     */
    private String              TBLNAME_DATES_FQ                       = TBLNAME_DATES;
    //MigConfig TBLNAME_USERTOID defaults
    private String              TBLNAME_USERTOID                       = "MigConfig_UserToID";
    /**
     * Qualified name of the user name to ID table, used by removeTables and populateUserToIDTable.
     */
    private String              TBLNAME_USERTOID_FQ                    = TBLNAME_USERTOID;
    //MigConfig TBLNAME_USERTOID column names
    private String              COLNAME_USERNAME                       = "authusername";
    /**
     * User ID column, created as an integer type and written with setInt.
     */
    private String              COLNAME_USERID                         = "authuserid";
    //user to id map
    private Hashtable<String, String>     userToIDMap                            = null;
    //shared parameters
    protected File              targetAffiniumHome;
    /**
     * URL of the configuration service; populateTables calls toString on it, so it must be set
     * before the tables are populated.
     */
    protected URL               amsUrl                                 = null;
    /**
     * User name for the configuration service, stored in the string table; the matching password
     * is never written there.
     */
    protected String            amsUserName;
    /**
     * Password for the configuration service, held only in memory.
     */
    protected String            amsPassword;
    /**
     * Defaults to the Windows value, which also decides the path separator returned by
     * getPathSeperator until setOsType changes it.
     */
    protected String            osType                                 = MigConfig.OSTYPE_WINDOWS;
    /**
     * Stays -1 until set directly or read from the integer table as "partitionPolicy".
     */
    protected long              partitionPolicyID                      = -1;
    /**
     * Task status by stage: the outer key is the stage ID as decimal text and the inner key the
     * task ID as text. It is null until readFromTables loads the status table; while null,
     * setTaskStatus refuses every update and getTaskStatus answers "Failed".
     */
    private HashMap<String, HashMap<String, TaskStatus>> stageIDVsTaskStatusMap                         = null;
    //NULL representation
    private static final String UPDATETOKEN                            = " ";
    //connection types
    public static final String  CONNECTION_WEBLOGIC                    = "WebLogic";
    /**
     * Compared in writeToBootstrapFile; initFromFile compares against the same literal text, and
     * any other connection type takes the application server branch in both.
     */
    public static final String  CONNECTION_JDBC                        = "JDBC";
    //webLogic connection parameters
    protected String            connectionType;
    /**
     * User name for the application server connection; the JDBC path carries its credentials in
     * jdbcProperties instead.
     */
    protected String            connectionUserName;
    /**
     * Application server password; it is prompted for at each start by initFromFile and never
     * written to the bootstrap file.
     */
    protected String            connectionPassword;
    /**
     * Optional library file; null when the bootstrap file gives no path.
     */
    protected File              appServerLibFile                       = null;
    /**
     * Host name of the application server, read from and written to the bootstrap file.
     */
    protected String            appServerHost;
    /**
     * Stays -1 until a port is parsed from the bootstrap file or set directly.
     */
    protected int               appServerPort                          = -1;
    /**
     * JNDI name looked up on the application server connection path.
     */
    protected String            appServerJndiName;
    //driver connection parameters
    protected String            jdbcDriverClassName;
    /**
     * JDBC connection URL, read from and written to the bootstrap file.
     */
    protected String            jdbcUrl;
    /**
     * Connection properties for the JDBC path; after initFromFile prompts, it also holds the
     * "password" key, which writeToBootstrapFile leaves out.
     */
    protected Properties        jdbcProperties;
    //migrate parameters
    protected File              sourceAffiniumConfigFile               = null;
    /**
     * Stored as text under "sourceVersion" in the string table.
     */
    protected String            sourceVersion;
    /**
     * Source home directory; a missing table value is read back as an empty path rather than null.
     */
    protected File              sourceHome                             = null;
    /**
     * Base directory that getSourceMappingFile resolves the current source partition's file
     * against.
     */
    protected File              sourcePartitionHome                    = null;
    /**
     * The four internal ID limits are stored as longs in the integer table and must all be present
     * there when readFromTables runs.
     */
    protected long              sourceInternalIDLowerLimit;
    /**
     * Upper source ID limit, stored as "sourceInternalIDUpperLimit".
     */
    protected long              sourceInternalIDUpperLimit;
    /**
     * Name of the source partition in use; getSourceMappingFile builds its path from it.
     */
    protected String            currentSourcePartition;
    /**
     * Source catalog, stored under the short row name "sourceCatalog".
     */
    protected String            sourceCatalogName;
    /**
     * Source schema, stored under the short row name "sourceSchema".
     */
    protected String            sourceSchemaName;
    /**
     * Lower target ID limit, stored as "targetInternalIDLowerLimit".
     */
    protected long              targetInternalIDLowerLimit;
    /**
     * Upper target ID limit, stored as "targetInternalIDUpperLimit".
     */
    protected long              targetInternalIDUpperLimit;
    /**
     * Target home directory, kept in the string table as "targetHome".
     */
    protected File              targetHome;
    /**
     * Target partition home directory, kept in the string table as "targetPartitionHome".
     */
    protected File              targetPartitionHome;
    /**
     * Target partition name; getSysTableDBType builds its lookup path from it, so it must be set
     * before that first call.
     */
    protected String            currentTargetPartition;
    /**
     * Target catalog; getUserIDForName puts it in front of the user table name when it is not
     * null.
     */
    protected String            targetCatalogName;
    /**
     * Target schema; getUserIDForName always puts it in front of the user table name.
     */
    protected String            targetSchemaName;
    /**
     * Must be non-null before populateTables runs, because getDefaultCreateDateAsTimestamp reads
     * its time directly.
     */
    protected java.util.Date    defaultCreateDate;
    /**
     * Returned as the creating and updating user by getCreateBy and getUpdateBy; -1 until set.
     */
    protected long              defaultUserID                          = -1;

    //connections
    private Connection          currentConnection                      = null;
    //MigConfig table prefix information
    protected String            migConfigSchema;
    /**
     * Catalog holding the config tables; setMigConfigCatalog stores null instead of an empty
     * string so qualified names omit it.
     */
    protected String            migConfigCatalog;
    //db meta data object
    CachedDbmd                  cachedDbmd                             = null;
    //Hashtable containing parameters to be used in and among different migration stages
    private Hashtable<String, Hashtable<String, String>> stagewiseSharedState                   = new Hashtable<String, Hashtable<String, String>>(6);
    //HashMap to store Environment Variables and their values
    private Map<String, String>             enVarsValueMap                         = null;
    /**
     * Cached result of getSysTableDBType; null until a lookup succeeds.
     */
    private String              dbType                                 = null;

    /**
     * Audit values for rows the migration writes: the creating user is the default user ID.
     */
    public long getCreateBy() {
    	return getDefaultUserID();
    }
    
    /**
     * The updating user is the same as the creating user.
     */
    public long getUpdateBy() {
    	return getCreateBy();
    }
    
    /**
     * The run-by user is always reported as zero.
     */
    public long getRunBy() {
    	return 0L;
    }
    
    /**
     * The policy ID is the partition policy read from or written to the integer table.
     */
    public long getPolicyID() {
    	return getPartitionPolicy();
    }
    
    /**
     * The ACL ID is always reported as zero.
     */
    public long getAclID() {
    	return 0L;
    }
    
    /**
     * The create date is the default create date loaded from the date table.
     */
    public Date getCreateDate() {
    	return getDefaultCreateDate();
    }
    
    /**
     * The update date is the same as the create date.
     */
    public Date getUpdateDate() {
    	return getCreateDate();
    }
    
    /**
     * No last run date is recorded, so null is returned.
     */
    public Date getLastRunDate() {
    	return null;
    }

    /**
     * The update token is a single space rather than null.
     */
    public String getUpdateToken() {
    	return UPDATETOKEN;
    }

    /**
     * Replaces any table already stored for the stage; the caller keeps a reference to the same
     * table.
     */
    public void setStagewiseSharedState(String stageKey, Hashtable<String, String> sharedState)
    {
        stagewiseSharedState.put(stageKey, sharedState);
    }

    /**
     * Never returns null: the first request for a stage key creates and registers an empty table,
     * so entries a stage puts in it are seen by later callers using the same key.
     */
    public Hashtable<String, String> getStagewiseSharedState(String stageKey)
    {
        Hashtable<String, String> sharedState = stagewiseSharedState.get(stageKey);
        if (sharedState == null)
        {
            sharedState = new Hashtable<String, String>(1);
            stagewiseSharedState.put(stageKey, sharedState);
        }
        return sharedState;
    }

    /**
     * Messages come from the "Common" resource bundle, loaded when the object is built; if that
     * bundle is absent, construction fails with MissingResourceException.
     */
    Prompter                    prompter = new Prompter(ResourceBundle.getBundle("Common"));

    /**
     * A relative name, so the bootstrap file is read, written and deleted in the process's working
     * directory.
     */
    private static final String bootStrapFileName                      = "migration_bootstrap.xml";
    /**
     * initFromFile requires this exact text in the root element's schemaVersion attribute, and
     * writeToBootstrapFile writes it there.
     */
    private static final String bootStrapSchema                        = "0.3";
    //attempt to load config from bootstrap file
    public boolean initFromFile()
    {
        // Stays false unless a connection is obtained and readFromTables succeeds; every earlier
        // failure returns false directly.
        boolean stat = false;
        // Declared outside the try block because the password prompt after it chooses its message
        // and destination by connection type.
        String conType = null;
        try
        {
            SAXBuilder builder = new SAXBuilder();
            //do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Made absolute so the debug log shows the full path that was read.
            File bootstrapFile = new File(bootStrapFileName).getAbsoluteFile();
            // A missing or unreadable file surfaces as IOException and malformed XML as
            // JDOMException; both are logged and end the method with false.
            Document doc = builder.build(bootstrapFile);
            prompter.userMsgCommon("readingBootstrapFile");
            logger.debug("Reading bootstrap file " + bootstrapFile.toString());
            
            Element root = doc.getRootElement();
            String schemaVersion = root.getAttributeValue("schemaVersion");
            // Any other version stops the load: the key goes into the ErrorContainer as a fatal
            // error and no connection data is read.
            if (!schemaVersion.equals(bootStrapSchema))
            {
                String msg = "wrongBootstrapSchema";
                msg = MessageFormat.format(msg, new Object[]{schemaVersion});
                ErrorContainer.getErrorContainer().addFatalError(msg);
                logger.l7dlog(Level.FATAL, "wrongBootstrapSchema", new Object[]
                {schemaVersion}, null);
                return false;
            }
            Element tag = root.getChild("connectionType");
            conType = tag.getTextTrim();
            setConnectionType(conType);
            String tagText;
            // Only the exact text "JDBC" selects the driver branch; any other value, including a
            // different case, is treated as an application server connection.
            if (conType.equals("JDBC"))
            {
                tag = root.getChild("jdbcClassName");
                String jdbcTagText = tag.getTextTrim();
                setJdbcDriverClassName(jdbcTagText);
                tag = root.getChild("jdbcUrl");
                jdbcTagText = tag.getTextTrim();
                setJdbcUrl(jdbcTagText);
                //handle properties
                Properties propsFromFile = new Properties();
                // Each jdbcProperty element holds one "key=value" pair split at the first '=': for
                // "opt=a=b" the key is "opt" and the value "a=b". Elements without '=' are
                // skipped, and a repeated key keeps its last value.
                List<?> propList = root.getChildren("jdbcProperty");
                Iterator<?> iter = propList.iterator();
                while (iter.hasNext())
                {
                    Element propTag = (Element)iter.next();
                    jdbcTagText = propTag.getTextTrim();
                    int idx = jdbcTagText.indexOf('=');
                    if (idx != -1)
                    {
                        propsFromFile.put(jdbcTagText.substring(0, idx), jdbcTagText.substring(idx + 1));
                    }
                }
                // Replaces the whole property set, so properties from an earlier load are dropped.
                setJdbcProperties(propsFromFile);
            }
            else
            {
                tag = root.getChild("appServerJndiName");
                tagText = tag.getTextTrim();
                setAppServerJndiName(tagText);
                logger.debug("MigConfig: jndi name = " + tagText);

                tag = root.getChild("appServerLibFile");
                tagText = tag.getTextTrim();
                // Blank text means no library file; appServerLibFile is then left as it was, null
                // by default.
                if (tagText != null && tagText.length() != 0)
                {
                    setAppServerLibFile(new File(tagText));
                    logger.debug("MigConfig: WL lib file = " + tagText);
                }
                tag = root.getChild("appServerHost");
                tagText = tag.getTextTrim();
                setAppServerHost(tagText);
                logger.debug("MigConfig: app svr host = " + tagText);

                tag = root.getChild("appServerPort");
                tagText = tag.getTextTrim();
                int value = -1;
                try
                {
                    // The port must be plain decimal text; "7001x" throws NumberFormatException,
                    // which is logged and makes the method return false before the user name is
                    // read.
                    value = Integer.parseInt(tagText);
                }
                catch (NumberFormatException nfe)
                {
                    logger.l7dlog(Level.ERROR, "invalidPortNumber", new Object[]
                    {tagText}, null);
                    logger.error(nfe, nfe);
                    return false;
                }
                setAppServerPort(value);
                logger.debug("MigConfig: app svr port = " + tagText);

                tag = root.getChild("connectionUserName");
                tagText = tag.getTextTrim();
                setConnectionUserName(tagText);
                logger.debug("MigConfig: app svr user = " + tagText);

            }

            // Schema and catalog are read for both connection types; the setters turn empty text
            // into null.
            tag = root.getChild("migConfigSchema");
            tagText = tag.getTextTrim();
            setMigConfigSchema(tagText);
            logger.debug("MigConfig: migconfig schema = " + tagText);

            tag = root.getChild("migConfigCatalog");
            tagText = tag.getTextTrim();
            setMigConfigCatalog(tagText);
            logger.debug("MigConfig: migconfig catalog = " + tagText);

        }
        catch (IOException ex1)
        {
            logger.fatal(ex1, ex1);
            return false;
        }
        catch (JDOMException ex2)
        {
            logger.fatal(ex2, ex2);
            return false;
        }
        //get connection password
        String promptMsg;
        // The password is never in the bootstrap file, so it is asked for on each start; the
        // prompt key depends on the connection type.
        if (conType.equals("JDBC"))
        {
            promptMsg = "jdbcPasswordOnRestorePrompt";
        }
        else
        {
            promptMsg = "appServerPasswordOnRestorePrompt";
        }
        String password = prompter.promptForString(promptMsg, null, null, false);
        try
        {
            // checkAbortStatus throws AbortException when the user aborted the prompt, and the
            // load then stops with false without connecting.
            ErrorContainer.getErrorContainer().checkAbortStatus(prompter.getPromptAborted());
        }
        catch (AbortException ae)
        {
            return false;
        }
        //set password
        if (conType.equals("JDBC"))
        {
            // For JDBC the password travels inside the connection properties under "password", the
            // same key writeToBootstrapFile skips.
            Properties props = getJdbcProperties();
            props.put("password", password);
        }
        else
        {
            setConnectionPassword(password);
        }

        //get the connection
        Connection con = ServerUtils.getConnection(this);
        // A null connection leaves stat false, so the caller sees a failed load.
        if (con != null)
        {
            //init the cached dbmd
            initCachedDbmd(con);

            //load config data from database
            stat = readFromTables(con);
        }
        return stat;
    }
    //	Create a cached static version of the Database Meta Data used by this application. 
    public void initCachedDbmd(Connection con)
    {
        // Only the first call builds the cache; later calls, even with a different connection,
        // keep the existing metadata.
        if (cachedDbmd == null)
        {
            logger.l7dlog(Level.INFO, "initializingDbmd", null);
            DatabaseMetaData dbmd = null;
            // The object is assigned before the metadata is read, so after a SQLException a partly
            // filled cache remains and later calls do not retry.
            cachedDbmd = new CachedDbmd();
            try
            {
                dbmd = con.getMetaData();
                cachedDbmd.setData(dbmd);
            }
            catch (SQLException sqle)
            {
                logger.error(sqle, sqle);
            }
        }
    }

    /** attempt to write config to bootstrap file
     */
    public boolean writeToBootstrapFile()
    {
        //create the document
        Element rootElem = new Element("migconfig");
        // Writes the same schema version initFromFile demands, so a file written here loads back.
        rootElem.setAttribute("schemaVersion", bootStrapSchema);
        Document doc = new Document(rootElem);
        //create the names/values via JDOM
        //create the children
        ArrayList<Element> elemList = new ArrayList<Element>(6);
        // The elements written here mirror the ones initFromFile reads for each connection type,
        // in the same names.
        Element elem = new Element("connectionType");
        elem.setText(getConnectionType());
        elemList.add(elem);
        //connection info
        {
            if (getConnectionType().equals(CONNECTION_JDBC))
            {
                elem = new Element("jdbcClassName");
                elem.setText(getJdbcDriverClassName());
                elemList.add(elem);
                elem = new Element("jdbcUrl");
                elem.setText(getJdbcUrl());
                elemList.add(elem);
                //handle the properties (one element for each key-value pair)  (but don't write the password)
                Properties props = getJdbcProperties();
                // Each property becomes one "key=value" element, which initFromFile splits back at
                // the first '='; the "password" key is skipped so the file never holds it.
                Enumeration<Object> itemEnum = props.keys();
                while (itemEnum.hasMoreElements())
                {
                    String name = (String)itemEnum.nextElement();
                    if (name.equals("password"))
                    {
                        continue;
                    }
                    elem = new Element("jdbcProperty");
                    elem.setText(name + "=" + props.get(name));
                    elemList.add(elem);
                }
            }
            else
            {
                elem = new Element("appServerJndiName");
                elem.setText(getAppServerJndiName());
                elemList.add(elem);
                // The element is written even when no library file is set, with empty text, which
                // initFromFile reads as no library file.
                elem = new Element("appServerLibFile");
                File libFile = getAppServerLibFile();
                if (libFile != null)
                {
                    elem.setText(libFile.getAbsolutePath());
                }
                elemList.add(elem);
                elem = new Element("appServerHost");
                elem.setText(getAppServerHost());
                elemList.add(elem);
                elem = new Element("appServerPort");
                // Written as decimal text; an unset port becomes "-1", which initFromFile parses
                // back to -1.
                elem.setText("" + getAppServerPort());
                elemList.add(elem);
                elem = new Element("connectionUserName");
                elem.setText(getConnectionUserName());
                elemList.add(elem);

            }
        }
        //table info
        {
            elem = new Element("migConfigSchema");
            elem.setText(getMigConfigSchema());
            elemList.add(elem);
            elem = new Element("migConfigCatalog");
            elem.setText(getMigConfigCatalog());
            elemList.add(elem);
        }
        // Sets the children in list order, so connectionType always comes first.
        rootElem.setContent(elemList);
        //write the XML to a file
        Format xmlFormat = Format.getCompactFormat();
        xmlFormat.setIndent("    ");
        XMLOutputter outp = new XMLOutputter(xmlFormat);
        try
        {
            File outputFile = new File(bootStrapFileName);
            // An existing bootstrap file is overwritten; an IOException is logged and reported as
            // false.
            outp.output(doc, new FileOutputStream(outputFile));
        }
        catch (IOException ioe)
        {
            logger.error(ioe, ioe);
            return false;
        }
        return true;
    }
    
    /** remove config from bootstrap file
     */
    public boolean removeBootstrapFile()
    {
        // Deletes the file in the working directory; false means it did not exist or could not be
        // removed.
        File bootStrapFile = new File(bootStrapFileName);
        return bootStrapFile.delete();
    }

    public void setTableNamesByMetaData()
    {
        // cachedDbmd must already be set, by initCachedDbmd or setCachedDbmd. The positions in
        // this array fix which adjusted name lands in which field below, so a name added here
        // needs a matching assignment in the same position.
        String[] fixedNames = cachedDbmd.alterTableColumnCase(new String[]
        {TBLNAME_STRINGS, TBLNAME_INTS, TBLNAME_DATES, COLNAME_NAME, COLNAME_VALUE, COLNAME_USERNAME, COLNAME_USERID, COLNAME_STAGEID, COLNAME_TASKID, COLNAME_STATUS});
        int idx = 0;
        // idx walks the array in the order it was built: strings, ints and dates tables first,
        // then the seven column names.
        TBLNAME_STRINGS = fixedNames[idx++];
        TBLNAME_INTS = fixedNames[idx++];
        TBLNAME_DATES = fixedNames[idx++];
        COLNAME_NAME = fixedNames[idx++];
        COLNAME_VALUE = fixedNames[idx++];
        COLNAME_USERNAME = fixedNames[idx++];
        COLNAME_USERID = fixedNames[idx++];
        COLNAME_STAGEID = fixedNames[idx++];
        COLNAME_TASKID = fixedNames[idx++];
        COLNAME_STATUS = fixedNames[idx++];

        // Qualified names are rebuilt from the current catalog and schema; the user to ID and
        // status table names are not in the case-adjusted array above and keep their default case
        // here.
        TBLNAME_STRINGS_FQ = cachedDbmd.formatQualifiedTableName(TBLNAME_STRINGS, migConfigCatalog, migConfigSchema, false, false);
        TBLNAME_INTS_FQ = cachedDbmd.formatQualifiedTableName(TBLNAME_INTS, migConfigCatalog, migConfigSchema, false, false);
        TBLNAME_DATES_FQ = cachedDbmd.formatQualifiedTableName(TBLNAME_DATES, migConfigCatalog, migConfigSchema, false, false);
        TBLNAME_USERTOID_FQ = cachedDbmd.formatQualifiedTableName(TBLNAME_USERTOID, migConfigCatalog, migConfigSchema, false, false);
        TBLNAME_STATUS_FQ = cachedDbmd.formatQualifiedTableName(TBLNAME_STATUS, migConfigCatalog, migConfigSchema, false, false);
    }

    /**
     * Drops and recreates the config tables in a fixed order: strings, integers, dates, user to
     * ID, status. Each step runs only when the one before succeeded, so if the integer table fails
     * the later three are skipped and one error message is added at the end.
     */
    public boolean createTables(Connection con)
    {
        boolean stat = true;
        try
        {
            //initialize dbmd
            initCachedDbmd(con);

            // Names must be case-adjusted and qualified before removeTables and the CREATE
            // statements use them.
            setTableNamesByMetaData();

            //start by removing the tables if they currently exist, so that we can start with a clean slate
            this.removeTables(con);
            // Catalog and schema come from the bootstrap settings; either may be null, in which
            // case the qualified name omits it.
            String catName = this.migConfigCatalog;
            String schemaName = this.migConfigSchema;

            //create the table for string common parameters
            {
                String[] cols = new String[2];
                // Parameter names are limited to 30 characters; the longest fixed name written by
                // populateTables, "sourceInternalIDLowerLimit", has 26.
                cols[0] = COLNAME_NAME + " VARCHAR(30) NOT NULL";
                // String values up to 200 characters; a longer path fails the insert in
                // populateTables.
                cols[1] = COLNAME_VALUE + " VARCHAR(200)";
                String[] pkeys = new String[1];
                pkeys[0] = COLNAME_NAME;
                String fqTableName = cachedDbmd.formatQualifiedTableName(TBLNAME_STRINGS, catName, schemaName, true, false);
                logger.l7dlog(Level.INFO, "creatingTable", new Object[]
                {fqTableName}, null);
                stat = ServerUtils.createTable(con, TBLNAME_STRINGS, fqTableName, schemaName, catName, cols, pkeys);
                logger.l7dlog(Level.DEBUG, "statusIs", new Object[]
                {stat + ""}, null);
            }
            if (stat)
            {
                //create the table for int common parameters
                {
                    String[] cols = new String[2];
                    cols[0] = COLNAME_NAME + " VARCHAR(30) NOT NULL";
                    // The three oracle type names get NUMBER(19), wide enough for a 64-bit long;
                    // every other database gets BIGINT.
                    if (getSysTableDBType().equalsIgnoreCase("oracle")
                            || getSysTableDBType().equalsIgnoreCase("oracle8")
                            || getSysTableDBType().equalsIgnoreCase("oracle9"))
                    {
                        cols[1] = COLNAME_VALUE + " NUMBER(19)";
                    }
                    else
                    {
                        cols[1] = COLNAME_VALUE + " BIGINT";
                    }
                    String[] pkeys = new String[1];
                    pkeys[0] = COLNAME_NAME;
                    String fqTableName = cachedDbmd.formatQualifiedTableName(TBLNAME_INTS, catName, schemaName, true, false);
                    logger.l7dlog(Level.INFO, "creatingTable", new Object[]
                    {fqTableName}, null);
                    stat = ServerUtils.createTable(con, TBLNAME_INTS, fqTableName, schemaName, catName, cols, pkeys);
                    logger.l7dlog(Level.DEBUG, "statusIs", new Object[]
                    {stat + ""}, null);
                }
            }
            if (stat)
            {
                //create the table for date common parameters
                {
                    String[] cols = new String[2];
                    cols[0] = COLNAME_NAME + " VARCHAR(30) NOT NULL";
                    // The timestamp type name comes from the cached metadata, so it matches the
                    // database in use.
                    cols[1] = COLNAME_VALUE + " " + cachedDbmd.getTimestampType();
                    String[] pkeys = new String[1];
                    pkeys[0] = COLNAME_NAME;
                    String fqTableName = cachedDbmd.formatQualifiedTableName(TBLNAME_DATES, catName, schemaName, true, false);
                    logger.l7dlog(Level.INFO, "creatingTable", new Object[]
                    {fqTableName}, null);
                    stat = ServerUtils.createTable(con, TBLNAME_DATES, fqTableName, schemaName, catName, cols, pkeys);
                    logger.l7dlog(Level.DEBUG, "statusIs", new Object[]
                    {stat + ""}, null);
                }
            }
            if (stat)
            {
                //create the table for username-to-userID mappings
                {
                	//UserID datatype
                	String intDataType = null;
                    // User IDs use a 10-digit NUMBER on the oracle types and INTEGER elsewhere,
                    // matching the int values populateUserToIDTable writes.
                    if (getSysTableDBType().equalsIgnoreCase("oracle")
                            || getSysTableDBType().equalsIgnoreCase("oracle8")
                            || getSysTableDBType().equalsIgnoreCase("oracle9"))
                    {
                    	//Oracle
                    	intDataType = " NUMBER(10)";
                    }
                    else 
                    {
                    	//other DBs
                    	intDataType = " INTEGER";
                    }
                    String[] cols = new String[2];
                    // User names are limited to 20 characters and form the primary key.
                    cols[0] = COLNAME_USERNAME + " VARCHAR(20) NOT NULL";
                    cols[1] = COLNAME_USERID + intDataType;
                    String[] pkeys = new String[1];
                    pkeys[0] = COLNAME_USERNAME;
                    String fqTableName = cachedDbmd.formatQualifiedTableName(TBLNAME_USERTOID, catName, schemaName, true, false);
                    logger.l7dlog(Level.INFO, "creatingTable", new Object[]
                    {fqTableName}, null);
                    stat = ServerUtils.createTable(con, TBLNAME_USERTOID, fqTableName, schemaName, catName, cols, pkeys);
                    logger.l7dlog(Level.DEBUG, "statusIs", new Object[]
                    {stat + ""}, null);
                }
            }
            if ( stat )
            {
              //create table for stage status. If table is already existing, do not create it
            	//integer datatype
            	String intDataType = null;
                // All three status columns use the same integer type choice as the user ID column.
                if (getSysTableDBType().equalsIgnoreCase("oracle")
                        || getSysTableDBType().equalsIgnoreCase("oracle8")
                        || getSysTableDBType().equalsIgnoreCase("oracle9"))
                {
                	//Oracle
                	intDataType = " NUMBER(10)";
                }
                else 
                {
                	//other DBs
                	intDataType = " INTEGER";
                }
                String newcols[] = new String[3];
                newcols[0] = COLNAME_STAGEID + intDataType + " not NULL";
                newcols[1] = COLNAME_TASKID + intDataType + " not NULL";
                newcols[2] = COLNAME_STATUS + intDataType + " not NULL";
                // The key (StageID, TaskID) gives one row per task, which updateStageStatusTable
                // addresses by both values.
                String comPKeys[] = new String[2];
                comPKeys[0] = COLNAME_STAGEID;
                comPKeys[1] = COLNAME_TASKID;
                String fqTableName = cachedDbmd.formatQualifiedTableName(TBLNAME_STATUS, catName, schemaName, true, false);
                // Existence is checked with the bare table name; when the table exists the method
                // returns true at once and the final error check is skipped.
                boolean isExist = ServerUtils.tableExists(con, catName, schemaName, TBLNAME_STATUS);
                if (isExist) {
                	return true;
                }
                
                logger.l7dlog(Level.INFO, "creatingTable", new Object[]
                {fqTableName}, null);
                stat = ServerUtils.createTable(con, TBLNAME_STATUS, fqTableName, schemaName, catName, newcols, comPKeys);
                logger.l7dlog(Level.DEBUG, "statusIs", new Object[]
                {stat + ""}, null);
            }
            // One generic message is added whichever table failed; the log holds the detail.
            if (!stat)
            {
                String msg = "SQL Failure while creating MigConfig tables.";
                ErrorContainer.getErrorContainer().addError(msg);
            }
        }
        catch (Exception e)
        {
            // Any other exception, such as a runtime error from a helper, is logged and turns the
            // result false without adding a container message.
            logger.error(e, e);
            stat = false;
        }
        return stat;
    }

    public void addPSTBatch(PreparedStatement pst) throws SQLException
    {
        // With batch support the row is queued; without it the row runs at once and execPSTBatch
        // does nothing, so callers write the same code for both cases.
        if (cachedDbmd.supportsBatchUpdates)
        {
            pst.addBatch();
        }
        else
        {
            pst.execute();
        }
    }

    /**
     * Runs the rows queued by addPSTBatch; it must be called before commit or the queued rows are
     * lost.
     */
    public void execPSTBatch(PreparedStatement pst) throws SQLException
    {
        if (cachedDbmd.supportsBatchUpdates)
        {
            pst.executeBatch();
        }
    }

    /**
     * Returns null for a null file so an unset path is stored as a NULL value instead of throwing.
     */
    private String fileToString(File file)
    {
        if (file != null)
        {
            return file.toString();
        }
        return null;
    }

    /**
     * Refills the three parameter tables. Each section deletes the old rows and inserts new ones
     * in one transaction; a failing section is rolled back, marks the result false and skips the
     * later sections, while sections already committed stay.
     */
    public boolean populateTables(Connection con)
    {
        boolean stat = true;
        try
        {
            boolean oldAutoCommit = true;
            PreparedStatement pst = null;
            try
            {
                // Switching autocommit on here ends any transaction the caller had open before the
                // sections begin.
                oldAutoCommit = con.getAutoCommit();
                if (!oldAutoCommit)
                {
                    con.setAutoCommit(true);
                }
            }
            catch (SQLException sqle1)
            {
                logger.error(sqle1, sqle1);
                stat = false;
            }

            //common string parameters
            if (stat)
            {
                logger.l7dlog(Level.INFO, "populatingTable", new Object[]
                {TBLNAME_STRINGS_FQ}, null);
                try
                {
                    // Autocommit is turned off so the DELETE and the inserts commit or roll back
                    // together; it stays off for the later sections.
                    con.setAutoCommit(false);
                    //clear out any old data for this table
                    try
                    {
                        // A failed DELETE is only logged; the inserts still run, and they fail the
                        // section if the table cannot take them.
                        String sql = "DELETE FROM " + TBLNAME_STRINGS_FQ;
                        ServerUtils.runSimpleStatement(con, sql);
                    }
                    catch (SQLException sqle_d1)
                    {
                        logger.l7dlog(Level.ERROR, "populatingTable", new Object[]
                        {TBLNAME_STRINGS_FQ}, sqle_d1);
                    }

                    // One prepared statement is reused: each pair of parameter sets followed by
                    // addPSTBatch adds one row.
                    String sql = "INSERT INTO " + TBLNAME_STRINGS_FQ + " (" + COLNAME_NAME + "," + COLNAME_VALUE + ") VALUES (?,?)";
                    pst = con.prepareStatement(sql);
                    pst.setString(1, "targetAffiniumHome");
                    pst.setString(2, fileToString(this.getAffiniumHome()));
                    this.addPSTBatch(pst);
                    pst.setString(1, "amsUrl");
                    // getAmsUrl must not be null here, since its text is taken directly.
                    pst.setString(2, this.getAmsUrl().toString());
                    this.addPSTBatch(pst);
                    pst.setString(1, "amsUserName");
                    pst.setString(2, this.getAmsUserName());
                    this.addPSTBatch(pst);
                    pst.setString(1, "osType");
                    pst.setString(2, this.getOsType());
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourceAffiniumConfigFile");
                    pst.setString(2, fileToString(this.getSourceAffiniumConfigFile()));
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourceVersion");
                    pst.setString(2, this.getSourceVersion());
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourceHome");
                    pst.setString(2, fileToString(this.getSourceHome()));
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourcePartitionHome");
                    pst.setString(2, fileToString(this.getSourcePartitionHome()));
                    this.addPSTBatch(pst);
                    pst.setString(1, "targetHome");
                    pst.setString(2, fileToString(this.getTargetHome()));
                    this.addPSTBatch(pst);
                    pst.setString(1, "targetPartitionHome");
                    pst.setString(2, fileToString(this.getTargetPartitionHome()));
                    this.addPSTBatch(pst);
                    pst.setString(1, "currentSourcePartition");
                    pst.setString(2, this.getCurrentSourcePartition());
                    this.addPSTBatch(pst);
                    pst.setString(1, "currentTargetPartition");
                    pst.setString(2, this.getCurrentTargetPartition());
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourceCatalog");
                    pst.setString(2, this.getSourceCatalogName());
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourceSchema");
                    pst.setString(2, this.getSourceSchemaName());
                    this.addPSTBatch(pst);
                    pst.setString(1, "targetCatalog");
                    pst.setString(2, this.getTargetCatalogName());
                    this.addPSTBatch(pst);
                    pst.setString(1, "targetSchema");
                    pst.setString(2, this.getTargetSchemaName());
                    this.addPSTBatch(pst);
                    // Environment variables go into the same string table with their own names as
                    // row names; because the name column is the primary key, a variable sharing a
                    // fixed name above makes the section fail and roll back.
                    if ( enVarsValueMap != null )
                    {
                      Set<?> entrySet = enVarsValueMap.entrySet();
                      Iterator<?> itr = entrySet.iterator();
                      Map.Entry<?, ?> entry = null;
                      while (itr.hasNext())
                      {
                        entry = (Map.Entry<?, ?>)itr.next();
                        String envName = (String)entry.getKey();
                        String envValue = (String)entry.getValue();

                        pst.setString(1, envName);
                        pst.setString(2, envValue);
                        this.addPSTBatch(pst);
                      }
                    }
                    // Runs all queued rows, then commits the DELETE and the inserts as one unit.
                    this.execPSTBatch(pst);
                    con.commit();
                }
                catch (java.sql.BatchUpdateException batchE)
                {
                    ServerUtils.rollbackTransaction(con);
                    logger.fatal(batchE, batchE);
                    String msg = "Batch update exception while populating MigConfig tables.";
                    ErrorContainer.getErrorContainer().addError(msg);
                    stat = false;
                }
                catch (java.sql.SQLException sqle)
                {
                    ServerUtils.rollbackTransaction(con);
                    logger.fatal(sqle, sqle);
                    String msg = "SQL Failure while populating MigConfig tables.";
                    ErrorContainer.getErrorContainer().addError(msg);
                    stat = false;
                }
                // The statement is closed after each section; the next section prepares a new one
                // into the same variable.
                ServerUtils.closeStatement(pst, null);
            }
            //common int parameters
            if (stat)
            {
                logger.l7dlog(Level.INFO, "populatingTable", new Object[]
                {TBLNAME_INTS_FQ}, null);
                // Autocommit is still off from the first section, so this DELETE and its inserts
                // also form one transaction.
                try
                {
                    //clear out any old data for this table
                    try
                    {
                        String sql = "DELETE FROM " + TBLNAME_INTS_FQ;
                        ServerUtils.runSimpleStatement(con, sql);
                    }
                    catch (SQLException sqle_d2)
                    {
                        logger.l7dlog(Level.ERROR, "populatingTable", new Object[]
                        {TBLNAME_INTS_FQ}, sqle_d2);
                    }

                    String sql = "INSERT INTO " + TBLNAME_INTS_FQ + " (" + COLNAME_NAME + "," + COLNAME_VALUE + ") VALUES (?,?)";
                    pst = con.prepareStatement(sql);
                    // These six names must match the ones readFromTables looks up, because it
                    // unboxes each one without a null check.
                    pst.setString(1, "partitionPolicy");
                    pst.setLong(2, this.getPartitionPolicy());
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourceInternalIDLowerLimit");
                    pst.setLong(2, this.getSourceInternalIDLowerLimit());
                    this.addPSTBatch(pst);
                    pst.setString(1, "sourceInternalIDUpperLimit");
                    pst.setLong(2, this.getSourceInternalIDUpperLimit());
                    this.addPSTBatch(pst);
                    pst.setString(1, "targetInternalIDLowerLimit");
                    pst.setLong(2, this.getTargetInternalIDLowerLimit());
                    this.addPSTBatch(pst);
                    pst.setString(1, "targetInternalIDUpperLimit");
                    pst.setLong(2, this.getTargetInternalIDUpperLimit());
                    this.addPSTBatch(pst);
                    pst.setString(1, "defaultUserID");
                    pst.setLong(2, (int)this.getDefaultUserID());
                    this.addPSTBatch(pst);
                    this.execPSTBatch(pst);
                    con.commit();
                }
                catch (java.sql.BatchUpdateException batchE)
                {
                    ServerUtils.rollbackTransaction(con);
                    logger.fatal(batchE, batchE);
                    String msg = "Batch update exception while populating MigConfig tables.";
                    ErrorContainer.getErrorContainer().addError(msg);
                    stat = false;
                }
                catch (java.sql.SQLException sqle)
                {
                    ServerUtils.rollbackTransaction(con);
                    logger.fatal(sqle, sqle);
                    String msg = "SQL Failure while populating MigConfig tables.";
                    ErrorContainer.getErrorContainer().addError(msg);
                    stat = false;
                }
                ServerUtils.closeStatement(pst, null);
            }
            //common date parameters
            if (stat)
            {
                logger.l7dlog(Level.INFO, "populatingTable", new Object[]
                {TBLNAME_DATES_FQ}, null);
                try
                {
                    //clear out any old data for this table
                    try
                    {
                        String sql = "DELETE FROM " + TBLNAME_DATES_FQ;
                        ServerUtils.runSimpleStatement(con, sql);
                    }
                    catch (SQLException sqle_d3)
                    {
                        logger.l7dlog(Level.ERROR, "populatingTable", new Object[]
                        {TBLNAME_DATES_FQ}, sqle_d3);
                    }

                    String sql = "INSERT INTO " + TBLNAME_DATES_FQ + " (" + COLNAME_NAME + "," + COLNAME_VALUE + ") VALUES (?,?)";
                    pst = con.prepareStatement(sql);
                    pst.setString(1, "defaultCreateDate");
                    // Only one date row is written, so it runs directly rather than through the
                    // batch helpers.
                    pst.setTimestamp(2, this.getDefaultCreateDateAsTimestamp());
                    pst.executeUpdate();
                    con.commit();
                }
                catch (java.sql.SQLException sqle)
                {
                    ServerUtils.rollbackTransaction(con);
                    logger.fatal(sqle, sqle);
                    String msg = "SQL Failure while populating MigConfig tables.";
                    ErrorContainer.getErrorContainer().addError(msg);
                    stat = false;
                }
                ServerUtils.closeStatement(pst, null);
            }
            try
            {
                // Autocommit is switched back on only when it was on at entry; a connection that
                // arrived with it off is left off after the sections.
                if (oldAutoCommit)
                {
                    con.setAutoCommit(true);
                }
            }
            catch (SQLException sqle)
            {
                logger.fatal(sqle, sqle);
                stat = false;
            }
        }
        catch (Exception e)
        {
            logger.fatal(e, e);
            stat = false;
        }
        return stat;
    }

    /**
     * Inserts every map entry into the user to ID table over a connection from ServerUtils. The
     * table is not cleared first, so a name already present violates the primary key and rolls
     * back the whole batch.
     */
    public boolean populateUserToIDTable(Hashtable<?, ?> userToIDMap)
    {
        //get user-userID pairs from map
        boolean stat = true;
        Set<?> nameSet = userToIDMap.keySet();
        Iterator<?> usernameIter = nameSet.iterator();
        boolean oldAutoCommit = true;
        //connect to the DB
        Connection con = ServerUtils.getConnection(this);
        try
        {
            // Forces autocommit on before the insert transaction, which ends any transaction
            // already open on the connection.
            oldAutoCommit = con.getAutoCommit();
            if (!oldAutoCommit)
            {
                con.setAutoCommit(true);
            }
        }
        catch (SQLException sqle1)
        {
            // If autocommit cannot be read, nothing is inserted and false is returned.
            stat = false;
        }
        if (stat)
        {
            PreparedStatement pst = null;
            try
            {
                con.setAutoCommit(false);
                //add map entries to table and commit updates
                String sql = "INSERT INTO " + TBLNAME_USERTOID_FQ + " (" + COLNAME_USERNAME + "," + COLNAME_USERID + ") VALUES (?,?)";
                pst = con.prepareStatement(sql);
                while (usernameIter.hasNext())
                {
                    //get hashmap values for each user
                    String username = (String)usernameIter.next();
                    // Each map value must be a Long; it is narrowed to int to match the integer
                    // userID column.
                    int id = ((Long)userToIDMap.get(username)).intValue();
                    //set prepstatement values and add to batch
                    pst.setString(1, username);
                    pst.setInt(2, id);
                    this.addPSTBatch(pst);
                }
                this.execPSTBatch(pst);
                // All users are committed together, so a single bad row leaves the table as it
                // was.
                con.commit();
            }
            catch (java.sql.BatchUpdateException batchE)
            {
                ServerUtils.rollbackTransaction(con);
                logger.fatal(batchE, batchE);
                stat = false;
            }
            catch (java.sql.SQLException sqle)
            {
                ServerUtils.rollbackTransaction(con);
                logger.fatal(sqle, sqle);
                stat = false;
            }
            finally
            {
                ServerUtils.closeStatement(pst, null);
            }
        }
        return stat;
    }

    public String getUserToIDUsername()
    {
        // Gives a column reference qualified by the bare table name, for example
        // "MigConfig_UserToID.authusername" with the default names.
        return TBLNAME_USERTOID + "." + COLNAME_USERNAME;
    }

    public String getUserToIDUserID()
    {
        // Same form for the ID column, for example "MigConfig_UserToID.authuserid".
        return TBLNAME_USERTOID + "." + COLNAME_USERID;
    }

    /**
     * Loads the fields from the string, integer and date tables and then the task status, in that
     * order. Each step runs only when the previous one succeeded; the statement is created once
     * and reused for every query.
     */
    protected boolean readFromTables(Connection con)
    {
        boolean stat = true;
        Statement st = null;
        ResultSet rs = null;
        //create a hash for param name-value pairs
        Hashtable<String, Comparable> paramMap = null;
        //initialize dbmd
        initCachedDbmd(con);

        // The tables are read under their case-adjusted qualified names, so this must run before
        // the first SELECT.
        setTableNamesByMetaData();


        //get common string parameters
        try
        {
            logger.l7dlog(Level.INFO, "readingTable", new Object[]
            {TBLNAME_STRINGS_FQ}, null);
            paramMap = new Hashtable<String, Comparable>();
            String sql = "SELECT " + COLNAME_NAME + ", " + COLNAME_VALUE + " FROM " + TBLNAME_STRINGS_FQ;
            st = con.createStatement();
            // The do-while keeps reading while getMoreResults reports another result or the update
            // count is not -1, so drivers that return extra results before or after the rows are
            // handled.
            st.execute(sql);
            do
            {
                rs = st.getResultSet();
                while (rs.next())
                {
                    String name = rs.getString(1);
                    String value = rs.getString(2);
                    logger.l7dlog(Level.DEBUG, "retrievedName", new Object[]
                    {name}, null);
                    logger.l7dlog(Level.DEBUG, "retrievedValue", new Object[]
                    {value}, null);
                    // Rows with a null name or value are skipped, so the matching field is set
                    // from a null lookup below.
                    if (name != null && value != null)
                    {
                        paramMap.put(name, value);
                    }
                    else
                    {
                        logger.l7dlog(Level.DEBUG, "nameOrValueIsNull", null);
                    }
                }
            }
            while (st.getMoreResults() || st.getUpdateCount() != -1);
        }
        catch (java.sql.SQLException sqle)
        {
            logger.fatal(sqle, sqle);
            stat = false;
        }
        // Only the result set is closed here; the statement is reused by the later queries.
        ServerUtils.closeStatement(null, rs);

        if (stat)
        {
            //now copy the values in the hashtable to the corresponding parameters
            String param = (String)paramMap.get("targetAffiniumHome");
            this.setAffiniumHome(new File(FileUtil.sanitizeFileName(param)));
            param = (String)paramMap.get("amsUrl");
            // A missing or malformed URL throws inside this block and is ignored, leaving amsUrl
            // as it was.
            try
            {
                this.setAmsUrl(new URL(param));
            }
            catch (Exception e)
            {
            }
            param = (String)paramMap.get("amsUserName");
            this.setAmsUserName(param);
            param = (String)paramMap.get("osType");
            // An unknown OS value is logged by setOsType and the default type is kept.
            this.setOsType(param);
            param = (String)paramMap.get("sourceAffiniumConfigFile");
            // A missing path becomes an empty string, so the field holds an empty File rather than
            // null.
            if (param == null)
            {
                param = "";
            }
            this.setSourceAffiniumConfigFile(new File(FileUtil.sanitizeFileName(param)));
            param = (String)paramMap.get("sourceVersion");
            this.setSourceVersion(param);
            param = (String)paramMap.get("sourceHome");
            if (param == null)
            {
                param = "";
            }
            this.setSourceHome(new File(FileUtil.sanitizeFileName(param)));
            param = (String)paramMap.get("sourcePartitionHome");
            if (param == null)
            {
                param = "";
            }
            this.setSourcePartitionHome(new File(FileUtil.sanitizeFileName(param)));
            param = (String)paramMap.get("targetHome");
            if (param == null)
            {
                param = "";
            }
            this.setTargetHome(new File(FileUtil.sanitizeFileName(param)));
            param = (String)paramMap.get("targetPartitionHome");
            if (param == null)
            {
                param = "";
            }
            this.setTargetPartitionHome(new File(FileUtil.sanitizeFileName(param)));
            param = (String)paramMap.get("currentSourcePartition");
            this.setCurrentSourcePartition(param);
            param = (String)paramMap.get("currentTargetPartition");
            this.setCurrentTargetPartition(param);
            param = (String)paramMap.get("sourceCatalog");
            this.setSourceCatalogName(param);
            param = (String)paramMap.get("sourceSchema");
            this.setSourceSchemaName(param);
            param = (String)paramMap.get("targetCatalog");
            this.setTargetCatalogName(param);
            param = (String)paramMap.get("targetSchema");
            this.setTargetSchemaName(param);
            // Environment variable values are loaded from the string rows only when the
            // "IsPartitionsSupported" system property is false.
            if ( !MigrationUtil.getSystemPropertyAsBool( "IsPartitionsSupported" ) )
            {
              //Retrieve Environment Variable and its value
              populateEnvVarsMap(paramMap);
            }
            //get common integer parameters
            logger.l7dlog(Level.INFO, "readingTable", new Object[]
            {TBLNAME_INTS_FQ}, null);
            // A fresh map, so names from the string table cannot be mistaken for integer
            // parameters.
            paramMap = new Hashtable<String, Comparable>();
            try
            {
                String sql = "SELECT " + COLNAME_NAME + ", " + COLNAME_VALUE + " FROM " + TBLNAME_INTS_FQ;
                st.execute(sql);
                do
                {
                    rs = st.getResultSet();
                    while (rs.next())
                    {
                        String name = rs.getString(1);
                        // getLong returns 0 for a SQL NULL, so a NULL value is read as 0 and the
                        // row is still kept.
                        Long value = new Long(rs.getLong(2));
                        logger.l7dlog(Level.DEBUG, "retrievedName", new Object[]
                        {name}, null);
                        logger.l7dlog(Level.DEBUG, "retrievedValue", new Object[]
                        {value.toString()}, null);
                        if (name != null && value != null)
                        {
                            paramMap.put(name, value);
                        }
                        else
                        {
                            logger.l7dlog(Level.DEBUG, "nameOrValueIsNull", null);
                        }
                    }
                }
                while (st.getMoreResults() || st.getUpdateCount() != -1);
            }
            catch (java.sql.SQLException sqle)
            {
                logger.fatal(sqle, sqle);
                stat = false;
            }
            ServerUtils.closeStatement(null, rs);
        }

        if (stat)
        {
            // Each of the six names must have a row; the lookups unbox the values directly.
            Long iparam = (Long)paramMap.get("partitionPolicy");
            this.setPartitionPolicy(iparam.longValue());
            iparam = (Long)paramMap.get("sourceInternalIDLowerLimit");
            this.setSourceInternalIDLowerLimit(iparam.longValue());
            iparam = (Long)paramMap.get("sourceInternalIDUpperLimit");
            this.setSourceInternalIDUpperLimit(iparam.longValue());
            iparam = (Long)paramMap.get("targetInternalIDLowerLimit");
            this.setTargetInternalIDLowerLimit(iparam.longValue());
            iparam = (Long)paramMap.get("targetInternalIDUpperLimit");
            this.setTargetInternalIDUpperLimit(iparam.longValue());
            iparam = (Long)paramMap.get("defaultUserID");
            this.setDefaultUserID(iparam.longValue());

            //get common date parameters
            logger.l7dlog(Level.INFO, "readingTable", new Object[]
            {TBLNAME_DATES_FQ}, null);
            try
            {
                // Only the "defaultCreateDate" row is read; when it is absent the current default
                // create date is left as it was.
                String sql = "SELECT " + COLNAME_VALUE + " FROM " + TBLNAME_DATES_FQ + " WHERE " + COLNAME_NAME + "='defaultCreateDate'";
                st.execute(sql);
                rs = st.getResultSet();
                if (rs.next())
                {
                    this.setDefaultCreateDateFromTimestamp(rs.getTimestamp(1));
                }
            }
            catch (java.sql.SQLException sqle)
            {
                logger.fatal(sqle, sqle);
                stat = false;
            }
            ServerUtils.closeStatement(null, rs);
        }
        if (stat)
        {
            //load the stage status from the stage status table
            stageIDVsTaskStatusMap = new HashMap<String, HashMap<String, TaskStatus>>();
            // Ordering by stage keeps each stage's rows together, so a new inner map is started
            // whenever the stage ID changes. Rows (1,1), (1,2), (2,1) give inner maps under "1"
            // holding tasks "1" and "2", and under "2" holding task "1".
            String sql = "SELECT " + COLNAME_STAGEID + "," + COLNAME_TASKID + "," + COLNAME_STATUS + " FROM " + TBLNAME_STATUS_FQ + " ORDER BY " + COLNAME_STAGEID;
            int lastStageID = -1;
            HashMap<String, TaskStatus> taskStatusMap = null;
            try
            {
                st.execute(sql);
                rs = st.getResultSet();
                while (rs.next())
                {
                    //  stage number, task number, stage status
                    int stageID = rs.getInt(1);
                    int taskID = rs.getInt(2);
                    int status = rs.getInt(3);
                    if (stageID != lastStageID)
                    {
                        logger.debug("Loading task status for stage " + stageID);
                        taskStatusMap = new HashMap<String, TaskStatus>();
                        stageIDVsTaskStatusMap.put(stageID + "", taskStatusMap);
                        lastStageID = stageID;
                    }
                    // An unknown status code is logged and stored as empty text, which
                    // getStageStatus matches to none of its three states.
                    String strStatus = "";
                    switch (status)
                    {
                        case MigrationConstants.STATUS_FAILURE :
                            strStatus = "Failed";
                            break;
                        case MigrationConstants.STATUS_SUCCESS :
                            strStatus = "Success";
                            break;
                        case MigrationConstants.STATUS_NOT_RUN :
                            strStatus = "not run";
                            break;
                        default:
                            logger.error("Invalid task status encountered" + status + "");
                            break;
                    }
                    taskStatusMap.put(taskID + "", new TaskStatus(stageID, taskID, strStatus));
                }
            }
            catch (SQLException sqle)
            {
                // A failure here is only logged and does not change the result; the map keeps the
                // stages read before the error.
                logger.error(sqle, sqle);
            }
        }
        // Closes the shared statement and the last result set.
        ServerUtils.closeStatement(st, rs);
        return stat;
    }

    /**
     * Drops each config table that exists, checking existence with the bare name and dropping by
     * qualified name. The drops run with autocommit off and are committed together; on
     * SQLException they are rolled back, and the caller's autocommit setting is restored in the
     * finally block.
     */
    public boolean removeTables(Connection con)
    {
        boolean status = true;
    	boolean isAutoCommit = true;
    	try {
    		isAutoCommit = con.getAutoCommit();
    		// Autocommit is switched off before the first drop so the commit below covers all of
    		// them.
    		con.setAutoCommit(false);

            String catName = this.getMigConfigCatalog();
            String schemaName = this.getMigConfigSchema();
            boolean exists = false;

            exists = ServerUtils.tableExists(con, catName, schemaName, TBLNAME_STRINGS);
            if (exists)
            {
                logger.l7dlog(Level.INFO, "removingTable", new Object[]
                {TBLNAME_STRINGS_FQ}, null);
                String sql = "DROP TABLE " + TBLNAME_STRINGS_FQ;
                status = ServerUtils.runSimpleStatement(con, sql);
            }
            else
            {
                logger.l7dlog(Level.INFO, "cannotRemoveTableDoesntExist", new Object[]
                {TBLNAME_STRINGS_FQ}, null);
            }

            exists = ServerUtils.tableExists(con, catName, schemaName, TBLNAME_INTS);
            if (exists)
            {
                logger.l7dlog(Level.INFO, "removingTable", new Object[]
                {TBLNAME_INTS_FQ}, null);
                String sql = "DROP TABLE " + TBLNAME_INTS_FQ;
                status = ServerUtils.runSimpleStatement(con, sql);
            }
            else
            {
                logger.l7dlog(Level.INFO, "cannotRemoveTableDoesntExist", new Object[]
                {TBLNAME_INTS_FQ}, null);
            }

            exists = ServerUtils.tableExists(con, catName, schemaName, TBLNAME_DATES);
            if (exists)
            {
                logger.l7dlog(Level.INFO, "removingTable", new Object[]
                {TBLNAME_DATES_FQ}, null);
                String sql = "DROP TABLE " + TBLNAME_DATES_FQ;
                status = ServerUtils.runSimpleStatement(con, sql);
            }
            else
            {
                logger.l7dlog(Level.INFO, "cannotRemoveTableDoesntExist", new Object[]
                {TBLNAME_DATES_FQ}, null);
            }
            //table username-to-userid mapping
            exists = ServerUtils.tableExists(con, catName, schemaName, TBLNAME_USERTOID);
            if (exists)
            {
                logger.l7dlog(Level.INFO, "removingTable", new Object[]
                {TBLNAME_USERTOID_FQ}, null);
                String sql = "DROP TABLE " + TBLNAME_USERTOID_FQ;
                status = ServerUtils.runSimpleStatement(con, sql);
            }
            else
            {
                logger.l7dlog(Level.INFO, "cannotRemoveTableDoesntExist", new Object[]
                {TBLNAME_USERTOID_FQ}, null);
            }
            //table stage status
            exists = ServerUtils.tableExists(con, catName, schemaName, TBLNAME_STATUS);
            if (exists)
            {
                logger.l7dlog(Level.INFO, "removingTable", new Object[]
                {TBLNAME_STATUS_FQ}, null);
                String sql = "DROP TABLE " + TBLNAME_STATUS_FQ;
                status = ServerUtils.runSimpleStatement(con, sql);
            }
            else
            {
                logger.l7dlog(Level.INFO, "cannotRemoveTableDoesntExist", new Object[]
                {TBLNAME_STATUS_FQ}, null);
            }
            con.commit();
    	} catch (SQLException sqle) {
    		logger.error(sqle, sqle);
    		ServerUtils.rollbackTransaction(con);
    		status = false;
    	} finally {
    		try {
    			// The caller's autocommit setting is restored even after a failure; an error while
    			// restoring it is ignored.
    			con.setAutoCommit(isAutoCommit);
    		} catch (SQLException sqle) {
    			
    		}
    	}
        return status;
    }

    public void setAffiniumHome(File file)
    {
        targetAffiniumHome = file;
    }

    public File getAffiniumHome()
    {
        return targetAffiniumHome;
    }

    public void setAmsUrl(URL url)
    {
        amsUrl = url;
    }

    public URL getAmsUrl()
    {
        return amsUrl;
    }

    public void setAmsUserName(String userName)
    {
        amsUserName = userName;
    }

    public String getAmsUserName()
    {
        return amsUserName;
    }

    public void setAmsPassword(String password)
    {
        amsPassword = password;
    }

    public String getAmsPassword()
    {
        return amsPassword;
    }
    
    public void setCurrentTargetPartition(String partition)
    {
      // Each change is logged at debug level so the partition in use shows in the log.
      logger.debug("DBConfig: setting target partition to " + partition);
      currentTargetPartition = partition;
    }

    public String getCurrentTargetPartition()
    {
      return currentTargetPartition;
    }


    public void setCurrentSourcePartition(String partition)
    {
      // Logged the same way as the target partition.
      logger.debug("DBConfig: setting source partition to " + partition);
      currentSourcePartition = partition;
    }

    public String getCurrentSourcePartition()
    {
      return currentSourcePartition;
    }


    public void setPartitionPolicy(long policyID)
    {
        partitionPolicyID = policyID;
    }

    public long getPartitionPolicy()
    {
        return partitionPolicyID;
    }

    public void setSourceAffiniumConfigFile(File path)
    {
        sourceAffiniumConfigFile = path;
    }

    public File getSourceAffiniumConfigFile()
    {
        return sourceAffiniumConfigFile;
    }

    public void setConnectionType(String type)
    {
        connectionType = type;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public void setConnectionUserName(String userName)
    {
        connectionUserName = userName;
    }

    public String getConnectionUserName()
    {
        return connectionUserName;
    }

    public void setConnectionPassword(String password)
    {
        connectionPassword = password;
    }

    public String getConnectionPassword()
    {
        return connectionPassword;
    }

    public void setAppServerLibFile(File libFile)
    {
        appServerLibFile = libFile;
    }

    public File getAppServerLibFile()
    {
        return appServerLibFile;
    }

    public void setAppServerHost(String hostName)
    {
        appServerHost = hostName;
    }

    public String getAppServerHost()
    {
        return appServerHost;
    }

    public void setAppServerPort(int port)
    {
        appServerPort = port;
    }

    public int getAppServerPort()
    {
        return appServerPort;
    }

    public void setAppServerJndiName(String name)
    {
        appServerJndiName = name;
    }

    public String getAppServerJndiName()
    {
        return appServerJndiName;
    }

    public void setJdbcDriverClassName(String className)
    {
        jdbcDriverClassName = className;
    }

    public String getJdbcDriverClassName()
    {
        return jdbcDriverClassName;
    }

    public void setJdbcUrl(String url)
    {
        jdbcUrl = url;
    }

    public String getJdbcUrl()
    {
        return jdbcUrl;
    }

    public void setJdbcProperties(Properties props)
    {
        jdbcProperties = props;
    }

    public Properties getJdbcProperties()
    {
        return jdbcProperties;
    }

    public void setSourceVersion(String version)
    {
        sourceVersion = version;
    }

    public String getSourceVersion()
    {
        return "6.4";
    }
    public void setSourceInternalIDLowerLimit(long intIDLimit)
    {
        sourceInternalIDLowerLimit = intIDLimit;
    }

    public long getSourceInternalIDLowerLimit()
    {
        return sourceInternalIDLowerLimit;
    }

    public void setSourceInternalIDUpperLimit(long intIDLimit)
    {
        sourceInternalIDUpperLimit = intIDLimit;
    }

    public long getSourceInternalIDUpperLimit()
    {
        return sourceInternalIDUpperLimit;
    }

    public void setTargetInternalIDLowerLimit(long intIDLimit)
    {
        targetInternalIDLowerLimit = intIDLimit;
    }

    public long getTargetInternalIDLowerLimit()
    {
        return targetInternalIDLowerLimit;
    }

    public void setTargetInternalIDUpperLimit(long intIDLimit)
    {
        targetInternalIDUpperLimit = intIDLimit;
    }

    public long getTargetInternalIDUpperLimit()
    {
        return targetInternalIDUpperLimit;
    }

    /**
     * The match is exact and case-sensitive: "UNIX" is accepted, "unix" is rejected and osType
     * keeps its old value.
     */
    public boolean setOsType(String os)
    {
        if (os.equals(MigConfig.OSTYPE_WINDOWS))
        {
            osType = os;
            return true;
        }
        else if (os.equals(MigConfig.OSTYPE_UNIX))
        {
            osType = os;
            return true;
        }
        else
        {
            logger.l7dlog(Level.ERROR, "invalidOSType", null);
            return false;
        }
    }

    public String getOsType()
    {
        return osType;
    }

    /**
     * Only the Unix value counts; the default Windows type and any value set before gives false.
     */
    public boolean isUnix()
    {
        if (osType.equals(MigConfig.OSTYPE_UNIX))
        {
            return true;
        }
        return false;
    }

    public void setSourceHome(File home)
    {
        sourceHome = home;
    }

    public File getSourceHome()
    {
        return sourceHome;
    }

    public void setSourcePartitionHome(File home)
    {
        sourcePartitionHome = home;
    }

    public File getSourcePartitionHome()
    {
        return sourcePartitionHome;
    }

    /**
     * Resolves a file under "<partition>/conf" inside sourcePartitionHome; with partition "p1" the
     * path is sourcePartitionHome/p1/conf/ followed by the file name.
     */
    public File getSourceMappingFile()
    {
        String child = currentSourcePartition + "/conf/unica_tbmgr.xml";
        return new File(sourcePartitionHome, child);
    }


    public void setDefaultCreateDate(Date createDate)
    {
        defaultCreateDate = createDate;
    }

    public Date getDefaultCreateDate()
    {
        return defaultCreateDate;
    }

    public void setDefaultCreateDateFromTimestamp(Timestamp timeStamp)
    {
        // Copies the milliseconds from the timestamp; fractions finer than a millisecond are
        // dropped.
        defaultCreateDate = new java.util.Date(timeStamp.getTime());
    }

    public Timestamp getDefaultCreateDateAsTimestamp()
    {
        // A new Timestamp is built on each call from the stored date's milliseconds.
        return new Timestamp(defaultCreateDate.getTime());
    }

    public void setDefaultUserID(long userID)
    {
        defaultUserID = userID;
    }

    public long getDefaultUserID()
    {
        return defaultUserID;
    }

    public void setMigConfigSchema(String schema)
    {
        // Empty text becomes null so qualified names omit the schema: "" gives null, "MIG" is
        // kept, and null stays null.
        if (schema != null && schema.length() == 0)
        {
            migConfigSchema = null;
        }
        else
        {
            migConfigSchema = schema;
        }
    }

    public String getMigConfigSchema()
    {
        return migConfigSchema;
    }

    public void setMigConfigCatalog(String catalog)
    {
        // Same rule as the schema: empty text becomes null.
        if (catalog != null && catalog.length() == 0)
        {
            migConfigCatalog = null;
        }
        else
        {
            migConfigCatalog = catalog;
        }
    }

    public String getMigConfigCatalog()
    {
        return migConfigCatalog;
    }

    public void setTargetHome(File home)
    {
        targetHome = home;
    }

    public File getTargetHome()
    {
        return targetHome;
    }

    public void setTargetPartitionHome(File home)
    {
        targetPartitionHome = home;
    }

    public File getTargetPartitionHome()
    {
        return targetPartitionHome;
    }



    public Connection getConnection()
    {
        return currentConnection;
    }

    public void setConnection(Connection con)
    {
        currentConnection = con;
    }

    public void setCachedDbmd(CachedDbmd dbmd)
    {
        cachedDbmd = dbmd;
    }

    public CachedDbmd getCachedDbmd()
    {
        return cachedDbmd;
    }

    public String getSourceCatalogName()
    {
        return sourceCatalogName;
    }

    public void setSourceCatalogName(String catalogName)
    {
        sourceCatalogName = catalogName;
    }

    public String getSourceSchemaName()
    {
        return sourceSchemaName;
    }

    public void setSourceSchemaName(String schemaName)
    {
        sourceSchemaName = schemaName;
    }

    public String getTargetCatalogName()
    {
        return targetCatalogName;
    }

    public void setTargetCatalogName(String catalogName)
    {
        targetCatalogName = catalogName;
    }

    public String getTargetSchemaName()
    {
        return targetSchemaName;
    }

    public void setTargetSchemaName(String schemaName)
    {
        targetSchemaName = schemaName;
    }
    
    public Prompter getPrompter()
    {
        return prompter;
    }

    /**
     * Get the status of the specified task    .
     * @param stageID
     * @param taskID
     * @return current status
     */
    public String getTaskStatus(int stageID, int taskID)
    {
        // Without loaded status, or for an unknown stage or task, the answer is "Failed"; stage 3
        // task 7 is looked up under the keys "3" and "7".
        if (stageIDVsTaskStatusMap != null)
        {
            HashMap<?, ?> taskMap = stageIDVsTaskStatusMap.get(stageID + "");
            if (taskMap != null && !taskMap.isEmpty())
            {
                TaskStatus taskStatus = (TaskStatus)taskMap.get(taskID + "");
                if (taskStatus != null)
                {
                    return taskStatus._status;
                }
            }
        }
        return "Failed";
    }

    /**
     * Save the specified taskStatus
     * @param taskStatus
     */
    public void setTaskStatus(TaskStatus taskStatus)
    {
        // The database is updated first and the in-memory map only after that succeeds, so a
        // failed write leaves both unchanged. Only "Success" maps to the success code; every other
        // text, including "not run", is written as the failure code.
        if ((taskStatus != null) && (stageIDVsTaskStatusMap != null))
        {
            int stageID = taskStatus._stageID;
            int taskID = taskStatus._taskID;
            int status;
            if ("Success".equals(taskStatus._status))
            {
                status = MigrationConstants.STATUS_SUCCESS;
            }
            else
            {
                status = MigrationConstants.STATUS_FAILURE;
            }
            HashMap<String, TaskStatus> taskMap = stageIDVsTaskStatusMap.get(taskStatus._stageID + "");
            // A stage that had no rows when status was loaded has no inner map, so its updates are
            // refused and logged; an UPDATE matching no row still counts as success.
            if (taskMap != null && updateStageStatusTable(stageID, taskID, status))
            {
                taskMap.put(taskStatus._taskID + "", taskStatus);
            }
            else
            {
                logger.l7dlog(Level.ERROR, "StatusTableUpdateError", null);
            }
        }
        else
        {
            logger.l7dlog(Level.ERROR, "StatusTableUpdateError", null);
        }
    }

    /**
     * The state of the specified stage is computed from the states of
     * the tasks in the stage. A failed task fails the stage, a not run
     * task found after a completed one also fails it, and if no task has
     * run the stage is not run.
     * @param stageID
     * @return status of this stage
     */
    public String getStageStatus(int stageID)
    {
        String retval = "Success";
        // isFirstRun stays true until a task marked Failed or Success is seen; if it is still true
        // at the end, the stage is reported as "not run".
        boolean isFirstRun = true;
        if (stageIDVsTaskStatusMap != null)
        {
            HashMap<?, ?> taskMap = stageIDVsTaskStatusMap.get(stageID + "");
            if (taskMap != null && !taskMap.isEmpty())
            {
                Set<?> entrySet = taskMap.entrySet();
                Iterator<?> entrySetIter = entrySet.iterator();
                Map.Entry<?, ?> entry = null;
                // Tasks are visited in the HashMap's iteration order. If that order gives Success
                // then "not run", the stage is Failed; if "not run" comes first, the loop stops
                // and the stage is "not run".
                while (entrySetIter.hasNext())
                {
                    // manage the stage run state according to the task states
                    entry = (Map.Entry<?, ?>)entrySetIter.next();
                    TaskStatus taskStatus = (TaskStatus)entry.getValue();
                    // A null entry marks the result Failed without ending the loop, so a later
                    // Success can still overwrite it.
                    if (taskStatus == null)
                    {
                        logger.error("couldn't find taskStatus entry in TaskStatus map for stage " + stageID);
                        retval = "Failed";
                    }
                    else if (taskStatus._status.equals("Failed"))
                    {
                        // any failed tasks means the stage is failed
                        retval = "Failed";
                        isFirstRun = false;
                        break;
                    }
                    else if (taskStatus._status.equals("Success"))
                    {
                        // if most recent task is successful & we've not found
                        // a failed task, the stage state is successful
                        retval = "Success";
                        isFirstRun = false;
                    }
                    else if (taskStatus._status.equals("not run"))
                    {
                        // a not run task means the stage should be redone
                        if (!isFirstRun)
                        {
                            // once a failed or success state has been encountered, a not-run assignment is a failure
                            retval = "Failed";
                            break;
                        }
                        else
                        {
                            // the first run we encounter after finding nothing supersedes everything else
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            logger.debug("Failure while getting stage status.  Table not loaded from db.");
            retval = "Failed";
        }
        if (isFirstRun)
        {
            // no task of this stage has run yet
            return "not run";
        }
        return retval;
    }

    /**
     * TBLNAME_STATUS setTaskStatus helper
     * @param int stageID 
     * @param int taskID
     * @param int taskStatus
     * @return boolean success or fail status of this function
     */
    private boolean updateStageStatusTable(int stageID, int taskID, int status)
    {
        logger.l7dlog(Level.INFO, "updatingTable", new Object[]
        {TBLNAME_STATUS_FQ}, null);
        PreparedStatement pst = null;
        // Opens its own connection through ServerUtils and restores that connection's autocommit
        // setting in the finally block.
        Connection con = ServerUtils.getConnection(this);
        boolean isAutoCommit = true;
        try {
        	isAutoCommit = con.getAutoCommit();
            // Autocommit off makes the single UPDATE an explicit transaction that is rolled back
            // on any exception.
            con.setAutoCommit(false);
            // updating the stage status table
            String sql = "UPDATE " + TBLNAME_STATUS_FQ + " SET " + 
                COLNAME_STATUS + "= ? WHERE " + COLNAME_STAGEID + " = ? AND " +
                COLNAME_TASKID + " = ?";

            pst = con.prepareStatement(sql);
            pst.setInt(1, status);
            pst.setInt(2, stageID);
            pst.setInt(3, taskID);
            
            pst.execute();
            con.commit();
        } catch ( Exception e ) {
        	ServerUtils.rollbackTransaction(con);
        	logger.error(e, e);
        	// Any exception, not only SQLException, is logged and reported as false, so
        	// setTaskStatus leaves the in-memory status unchanged.
        	return false;
        } finally {
        	ServerUtils.closeStatement(pst, null);
        	try {
        		con.setAutoCommit(isAutoCommit);
        	} catch (SQLException se) {}
        }
        return true;
    }

    /**
     * Initialize (i.e. clear status) TBLNAME_STATUS
     * Set all tasks not run.
     */
    public boolean setAllTasksAsNotRun ()
    {
      boolean stat = true;
      logger.l7dlog(Level.INFO, "updatingTable", new Object[] {TBLNAME_STATUS_FQ}, null);
      Statement st = null;
      Connection con = ServerUtils.getConnection(this);
      // Starts as false, so if getAutoCommit throws, autocommit is switched off in the finally
      // block.
      boolean isAutoCommit = false;
      try {
        isAutoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
        //mark every task as not run
        String sql = "UPDATE " + TBLNAME_STATUS_FQ + " SET " + 
                COLNAME_STATUS + " = " + MigrationConstants.STATUS_NOT_RUN;

        // Every row of the status table is set to the not-run code; the in-memory map is not
        // changed, so getTaskStatus keeps returning the loaded values until readFromTables runs
        // again.
        st = con.createStatement();
        st.execute(sql);
        con.commit();
      } catch (Exception e) {
        ServerUtils.rollbackTransaction(con);
      	logger.error(e, e);
        stat = false;
      } finally {
        ServerUtils.closeStatement(st, null);
        try {
          con.setAutoCommit(isAutoCommit);
        } catch (SQLException se) {
        }
      }
      return stat;
    }

  	/**
  	 * Look up the user ID for the given user name. The user to ID table
  	 * of the target database is loaded on first use.
  	 *
  	 * @param  userName  the user name to look up
  	 *
  	 * @return  the user ID, or -1 if it cannot be found
  	 */
  	public int getUserIDForName(String userName)
  	{
  		// The user map is loaded once and then answers all lookups; if the query returns no result
  		// set the map stays null and the next call tries again.
  		if (userToIDMap == null)
  		{
  			StringBuffer sb = new StringBuffer();
  			String targetCatalogName = getTargetCatalogName();

  			// The table name is built from the target catalog and schema with the default-case
  			// table name: catalog null and schema "S" give "S.MigConfig_UserToID".
  			if (targetCatalogName != null)
  			{
  				sb.append(targetCatalogName);
  				sb.append(".");
  			}

  			sb.append(getTargetSchemaName());
  			sb.append(".");
  			sb.append(TBLNAME_USERTOID);

  			String userIDTableName = sb.toString();
  			StringBuffer sb1 = new StringBuffer();
  			sb1.append("SELECT ");
  			sb1.append(userIDTableName);
  			sb1.append(".");
  			sb1.append(COLNAME_USERNAME);
  			sb1.append(",");
  			sb1.append(" ");
  			sb1.append(userIDTableName);
  			sb1.append(".");
  			sb1.append(COLNAME_USERID);
  			sb1.append(" FROM ");
  			sb1.append(userIDTableName);

  			String sql = sb1.toString();
  			DBUtil dbUtil = new DBUtil(this);

  			Connection con = ServerUtils.getConnection(this);
  			dbUtil.setConnection(con);

  			// The query selects both columns by fully qualified column references, so the table
  			// name appears three times in the SQL.
  			ResultSet rs = dbUtil.getResultSet(sql);

  			if (rs == null)
  			{
  				return -1;
  			}

  			userToIDMap = new Hashtable<String, String>();
  			String user;
  			try 
  			{
  				int userId;
  	
  				while (rs.next())
  				{
  					user = rs.getString(1);
  					userId = rs.getInt(2);
  					// IDs are stored as decimal text and parsed back below: ID 42 is stored as
  					// "42" and returned as 42.
  					userToIDMap.put(user, userId + "");
  				}
  			} catch (SQLException e) {
  				logger.error(e, e);
  				// After a read error the map keeps the rows read so far, and this call returns -1.
  				return -1;
  			} finally {
  				// The statement is taken from the result set so that both are closed together.
  				Statement rsStmt = null;
  				if ( rs != null ) {
  					try {
  						rsStmt = rs.getStatement();
  					} catch (SQLException sqle) {
  						rsStmt = null;
  					}
  				}
  				ServerUtils.closeStatement(rsStmt, rs);
  			}
  		}

  		Object userIdObj = userToIDMap.get(userName);

  		// Unknown user names give -1 instead of an exception.
  		if (userIdObj == null)
  		{
  			return -1;
  		}

  		Integer val = Integer.valueOf(userIdObj + "");

  		return val.intValue();
  	}


  	/**
  	 * Return the path seperator (/ or \) depending on the OS this
  	 * migration utilities is running on ...
  	 *
  	 * @return  path seperator - '/' or '\' 
  	 */
  	public String getPathSeperator()
  	{
  		// The separator follows osType, not the platform the program actually runs on.
  		if (isUnix())
  		{
  			return "/";
  		}
  		else
  		{
  			return "\\";
  		}
  	}
    
    public String getSysTableDBType() 
    {
      // Only a successful lookup is cached; every path that returns null leaves dbType null so the
      // next call looks it up again.
      if ( dbType == null )
      {
        AMSUtility amsUtility = new AMSUtility();
        if ( !amsUtility.init( this ) )
        {
          return null;
        }

        // The lookup path depends on the current target partition: partition "p1" gives
        // "partitions/p1/dataSources//UA_SYSTEM_TABLES". Once cached, the value is not refreshed
        // if the partition changes.
        String xpath = "partitions/" + currentTargetPartition + "/dataSources//UA_SYSTEM_TABLES";

        Category category = amsUtility.getCategory( xpath );
        
        if ( category == null )
        {
          logger.error( "getSysTableDBType:  Could not find configuration category \n" + 
                     "   " + xpath );
          return null;
        }

        Property dbTypeProp = category.getProperty( "Type" );
        if ( dbTypeProp == null )
        {
          return null;
        }
        
        // The property's text form is cached and compared case-insensitively by createTables.
        dbType = dbTypeProp.toString();
      }
      return dbType;
    }

  /**
   * Sets the Environment Variable name and its value in the HashMap 
   */
  public void setEnvValue(String name, String value)
  {
    // The map is created on first use; appending "" turns a null name or value into the text
    // "null".
    if ( enVarsValueMap == null )
    {
      enVarsValueMap = new HashMap<String, String>(14);
    }
    enVarsValueMap.put(name +"", value +"");
  }

  /**
   * Returns the value of an Environment Variable
   */
  public String getEnvValue(String enVarName)
  {
    // Returns null when no variable was ever set, and otherwise null only for a name that is
    // missing.
    if ( enVarsValueMap == null )
    {
      return null;
    }
    return enVarsValueMap.get(enVarName + "");
  }

  /**
   * Copies the Environment Variable values from paramMap, using "" for missing ones
   */
  private void populateEnvVarsMap(Hashtable<String, Comparable> paramMap)
  {
    // Fills a fixed list of fifteen variable names from the string parameters, using an empty
    // string for each missing one and overwriting any earlier values.
    if ( enVarsValueMap == null )
    {
      enVarsValueMap = new HashMap<String, String>(16);
    }
    String[] enVarNamesArray = new String[16];
    int index = 0;
    enVarNamesArray[index++] = "UNICA_ACHOMEDIR";
    enVarNamesArray[index++] = "UNICA_ACDIR";
    enVarNamesArray[index++] = "UNICA_ACCATDIR";
    enVarNamesArray[index++] = "UNICA_ACCUBEDIR";
    enVarNamesArray[index++] = "UNICA_ACFTPDIR";
    enVarNamesArray[index++] = "UNICA_ACLOGDIR";
    enVarNamesArray[index++] = "UNICA_ACSEGDIR";
    enVarNamesArray[index++] = "UNICA_ACTPLDIR";
    enVarNamesArray[index++] = "UNICA_ACXMLDIR";
    enVarNamesArray[index++] = "UNICA_ACVALDIR";
    enVarNamesArray[index++] = "UNICA_CAMPAIGNROOTDIR";
    enVarNamesArray[index++] = "UNICA_SESSIONROOTDIR";
    enVarNamesArray[index++] = "UNICA_UDIDIR";
    enVarNamesArray[index++] = "UNICA_UDICATDIR";
    enVarNamesArray[index++] = "UNICA_UDILOGDIR";

    // The loop stops at index, the number of names filled in, not at the array length, so the
    // unused last slot is never read.
    for (int i = 0; i < index; i++)
    {
      String value = (String)paramMap.get(enVarNamesArray[i] + "");
      if ( value == null )
      {
        value = "";
      }
      enVarsValueMap.put(enVarNamesArray[i] + "", value);
    }
  }

    /**
     * A command-line check: loads the bootstrap file and tables, prints the outcome, dumps the
     * database metadata and the collected error messages, and closes the connection in every case.
     */
    public static void main(String[] args)
    {
        //main
        MigConfig migcfg = new MigConfig();
        //load resource bundle
        //the resource bundle is needed to decode error codes passed to the logger
        try
        {
            ResourceBundle commonBundle = ResourceBundle.getBundle("Common");
            //configure logger
            BasicConfigurator.configure();
            // The root logger gets the "Common" bundle so the message keys passed to l7dlog can be
            // resolved, and the DEBUG level shows every trace from the load.
            Logger rootLogger = Logger.getRootLogger();
            rootLogger.setResourceBundle(commonBundle);
            rootLogger.setLevel(Level.DEBUG);

            if (migcfg.initFromFile())
            {
                System.out.println("bootstrap file loaded successfully");
            }
            else
            {
                System.out.println("bootstrap file load failed");
            }
            // A connection is requested even after a failed load; any exception from here on is
            // ignored, and the finally block still closes the connection.
            Connection con = ServerUtils.getConnection(migcfg);
            ServerUtils.dumpDBMetaData(con.getMetaData());
            //dump the messages that were deposited in the ErrorContainer
            ErrorContainer.getErrorContainer().printContainerItems();
        }
        catch (Exception e){
        }
        finally
        {
        	ServerUtils.closeConnection(migcfg);
        }

    }

}
