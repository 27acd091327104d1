/*
 * Copies the rows of a list of tables from one database into another. initialize reads the table
 * names from upgradeSQL.xml under the application root and builds two parameter maps: one for the
 * source ("upgrade") database and one for the target. Each connection helper writes one of these
 * maps into the static Configuration before it opens a connector, so Configuration is shared state
 * that switches between the two databases. execute reads every listed table into memory from the
 * source, then empties each table in the target and re-inserts the rows through SQLCaller commands
 * named "write_<table>", all in one transaction; test reads and prints both sides instead. The
 * command-line entry parses options and loads the configuration, and it must call initialize
 * before test or execute.
 */
package com.pridaria.auth.install;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.InitConfig;
import com.galrotor.manager.utils.SecurityProvider;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpgradeDB extends AbstractCliTools
{

    private static Logger logger = Logger.getLogger(UpgradeDB.class.getName());

    protected static final String UPGRADE_DB_HELP_PAGE = "UpgradeDB.HelpPage";
    protected static final String UPGRADE_DB_MAN_PAGE  = "UpgradeDB.ManPage";
    protected static final String UPGRADE_DB_VERSION   = "UpgradeDB.Version";

    protected static final String UPGRADE_DB_COMMAND = "upgradedb";

    protected static final String TEST_ACTION = "test";

    protected static final String EXECUTE_ACTION = "execute";

    protected static final String UPGRADE_SQL_FILE = "upgradeSQL.xml";
    protected static final String UPGRADE_SUBDIR = "install";
    protected static final String XPATH_TABLESELECTIONSTR = "//upgradetables/table";
    protected static final String XML_ATTRIB_NAME         = "name";
    protected static final String SQL_SELECT_PREFIX       = "SELECT * FROM ";
    protected static final String SQL_DELETE_PREFIX       = "DELETE FROM ";

    /**
     * Parsed upgradeSQL.xml. The SQLCaller reads its "write_" commands from the file at _sqlFile.
     */
    private Document       _inputDoc     = null;
    private SQLCaller      _sqlCaller    = null;
    private DBConnector    _connector    = null;
    /**
     * The connection currently in use. It is reassigned when the code moves from the source
     * database to the target one, and the catch blocks roll back whichever connection it holds.
     */
    private DBConnection   _conn         = null;
    private String         _sqlFile      = null;
    /**
     * Keys in both parameter maps are the "uasm.*" names that setDbParams reads back.
     */
    private Map            _upgradeDBParams = new HashMap();
    private Map            _newDBParams    = new HashMap();
    /**
     * Table name mapped to the UpgradeTable read for it. A later read of the same table replaces
     * the earlier entry.
     */
    private Map            _dataMap      = new HashMap();
    /**
     * Table names in XML document order. Reads and writes both follow this order.
     */
    private ArrayList      _updateTables = new ArrayList();

    public UpgradeDB()
    {
    }

    /**
     * Two-phase copy: a full read from the source, then delete and insert on the target. The
     * finally block uses _sqlCaller, so initialize must have run first.
     */
    public void execute() throws Exception
    {
        try
        {
            // read data from source database
            _conn = _getUpgradeDatabaseConnection();
            // All source data is held in memory before the target is touched. A read failure
            // therefore leaves the target unchanged.
            _readData();

            // release connection
            _connector.releaseConnection(_conn);

            // set new database parameters
            _conn = _getNewDatabaseConnection();

            // set autocommit to false
            _conn.conn.setAutoCommit(false);
            // Autocommit is off here, so every DELETE and insert in _writeData belongs to the
            // single transaction committed below.
            _writeData();

            // commit here
            _conn.conn.commit();

            // release connection
            _connector.releaseConnection(_conn);
        }
        catch(Exception e)
        {
            // A failure after commit still reaches this rollback. The rollback then has nothing
            // left to undo.
            if(_conn!=null)
            {
                // rollback here
                _conn.conn.rollback();
                _connector.releaseConnection(_conn);
            }
            throw e;
        }
        finally
        {
            _sqlCaller.cleanUp();
        }
    }

    /**
     * Reads and prints each listed table from the source and then from the target, without writing
     * anything.
     */
    public void test() throws Exception
    {
        try
        {
            System.out.println( "Upgrade database\n=================\n");
            // read data from source database
            _conn = _getUpgradeDatabaseConnection();
            _readData();
            _printData();

            // release connection
            _connector.releaseConnection(_conn);

            System.out.println("****************************\n");

            System.out.println( "New database\n=================\n");
            // read data from new database
            _conn = _getNewDatabaseConnection();

            _conn.conn.setAutoCommit(false);
            // Re-reading the same table names replaces the source entries in _dataMap, so
            // _printData then shows the target rows.
            _readData();
            _printData();

            // commit here
            _conn.conn.commit();

            // release connection
            _connector.releaseConnection(_conn);
        }
        catch(Exception e)
        {
            if(_conn!=null)
            {
                // rollback here
                _conn.conn.rollback();
                _connector.releaseConnection(_conn);
            }
            throw e;
        }
        finally
        {
            _sqlCaller.cleanUp();
        }
    }

    /**
     * For each listed table, runs "SELECT * FROM <name>" and stores the rows as an UpgradeTable.
     * The name is concatenated as given in the XML.
     */
    private void _readData() throws Exception
    {
        Iterator it = _updateTables.iterator();

        while(it.hasNext())
        {
            String curTableName = (String) it.next();
            String curCmd = SQL_SELECT_PREFIX + curTableName;

            Statement stmt        = _conn.conn.createStatement();
            ResultSet rs          = stmt.executeQuery(curCmd);
            UpgradeTable newTable = new UpgradeTable(curTableName);
            newTable.populateWithResultSet(rs);
            _dataMap.put(curTableName, newTable);
        }
    }

    /**
     * Prints tables in list order. A table must already be in _dataMap, or curTable is null and
     * println shows "null".
     */
    private void _printData() throws Exception
    {
        Iterator it = _updateTables.iterator();

        while(it.hasNext())
        {
            String curTableName = (String) it.next();
            UpgradeTable curTable = (UpgradeTable)_dataMap.get(curTableName);
            System.out.println(curTable);
        }
    }

    /**
     * For each table, deletes all rows and then replays each stored row through SQLCaller. For
     * example, table "users" runs "DELETE FROM users" and then the command "write_users" once per
     * row, with the row map (lower-cased column name to string value) as parameters.
     */
    private void _writeData() throws Exception
    {
        Iterator tableIt = _updateTables.iterator();

        while(tableIt.hasNext())
        {
            String curTableName = (String) tableIt.next();
            String curCmd = SQL_DELETE_PREFIX + curTableName;
            Statement stmt        = _conn.conn.createStatement();
            // Deleting before inserting means a name listed twice is deleted and refilled twice in
            // the same transaction, so it ends with a single copy of the rows.
            stmt.executeUpdate(curCmd);

            curCmd        = "write_" + curTableName;
            UpgradeTable curTable = (UpgradeTable)_dataMap.get(curTableName);
            ArrayList dataRows = curTable.getDataRows();
            Iterator rowIt = dataRows.iterator();

            while(rowIt.hasNext())
            {
                HashMap curRow = (HashMap)rowIt.next();
                _sqlCaller.execute(_sqlFile, _conn.conn,curCmd,curRow);
            }

        }
    }

    /**
     * setDbParams must run first, because the URL and login are then read back from Configuration
     * and so point at the source database.
     */
    private DBConnection _getUpgradeDatabaseConnection() throws Exception
    {
        setDbParams(_upgradeDBParams);

        String url = Configuration.getDataSource();
        String usr = Configuration.getDataSourceLogin();
        String pwd = "";

        _connector=new DBConnector(url, usr, pwd);
        // Re-initialisation follows the new connector so that connections opened for the previous
        // database are not reused.
        DBConnector.reinitConnections();
        return _connector.getConnection();
    }

    /**
     * Mirrors the source helper, but switches Configuration to the target settings captured in
     * initialize.
     */
    private DBConnection _getNewDatabaseConnection() throws Exception
    {
        setDbParams(_newDBParams);

        String url = Configuration.getDataSource();
        String usr = Configuration.getDataSourceLogin();
        String pwd = "";

        _connector=new DBConnector(url, usr, pwd);
        DBConnector.reinitConnections();
        return _connector.getConnection();
    }

    /**
     * Loads the table list and records both sets of connection settings. It must run before test
     * or execute.
     */
    private void initialize()throws Exception
    {
        String root = Configuration.getApplicationRoot();
        _sqlFile = root + UPGRADE_SUBDIR + "/" + UPGRADE_SQL_FILE;
        FileInputStream fileInputStream = new FileInputStream(_sqlFile);

        // The path is the application root joined directly with "install/upgradeSQL.xml", so the
        // root is expected to end with a separator.
        logger.debug("loading xml doc for Seed:"+_sqlFile);
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        _inputDoc = docBuilder.parse(fileInputStream);
        _inputDoc.getDocumentElement().normalize();

        _sqlCaller = new SQLCaller();
        // The config map is cleared so the SQLCaller works from the current upgrade file.
        _sqlCaller.clearConfigMap();

        _updateTables.clear();

        // The XPath matches table elements under any upgradetables element. Each one contributes
        // its trimmed name attribute, and duplicates are kept.
        NodeList tableNodes = XPathAPI.selectNodeList(_inputDoc, XPATH_TABLESELECTIONSTR);
        int numNodes = tableNodes.getLength();

        for (int i = 0; i < numNodes; i++)
        {
            Element curTableElement = (Element)tableNodes.item(i);
            String curTableName = curTableElement.getAttribute(XML_ATTRIB_NAME).trim();

            _updateTables.add(curTableName);
        }

        // set new database connection parameters
        String ds     = Configuration.getDataSource();
        // The target settings are taken from Configuration before anything overwrites it. The
        // later setDbParams calls replace these values, so this capture has to come first.
        String dsType = Configuration.getDataSourceType();
        String login  = Configuration.getDataSourceLogin();
        String driver = Configuration.getJdbcDriver();
        String pFile  = Configuration.getPwFile();
        String kFile  = Configuration.getKeyFile();

        _newDBParams.put("uasm.data_source",       ds);
        _newDBParams.put("uasm.data_source_type",  dsType);
        _newDBParams.put("uasm.data_source_login", login);
        _newDBParams.put("uasm.jdbc_driver",       driver);
        _newDBParams.put("uasm.pw_file",           pFile);
        _newDBParams.put("uasm.key_file",          kFile);

        // set upgrade database connection parameters
        ds     = Configuration.getUpgradeDatasource();
        // The source database comes from the separate upgrade entries in Configuration.
        dsType = Configuration.getUpgradeDatasourceType();
        login  = Configuration.getUpgradeLogin();
        driver = Configuration.getUpgradeJdbcDriver();
        pFile  = Configuration.getUpgradePfile();
        kFile  = Configuration.getUpgradeKfile();

        _upgradeDBParams.put("uasm.data_source",       ds);
        _upgradeDBParams.put("uasm.data_source_type",  dsType);
        _upgradeDBParams.put("uasm.data_source_login", login);
        _upgradeDBParams.put("uasm.jdbc_driver",       driver);
        _upgradeDBParams.put("uasm.pw_file",           pFile);
        _upgradeDBParams.put("uasm.key_file",          kFile);
    }

    /**
     * Copies one parameter map into the global Configuration. A missing key is read as null and
     * passed on unchanged.
     */
    private void setDbParams(Map params) throws Exception
    {
        String ds     = (String)params.get("uasm.data_source");
        String dsType = (String)params.get("uasm.data_source_type");
        String login  = (String)params.get("uasm.data_source_login");
        String driver = (String)params.get("uasm.jdbc_driver");
        String pFile  = (String)params.get("uasm.pw_file");
        String kFile  = (String)params.get("uasm.key_file");

        Configuration.setDataSource(ds);
        Configuration.setDataSourceType(dsType);
        Configuration.setDataSourceLogin(login);
        Configuration.setJdbcDriver(driver);
        Configuration.setPwFile(pFile);
        Configuration.setKeyFile(kFile);
    }

    // helper class to hold the data of one table
    private class UpgradeTable
    {
        /**
         * Rows are kept as maps from lower-cased column name to string value, the shape _writeData
         * hands to SQLCaller.
         */
        private String   name_        = null;
        private ArrayList mappedRows_ = null;

        public UpgradeTable(String name)
        {
            name_ = name;
        }

        /**
         * Replaces any earlier rows with a fresh list. A null result set leaves an empty list, so
         * a later write empties the table and inserts nothing.
         */
        public void populateWithResultSet(ResultSet rs)
        {
            // clear data if there is any
            if(mappedRows_!=null)
            {
                mappedRows_.clear();
                mappedRows_ = null;
            }

            mappedRows_ = new ArrayList();
            int numCols = 0;

            if(rs!=null)
            {
                try
                {
                    // get metaData
                    numCols = rs.getMetaData().getColumnCount();

                    while(rs.next())
                    {
                        ArrayList currentRow = new ArrayList();
                        Map       currentRowMap = new HashMap();

                        // JDBC columns are 1-based, so i runs from 1 to numCols inclusive.
                        for(int i = 1; i<=numCols; i++)
                        {
                            String curColVal  = "";
                            String curColName = rs.getMetaData().getColumnName(i).toLowerCase();
                            curColVal         = rs.getString(i);

                            // Null values get a default only for these types: INTEGER and SMALLINT
                            // become "0", VARCHAR becomes "", and TIMESTAMP becomes a fixed
                            // timestamp literal. A null in a column of another type, such as
                            // DECIMAL, stays null in the map.
                            if(curColVal==null)
                            {
                                // substitute a default for null values of known types
                                int type = rs.getMetaData().getColumnType(i);
                                switch(type)
                                {
                                    case Types.INTEGER:
                                    case Types.SMALLINT:
                                        curColVal  = "0";
                                        break;
                                    case Types.VARCHAR:
                                        curColVal  = "";
                                        break;
                                    case Types.TIMESTAMP:
                                        curColVal  = "2004-01-01 00:00:00.0";
                                        break;
                                    default:
                                        break;
                                }
                            }

                            currentRow.add(curColVal);
                            // Column names are lower-cased, so "UserId" and "USERID" both become
                            // the key "userid". If two columns share such a name, the later one
                            // wins.
                            currentRowMap.put(curColName, curColVal);
                        }

                        mappedRows_.add(currentRowMap);
                    }
                }
                catch (Exception e)
                {
                    // A read error is printed and rethrown, so the upgrade stops before any
                    // target table is changed.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }

        public ArrayList getDataRows()
        {
            return mappedRows_;
        }

        /**
         * Prints the table name, a header of column names taken from the first row, and then one
         * bracketed, comma-separated line per row. A table with no rows prints only the name and
         * the dashes.
         */
        @Override
        public String toString()
        {
            String res = "";

            res += name_ + "\n---------------\n";

            // get map data names
            Iterator mapIt = mappedRows_.iterator();

            if(mapIt.hasNext())
            {
                Map mappedCols = (Map)mapIt.next();
                Iterator colIt = mappedCols.keySet().iterator();

                res+="[";
                while(colIt.hasNext())
                {
                    res += (String)colIt.next();

                    if (colIt.hasNext())
                    {
                        res += ",";
                    }
                }
                res+="]\n";
            }

            // get map data values
            mapIt = mappedRows_.iterator();

            while(mapIt.hasNext())
            {
                res += "[";

                Map mappedCols = (Map)mapIt.next();
                // Values follow each row map's own key iteration order. HashMap sets no particular
                // order for these keys.
                Iterator colIt = mappedCols.keySet().iterator();

                while(colIt.hasNext())
                {
                    String colName = (String)colIt.next();
                    String colVal  = (String)mappedCols.get(colName);

                    res += colVal;

                    if (colIt.hasNext())
                    {
                        res += ",";
                    }
                }

                res+="]\n";
            }

            return res;
        }

    }

    @Override
    public CommandLine parse(String[] args) throws Exception
    {
        CommandLineParser parser = new GnuParser();
        // GnuParser applies the options built by setCommonOptions, which must be called before
        // this.
        CommandLine commandLine = parser.parse(getOptions(), args);

        logger.debug("Command line: " + commandLine.getArgList());

        return commandLine;
    }

    @Override
    public void execute(String[] args) throws Exception
    {
        setCommonOptions();
        CommandLine commandLine = parse(args);

        if (commandLine.hasOption("L"))
        {
            String arg = commandLine.getOptionValue("L");

            if (arg != null)
            {
                // Splits on underscores into at most three parts. For example, "fr_CA" gives
                // language "fr", country "CA" and an empty variant, and "en_US_A_B" gives variant
                // "A_B".
                String[] localeParts = arg.split("_", 3);
                _locale = new Locale(localeParts[0], localeParts.length > 1 ? localeParts[1] : "",
                        localeParts.length > 2 ? localeParts[2] : "");
            }
            else
            {
                System.out.println(local(UPGRADE_DB_VERSION));
                System.out.println(local("Error.BadLocale"));
            }
        }
        // Help returns before any configuration is loaded or any database is touched.
        if (commandLine.hasOption("h"))
        {
            usage();
            return;
        }

        // determine if test command is invoked
        String action = EXECUTE_ACTION;

        // The first non-option argument picks the mode. Only "test" (in any case) selects test mode;
        // anything else runs execute.
        String[] remainingArgs = commandLine.getArgs();
        if(remainingArgs.length > 0)
        {
            action = remainingArgs[0];
        }

        // load up config params
        InitConfig.go(null);
        SecurityProvider.getInstance().init();

        // upgrade db
        UpgradeDB upgrade = new UpgradeDB();
        upgrade.initialize();

        // run test or execute
        if(action.equalsIgnoreCase(TEST_ACTION))
        {
            upgrade.test();
        }
        else
        {
            upgrade.execute();
        }
    }

    @Override
    public void setSpecificOptions()
    {
        // Nothing to do
    }

    @Override
    public void usage()
    {
        HelpFormatter formatter = new HelpFormatter();
        // Prints the usage line "upgradedb [test] [options]" followed by the option list.
        formatter.printHelp( UPGRADE_DB_COMMAND + " [" + TEST_ACTION + "] [options]", getOptions());
    }

    @Override
    public Logger getLogger()
    {
        return logger;
    }

    @Override
    public void displayHelp()
    {
        System.out.println(local(UPGRADE_DB_HELP_PAGE));
    }

    @Override
    public void displayManPage()
    {
        System.out.println(local(UPGRADE_DB_MAN_PAGE));
    }

    @Override
    public String getCommandName()
    {
        return UPGRADE_DB_COMMAND;
    }

    /**
     * Calls the String[] overload, which handles options and then picks test or execute.
     */
    public static void main(String[] args) throws Exception
    {
        UpgradeDB upgradeDB = new UpgradeDB();
        upgradeDB.execute(args);
    }
}
