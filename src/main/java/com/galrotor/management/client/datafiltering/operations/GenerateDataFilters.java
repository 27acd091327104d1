package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.exceptions.OperationFailureException;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSExceptionEnum;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class GenerateDataFilters extends Operation {

    /*
     * IMPLEMENTATION NOTES:
     * 
     * This class constructs and executes a SQL query and generates data
     * filters from the result set. The query is made up of three parts:
     * SELECT, FROM and WHERE.
     * 
     * 1. SELECT:
     * 
     * The SELECT clause asks for the DISTINCT values of the 'profile fields'
     * (the 'profileFields' instance variable), each written as
     * tableName.physicalFieldName.
     *  
     * 2. WHERE:
     * 
     * The WHERE clause is built from the 'fixed fields' (the 'fixedFields'
     * instance variable). Each fixed field relates a column of the table to
     * an expression, written as tableName.physicalFieldName=expression and
     * joined with AND. The expression is quoted when the type of the
     * associated logical field is String. For example:
     * 
     *      fixedFields = [ [ GenderField, Gender, M ] ]
     *      
     * gives WHERE DemoTable.Gender='M' when GenderField is a String field.
     * When there are no fixed fields, no WHERE clause is added.
     *       
     * 3. FROM:
     * 
     * The string ' from ' followed by the table name.
     * 
     * One data filter is then created for each row of the result without a
     * NULL profile value: it holds
     * a constraint for every fixed field and one for every profile field
     * value of that row.
     */

    /*****************************************************************
     * INPUT PROPERTIES
     *****************************************************************/

    /*
     * Holds the name of the DataConfiguration object associated with 
     * the data filters added by this operation.
     */
    private String configurationName;

    /**
    * Contains a list of the FixedField objects that make up this instance's 
    * fixed fields.
    */
    private ArrayList fixedFields = new ArrayList();

    /**
    * Contains a list of the ProfileField objects that make up this instance's 
    * profile fields.
    */
    private ArrayList profileFields = new ArrayList();

    /**
    * A String containing the name of the database table in the JDBC source 
    * over which the queries for distinct field values are made.
    */
    private String tableName;

    /**
    * A String containing the URL corresponding to the database table 
    * over which the queries for distinct field values are made.
    */
    private String jdbcUrl;

    /**
    * A String containing the JDBC driver class to use for querying.
    */
    private String jdbcDriverClass;

    /**
    * A list of the class path entries for the JDBC driver to use for 
    * querying.
    */
    private ArrayList jdbcDriverClassPath;

    /**
    * A String containing the login id to use when querying.
    */
    private String jdbcUser;

    /**
    * A String containing the password to use for querying.
    */
    private String jdbcPassword;

    /*
     * The static Logger object used for logging in this class.
     */
    private static Logger logger = Logger.getLogger(
        GenerateDataFilters.class.getName());

    /**
    * A static class to hold a field mapping where the name of the field in 
    * the logical schema maps to the name of the field in the physical 
    * schema.
    */
    public static class ProfileField {
        private String logicalFieldName;
        private String physicalFieldName;

        public String getLogicalFieldName() {
            return logicalFieldName;
        }

        public void setLogicalFieldName(String logicalFieldName){
            this.logicalFieldName = logicalFieldName;
        }

        public String getPhysicalFieldName() {
            return physicalFieldName;
        }

        public void setPhysicalFieldName(String physicalFieldName){
            this.physicalFieldName = physicalFieldName;
        }
    }

    /**
    * A static class to hold a WHERE value mapping where the name of the 
    * field in the logical schema maps to a WHERE clause value.
    */
    public static class FixedField extends ProfileField {
        private String expression;

        public String getExpression() {
            return expression;
        }

        public void setExpression(String expression){
            this.expression = expression;
        }
    }

    // ===============
    // METHODS
    // ===============

    /**
    * Main method that executes this operation. It queries the distinct
    * profile field values and adds one data filter per result row (none for
    * a row with a NULL profile value).
    */
    public void execute(DfInterface df) throws OperationFailureException, AMSCheckedException {
        // Get the logical field names and objects from the consumer
        HashMap logicalFieldMap = getLogicalFields(df);
        DataConfiguration dataConfiguration =
            df.getDataConfigurationByName(configurationName);

        // Construct and execute the query to collect the distinct values
        String selectClause = constructSelectClause();
        String whereClause = constructWhereClause(logicalFieldMap);
        String sql = constructSql(selectClause, whereClause);
        HashMap fieldValueCollections = queryForDistinctValues(sql);

        // Turn results into data filters
        createDataFilters(
            df, fieldValueCollections, logicalFieldMap, dataConfiguration
        );
    }

    /**
    * Accessor for the configurationName field.
    *
    * @return A String containing the name of the data configuration.
    */
    public String getConfigurationName() {
        return configurationName;
    }

    /**
    * Mutator for the configurationName field.
    *
    * @param configurationName A String containing the name of the data 
    * configuration.
    */
    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public ArrayList getFixedFields() {
        return fixedFields;
    }

    public void setFixedFields(ArrayList fixedFields) {
        this.fixedFields = fixedFields;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public ArrayList getProfileFields() {
        return profileFields;
    }

    public void setProfileFields(ArrayList profileFields) {
        this.profileFields = profileFields;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getJdbcDriverClass() {
        return jdbcDriverClass;
    }

    public void setJdbcDriverClass(String jdbcDriverClass) {
        this.jdbcDriverClass = jdbcDriverClass;
    }

    public ArrayList getJdbcDriverClassPath() {
        return jdbcDriverClassPath;
    }

    public void setJdbcDriverClassPath(ArrayList jdbcDriverClassPath) {
        this.jdbcDriverClassPath = jdbcDriverClassPath;
    }

    // Convenience overload that converts a String[] into an ArrayList of
    // Strings for the above setter method.
    public void setJdbcDriverClassPath(String[] jdbcDriverClassPath) {

        ArrayList result = new ArrayList();

        for(int i = 0; i < jdbcDriverClassPath.length; i++) {
            result.add(jdbcDriverClassPath[i]);
        }

        this.jdbcDriverClassPath = result;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    public String getJdbcUser() {
        return jdbcUser;
    }

    public void setJdbcUser(String jdbcUser) {
        this.jdbcUser = jdbcUser;
    }

    /**
    * Gets a HashMap whose keys are the lower-cased names of the logical
    * fields and whose values are the corresponding DataFiltering data model
    * objects. All the logical field names that will be used in this
    * operation are included in the map (fixed fields and profile fields).
    */
    private HashMap getLogicalFields(DfInterface df) throws OperationFailureException, AMSCheckedException {

        ArrayList logicalFieldNames = new ArrayList();

        if (fixedFields == null) {
            fixedFields = new ArrayList();
        }
        if (profileFields == null) {
            profileFields = new ArrayList();
        }

        for (int i = 0; i < fixedFields.size(); i++) {
            FixedField fixedFieldConstraint = (FixedField) fixedFields.get(i);
            logicalFieldNames.add(fixedFieldConstraint.getLogicalFieldName());
        }

        for (int i = 0; i < profileFields.size(); i++) {
            ProfileField profileField = (ProfileField) profileFields.get(i);
            logicalFieldNames.add(profileField.getLogicalFieldName());
        }

        // Fetch the logical fields by name
        ArrayList logicalFields = df.getLogicalFieldsByName(logicalFieldNames);

        // Represent the list as a hash map for ease of lookup
        HashMap logicalFieldMap = new HashMap();
        for (int i = 0; i < logicalFields.size(); i++) {
            LogicalField logicalField = (LogicalField) logicalFields.get(i);
            logicalFieldMap.put(logicalField.getName().toLowerCase(), logicalField);
        }

        return logicalFieldMap;
    }

    /**
    * Constructs the SELECT clause for the query being executed. 
    */
    private String constructSelectClause() throws OperationFailureException {

        StringBuffer buffer = new StringBuffer();

        buffer.append("SELECT DISTINCT ");
        for (int i = 0; i < profileFields.size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            ProfileField profileField = (ProfileField) profileFields.get(i);
            buffer.append(tableName);
            buffer.append(".");
            buffer.append(profileField.getPhysicalFieldName());
        }

        return buffer.toString();
    }

    /**
    * Constructs the WHERE clause for the query being executed.
    */
    private String constructWhereClause(HashMap logicalFieldMap) throws OperationFailureException {

        if (fixedFields.size() == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        buffer.append("WHERE ");
        for (int i = 0; i < fixedFields.size(); i++) {
            if (i > 0) {
                buffer.append(" AND ");
            }

            FixedField fixedField = (FixedField) fixedFields.get(i);
            LogicalField logicalField = (LogicalField) logicalFieldMap.get(
                fixedField.getLogicalFieldName().toLowerCase());

            boolean quoteValue = logicalField.getType()
                .equals(String.class.getName());
            String expression = fixedField.getExpression();
            // Escape quotes so the value cannot end the string literal
            if (quoteValue && expression != null) {
                expression = expression.replace("'", "''");
            }
            buffer.append(tableName);
            buffer.append(".");
            buffer.append(fixedField.getPhysicalFieldName());
            buffer.append("=");
            if (quoteValue) {
                buffer.append("'");
            }
            buffer.append(expression);
            if (quoteValue) {
                buffer.append("'");
            }
        }

        return buffer.toString();
    }

    /**
    * Constructs the SQL query that will be used to retrieve the distinct field
    * values from the database.
    */
    private String constructSql(String selectClause, String whereClause) throws OperationFailureException {

        StringBuffer buffer = new StringBuffer();

        buffer.append(selectClause);
        buffer.append(" from ");
        buffer.append(tableName);

        if (whereClause != null && whereClause.length() > 0) {
            buffer.append(" ");
            buffer.append(whereClause);    
        }

        return buffer.toString();
    }
    
    /**
    * Retrieves the distinct values from the database table using the list 
    * of profile fields. The constructed SQL statement is executed and then 
    * the results parsed.
    */
    private HashMap queryForDistinctValues(String sql) throws OperationFailureException {

        Connection con = getDbConnection();
        HashMap fieldValueCollections = new HashMap();
        
        // Make collections for each column
        for (int i = 0; i < profileFields.size(); i++) {
            ProfileField profileField = (ProfileField) profileFields.get(i);
            fieldValueCollections.put(
                profileField.getLogicalFieldName(), new ArrayList()
            );
        }

        try {

            Statement stmt = con.createStatement();
            ResultSet r = stmt.executeQuery(sql);

            // For each row, put value into appropriate collection
            while (r.next()) {
                for (int i = 0; i < profileFields.size(); i++) {
                    ProfileField profileField =
                        (ProfileField) profileFields.get(i);
                    ArrayList values = (ArrayList) fieldValueCollections.get(
                        profileField.getLogicalFieldName());
                    values.add(r.getObject(profileField.getPhysicalFieldName()));
                }
            }

        } catch (SQLException ex) {       
            logger.error("SQLException in method queryForDistinctValues. " +
                "Cause: " + ex.getMessage(), ex);

            RuntimeException remoteableCause = 
                new RuntimeException(ex.getMessage());

            throw new OperationFailureException(
                AMSExceptionEnum.DF_JDBC_CONNECT_ERROR, new String[] { jdbcUrl },
                remoteableCause);
        }
        finally{

            if(con !=null){
                try{
                    con.close();
                }
                catch(Exception excp){
                    logger.error("Exception in method queryForDistinctValues " + 
                        "while closing the connection. Cause: " 
                            + excp.getMessage(), excp);
                }
            }
        }

        return fieldValueCollections;
    }

    /**
    * Creates the data filters for each row in the result set. Requires 
    * that field value collections in the result set must have the same 
    * length.
    */
    private void createDataFilters(
        DfInterface df,
        HashMap fieldValueCollections,
        HashMap logicalFieldMap,
        DataConfiguration dataConfiguration) throws AMSCheckedException {

        // Build an ArrayList containing one DataFilter object for each row 
        // in the result set
        Set keySet = fieldValueCollections.keySet();
        String[] profileFieldKeys = new String[keySet.size()];
        keySet.toArray(profileFieldKeys);

        int valueCount = 0;
        if (profileFieldKeys.length > 0) {

            ArrayList columnValues = (ArrayList) fieldValueCollections.get(
                profileFieldKeys[0]);
            valueCount = columnValues.size();
        }

        ArrayList dataFilters = new ArrayList();

        // For each row, build a DataFilter; a row with a NULL profile value
        // gives none, as no expression stands for NULL
        rows:
        for (int iRow = 0; iRow < valueCount; iRow++) {

            ArrayList fieldConstraints = new ArrayList();

            // Fixed fields
            for (int iField = 0; iField < fixedFields.size(); iField++) {

                FixedField fixedField = (FixedField) fixedFields.get(iField);
                LogicalField logicalField = (LogicalField) logicalFieldMap.get(
                    fixedField
                        .getLogicalFieldName()
                        .toLowerCase()
                );

                // Create the field constraint
                FieldConstraint fieldConstraint = new FieldConstraint();
                fieldConstraint.setExpression(fixedField.getExpression());
                fieldConstraint.setFilterId(0L);
                fieldConstraint.setLogicalFieldId(logicalField.getId());

                fieldConstraints.add(fieldConstraint);
            }

            // Profile fields.
            for (int iField = 0; iField < profileFieldKeys.length; iField++) {

                LogicalField logicalField = (LogicalField) logicalFieldMap.get(
                    profileFieldKeys[iField].toLowerCase());

                ArrayList columnValues = (ArrayList) fieldValueCollections.get(
                    profileFieldKeys[iField]);

                // Create the field constraint
                FieldConstraint fieldConstraint = new FieldConstraint();

                if (columnValues.get(iRow) == null) {
                    continue rows;
                } else if (columnValues.get(iRow) instanceof String) {
                    fieldConstraint.setExpression(
                        (String) columnValues.get(iRow)
                    );
                } else if (columnValues.get(iRow) instanceof BigDecimal) {
                    logger.trace("DataType of profile field is Decimal");
                    fieldConstraint.setExpression(columnValues.get(iRow).toString());
                } else if (columnValues.get(iRow) instanceof Long
                    || columnValues.get(iRow) instanceof Integer) {
                    logger.trace("DataType of profile field is Integer/Long ");
                    fieldConstraint.setExpression(String.valueOf(columnValues.get(iRow)));
                } else {
                    logger.trace(
                        "DataType of profile field type is : "
                            + columnValues.get(iRow).getClass().getName()
                            + " value is : " + columnValues.get(iRow).toString()
                    );

                    fieldConstraint.setExpression(
                        columnValues.get(iRow).toString()
                    );
                }
                fieldConstraint.setFilterId(0L);
                fieldConstraint.setLogicalFieldId(
                    logicalField.getId()
                );

                fieldConstraints.add(fieldConstraint);
            }

            DataFilter dataFilter = new DataFilter();
            dataFilter.setConfigId(dataConfiguration.getId());
            dataFilter.setFieldConstraints(fieldConstraints);
            dataFilter.setId(0L);
            dataFilters.add(dataFilter);
        }

        // Add the data filters
        df.addDataFilters(dataFilters);
    }

    /**
    * Connects to the database. When a driver class path is set, or no
    * driver class name is set, the driver is loaded through a new
    * classloader built from the driver class path.
    */
    private Connection getDbConnection() throws OperationFailureException {

        // Without a driver class path, the driver is loaded from the
        // Java classpath.
        if ((jdbcDriverClassPath == null 
            || jdbcDriverClassPath.size() == 0) 
            && jdbcDriverClass != null 
            && jdbcDriverClass.trim().length() > 0) {

            try {
                Class.forName(jdbcDriverClass);
                return DriverManager.getConnection(
                    jdbcUrl, jdbcUser, jdbcPassword);
            } catch (ClassNotFoundException ex) {
                    logger.error("Exception in method getDbConnection(). " 
                        + "Cause: " + ex.getMessage(), ex);
                    throw new OperationFailureException(
                        AMSExceptionEnum.DF_JDBC_DRIVER_LOAD_ERROR, 
                        new String[] { jdbcDriverClass }, ex);

            } catch (SQLException ex) {
                    logger.error("Exception in method getDbConnection(). " + 
                        "Cause: " + ex.getMessage(), ex);

                RuntimeException remoteableCause = 
                        new RuntimeException(ex.getMessage());
                
                throw new OperationFailureException(
                    AMSExceptionEnum.DF_JDBC_DRIVER_LOAD_ERROR, 
                    new String[] { jdbcDriverClass }, remoteableCause);
            }
        }

        // Convert jdbcDriverClassPath values into urls for the classloader
        URL[] driverClassPathUrls = new URL[jdbcDriverClassPath.size()];
        for (int i = 0; i < jdbcDriverClassPath.size(); i++) {

            File file = new File((String) jdbcDriverClassPath.get(i));

            try { 
                driverClassPathUrls[i] = file.toURL();
            } catch (MalformedURLException ex) {
                logger.error("Exception in method getDbConnection(). " 
                    + "Cause: " + ex.getMessage(), ex);

                throw new OperationFailureException(
                    AMSExceptionEnum.DF_JDBC_CLASSPATH_URL_ERROR,
                    new String[] { file.getAbsolutePath() }, ex);
            }
        }

        // Generate a new classloader to load the driver classes
        URLClassLoader cl = new URLClassLoader(
            driverClassPathUrls, ClassLoader.getSystemClassLoader());

        Driver driver = null;

        try{
            // Load the driver class using the classLoader and instantiate it
            Class driverClass = cl.loadClass(jdbcDriverClass);
            Object driverObject = driverClass.newInstance();
            driver = (Driver) driverObject;

            // Initialize the driver class through the classloader and
            // register the driver with the DriverManager
            Class.forName(driver.getClass().getName(), true, cl);    
            DriverManager.registerDriver(driver);
        } catch(Exception excp){

            logger.error("Exception while establishing the connection with the "
                + "database. Cause: "+ excp.getMessage(), excp);
            
            // Only the message is kept, wrapped in a RuntimeException
            RuntimeException remoteableCause = 
                new RuntimeException(excp.getMessage());
            
            throw new OperationFailureException(
                AMSExceptionEnum.DF_JDBC_DRIVER_LOAD_ERROR, 
                new String[] { jdbcDriverClass }, remoteableCause);
        }

        // Use the driver's connect method to establish a connection to the db
        Properties info = new Properties();
        if(jdbcUser != null && jdbcUser.trim().length() > 0){
            info.put("user", jdbcUser);
        }
        if(jdbcPassword != null && jdbcPassword.trim().length() > 0){
            info.put("password", jdbcPassword);
        }           

        Connection c = null;

        try{
            c = driver.connect(jdbcUrl, info);
        } catch(SQLException e){

            logger.error("Exception while establishing the connection with the "
                + "database. Cause: " + e.getMessage(), e);

            // Only the message is kept, wrapped in a RuntimeException
            RuntimeException remoteableCause = 
                new RuntimeException(e.getMessage());
            
            throw new OperationFailureException(
                AMSExceptionEnum.DF_JDBC_CONNECT_ERROR, new String[] { jdbcUrl },
                remoteableCause);
        }

        return c;
    }

}
