/*
 * Runs named SQL commands defined in an XML command file against one JDBC connection and writes
 * their results as XML. execute parses the command line and then calls init, whose fixed order
 * records the application home, parses the command file into a shared document and opens a
 * connection. runCommand resolves the command id through XPath lookups into a list of five-string
 * SQL tuples, runs each through runSql inside one transaction, and collects one [sqlId, payload]
 * pair per statement. The pairs are serialized into an sqlResult document and saved in a file
 * named after the command, and shutdown releases the connection on every path through execute.
 */
package com.pridaria.auth.install;

import com.ibatis.dao.client.DaoException;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.ManagementApp;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.galrotor.manager.web.auth.util.InitConfig;
import com.galrotor.manager.web.auth.util.LocaleHelper;
import com.galrotor.manager.utils.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All state here is static (command document, connection, paths), so every instance and every
 * static helper shares one command file and one connection per process; the option set, local()
 * and usage() come from the base class.
 */
public class RunSqlCommand extends AbstractCliTools
{

  /**
   * Shared by the static helpers and the instance methods, and returned by getLogger.
   */
  private static Logger logger = Logger.getLogger("RunSqlCommand");

  /**
   * Returned by getCommandName as this tool's name.
   */
  public static final String RUN_SQL_COMMAND="runsqlcommand";

  // Specific to this utility
  protected static final String C_OPTION = "c"; // command
  /**
   * Argument name shown in usage for -c, whose value is the commandId looked up under
   * commandDefinitions.
   */
  protected static final String COMMAND_ARG = "SQL command"; 
  /**
   * Optional -f names the XML command file; without it initCommands builds the default path under
   * the application home.
   */
  protected static final String F_OPTION = "f"; // file 
  protected static final String FILE_ARG = "[<XML file>]"; 
  /**
   * These are message keys handed to local(), not literal text.
   */
  protected static final String RUN_SQL_COMMAND_COMMAND_DESCRIPTION = "RunSqlCommand.commandDescription";
  protected static final String RUN_SQL_COMMAND_FILE_DESCRIPTION = "RunSqlCommand.fileDescription";
  /**
   * Printed by execute for any SQLException from running a command, whatever the database's actual
   * cause.
   */
  protected static final String RUN_SQL_COMMAND_DUPLICATE_DATA_ERROR = "RunSqlCommand.DuplicateDataError";
  protected static final String RUN_SQL_COMMAND_VERSION = "RunSqlCommand.Version";
  protected static final String RUN_SQL_COMMAND_MAN_PAGE = "RunSqlCommand.ManPage";
  protected static final String RUN_SQL_COMMAND_HELP_PAGE = "RunSqlCommand.HelpPage";

  // XML element names
  protected static final String ELEM_SIMPLESQL = "simpleSql";
  /**
   * A compoundSql holds simpleSqlRef children, each naming another definition that is expanded in
   * document order.
   */
  protected static final String ELEM_COMPOUNDSQL = "compoundSql";
  /**
   * A parameterSql adds paramTypes and paramValueRef to sqlType and sqlString, and is also what a
   * $-function reference in a parameter value runs.
   */
  protected static final String ELEM_PARAMSQL = "parameterSql";
  protected static final String ELEM_SQLTYPE = "sqlType";
  protected static final String ELEM_SQLSTRING = "sqlString";
  protected static final String ELEM_SIMPLESQLREF = "simpleSqlRef";
  protected static final String ELEM_PARAMTYPES = "paramTypes";
  protected static final String ELEM_PARAMVALUEREF = "paramValueRef";
  protected static final String ELEM_PARAMVALUES = "paramValues";
  /**
   * These names build the result document: an sqlResult root, a table per result set carrying its
   * sqlId, rows r and columns c.
   */
  protected static final String ELEM_SQLRESULT = "sqlResult";
  protected static final String ELEM_TABLE = "table";
  protected static final String ELEM_ROW = "r";
  protected static final String ELEM_COL = "c";

  // XML attributes
  protected static final String ATTRIB_NAME = "sqlId";

  // keywords
  protected static final String PARAM_TYPE_FUNCTION = "FUNCTION";
  /**
   * paramValueRef is compared with these using case-sensitive equals; FUNCTION means the caller
   * passes the single value set directly, while any other reference except NAMED names a
   * sqlParameters block.
   */
  protected static final String PARAM_TYPE_NAMED = "NAMED";

  // file defaults
  protected static final String DEFAULT_COMMANDFILEDIR = "xml";
  /**
   * The default command file is application home, then xml, then this name, joined in
   * initCommands.
   */
  protected static final String DEFAULT_COMMANDFILE = "sqlcommands.xml";

  // SQL types
  protected static final String SQLTYPE_SELECT = "select";
  /**
   * validateParams accepts only these two, compared ignoring case; runSql uses them to choose
   * between returning rows and returning a count.
   */
  protected static final String SQLTYPE_UPDATE = "update";

  // static fields
  private static DBConnector _dbConnector;
  /**
   * Kept so shutdown can hand the connection back to the same connector that issued it.
   */
  private static DBConnection _dbConn;
  /**
   * Every statement runs on this connection; runCommand turns its autocommit off and on to group
   * one command into one transaction.
   */
  private static Connection _connection;

  // command variables  
  private static String _xmlCommandFile;
  /**
   * Parsed command file read by every XPath lookup; it is null until initCommands runs, so
   * runCommand needs init first.
   */
  private static Document _commandDoc;

  // application 
  private static String _appRootPath;

  /**
   * Registers the common options and then -c and -f, so parse can recognize them.
   */
  public RunSqlCommand() throws Exception
  {
    logger.trace("Entering RunSqlCommand()...");
    setCommonOptions();
    setSpecificOptions();
  }

  /**
   * Runs the default constructor first, then stores the path in the static field; execute resets
   * that field to null when -c is given without -f.
   */
  public RunSqlCommand(String commandFile) throws Exception
  {
    this();
    logger.trace("Entering RunSqlCommand(" + commandFile + ")...");
    _xmlCommandFile = commandFile;
  }

  /**
   * Order matters: initASMConfiguration sets the application root that initCommands needs for the
   * default file path, and the connection is opened last, so a bad command file fails before any
   * connection is taken.
   */
  public void init() throws ConfigurationException
  {
    logger.trace("Entering init()...");
    initASMConfiguration();
    initCommands();
    initConnection();
  }

  /**
   * The null checks let this run from execute's finally block even when init never reached the
   * connection step; a release failure is rethrown as an SQLException carrying only the message.
   */
  public void shutdown() throws SQLException
  {
    logger.trace("Entering shutdown()...");
    try
    {
      if (_dbConnector != null && _dbConn != null)
        _dbConnector.releaseConnection(_dbConn);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SQLException(e.getMessage());
    }
  }


  /*
   * Parameters:
   *  id should be the SQL id label
   * Returns a collection of sqlId, result tuplets 
   */
  public static Collection runSql(String id, String sqlType,
      String sqlStr, String paramTypes,
      String paramValueRef, Object paramValues)
  throws SQLException
  {
    // Returns a two-element collection: the id, then either an Integer or a list of rows, each row
    // a list of column strings. simpleSql tuples have both param fields null and run once through
    // a plain Statement; all other tuples run a PreparedStatement once per value set.
    logger.trace("Entering runSql(" + id + ", " + sqlType +
        ", " + sqlStr + ")...");

    // Rejects anything but a select or update with non-empty text before any statement is created.
    validateParams(sqlType, sqlStr);
    Collection res = new ArrayList();
    res.add(id);
    try
    {
      if (paramTypes == null && paramValueRef == null)
      {
        Statement st = _connection.createStatement();
        st.execute(sqlStr);
        // A select yields [id, [[labels...], [row1...], ...]] with a header row first; an update
        // yields the driver's count, e.g. a statement changing 4 rows gives [id, 4].
        if (sqlType.equalsIgnoreCase(SQLTYPE_SELECT))
        {
          ResultSet rs = st.getResultSet();
          res.add(resultSetToCollection(rs, true));
        }
        else
          res.add(new Integer(st.getUpdateCount()));
      }
      else
      {
        PreparedStatement pst = _connection.prepareStatement(sqlStr);
        Collection valuesList = null;
        // With FUNCTION, paramValues (the argument list built by evalSQLFunction) becomes the only
        // value set; the text null in paramTypes marks a function with no typed argument, and
        // getSqlTypesFromString turns null into an empty type array.
        if (paramValueRef.equals(PARAM_TYPE_FUNCTION))
        {
          valuesList = new ArrayList();
          valuesList.add(paramValues);
          if("null".equals(paramTypes))
            paramTypes = null;
        }
        else if (paramValueRef.equals(PARAM_TYPE_NAMED))
        {
          // nothing, yet
        }
        else
          valuesList = getParameterValues(paramValueRef);
        // Types are parsed once and reused for every value set, so each set must hold exactly as
        // many values as there are types.
        int[] types = getSqlTypesFromString(paramTypes, ',');
        Iterator valIt = valuesList.iterator();
        int valueCount = 0;
        ArrayList cumRes = new ArrayList();

        // Each value set rebinds the same prepared statement and runs it; select rows from all
        // sets are concatenated without headers, e.g. two sets returning 2 and 3 rows give one
        // 5-row list.
        while (valIt.hasNext())
        {
          ArrayList curValues = (ArrayList)valIt.next();
          ResultSet rs = null;
          try
          {
            setStatementValues(pst, types, curValues);
            if (sqlType.equalsIgnoreCase(SQLTYPE_UPDATE))
            {
              pst.executeUpdate();
            }
            else if (sqlType.equalsIgnoreCase(SQLTYPE_SELECT))
            {
              rs = pst.executeQuery();
              cumRes.addAll(resultSetToCollection(rs, false));
            }
            // Counts executed value sets, not affected rows: three paramValues lines for an update
            // give [id, 3] however many rows each one touched.
            valueCount++;
          }
          catch (SQLException se)
          {
            throw se;
          }
          catch (ArrayIndexOutOfBoundsException aioobe)
          {
            // Logged together with the offending set before the outer catch turns it into an
            // SQLException.
            logger.error("parameter value set [" + paramValueRef + "] invalid param values " + curValues);
            throw aioobe;
          }
        }
        if (sqlType.equalsIgnoreCase(SQLTYPE_UPDATE))
          res.add(new Integer(valueCount));
        else if (sqlType.equalsIgnoreCase(SQLTYPE_SELECT))
        {
          res.add(cumRes);
        }
      }
    }
    catch (Exception e)
    {
      // Every exception, including casts and index errors, leaves as an SQLException carrying only
      // the message, so the original type and stack trace are dropped.
      throw new SQLException(e.getMessage());
    }
    return res;
  }

  /*
   *  returns a collection of array lists
   */
  private static Collection getParameterValues(String paramId) throws ConfigurationException
  {
    // Returns one ArrayList of strings per paramValues child of the single sqlParameters element
    // with this paramId; no match or several matches are logged and give an empty collection, so
    // the statement then runs zero times ([id, 0] for an update, [id, []] for a select).
    logger.trace("Entering getParameterValues(" + paramId + ")...");

    Collection result = new ArrayList();
    String xpathParamNode =
      "/runCommandSql/dataDefinitions/sqlParameters[@paramId='" + paramId + "']";

    try
    {
      NodeList testNodeList = XPathAPI.selectNodeList(_commandDoc, xpathParamNode);
      if ( testNodeList == null || testNodeList.getLength() == 0 )
      {
        logger.error("did not find valid data definitions for [" + paramId + "]");
        return result;
      }
      else if ( testNodeList.getLength() > 1 )
      {
        logger.error("found multiple data definitions for [" + paramId + "]");
        return result;
      }
      else
      {
        Node paramNode = testNodeList.item(0);
        Element paramElem = ( Element ) paramNode;
        if ( paramElem != null )
        {
          // could use NodeList methods instead...
          NodeList valuesList = paramElem.getElementsByTagName(ELEM_PARAMVALUES);
          int maxValues = valuesList.getLength();
          for (int i = 0; i < maxValues; i++)
          {
            Node paramValuesNode = valuesList.item(i);
            // The first child must be the text node; the line is split on commas and trimmed, e.g.
            // "7, ${nextId}(users)" becomes ["7", "${nextId}(users)"] before substitution.
            String paramValuesStr = paramValuesNode.getFirstChild().getNodeValue().trim();
            ArrayList curValues = getArrayListFromString(paramValuesStr, ',');
            // Substitution works in place, so each set holds plain values, or null, by the time it
            // reaches setStatementValues.
            substituteFunctionValues(curValues);
            result.add(curValues); 
          }
        }
      }
    }
    catch (TransformerException te)
    {
      logger.error("TransformerException: " + te.getMessage());
      throw new ConfigurationException(te.getMessage());
    }
    return result;
  }

  private static void substituteFunctionValues(List values)
  {
    // Replaces in place each value starting with $ by the result of a parameterSql function; the
    // name sits between { and } and an optional argument between ( and ). Example:
    // "${nextId}(users)" calls nextId with "users", and "${now}" calls now with no argument.
    logger.trace("Entering substituteFunctionValues(values)...");

    // check the parameterSql nodes
    // for each one that starts with a '$', get the inner SQL 
    // evaluate it
    // return first value in row

    if (values != null)
    {
      int max = values.size();
      for (int i = 0; i < max; i++)
      {
        String curVal = (String) values.get(i);
        // look for the function marker
        if (curVal.startsWith("$"))
        {
          // get function name
          String fName = curVal.substring(curVal.indexOf('{')+1, curVal.indexOf('}')).trim();
          // check for argument
          String param;
          // An argument is only looked for when ( appears after index 0; otherwise param stays
          // null and the function gets an empty argument list.
          if (curVal.indexOf('(') > 0)
          {
            if (curVal.indexOf(')') < curVal.indexOf('('))
            {
              logger.error( "invalid function reference: " + curVal + "; using null for value" );
              Object o = null;
            }
            param = curVal.substring(curVal.indexOf('(')+1, curVal.indexOf(')')).trim();
          }
          else
            param = null;

          String newVal;
          try
          {
            // A function that cannot be resolved or run is logged and replaced by the empty
            // string; an update-type function returns null, which setStatementValues binds as SQL
            // NULL, or as the current time for a TIMESTAMP position.
            newVal = evalSQLFunction(fName, param);
          }
          catch (ConfigurationException ce)
          {
            logger.error(ce.getMessage());
            newVal = "";
          }
          catch (SQLException se)
          {
            logger.error(se.getMessage());
            newVal = "";
          }
          values.set(i, newVal);
        } // end if
      } // end for
    }
  }

  /**
   * Runs the parameterSql whose sqlId equals functionId and returns the first column of its first
   * row as a string; exactly one such definition must exist, or a ConfigurationException is
   * thrown.
   */
  private static String evalSQLFunction(String functionId, String param) throws
  ConfigurationException, SQLException
  {

    String xpathFunctionSqlRefNode =
      "/runCommandSql/sqlDefinitions/"
      + ELEM_PARAMSQL
      + "[@"
      + ATTRIB_NAME
      + "='" + functionId + "']";

    try
    {
      NodeList testNodeList = XPathAPI.selectNodeList(_commandDoc, xpathFunctionSqlRefNode);
      if ( testNodeList == null || testNodeList.getLength() == 0 )
        throw new ConfigurationException("did not find valid command definition for [" + functionId + "]");
      else if ( testNodeList.getLength() > 1 )
        throw new ConfigurationException("found multiple definitions for [" + functionId + "]");
      else
      {
        Node sqlNode = testNodeList.item(0);
        Element sqlElem = ( Element ) sqlNode;
        String sqlId=functionId;

        Node sqlTypeNode = sqlElem.getElementsByTagName(ELEM_SQLTYPE).item(0);
        String sqlTypeStr = sqlTypeNode.getFirstChild().getNodeValue().trim();

        Node sqlStrNode = sqlElem.getElementsByTagName(ELEM_SQLSTRING).item(0);
        String sqlStringStr = sqlStrNode.getFirstChild().getNodeValue();

        // A function definition needs sqlType, sqlString, paramTypes and paramValueRef, each with
        // a text child; only sqlType and paramTypes are trimmed, so the reference must read
        // exactly FUNCTION, with no surrounding space, for the argument to be used.
        Node paramTypesNode = sqlElem.getElementsByTagName(ELEM_PARAMTYPES).item(0);
        String paramTypesStr = paramTypesNode.getFirstChild().getNodeValue().trim();

        Node paramRefNode = sqlElem.getElementsByTagName(ELEM_PARAMVALUEREF).item(0);
        String paramRefStr = paramRefNode.getFirstChild().getNodeValue();

        // With an argument the value set has one entry, so paramTypes must then list exactly one
        // type; without one, the empty set binds nothing.
        List paramsList = new ArrayList();
        if(param!=null)
          paramsList.add(param);
        
        // This goes back through runSql, so a function whose paramValueRef names a sqlParameters
        // block can reach further function references in that block's values.
        Collection result = runSql(sqlId, sqlTypeStr, sqlStringStr, paramTypesStr,
            paramRefStr, paramsList);

        if (result == null)
          throw new SQLException("no data returned for function: " + sqlId);

        // result.length should always == 2
        Iterator resIt = result.iterator();
        // get rid of sqlId 
        resIt.next();
        // The second element is the payload; anything other than a collection is an update count,
        // and the function then yields null.
        Object item2 = resIt.next();
        if ( !(item2 instanceof Collection ))
          // assume update
          return null;
        // Parameterized selects carry no header row, so the first row here is data, e.g. rows
        // [["42"], ["43"]] return "42"; an empty result or an empty first row throws.
        Collection table = (Collection) item2;
        Iterator rowIt = table.iterator();
        if ( !rowIt.hasNext() )
          throw new SQLException("no data returned for function: " + sqlId);
        Collection cols = (Collection) rowIt.next();
        Iterator colIt = cols.iterator();
        if ( !colIt.hasNext() )
          throw new SQLException("no data returned for function: " + sqlId);
        return (String)colIt.next();
      }
    }
    catch (TransformerException te)
    {
      logger.error("TransformerException: " + te.getMessage());
      throw new ConfigurationException(te.getMessage());
    }
  }

  /**
   * Maps a delimited list of JDBC type names, matched ignoring case after trimming, to
   * java.sql.Types codes in the same order, e.g. "integer, VARCHAR" gives {Types.INTEGER,
   * Types.VARCHAR}; null or empty gives an empty array, and an unknown name throws SQLException.
   */
  private static int[] getSqlTypesFromString(String typesStr, char sep)
  throws SQLException
  {
    int[] res = new int[0];
    if (typesStr != null && !typesStr.equals(""))
    {
      ArrayList typeStrings = getArrayListFromString(typesStr, sep);
      res = new int[typeStrings.size()];
      Iterator typeIt = typeStrings.iterator();
      int count = 0;
      while ( typeIt.hasNext() )
      {
        String curTypeStr = (String)typeIt.next();
        if ( curTypeStr.equalsIgnoreCase("ARRAY") )
          res[count] = Types.ARRAY;
        else if ( curTypeStr.equalsIgnoreCase("BIGINT") )
          res[count] = Types.BIGINT;
        else if ( curTypeStr.equalsIgnoreCase("BIT") )
          res[count] = Types.BIT;
        else if ( curTypeStr.equalsIgnoreCase("BOOLEAN") )
          res[count] = Types.BOOLEAN;
        else if ( curTypeStr.equalsIgnoreCase("CHAR") )
          res[count] = Types.CHAR;
        else if ( curTypeStr.equalsIgnoreCase("CLOB") )
          res[count] = Types.CLOB;
        else if ( curTypeStr.equalsIgnoreCase("DATE") )
          res[count] = Types.DATE;
        else if ( curTypeStr.equalsIgnoreCase("DECIMAL") )
          res[count] = Types.DECIMAL;
        else if ( curTypeStr.equalsIgnoreCase("DOUBLE") )
          res[count] = Types.DOUBLE;
        else if ( curTypeStr.equalsIgnoreCase("FLOAT") )
          res[count] = Types.FLOAT;
        else if ( curTypeStr.equalsIgnoreCase("INTEGER") )
          res[count] = Types.INTEGER;
        else if ( curTypeStr.equalsIgnoreCase("LONGVARCHAR") )
          res[count] = Types.LONGVARCHAR;
        else if ( curTypeStr.equalsIgnoreCase("NULL") )
          res[count] = Types.NULL;
        else if ( curTypeStr.equalsIgnoreCase("NUMERIC") )
          res[count] = Types.NUMERIC;
        else if ( curTypeStr.equalsIgnoreCase("REAL") )
          res[count] = Types.REAL;
        else if ( curTypeStr.equalsIgnoreCase("SMALLINT") )
          res[count] = Types.SMALLINT;
        else if ( curTypeStr.equalsIgnoreCase("TIME") )
          res[count] = Types.TIME;
        else if ( curTypeStr.equalsIgnoreCase("TIMESTAMP") )
          res[count] = Types.TIMESTAMP;
        else if ( curTypeStr.equalsIgnoreCase("TINYINT") )
          res[count] = Types.TINYINT;
        else if ( curTypeStr.equalsIgnoreCase("VARCHAR") )
          res[count] = Types.VARCHAR;
        else
          throw new SQLException("Unknown type: " + curTypeStr);
        count++;
      }
    }
    return res;
  }

  /**
   * Splits on sep and trims each piece, keeping empty pieces: "a, b,c" gives [a, b, c] and "a,"
   * gives [a, ""]. A string with no separator, or whose first separator is at index 0, is added
   * whole and untrimmed, because the loop only starts for a separator past index 0.
   */
  private static ArrayList getArrayListFromString(String inputStr, char sep)
  {
    ArrayList res = new ArrayList();
    if ( inputStr != null && !inputStr.equals("") )
    {
      int curIndex = -1;
      int maxLen = 0;
      maxLen = inputStr.length();
      int nextIndex = inputStr.indexOf(sep, curIndex + 1 );
      while ( nextIndex  > 0 )
      {
        String curString = inputStr.substring(curIndex + 1, nextIndex).trim();
        res.add(curString);
        curIndex = nextIndex;
        // A separator in the last position ends the loop here, and the tail added below is then
        // the empty string.
        if (curIndex == maxLen - 1)
          nextIndex = -1;
        else
          nextIndex = inputStr.indexOf(sep, curIndex + 1 );
        
        
      }
      if (curIndex == -1)
        res.add(inputStr);
      else
      {
        String curString = inputStr.substring(curIndex + 1).trim();
        res.add(curString);
      }
    }
    return res;
  }

  /*
   * Sets values in the prepared statement properly depending on the SQL type
   */
  private static void setStatementValues(PreparedStatement st, int[] types, ArrayList values)
  throws SQLException
  {
    // Binds by position with JDBC indices starting at 1; a null statement or a null or empty value
    // set binds nothing, which lets a zero-argument function run its SQL unchanged.
    if (st != null && values != null && values.size() > 0 )
    {
      // Counts must match exactly, e.g. types {INTEGER, VARCHAR} with values ["1"] throw here
      // before anything is bound.
      if ( types == null
          ||
          types.length != values.size()  )
        throw new SQLException("incompatible (types, values) tuplet - check number and contents of types/values");
      
      for (int i = 0; i < types.length; i++)
      {
        String curVal = (String) values.get(i);
        // Checked before the null case, so a null, blank or unparseable value becomes the current
        // time rather than SQL NULL.
        if ( types[i] ==  Types.TIMESTAMP )
        {
          Date dateValue = new Date();
          if(curVal!=null&&curVal.trim().length()>0)
          {
            try 
            {
              // SimpleDateFormat without a pattern uses the default locale's short date-time
              // pattern, so the accepted text depends on the JVM locale.
              SimpleDateFormat sd = new SimpleDateFormat();
              dateValue=sd.parse(curVal);
            }
            catch(java.text.ParseException ex)
            {
              logger.debug("Bad datetime string: '"+curVal+"', substituting current time");
            }
          }
          Timestamp timestamp = new Timestamp(dateValue.getTime());
          st.setTimestamp(i + 1, timestamp);
        }
        else if (curVal == null)
        {
          logger.debug("Found null curVal @ " +  i );
          st.setNull(i + 1, types[i]);
        }
        else if( (types[i] == Types.INTEGER))
        {
          // A blank INTEGER becomes SQL NULL; every other value, including blank text for other
          // types, is passed as a string through setObject for the driver to convert.
          if(curVal.trim().length()==0)
            st.setNull(i + 1, types[i]);
          else
            st.setObject(i + 1, curVal);
        }
        else
          st.setObject(i + 1, curVal);
      }
    }
  }

  /**
   * runs the list of commands associated with the identifier
   * assumes only one entry in list for the moment  
   */
  public Collection runCommand(String cmdId) throws ConfigurationException, SQLException, Exception
  {
    // Returns one runSql pair per tuple in definition order, or an empty collection for a null or
    // empty id.
    logger.trace("Entering runCommand(" + cmdId + ")...");
    Collection result = new ArrayList();
    if ( cmdId != null && !cmdId.equals("") )
    {
      try
      {
        Collection sqlColl = getRunSqlCollection(cmdId);
        Iterator sqlIt = sqlColl.iterator();
        // It stays null throughout, so a top-level parameterSql whose reference is FUNCTION runs
        // once with nothing bound.
        Object paramValues = null;
        // Autocommit is turned off so a compound command is applied all-or-nothing; on an
        // exception the changes are rolled back and autocommit is restored.
        _connection.setAutoCommit(false);
        while (sqlIt.hasNext())
        {
          // Tuple layout from addSqlTupletToCollection: sqlId, sqlType, sqlString, paramTypes,
          // paramValueRef, with the last two null for simpleSql.
          String[] sqlTrip = (String[])sqlIt.next();
          String sqlId = sqlTrip[0];
          String sqlType = sqlTrip[1];
          String sqlStr = sqlTrip[2];
          String paramType = sqlTrip[3];
          String paramRef = sqlTrip[4];
          Collection curRes = runSql(sqlId, sqlType, sqlStr, paramType,
              paramRef, paramValues);
          result.add(curRes);
        }
        // The commit comes only after every statement has succeeded; autocommit is then restored
        // so later use of the shared connection is not left inside a transaction.
        _connection.commit();
        _connection.setAutoCommit(true);
      }
      catch (Exception e)
      {
        logger.info("Exception: " + e.getMessage());
        try
        {
          // The check skips the rollback when the failure came before autocommit was turned off,
          // e.g. an unknown command id.
          if (!_connection.getAutoCommit())
          {
            _connection.rollback();
            _connection.setAutoCommit(true);
          }
        }
        catch (SQLException re)
        {
          logger.error("Rollback failed: " + re.getMessage());
        }
        // The original exception is rethrown after the rollback, so execute picks its user message
        // from the exception's type.
        throw e;
      }
    }
    return result;
  }

  /**
   * execute
   * For details description, please refer JavaDocs
   * of AbstractCliTools.execute()
   */
  public void execute(String[] args) throws Exception
  {
    // Stays null unless -c is given; it names both the command to run and the result file.
    String command=null;
    try
    {
      // parse the command line arguments
      CommandLine commandLine = parse(args);

      // Locale and log level are applied before the v, h and m checks, so they also take effect on
      // those early-returning paths.
      if ( commandLine.hasOption("L") ) 
      {
        String localeString = commandLine.getOptionValue("L");
        if (localeString != null) 
        {
          Locale locale = LocaleHelper.getLocaleFromString(localeString);
          setLocale(locale);
        }
        else
        {
          System.out.println(local(RUN_SQL_COMMAND_VERSION));
          System.out.println(local("Error.BadLocale"));
        }
      }
      if( commandLine.hasOption("l") )
      {
        String logLevel = commandLine.getOptionValue("l");
        setLogLevel(logLevel);
      }

      logger.trace("Entering execute()...");

      // Calls setVerbose(true) and returns without running anything; the finally block still calls
      // shutdown.
      if(commandLine.hasOption("v"))
      {
        setVerbose(true);
        return;
      }
      if(commandLine.hasOption("h"))
      {
        displayHelp();
        return;
      }
      if(commandLine.hasOption("m"))
      {
        displayManPage();
        return;
      }

      if(commandLine.hasOption(C_OPTION))
      {
        command = commandLine.getOptionValue(C_OPTION);
        logger.debug("Command parsed: ["+command+"]");
        String xmlFile = commandLine.getOptionValue(F_OPTION);
        logger.debug("XML file: ["+xmlFile+"]");
        // Without -f the static path is reset to null, so initCommands falls back to the default
        // file even if a constructor supplied one.
        if( xmlFile == null)
        {
          _xmlCommandFile = null;
        }
        else
          _xmlCommandFile = xmlFile;
      }

      // Either a command or a command file is enough to go on; otherwise the parse error and the
      // usage text are shown.
      if(command!=null || _xmlCommandFile!=null)
      {
        init();
        Collection result = runCommand(command);
        // The XML is rendered into an in-memory buffer and then written to the result file in one
        // call.
        ByteArrayOutputStream outStr=new ByteArrayOutputStream();
        PrintStream pw=new PrintStream(outStr);
        printMultipleCollectionsToXML(result, pw);
        //write result to XML file
        {
          // The result goes to <application home>/xml/<command>.xml, beside the default command
          // file; APPEND false overwrites any earlier result for the same command.
          final String resultFile=_appRootPath + File.separator +
          "xml"+File.separator+command+".xml";
          logger.debug("Printing the result to the file ["+resultFile+"]...");
          FileWriter fw=null;
          try
          {
            boolean APPEND=false;
            fw = new FileWriter(resultFile,APPEND);
            fw.write(outStr.toString());
            System.out.println(local("Success.completed"));
          }
          catch(Exception e)
          {
            logger.error("Error: cannot write the result to the file ["+resultFile+"]");
            // The write error is replaced by a generic Exception, which the outer catch reports as
            // a failed command.
            throw new Exception("Cannot write the result to the file ["+resultFile+"]");
          }
          finally
          {
            if (fw != null)
              fw.close();
          }
        }
        return;

      }
      else
      {
        logger.error("ERROR - Invalid syntax! ");
        System.out.println(local("Error.ParseError")+"\n");
        usage();
        return;
      }
    }
    catch (SQLException se)
    {
      // Any SQLException from running the command is reported with the duplicate-data message key,
      // whatever its cause.
      logger.info("SQLException: " + se.getMessage());
      System.out.println(local(RUN_SQL_COMMAND_DUPLICATE_DATA_ERROR));
    }
    catch (ConfigurationException ce)
    {
      // Comes from init or the command lookups, e.g. an unreadable command file or an unknown
      // command id.
      logger.info("ConfigurationException: " + ce.getMessage());
      System.out.println(local("Error.CommandFailed"));
    }
    catch (org.apache.commons.cli.ParseException pe)
    {
      logger.error("Error parsing command line: " + pe.getMessage());
      System.out.println(local("Error.ParseError")+"\n");
      usage();
    }
    catch (Exception e)
    {
      logger.error("Error when executing command: " + e.getMessage());
      System.out.println(local("Error.CommandFailed"));
    }
    finally
    {
      // Runs on every path, including help and early returns; an exception thrown here leaves
      // execute, unlike the ones caught above.
      shutdown();
    }
  }


  /**
   * OptionBuilder keeps its settings in static fields until create, so each withArgName, hasArg
   * and withDescription sequence must end in create before the next option starts.
   */
  public void setSpecificOptions() 
  {
    logger.trace("Entering setSpecificOptions()...");

    OptionBuilder.withArgName(COMMAND_ARG);
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(local(RUN_SQL_COMMAND_COMMAND_DESCRIPTION));
    Option commandOption = OptionBuilder.create(C_OPTION);
    _options.addOption(commandOption);

    OptionBuilder.withArgName(FILE_ARG);
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(local(RUN_SQL_COMMAND_FILE_DESCRIPTION));
    Option fileOption = OptionBuilder.create(F_OPTION);
    _options.addOption(fileOption);
  }

  /**
   * GnuParser matches args against getOptions(); a parse error is rethrown unchanged, so execute
   * can print the usage text.
   */
  public CommandLine parse(String[] args) throws Exception
  {
    logger.trace("Entering parse(" + args + ")");
    CommandLine commandLine = null;
    {
      try
      {
        CommandLineParser parser = new GnuParser();
        commandLine = parser.parse( getOptions(), args );
        logger.debug("Command line: "+commandLine.getArgList());
        return commandLine;
      }
      catch ( Exception e )
      {
        throw e;
      }
    }
  }

  /**
   * Prints a single fixed line.
   */
  public void detailUsage()
  {
    logger.trace("Entering detailUsage()...");
    StringBuffer usage = new StringBuffer("");
    usage.append("Detail usage message");
    System.out.println(usage.toString());
  }

  public Logger getLogger()
  {
    return logger;
  }

  /**
   * Exactly one commandSqlRef must exist under the simpleCommand with this commandId, or a
   * ConfigurationException is thrown; its trimmed text is the sqlId that addSqlTupletToCollection
   * expands into tuples.
   */
  protected Collection getRunSqlCollection(String cmdId) throws ConfigurationException
  {
    logger.trace("Entering getRunSqlCollection(" + cmdId + ")...");

    Collection result = new ArrayList();
    String xpathCmdSqlRefNode =
      "/runCommandSql/commandDefinitions/simpleCommand[@commandId='"
      + cmdId + "']"
      + "/commandSqlRef";

    logger.debug("using xpath expr: " + xpathCmdSqlRefNode);

    try
    {
      NodeList testNodeList = XPathAPI.selectNodeList(_commandDoc, xpathCmdSqlRefNode);
      if ( testNodeList == null || testNodeList.getLength() == 0 )
        throw new ConfigurationException("did not find valid command definition for [" + cmdId + "]");
      else if ( testNodeList.getLength() > 1 )
        throw new ConfigurationException("found multiple definitions for [" + cmdId + "]");
      else
      {
        Node cmdNode = testNodeList.item(0);
        String sqlRefStr = cmdNode.getFirstChild().getNodeValue().trim();
        addSqlTupletToCollection(sqlRefStr, result);
        return result;
      }
    }
    catch (TransformerException te)
    {
      logger.error("TransformerException: " + te.getMessage());
      throw new ConfigurationException(te.getMessage());
    }
  }

  /**
   * Appends five-string tuples to c for the definition with this sqlId, searching every element
   * type under sqlDefinitions; a missing or duplicated definition is logged and adds nothing, so
   * the command runs without that statement.
   */
  protected void addSqlTupletToCollection(String sqlId, Collection c)
  throws ConfigurationException
  {

    logger.trace("Entering addSqlTupletToCollection(" + sqlId + ", collection)...");

    if ( sqlId != null && !sqlId.equals("") )
    {
      String xpathSqlNode =
        "/runCommandSql/sqlDefinitions/"
        + "*"
        + "[@"
        + ATTRIB_NAME
        + "='" + sqlId + "']";

      try
      {
        NodeList sqlNodeList = XPathAPI.selectNodeList(_commandDoc, xpathSqlNode);
        Node sqlNode;
        if ( sqlNodeList == null || sqlNodeList.getLength() == 0 )
          sqlNode=null;
        else if ( sqlNodeList.getLength() > 1 )
        {
          logger.error("found multiple sql definitions for [" + sqlId + "]");
          return;
        }
        else
        {
          sqlNode = sqlNodeList.item(0);
        }
  
        Element sqlElem = (Element)sqlNode;
        if(sqlNode!=null)
        {
          // simpleSql gets null paramTypes and paramValueRef, which sends runSql down the plain
          // Statement path; a matched element with any tag other than the three handled here adds
          // nothing.
          if (sqlElem.getTagName().equals(ELEM_SIMPLESQL))
          {
  
            Node sqlTypeNode = sqlElem.getElementsByTagName(ELEM_SQLTYPE).item(0);
            String sqlTypeStr = sqlTypeNode.getFirstChild().getNodeValue().trim();
  
            Node sqlStrNode = sqlElem.getElementsByTagName(ELEM_SQLSTRING).item(0);
            String sqlStringStr = sqlStrNode.getFirstChild().getNodeValue();
  
            c.add(new String[]{sqlId, sqlTypeStr, sqlStringStr, null, null});
  
          }
          else if (sqlElem.getTagName().equals(ELEM_COMPOUNDSQL))
          {
            // Each simpleSqlRef is expanded recursively in document order, so a compound may name
            // another compound and the tuples keep the order in which they are written.
            NodeList subSqlList = sqlElem.getElementsByTagName(ELEM_SIMPLESQLREF);
            int maxSub = subSqlList.getLength();
            for (int i = 0; i < maxSub; i++)
            {
              Node sqlRefNode = subSqlList.item(i);
              String sqlRefStr = sqlRefNode.getFirstChild().getNodeValue().trim();
              addSqlTupletToCollection(sqlRefStr, c);
            }
          }
          else if (sqlElem.getTagName().equals(ELEM_PARAMSQL))
          {
  
            Node sqlTypeNode = sqlElem.getElementsByTagName(ELEM_SQLTYPE).item(0);
            String sqlTypeStr = sqlTypeNode.getFirstChild().getNodeValue().trim();
  
            Node sqlStrNode = sqlElem.getElementsByTagName(ELEM_SQLSTRING).item(0);
            String sqlStringStr = sqlStrNode.getFirstChild().getNodeValue();
  
            // Unlike simpleSql, a parameterSql needs all four children present with text content.
            Node paramTypesNode = sqlElem.getElementsByTagName(ELEM_PARAMTYPES).item(0);
            String paramTypesStr = paramTypesNode.getFirstChild().getNodeValue().trim();
  
            Node paramRefNode = sqlElem.getElementsByTagName(ELEM_PARAMVALUEREF).item(0);
            String paramRefStr = paramRefNode.getFirstChild().getNodeValue();
  
            c.add(new String[]{sqlId, sqlTypeStr, sqlStringStr,
                paramTypesStr, paramRefStr});
          }
        }
        else
          logger.error("did not find valid sql definition for [" + sqlId + "]");
      }
      catch ( TransformerException te )
      {
        logger.error("TransformerException: " + te.getMessage());
        throw new ConfigurationException(te.getMessage());
      }
    }
  }

  /**
   * Copies every row into a list of column strings read with getString, so numbers and dates
   * arrive in the driver's text form; when headers are requested, the first list holds the column
   * labels, and a null result set yields an empty collection.
   */
  protected static Collection resultSetToCollection(ResultSet rs, boolean includeColumnHeaders)
  throws SQLException
  {
    logger.trace("Entering resultSetToCollection(rs, " + includeColumnHeaders + ")...");
    Collection res = new ArrayList();
    if (rs != null)
    {
      ResultSetMetaData rsMD = rs.getMetaData();
      int numColumns = rsMD.getColumnCount();
      if (includeColumnHeaders)
      {
        Collection headers = new ArrayList();
        for (int i = 1; i <= numColumns; i++)
        {
          headers.add(rsMD.getColumnLabel(i));
        }
        res.add(headers);
      }
      while (rs.next())
      {
        Collection curRow = new ArrayList();
        for (int i = 1; i <= numColumns; i++)
        {
          curRow.add(rs.getString(i));
        }
        res.add(curRow);
      }
    }
    return res;
  }

  /**
   * Takes one connection from a new DBConnector and keeps the wrapper for shutdown and its JDBC
   * connection for runSql; any failure becomes a ConfigurationException.
   */
  protected static synchronized void initConnection() throws ConfigurationException
  {
    logger.trace("Entering initConnection()...");
    try
    {
      _dbConnector = new DBConnector();
      _dbConn = _dbConnector.getConnection();
      _connection = _dbConn.getSqlConnection();

    }
    catch (DaoException de)
    {
      logger.error("DaoException: " + de.getMessage());
      throw new ConfigurationException(de.getMessage());
    }
    catch (Exception e)
    {
      logger.error("Exception: " + e.getMessage());
      throw new ConfigurationException(e.getMessage());
    }
  }

  /**
   * Records the absolute application home, from which both the default command file path and the
   * result file path are built, then runs InitConfig and the security provider's init; any failure
   * becomes a ConfigurationException.
   */
  protected static synchronized void initASMConfiguration() throws ConfigurationException
  {
    try
    {
      logger.trace("Entering initASMConfiguration()...");
      ManagementApp managementApp = ManagementApp.getInstance();
      File applicationHome = managementApp.getApplicationHome();
      _appRootPath = applicationHome.getAbsolutePath(); 
      InitConfig.go(applicationHome, false);
      // Initialize security provider
      SecurityProvider.getInstance().init();
    }
    catch (DaoException de)
    {
      logger.error("DaoException: " + de.getMessage());
      throw new ConfigurationException(de.getMessage());
    }
    catch (Exception e)
    {
      logger.error("Exception: " + e.getMessage());
      throw new ConfigurationException(e.getMessage());
    }
  }

  protected static synchronized void initCommands() throws ConfigurationException
  {
    logger.trace("Entering initCommands()...");
    try
    {
      // Relies on _appRootPath from initASMConfiguration; before that runs, the default path would
      // begin with the text null.
      if(_xmlCommandFile==null)
      {
        // might want to get AFFINIUM_HOME instead
        _xmlCommandFile =
          _appRootPath + File.separator + DEFAULT_COMMANDFILEDIR + File.separator + DEFAULT_COMMANDFILE;
      }

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities in the command file
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // The parsed document replaces any earlier one, so a repeated init rereads the file.
      _commandDoc = builder.parse(_xmlCommandFile);
    }

    catch (FactoryConfigurationError fce)
    {
      fce.printStackTrace();
      throw new ConfigurationException(fce.getMessage());
    }
    catch (ParserConfigurationException pce)
    {
      logger.error("ParserConfigurationException"+ pce.getMessage());
      throw new ConfigurationException(pce.getMessage());
    }
    catch (SAXException se)
    {
      logger.error("SAXException: " + se.getMessage());
      throw new ConfigurationException(se.getMessage());
    }
    catch (IOException ioe)
    {
      logger.error("IOException: " + ioe.getMessage());
      throw new ConfigurationException(ioe.getMessage());
    }
  }

  /**
   * Only a select or update type, in any case, with non-empty text passes, e.g. ("SELECT", "select
   * 1") passes while ("delete", "...") or ("update", "") throws.
   */
  protected static void validateParams(String sqlType, String sqlString) throws SQLException
  {
    logger.trace("Entering validateParams(" + sqlType + ", " + sqlString + ")...");
    if ((sqlType != null
        && (sqlType.equalsIgnoreCase(SQLTYPE_SELECT) || sqlType.equalsIgnoreCase(SQLTYPE_UPDATE)))
        && sqlString != null && !sqlString.equals(""))
      return;
    throw new SQLException("invalid parameters passed" + " (" + sqlType + "," + sqlString + ")");
  }

  // move this to a utility class?
  protected static void printSingleCollection(Collection c, PrintStream str)
  {
    // Text form of one runSql pair: a **[sqlId]** line, then each row's list on its own line, or a
    // rows affected line for an update count.
    logger.trace("Entering printSingleCollection(c, " + str + ")...");
    if (c != null)
    {
      Iterator it = c.iterator();
      if ( it.hasNext() )
      {
        String id = (String) it.next();
        str.println("**[" + id + "]**");
      }
      while ( it.hasNext() ) 
      {
        Object resObj = it.next();
        if ( resObj instanceof Collection )
        {
          Collection table = (Collection) resObj;
          Iterator rowIt = table.iterator();
          while ( rowIt.hasNext() )
          {
            Collection cols = (Collection) rowIt.next();
            str.println(cols);
          }
        }
        else if ( resObj instanceof Integer )
        {
          Integer intObj = (Integer) resObj;
          str.println("rows affected = " + intObj.intValue());
        }
        else
          str.println("unknown object returned");
      }
    }
  }
  // and this one too?
  protected static void printMultipleCollections(Collection c, PrintStream str)
  {
    // Prints each runSql pair of a runCommand result in turn.
    logger.trace("Entering printMultipleCollections(c, " + str + ")...");
    if (c != null)
    {
      Iterator cIt = c.iterator();
      while (cIt.hasNext())
      {
        Collection curColl = (Collection) cIt.next();
        printSingleCollection(curColl, str);
      }
    }
  }

  /**
   * Builds an sqlResult document holding the output of every pair in order and prints it to str,
   * serialized by the Xerces XMLSerializer; a null or empty result still prints an empty sqlResult
   * element.
   */
  protected static void printMultipleCollectionsToXML(Collection c, PrintStream str)
  {
    logger.trace("Entering printMultipleCollectionsToXML(" + c + ", " + str + ")...");
    DocumentBuilderFactory dbf;
    DocumentBuilder db;
    Document doc;
    try
    {
      dbf=DocumentBuilderFactory.newInstance();
      db=dbf.newDocumentBuilder();
      doc=db.newDocument();
      Element root=doc.createElement(ELEM_SQLRESULT);

      if (c != null)
      {
        Iterator cIt = c.iterator();
        while (cIt.hasNext())
        {
          Collection curColl = (Collection) cIt.next();
          addCollectionToXmlDoc(curColl, doc, root);
        }
      }
      doc.appendChild(root);



      // serialize the results to the out stream
      OutputFormat format = new OutputFormat(doc);
      StringWriter stringOut = new StringWriter();
      XMLSerializer serial = new XMLSerializer(stringOut,format);
      serial.asDOMSerializer();
      serial.serialize(doc.getDocumentElement());

      str.println(stringOut.toString());
    }
    catch(ParserConfigurationException pce)
    {}
    catch(java.io.IOException ie)
    {}
  }

  /**
   * The first element is taken as the sqlId; a row list becomes a table tagged with it, with one r
   * per row and one c per value, while an update count becomes a bare r holding the number
   * directly under root, without the sqlId. Example: ["q1", [["ID"], ["5"]]] yields a table with
   * rows ID and 5, and ["u1", 3] yields r 3.
   */
  protected static void addCollectionToXmlDoc(Collection c, Document doc, Element root)
  {
    if (c != null)
    {
      Iterator it = c.iterator();
      String id = "";
      if ( it.hasNext() )
      {
        id = (String) it.next();
      }
      while ( it.hasNext() )
      {
        Object resObj = it.next();
        if ( resObj instanceof Collection )
        {
          Collection table = (Collection) resObj;
          Iterator rowIt = table.iterator();

          Element tableElement=doc.createElement(ELEM_TABLE);
          tableElement.setAttribute(ATTRIB_NAME, id);

          while ( rowIt.hasNext() )
          {
            Collection cols = (Collection) rowIt.next();

            Element rowElement=doc.createElement(ELEM_ROW);

            Iterator colIt = cols.iterator();
            while(colIt.hasNext())
            {
              String colVal = (String) colIt.next();

              Element colElement=doc.createElement(ELEM_COL);
              colElement.appendChild(doc.createTextNode(colVal));
              rowElement.appendChild(colElement);
            }
            tableElement.appendChild(rowElement);
          }
          root.appendChild(tableElement);
        }
        else if ( resObj instanceof Integer )
        {
          Integer intObj = (Integer) resObj;
          Element row=doc.createElement(ELEM_ROW);
          row.appendChild(doc.createTextNode(intObj.toString()));
          root.appendChild(row);
        }
        else
        {
          Element row=doc.createElement(ELEM_ROW);
          row.appendChild(doc.createTextNode("unknown object"));
          root.appendChild(row);
        }
      }
    }
  }

  /**
   * Prints the localized help page.
   */
  public void displayHelp()
  { 
    logger.trace("Entering displayHelp()...");
    System.out.println(local(RUN_SQL_COMMAND_HELP_PAGE));
  }

  /**
   * Prints the localized manual page.
   */
  public void displayManPage()
  {
    logger.trace("Entering displayManPage()...");
    System.out.println(local(RUN_SQL_COMMAND_MAN_PAGE));
  }

  public String getCommandName()
  {
    return RUN_SQL_COMMAND;
  }



  /**
   * Logging is configured first, then one instance parses and runs the arguments; anything execute
   * lets escape, such as a shutdown failure, is logged and answered with a hint to check the
   * configuration files and database permissions.
   */
  public static void main(String[] args) throws Exception
  {
    RunSqlCommand runSqlCommand;
    configureLog4J();

    try
    {
      // Instantiate a new AbstractCliTools object
      runSqlCommand = new RunSqlCommand();
      runSqlCommand.execute(args);
    }
    catch (Exception e)
    {
      logger.error("Error executing the command!", e);
      System.out.println("Main(): Please check your configuration files and database permissions.\n");
    }

  }
}
