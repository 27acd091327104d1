package com.galrotor.migration.common;

import com.galrotor.manager.utils.FileUtil;
import com.galrotor.migration.utils.DisplayMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * Holds one row of DatabaseMetaData.getColumns() output, plus the copy target chosen for that
 * column while two tables are matched.
 */
public class GetColumnsData {

    public String tableCat;
    public String tableSchem;
    public String tableName;
    public String columnName;
    public int dataType;
    public int columnSize;
    public int decimalDigits;
    public int numPrecRadix;
    public int nullable;

    // these fields are required to copy from one table to the other
    GetColumnsData copyTo;  // the column that this column copies to
    /**
     * Copy verdicts are ordered so that a higher value means less risk; testCopyingToTable treats
     * OK and MAYBE alike as a match.
     */
    public final static int WILLCOPY_NO = 1;   // this java type cannot be copied
    public final static int WILLCOPY_MAYBE = 2;  // possible to copy, but may destroy data
    public final static int WILLCOPY_OK = 3;  // copy without loss of data
    // (even if the source and target types are different)

    // java type mapping
    public static final int TYPE_INTEGER = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_DOUBLE = 2;
    public static final int TYPE_DATE = 3;


    static MigLogger logger = (MigLogger) MigLogger.getLogger(GetColumnsData.class);

    
    /**
     * Creates a GetColumnsData array from the given result set,
     * which must be the result from a call to DatabaseMetaData.getColumns().
     *
     * @return Null if no records are found.
     */
    public static GetColumnsData[] createFromResultSet(ResultSet rs) throws SQLException {
    
        // Stays null when the result set has no rows, so callers get null rather than an empty
        // array.
        GetColumnsData[] array = null;
        ArrayList<GetColumnsData> list = new ArrayList<GetColumnsData>();
        GetColumnsData colData;
        int rowCount = 0;

        // retrieve list of columns
        while (rs.next()) {
            // rowCount always equals list.size(), so the array built below has exactly one slot
            // per row read.
            rowCount++;
            colData = new GetColumnsData();
            colData.tableCat = rs.getString("TABLE_CAT");
            colData.tableSchem = rs.getString("TABLE_SCHEM");
            colData.tableName = rs.getString("TABLE_NAME");
            colData.columnName = rs.getString("COLUMN_NAME");
            colData.dataType = rs.getInt("DATA_TYPE");
            colData.columnSize = rs.getInt("COLUMN_SIZE");
            colData.decimalDigits = rs.getInt("DECIMAL_DIGITS");
            colData.numPrecRadix = rs.getInt("NUM_PREC_RADIX");
            colData.nullable = rs.getInt("NULLABLE");

            list.add(colData);
        }

        // create the final array
        if (rowCount > 0) {
            array = new GetColumnsData[ rowCount ];
            for (int i = 0; i < rowCount; i++) {
                array[i] = list.get(i);
            }
        }

        return array;

    }

    
    /**
     * Appends a properly formatted table name to the given StringBuffer.
     */
    public void formatTableName(StringBuffer sb) {
        appendTableName(sb, tableCat, tableSchem, tableName);
    }


    /**
     * Appends a table name qualified by its catalog and schema to the given StringBuffer.
     */
    private static void appendTableName(StringBuffer sb, String cat, String schema, String table) {
    
        // A null catalog or schema is left out, giving "SCHEMA.TABLE" or just "TABLE" instead of a
        // leading "null.".
        if (cat != null) {
            sb.append(cat).append('.');
        }

        if (schema != null) {
            sb.append(schema).append('.');
        }

        sb.append(table);

    }


    /**
     * Returns the fully qualified name of this table.
     */
    public String formatTableName() {
        StringBuffer sb = new StringBuffer(40);
        formatTableName(sb);
        return sb.toString();
    }


    /**
     * Returns the Java type category that would best handle this column.
     * This is one of the TYPE_ choices.
     */
    public int chooseType() {
        // Types outside the cases below fall back to TYPE_INTEGER, so an unsupported column is
        // reported as an integer.
        int type = TYPE_INTEGER;     // default for unsupported types

        switch (dataType) {
            case Types.BIGINT:
            case Types.BOOLEAN:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                type = TYPE_INTEGER;
                break;

            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                type = TYPE_STRING;
                break;

            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.NUMERIC:
            case Types.REAL:
                type = TYPE_DOUBLE;
                break;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                type = TYPE_DATE;
                break;
        }

        return type;
    }


    /**
     * Gets data for this column from the current row position
     * of the passed in result set.
     * @param  rs  The result set to retrieve data from.
     * @param  i  Position to retrieve (1-based).
     * @return A Java object for passing to setInPST().
     * This will be an Integer, Long, Double, BigDecimal, String, Date, Time, Timestamp, or null.
     */
    public Object getFromResultSet(ResultSet rs, int i) throws SQLException {
        Object value = null;

        // Note that date/time conversions are by default
        // done in JVM local time.

        switch (dataType) {
            case Types.BIGINT:
                // BIGINT values are read through getLong, so they keep their full value.
                value = Long.valueOf(rs.getLong(i));
                break;

            case Types.BOOLEAN:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                value = Integer.valueOf(rs.getInt(i));
                break;

            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                value = rs.getString(i);
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                value = rs.getBigDecimal(i);
                break;

            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                value = Double.valueOf(rs.getDouble(i));
                break;

            case Types.DATE:
                value = rs.getDate(i);
                break;

            case Types.TIME:
                value = rs.getTime(i);
                break;

            case Types.TIMESTAMP:
                value = rs.getTimestamp(i);
                break;

        }

        // getInt and getDouble return 0 for SQL NULL, so wasNull() is needed to turn that 0 back
        // into null. Strings and dates already come back as null and skip this check.
        if (value != null) {
            if (rs.wasNull()) value = null;
        }

        return value;

    }


    /**
     * Sets data into the prepared statement passed in.
     * @param  value  An object as returned by getFromResultSet().
     * @param  pst  Statement to set data into.
     * @param  i  Position to set data (1-based).
     * @return true  if value was set successfully,
     *               false  if this column's value could not be set.
     */
    public boolean setInPST(Object value, PreparedStatement pst, int i)
                                             throws SQLException {

        boolean stat = true;

        // Null goes in typed with this column's own JDBC type, whatever the source column's type
        // was.
        if (value == null) {
            // assume all types support this.  replace with
            // a big switch statement if necessary...
            pst.setNull(i, dataType);
            return true;    // done
        }

        switch (dataType) {
            case Types.BIGINT:
                // The casts assume value was produced by getFromResultSet for a compatible type; a
                // mismatched object throws ClassCastException.
                pst.setLong(i, ((Number) value).longValue());
                break;

            case Types.BOOLEAN:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                pst.setInt(i, ((Number) value).intValue());
                break;

            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                pst.setString(i, (String) value);
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                pst.setBigDecimal(i, (BigDecimal) value);
                break;

            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                pst.setDouble(i, ((Double) value).doubleValue());
                break;

            case Types.DATE:
                pst.setDate(i, (Date) value);
                break;

            case Types.TIME:
                pst.setTime(i, (Time) value);
                break;

            case Types.TIMESTAMP:
                pst.setTimestamp(i, value instanceof Timestamp ? (Timestamp) value
                        : new Timestamp(((java.util.Date) value).getTime()));
                break;

            // Unsupported types leave the parameter unset and return false; the statement then
            // fails when it runs unless the caller acts on that false.
            default:
                // type not supported
                stat = false;
        }

        return stat;

    }


    /**
     * Tests for the ability to resolve the Java type
     * for this column with the java type for the other column.
     * @return  WILLCOPY_OK if this Java type can be copied to
     * the other Java type with no loss of data,
     * WILLCOPY_MAYBE if there is possible loss of data, and WILLCOPY_NO
     * if this type cannot be copied at all.
     */
    public int testCopyingToJavaType(int otherColumnType) {

        int stat = WILLCOPY_OK;

        // Identical JDBC type codes of a handled type copy as OK without further checks, even
        // when sizes or precision differ.
        if (otherColumnType == this.dataType && isHandledType(dataType)) {
            // same type handles OK
            return stat;
        }

        // From here on, every pairing not listed below is refused.
        stat = WILLCOPY_NO;

        switch (dataType) {
            case Types.BOOLEAN:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:

                switch (otherColumnType) {
                    case Types.BOOLEAN:
                    case Types.BIGINT:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                        // ok, but slight loss of precision
                        stat = WILLCOPY_MAYBE;
                        break;

                }

                break;

            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:

                switch (otherColumnType) {
                    case Types.CHAR:
                    case Types.LONGVARCHAR:
                    case Types.VARCHAR:
                        // loss of data may be possible
                        stat = WILLCOPY_MAYBE;
                        break;
                }

                break;


            case Types.DECIMAL:
            case Types.NUMERIC:
                if (otherColumnType == Types.DECIMAL || otherColumnType == Types.NUMERIC) {
                    // precision and scale of the two columns may differ
                    stat = WILLCOPY_MAYBE;
                }
                break;

            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.REAL:
                switch (otherColumnType) {
                    case Types.DOUBLE:
                    case Types.FLOAT:
                    case Types.REAL:
                        // no failure expected, but possible loss of precision
                        stat = WILLCOPY_MAYBE;
                        break;
                }
                break;

            // DATE or TIME going into TIMESTAMP is the only cross-family pairing rated OK.
            case Types.DATE:
            case Types.TIME:
                if (otherColumnType == Types.TIMESTAMP) {
                    // here we assume the copy is being made to the
                    // date portion of the timestamp
                    // if not, more detailed logic is needed
                    stat = WILLCOPY_OK;
                }
                break;
        }

        if (stat != WILLCOPY_OK) {
            wl("====source type=" + dataType + ", otherColumnType=" + otherColumnType);
        }

        return stat;

    }


    /**
     * Tests for the ability to copy from this column to another column.
     * Columns whose names differ (ignoring case) cannot be copied.
     */
    public int testCopyingToColumn(GetColumnsData gcd) {

        int stat = WILLCOPY_OK;
        // Assumes both columnName values are non-null; names are compared ignoring case, so "Id"
        // matches "ID".
        if (!columnName.equalsIgnoreCase(gcd.columnName)) {
            stat = WILLCOPY_NO;
        } else {
            // names match, test the java types
            stat = testCopyingToJavaType(gcd.dataType);
        }

        // copyTo is set only on a match, so a column that never matches keeps any target it had
        // before.
        if (stat == WILLCOPY_OK || stat == WILLCOPY_MAYBE) {
            copyTo = gcd;
        }

        return stat;

    }


    /**
     * Determines if the data from the src_gcdList can be
     * copied into the dst_gcdList table.
     * The order that the columns are matched is the same as their
     * order in the original arrays.
     * On failure, the dst_gcdList has found copy matches in the copyTo
     * field of the source columns.  It will also contain decisions
     * for the copies that failed, so only use this method for determining
     * copy ability and not for performing an actual copy.
     */
    public static boolean testCopyingToTable(GetColumnsData[] src_gcdList,
                                             GetColumnsData[] dst_gcdList) {

        boolean stat = true;

        // Source and target must have the same nonzero column count, so a target with extra
        // columns is refused even if every source column would match.
        if (src_gcdList == null) {
            wl("No source list!");
            stat = false;
        } else if (src_gcdList.length == 0) {
            wl("Source list is empty!");
            stat = false;
        } else if (dst_gcdList == null) {
            wl("No target list!");
            stat = false;
        } else if (dst_gcdList.length != src_gcdList.length) {
            wl("Source list and target list are different sizes!");
            stat = false;
        }

        if (stat) {
            GetColumnsData src;
            GetColumnsData dst;
            int istat = WILLCOPY_NO;
            boolean foundColumn;

            // non-case-sensitive name matching
            for (int i = 0; i < src_gcdList.length; i++) {
                src = src_gcdList[i];
                foundColumn = false;
                for (int j = 0; j < dst_gcdList.length; j++) {
                    dst = dst_gcdList[j];
                    istat = src.testCopyingToColumn(dst);
                    if (istat == WILLCOPY_NO) {
                        // no match here, move on
                    } else {  // OK or MAYBE
                        foundColumn = true;
                        break;
                    }
                }
                if (foundColumn == false) {
                    wl("Can't copy source column " + src.columnName);
                    break;
                } else {
                    logger.debug("Found match for source column...");                    
                }
            }


            // The result comes from istat of the last comparison made; after the break above that
            // is WILLCOPY_NO, which makes the whole table fail.
            if (istat == WILLCOPY_NO) {
                stat = false;
            } else {
                stat = true;  // OK or MAYBE
            }

        }

        return stat;

    }


    /**
     * Copies the contents of one table into another table.
     * @return true on success, false otherwise.
     * @param  src_con  Connection to the source table's database.
     * @param  src_rs  A result set previously obtained
     * with this method: con.getMetaData().getColumns()
     * @param  dst_con  Connection to the target table's database.
     * @param  dst_rs  A result set previously obtained
     * with the same method parameters as src_rs above.
     */
    public static boolean copyTableColumns(Connection src_con,
                                           ResultSet src_rs,
                                           Connection dst_con,
                                           ResultSet dst_rs) {

        boolean stat = true;
        GetColumnsData[] src_gcdList = null;
        GetColumnsData[] dst_gcdList = null;

        try {
            wl("getting source gcd array");
            src_gcdList = createFromResultSet(src_rs);
            wl("getting target gcd array");
            dst_gcdList = createFromResultSet(dst_rs);
        } catch (SQLException sqle) {
            stat = false;
        }

        if (stat) {
            // source and target metadata arrays obtained OK

            // test that we can copy the contents from the source table
            // to the target table.
            wl("testing copy ability");
            stat = testCopyingToTable(src_gcdList, dst_gcdList);
        }

        if (stat) {
            wl("");
            wl("");
            wl("  ** ABLE TO COPY **");
            wl("");
            wl("");
        }

        if (stat) {
            // can copy, starting to perform copy
            wl("matching source and target columns");
            // Reorders the targets so orderedTargets[i] is the target of src_gcdList[i], which lines up
            // SELECT positions with INSERT positions.
            GetColumnsData[] orderedTargets = new GetColumnsData[dst_gcdList.length];
            for (int i = 0; i < src_gcdList.length; i++) {
                orderedTargets[i] = src_gcdList[i].copyTo;
            }
            dst_gcdList = orderedTargets;
        }

        String querySQL = null;
        String insertSQL = null;
        String sourceTable = "";
        String targetTable = "";
        StringBuffer sb;

        if (stat) {
            wl("creating sql");
            sb = new StringBuffer("SELECT ");
            for (int i = 0; i < src_gcdList.length; i++) {
                sb.append(src_gcdList[i].columnName).append(", ");
            }
            // set last comma to a space
            sb.setCharAt(sb.length() - 2, ' ');
            sb.append("FROM ");

            // The table name comes from the first column's metadata, since every row of getColumns
            // describes the same table.
            GetColumnsData gcd = src_gcdList[0];
            gcd.formatTableName(sb);
            sourceTable = gcd.formatTableName();
            querySQL = sb.toString();
        }

        if (stat) {
            sb = new StringBuffer("INSERT INTO ");
            // Built from dst_gcdList after reordering; for two columns this gives "INSERT INTO T
            // (A, B) VALUES (?, ?)".
            dst_gcdList[0].formatTableName(sb);
            targetTable = dst_gcdList[0].formatTableName();
            sb.append(" (");
            for (int i = 0; i < dst_gcdList.length; i++) {
                sb.append(dst_gcdList[i].columnName).append(", ");
            }
            // set last comma to right paren
            sb.setCharAt(sb.length() - 2, ')');
            sb.append(" VALUES (");
            for (int i = 0; i < dst_gcdList.length; i++) {
                sb.append("?, ");
            }
            // set last comma to right paren
            sb.setCharAt(sb.length() - 2, ')');
            insertSQL = sb.toString();
        }

        Statement query_st = null;
        ResultSet query_rs = null;
        PreparedStatement insert_pst = null;
        Object value = null;
        int rowsCopied = 0;

        if (stat) {
            wl("starting table copy");

            try {

                query_st = src_con.createStatement();
                query_rs = query_st.executeQuery(querySQL);

                insert_pst = dst_con.prepareStatement(insertSQL);
                // Autocommit is turned off so that the whole table commits at once or is rolled
                // back as one unit on error.
                dst_con.setAutoCommit(false);


                while (query_rs.next()) {

                    for (int i = 0; i < src_gcdList.length; i++) {
                        value = src_gcdList[i].getFromResultSet(query_rs, i + 1);
                        // The value is written through the target column's type, so setInPST casts
                        // an object that was built for the source type.
                        dst_gcdList[i].setInPST(value, insert_pst, i + 1);
                    }
                    insert_pst.executeUpdate();
                    rowsCopied++;
                }


                dst_con.commit();
                dst_con.setAutoCommit(true);  // leave OK connection in-tact


                wl("Copied " + rowsCopied + " rows from "
                             + sourceTable + " to " + targetTable);

            } catch (SQLException sqle) {
                // Rolls back rows already inserted by this call. Autocommit is not switched back
                // on along this path.
                ServerUtils.rollbackTransaction(dst_con);
                logger.error("Exception in method copyTableColumns(). Cause: " + sqle.getMessage(), sqle);
                wl(sqle.getMessage());
                stat = false;
            } finally {
                // close open objects
                ServerUtils.closeStatement(query_st, query_rs);
                ServerUtils.closeStatement(insert_pst, null);

            }

        }

        wl("Table copy finished, stat=" + stat);

        return stat;

    }


    /**
     * Formats a fully qualified table name given its components.
     */
    protected static String formatTName(String cat, String schema, String table) {
        StringBuffer sb = new StringBuffer(40);
        appendTableName(sb, cat, schema, table);
        return sb.toString();
    }


    /**
     * Copies a table from one datasource to another.
     * The target table must exist before calling this function.
     * @return true  on successful copy, false otherwise.
     */
    public static boolean copyTable(Connection con1, String cat1,
                                    String schema1, String table1, Connection con2,
                                    String cat2, String schema2, String table2) {

        ResultSet rs1 = null;
        ResultSet rs2 = null;
        boolean stat = true;

        try {
            String fqName = formatTName(cat1, schema1, table1);
            wl("Getting metadata for " + fqName);
            // Passing null as the column pattern returns all columns of the table.
            rs1 = con1.getMetaData().getColumns(cat1, schema1, table1, null);

            fqName = formatTName(cat2, schema2, table2);
            wl("Getting metadata for " + fqName);
            rs2 = con2.getMetaData().getColumns(cat2, schema2, table2, null);

            stat = copyTableColumns(con1, rs1, con2, rs2);

        } catch (SQLException sqle) {
            logger.error("Exception in method copyTableColumns(). Cause: " + sqle.getMessage(), sqle);
            wl(sqle.getMessage());
            stat = false;
        } finally {
            ServerUtils.closeStatement(null, rs1);
            ServerUtils.closeStatement(null, rs2);
        }

        return stat;

    }


    /**
     * Returns true if getFromResultSet and setInPST handle the given JDBC type.
     */
    private static boolean isHandledType(int type) {
        switch (type) {
            case Types.BIGINT:
            case Types.BOOLEAN:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return true;
            default:
                return false;
        }
    }


    /**
     * Prints a line of text and moves to the next line down.
     */
    public static void wl(String msg) {
        System.out.println(msg);
    }


    /**
     * Prompts the user to enter a line of text.
     * If promptMsg is not null, will display it and move down a line
     * before prompting.  Otherwise, will not display a prompt message or
     * move to the next line.  The trimmed line entered is returned.
     * Keeps reprompting while reading the input fails.
     */
    public static String prompt(String promptMsg) {

        boolean reprompt = true;
        String response = "";

        // Each pass reads from the shared reader on System.in. At end of input readLine returns
        // null, and trim() then throws NullPointerException, which this loop does not catch.
        while (reprompt) {
            if (promptMsg != null) {
                wl("");
                wl(promptMsg + " ");
            }

            BufferedReader br = Prompter.stdinReader;
            try {
                response = br.readLine().trim();
                reprompt = false;
            } catch (IOException ioe) {
                wl("Input error.  Please try again.");
                reprompt = true;
                response = "";
            }
        }

        return response;

    }


    /**
     * Returns the case-sensitive name of a catalog
     * contained in the given connection.
     */
    public static String matchCatalog(Connection con, String origCat) {
        String cat = null;

        try {
            String[] catalogChoices
                    = CachedDbmd.getCatalogs(con.getMetaData());
            if (catalogChoices != null) {
                for (int i = 0; i < catalogChoices.length; i++) {
                    // Returns null when no catalog matches, and the caller then passes that null
                    // on as "any catalog".
                    if (catalogChoices[i].equalsIgnoreCase(origCat)) {
                        cat = catalogChoices[i];
                        break;
                    }
                }
            }
        } catch (SQLException sqle) {
            wl(sqle.getMessage());
        }

        return cat;
    }


    /**
     * Returns the case-sensitive name of a schema
     * contained in the given connection.
     */
    public static String matchSchema(Connection con, String origSchema) {
        String schema = null;

        try {
            String[] schemaChoices
                    = CachedDbmd.getSchemas(con.getMetaData());
            if (schemaChoices != null) {
                for (int i = 0; i < schemaChoices.length; i++) {
                    if (schemaChoices[i].equalsIgnoreCase(origSchema)) {
                        schema = schemaChoices[i];
                        break;
                    }
                }
            }
        } catch (SQLException sqle) {
            wl(sqle.getMessage());
        }

        return schema;
    }


    /**
     * Tries to match a table in the given schema.
     * @return  The case-sensitive table name, or null if
     * a match could not be found.
     */
    public static String matchTable(Connection con, String cat,
                                    String schema, String origTable) {
        String table = null;
        String tblName = null;

        try {
            // get all tables
            ResultSet rs = con.getMetaData().getColumns(cat, schema, null, null);
            while (rs.next()) {
                tblName = rs.getString("TABLE_NAME");
                if (tblName != null) {
                    if (tblName.equalsIgnoreCase(origTable)) {
                        table = tblName;
                        break;
                    }
                }
            }
        } catch (SQLException sqle) {
            wl(sqle.getMessage());
        }

        return table;
    }


    /**
     * Program entry point.
     * Prompts for all required connection data and table
     * names, and attempts to copy a table from one
     * WebLogic data source to a table with the same name
     * in a different data source.
     */
    public static void main(String[] args) {

        wl("This tool copies tables from one WebLogic datasource to another.");
        wl("You must create the tables in the target system.  The table names");
        wl("and column names must match.");

        String srcJNDI = prompt("Source JNDI datasource?");
        String dstJNDI = prompt("Target JNDI datasource?");

        String hostname = "localhost";
        String portStr = prompt("Weblogic port on localhost? (default is 7001)");
        int port = 7001;
        // An empty or non-numeric reply leaves the port at 7001.
        if (!portStr.equals("")) {
            try {
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException nfe) {}
        }

        String username = prompt("WebLogic username?");
        String password = prompt("WebLogic password?");

        // just in case the classpath does not contain weblogic.jar,
        // try to append it to the classpath of the running program
        String jarDefault = "C:\\bea\\weblogic81\\server\\lib\\weblogic.jar";
        wl("");
        wl("The default location for the weblogic.jar file is:");
        wl(jarDefault);
        String jarPath =
                prompt("WebLogic jar location? An empty response uses the default.");
        if (jarPath.equals("")) jarPath = jarDefault;
        // Puts the jar on the classpath before connectWeblogic is called, so the WebLogic client
        // classes can be loaded.
        File jarFile = new File(FileUtil.sanitizeFileName(jarPath));
        ServerUtils.addJarToClassPath(jarFile);


        wl("");
        wl("Connecting to source datasource: " + srcJNDI);
        DataSource ds1 = ServerUtils.connectWeblogic(hostname, port, srcJNDI,
                username, password);
        if (ds1 == null) {
            wl("Failed to connect to " + srcJNDI);
            return;
        }

        wl("Connecting to target datasource: " + dstJNDI);
        DataSource ds2 = ServerUtils.connectWeblogic(hostname, port, dstJNDI,
                username, password);
        if (ds2 == null) {
            wl("Failed to connect to " + dstJNDI);
            return;
        }

        Connection con1 = null;
        Connection con2 = null;
        boolean stat = true;

        wl("Getting connections from datasources...");

        try {
            con1 = ds1.getConnection();
            con2 = ds2.getConnection();
        } catch (SQLException sqle) {
            stat = false;
            logger.error("Exception in method copyTableColumns(). Cause: " + sqle.getMessage(), sqle);
            wl(sqle.getMessage());
        }

        if (stat == false) {
            wl("Error while connecting to datasources.  Aborting.");
            return;
        } else {
            wl("Connections established.");
        }


        String cat1 = null;
        String cat2 = null;
        String schema1 = null;
        String schema2 = null;

        cat1 = prompt("Catalog for source tables?");
        // An empty reply becomes null, meaning no catalog filter. A non-empty reply that matches
        // nothing also becomes null.
        if (cat1.equals("")) {
            cat1 = null;
        } else {
            cat1 = matchCatalog(con1, cat1);
        }

        schema1 = prompt("Schema for source tables?");
        if (schema1.equals("")) {
            schema1 = null;
        } else {
            schema1 = matchSchema(con1, schema1);
        }

        cat2 = prompt("Catalog for target tables?");
        if (cat2.equals("")) {
            cat2 = null;
        } else {
            cat2 = matchCatalog(con2, cat2);
        }

        schema2 = prompt("Schema for target tables?");
        if (schema2.equals("")) {
            schema2 = null;
        } else {
            schema2 = matchSchema(con2, schema2);
        }


        ArrayList<String> tableList = new ArrayList<String>();
        String tableName = null;

        wl("Please enter the table names to copy, one per line.");
        wl("Entering an empty line will end the list.  You should paste");
        wl("the list here from a text file.");

        while (true) {
            // A null prompt prints nothing, so a pasted list is read one line at a time; the first
            // blank line ends the list.
            tableName = prompt(null);
            if (tableName.equals("")) {
                if (tableList.size() == 0) {
                    wl("No tables were entered.  Aborting.");
                    return;
                } else {
                    break;  // start working
                }
            }

            tableList.add(tableName);
        }


        String[] tables = new String[tableList.size()];
        tableList.toArray(tables);

        // execute the list
        copyTableArray(tables, con1, cat1, schema1, con2, cat2, schema2);

        wl("Closing datasources...");

        try {
            if (con1 != null && con1.isClosed() == false) con1.close();
        } catch (Exception e) {
        	logger.error("Exception occurred. Cause: " + e.getMessage(), e);
        	wl(e.getMessage());
        }

        try {
            if (con2 != null && con2.isClosed() == false) con2.close();
        } catch (Exception e) {
        	logger.error("Exception ocurred. Cause: " + e.getMessage(), e);
        	wl(e.getMessage());
        }

    }


    /**
     * Attempts to copy the source table names in the tables array
     * to target table names of the same name from one schema to another.
     */
    public static void copyTableArray(String[] tables,
                                      Connection con1, String cat1,
                                      String schema1, Connection con2,
                                      String cat2, String schema2) {
        String tableStr;
        String table1 = null;
        String table2 = null;
        boolean deleteTables = true;
        Statement st = null;
        String fqName = null;

        String response = "";
        // Asks again until the reply is exactly "y" or "n", lowercase.
        while (response.equals("y") == false
                && response.equals("n") == false) {

            response = prompt(
                    "Delete target table contents before copy? y or n:");

        }
        if (response.equals("y")) {
            deleteTables = true;
        } else {
            deleteTables = false;
        }


        for (int i = 0; i < tables.length; i++) {
            tableStr = tables[i];

            // Convert table names to properly cased table names
            wl("Getting case-sensitive table name for " + tableStr + "...");
            wl("Source...");
            table1 = matchTable(con1, cat1, schema1, tableStr);
            wl("Target...");
            table2 = matchTable(con2, cat2, schema2, tableStr);
            wl("");

            if (deleteTables) {
                // purge target table
                try {

                    // One Statement is reused for every DELETE and is closed once after the loop.
                    if (st == null) st = con2.createStatement();

                    // If matchTable returned null, the name ends in "null" and the DELETE fails;
                    // the failure is only printed.
                    fqName = formatTName(cat2, schema2, table2);
                    wl("Deleting current contents of table " + fqName);
                    st.execute("DELETE FROM " + fqName);

                } catch (SQLException sqle) {
                    wl(sqle.getMessage());
                }
            }


            wl("Copying table " + table1 + " to table " + table2);
            copyTable(con1, cat1, schema1, table1, con2, cat2, schema2, table2);

        }

        ServerUtils.closeStatement(st, null);

        wl("Done.");

    }
    
	/**
     * Creates a GetColumnsData array from the given result set meta data object,
     * @return Null if no records are found.
     */
	public static GetColumnsData[] fetchMedataData(ResultSetMetaData rsMetaData) throws SQLException {

		GetColumnsData[] array = null;
		ArrayList<GetColumnsData> list = new ArrayList<GetColumnsData>();
		GetColumnsData colData;
		int rowCount = 0;
		// Column positions in ResultSetMetaData start at 1, so the loop runs from 1 to
		// getColumnCount() inclusive.
		int COLUMN_COUNT = rsMetaData.getColumnCount();

		// retrieve list of columns and their JDBC data type
		for (int i = 1; i <= COLUMN_COUNT; i++) {
			colData = new GetColumnsData();
			rowCount++;
			colData.columnName = rsMetaData.getColumnName(i);
			colData.dataType = rsMetaData.getColumnType(i);

			DisplayMessage.print(
					"INFO : Column Name: " + colData.columnName + " has actual JDBCType : " +  colData.dataType);

			list.add(colData);
		}

		// create the final array
		if (rowCount > 0) {
			array = new GetColumnsData[rowCount];
			for (int i = 0; i < rowCount; i++) {
				array[i] = list.get(i);
			}
		} else {
			logger.error("unable to fetch metdata");
		}
		return array;
	}

}
