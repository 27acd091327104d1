package com.galrotor.migration.common;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Level;

/**
 * 
 * This class is used to cache some of the database metadata that we care about.  
 */
public class CachedDbmd
{

    /* init logger */
    static MigLogger logger = (MigLogger) MigLogger.getLogger(CachedDbmd.class);

    // database-specific stuff
    public boolean supportsTransactions;
    public boolean supportsBatchUpdates;
    public boolean supportsAlterTableWithAddColumn;
    public boolean supportsAlterTableWithDropColumn;
    public String catalogSeparator;
    public boolean catalogAtStart;
    public boolean supportsCatalogsInTableDefinitions;
    public boolean supportsCatalogsInDataManipulation;
    public boolean supportsSchemasInDataManipulation;
    public boolean supportsSchemasInTableDefinitions;
    boolean storesLowerCaseIdentifiers;
    boolean storesMixedCaseIdentifiers;
    boolean storesUpperCaseIdentifiers;
    public boolean supportsMixedCaseIdentifiers;
    String dbTimestampType;

    /**
     * This method caches the metadata of the database and its timestamp data type.
     * 
     * @param dbmd
     *            The DatabaseMetaData reference
     */
    public void setData (DatabaseMetaData dbmd)
    {
        // Every flag is read in a single try block, so one failing call skips all the reads after
        // it.
        try
        {
            // get the catalog separator
            catalogSeparator = dbmd.getCatalogSeparator();
            // find out if catalog appears at start of qualified table name
            catalogAtStart = dbmd.isCatalogAtStart();
            storesLowerCaseIdentifiers = dbmd.storesLowerCaseIdentifiers();
            storesMixedCaseIdentifiers = dbmd.storesMixedCaseIdentifiers();
            storesUpperCaseIdentifiers = dbmd.storesUpperCaseIdentifiers();
            supportsAlterTableWithAddColumn = dbmd.supportsAlterTableWithAddColumn();
            supportsAlterTableWithDropColumn = dbmd.supportsAlterTableWithDropColumn();
            supportsBatchUpdates = dbmd.supportsBatchUpdates();
            supportsCatalogsInDataManipulation = dbmd.supportsCatalogsInDataManipulation();
            supportsCatalogsInTableDefinitions = dbmd.supportsCatalogsInTableDefinitions();
            supportsMixedCaseIdentifiers = dbmd.supportsMixedCaseIdentifiers();
            supportsSchemasInDataManipulation = dbmd.supportsSchemasInDataManipulation();
            supportsSchemasInTableDefinitions = dbmd.supportsSchemasInTableDefinitions();
            supportsTransactions = dbmd.supportsTransactions();
        }
        catch (SQLException sqle)
        {
            logger.l7dlog(Level.ERROR, "failedToRetrieveMetadata", sqle);
        }
        // This runs even when the metadata calls above throw, so the timestamp type is still
        // resolved. Any flag not read before the exception keeps its prior value, which is false
        // on a new instance.
        setDatatypeInfo(dbmd);

    }

    /**
     * This method returns a String array with all of the catalogs in the specified database
     * 
     * @param dbmd
     *            The DatabaseMetaData reference for the source database.
     * @return array of String objects, or null
     */
    public static String[] getCatalogs (DatabaseMetaData dbmd)
    {
        String[] catalogs = null;
        ArrayList<String> list = new ArrayList<String>();
        ResultSet rs = null;

        try
        {
            rs = dbmd.getCatalogs();
            int colIdx = rs.findColumn("TABLE_CAT");
            while (rs.next())
            {
                list.add(rs.getString(colIdx));
            }
        }
        catch (SQLException sqle)
        {
            // Any SQLException makes the method return null rather than a partial list, so callers
            // must tell null apart from an empty array. The result set is not closed on this path.
            return null;
        }
        // The result set is closed only after the whole read succeeds.
        ServerUtils.closeStatement(null, rs);
        int size = list.size();
        catalogs = new String[size];
        for (int i = 0; i < size; i++)
        {
            catalogs[i] = list.get(i);
        }
        return catalogs;
    }

    /**
     * This function retrieves a list of schemas from a database, using the database metadata.
     * 
     * @param dbmd
     *            The DatabaseMetaData reference for the database we will query.
     * @return String array containing the schema names, or null if they could not be retrieved.
     */
    public static String[] getSchemas (DatabaseMetaData dbmd)
    {
        String[] schemas = null;
        ArrayList<String> list = new ArrayList<String>();
        ResultSet rs = null;

        try
        {
            // The result follows the same contract as getCatalogs: null on failure, and an empty
            // array when the database reports no schemas.
            rs = dbmd.getSchemas();
            int colIdx = rs.findColumn("TABLE_SCHEM");
            while (rs.next())
            {
                list.add(rs.getString(colIdx));
            }

        }
        catch (SQLException sqle)
        {
            logger.l7dlog(Level.ERROR, "failedToGetSchemaList", null);
            // something is wrong with this database.
            return null;
        }
        ServerUtils.closeStatement(null, rs);
        int size = list.size();
        schemas = new String[size];
        for (int i = 0; i < size; i++)
        {
            schemas[i] = list.get(i);
        }
        return schemas;
    }

    /*
     * Utility methods
     */

    /**
     * This method retrieves the timestamp data type name for the database.
     * 
     * @param dbmd
     *            The DatabaseMetaData reference for the database we will query.
     */
    protected void setDatatypeInfo (DatabaseMetaData dbmd)
    {
        ResultSet rs = null;
        try
        {
            logger.l7dlog(Level.INFO, "gettingDbmdTypeInfo", null);
            rs = dbmd.getTypeInfo();
        }
        catch (SQLException sqle)
        {
            logger.l7dlog(Level.ERROR, "failedToGetDbmdTypeInfo", sqle);
            // This default is set here as well as below, so dbTimestampType is never left null
            // when getTypeInfo throws.
            this.dbTimestampType = "datetime";
        }
        String typeName = null;
        // if we didn't get a result set from the first query, we won't come in here
        if (rs != null)
        {
            try
            {
                logger.l7dlog(Level.DEBUG, "findingTimestamp", null);
                // Only the first row with DATA_TYPE equal to Types.TIMESTAMP and a non-empty
                // TYPE_NAME is used; a matching row with a null or empty name is skipped and the
                // scan continues.
                while (rs.next())
                {
                    if (rs.getInt("DATA_TYPE") == Types.TIMESTAMP)
                    {
                        typeName = rs.getString("TYPE_NAME");
                        if ((typeName != null) && (typeName.length() != 0))
                        {
                            logger.l7dlog(Level.DEBUG, "usingTimestampType", new Object[] {typeName}, null);
                            this.dbTimestampType = typeName;
                            break;
                        }
                    }
                }
            }
            catch (SQLException sqle)
            {
                logger.l7dlog(Level.ERROR, "failedToGetTimestampType", sqle);
            }
            ServerUtils.closeStatement(null, rs);
        }
        // just setting a default value.
        if (typeName == null)
        {
            logger.l7dlog(Level.INFO, "noTypeInfoFoundUsingDefault", null);
            this.dbTimestampType = "datetime";
        }
    }

    /**
     * This method returns the data type to use for creating timestamp columns.
     * 
     * @return The data type name
     */
    public String getTimestampType ()
    {
        return this.dbTimestampType;
    }

    /**
     * This method returns a qualified table name
     * 
     * @param table
     *            The bare table name
     * @param catalog
     *            The database name, or null
     * @param schema
     *            The schema name, or null
     * @param forTableDef
     *            true if the table is being used in an elements like CREATE TABLE, INSERT INTO, etc.
     * @param alterCase
     *            true if case of string is to be altered for diff Oracle
     * @return A table name with catalog and/or schema properly specified in accordance with the meta data.
     */
    public String formatQualifiedTableName (String table, String catalog, String schema, boolean forTableDef,
            boolean alterCase)
    {
        String formattedName = "";
        String catName = catalog;
        String schemaName = schema;

        // if the database does not support catalogs in
        // table definitions and we are in an elements like
        // CREATE TABLE, DROP TABLE, ALTER TABLE
        //
        if (forTableDef)
        {
            if (!supportsCatalogsInTableDefinitions)
            {
                catName = null;
            }
            // if the database does not support schemas in
            // table definitions and we are in an elements like
            // CREATE TABLE, DROP TABLE, ALTER TABLE
            //
            if (!supportsSchemasInTableDefinitions)
            {
                schemaName = null;
            }
        }
        else
        {
            // if the database does not support catalogs in
            // data manipulation sql (e.g. select, insert)
            if (!supportsCatalogsInDataManipulation)
            {
                catName = null;
            }

            // if the database does not support schemas in
            // data manipulation sql (e.g. select, insert)
            if (!supportsSchemasInDataManipulation)
            {
                schemaName = null;
            }
        }

        // With the catalog at the start, the name takes the form catalog + separator + schema +
        // "." + table. For example, catalog "db", separator "." and schema "dbo" give "db.dbo.t1".
        // Otherwise the form is schema + "." + table + separator + catalog, so with separator "@"
        // that becomes "dbo.t1@db".
        if (catalogAtStart)
        {
            if (catName != null)
                formattedName = catName + this.catalogSeparator;
            if (schemaName != null)
                formattedName = formattedName + schemaName + ".";

            formattedName = formattedName + table;
        }
        else
        {
            if (schemaName != null)
                formattedName = schemaName + ".";

            formattedName = formattedName + table;

            if (catName != null)
                formattedName = formattedName + this.catalogSeparator + catName;
        }
        // if we should alter case
        if (alterCase)
        {
            formattedName = alterTableColumnCase(formattedName);
        }
        return formattedName;
    }

    /**
     * This method returns a qualified column name
     * 
     * @param table
     *            The bare table name
     * @param column
     *            The bare column name
     * @param catalog
     *            The database name, or null
     * @param schema
     *            The schema name, or null
     * @param alterCase
     *            true if the case of the string is to be altered for Oracle
     * @return A column name with catalog and/or schema properly specified in accordance with the meta data.
     */
    public String formatQualifiedColumnName (String table, String column, String catalog, String schema,
            boolean alterCase)
    {
        String colName = column;
        if (alterCase)
        {
            colName = alterTableColumnCase(column);
        }

        String formattedName;
        // The table qualifier is added only when the catalog comes at the start. Otherwise the
        // bare column name is returned and table, catalog and schema are ignored.
        if (catalogAtStart)
        {
            // This always uses data-manipulation rules (forTableDef false). With alterCase true,
            // the column name and the qualified table name are each case-altered separately.
            formattedName = formatQualifiedTableName(table, catalog, schema, false, alterCase);
            formattedName += "." + colName;
        }
        else
        {
            formattedName = colName;
        }

        return formattedName;
    }

    /**
     * This method changes the case of table or column name
     * 
     * @param origName
     *            a string containing a table or column name
     * @return the altered table or column name
     */
    public String alterTableColumnCase (String origName)
    {
        String alteredName = origName;
        // The name changes only when mixed case is not supported. Upper case wins if the database
        // reports both upper and lower storage. When neither is reported, the name is returned
        // unchanged.
        if (!supportsMixedCaseIdentifiers)
        {
            if (storesUpperCaseIdentifiers)
            {
                alteredName = origName.toUpperCase();
            }
            else if (this.storesLowerCaseIdentifiers)
            {
                alteredName = origName.toLowerCase();
            }

        }
        return alteredName;
    }

    /**
     * This method changes the case of table or column name
     * 
     * @param origNames
     *            a string array containing a table or column name
     * @return the altered table or column name
     */
    public String[] alterTableColumnCase (String[] origNames)
    {
        // When no case change applies, the same array object is returned rather than a copy. Null
        // elements or a null array throw here once a conversion happens.
        String[] alteredNames = origNames;
        if (!supportsMixedCaseIdentifiers)
        {
            if (storesUpperCaseIdentifiers)
            {
                alteredNames = new String[origNames.length];
                for (int i = 0; i < origNames.length; i++)
                {
                    alteredNames[i] = origNames[i].toUpperCase();
                }
            }
            else if (this.storesLowerCaseIdentifiers)
            {
                alteredNames = new String[origNames.length];
                for (int i = 0; i < origNames.length; i++)
                {
                    alteredNames[i] = origNames[i].toLowerCase();
                }
            }

        }
        return alteredNames;
    }
}
