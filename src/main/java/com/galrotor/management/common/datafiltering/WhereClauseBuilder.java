package com.galrotor.management.common.datafiltering;

import com.galrotor.management.common.datafiltering.exceptions.UndefinedLogicalFieldIdException;
import com.galrotor.management.common.datafiltering.exceptions.UnmappedLogicalFieldException;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalFieldList;
import com.galrotor.management.common.datafiltering.objectmodel.TableField;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.List;

/**
* Generate the portion of SQL where-clause for filtering a particular set of logical
* fields for a given list of <code>DataFilter</code> instances.
*/

public class WhereClauseBuilder
{
    private final List dataFilters;
    private final DataTable dataTable;
    private final LogicalFieldList logicalFields;
    private String logicalTableName;

    /**
     *
     * @param dataFilters list of data filters to generate SQL where clause for
     * @param dataTable data table for SQL table name
     * @param logicalFields logical field list for logical fields referenced
     * by field constraints in <code>dataFilters</code>
     */

    public WhereClauseBuilder(List dataFilters, DataTable dataTable,
                              LogicalFieldList logicalFields)
    {
        this.dataFilters = dataFilters;
        this.dataTable = dataTable;
        this.logicalFields = logicalFields;
    }

    /**
     *
     * @param dataFilters list of data filters to generate SQL where clause for
     * @param dataTable data table for SQL table name
     * @param logicalFields logical field list for logical fields referenced
     * by field constraints in <code>dataFilters</code>
     */

    @SuppressWarnings("unchecked")
    public WhereClauseBuilder(List dataFilters, DataTable dataTable, List logicalFields)
    {
        this.dataFilters = dataFilters;
        this.dataTable = dataTable;
        this.logicalFields = new LogicalFieldListAdapter(logicalFields);
    }

    public String getLogicalTableName()
    {
        return logicalTableName;
    }

    public void setLogicalTableName(String logicalTableName)
    {
        // A blank name is stored as null so the clause falls back to real table and column names.
        if (logicalTableName != null && logicalTableName.trim().length() == 0)
            logicalTableName = null;

        this.logicalTableName = logicalTableName;
    }

    /**
     * Generate WHERE clause for the <code>DataFilter</code> instances that
     * constrain fields mapped by the data table; the clauses of the
     * individual data filters are OR-ed.
     *
     * @return WHERE clause for this instance.
     */
    public String getWhereClause() throws AMSCheckedException
    {
        StringBuffer whereBuffer = new StringBuffer();

        boolean first=true;
        // Each filter that touches at least one mapped field becomes one parenthesised group,
        // joined by OR; filters with no mapped fields add nothing, so with none the result is an
        // empty string.
        for (int i=0; i < dataFilters.size(); i++) {
            DataFilter dataFilter= (DataFilter) dataFilters.get(i);
            boolean hasRelevantFields = false;

            List fieldConstraints = dataFilter.getFieldConstraints();

            for(int iField=0; iField < fieldConstraints.size(); iField++){
                FieldConstraint fieldConstraint =
                    (FieldConstraint) fieldConstraints.get(iField);

                if(dataTable.mapsLogicalField(fieldConstraint.getLogicalFieldId())){
                    hasRelevantFields = true;
                    break;
                }
            }

            if(hasRelevantFields){
                if(!first)
                    whereBuffer.append(" OR ");
                first=false;

                whereBuffer.append("(");
                getDataFilterWhereClause(dataFilter, whereBuffer);
                whereBuffer.append(")");
            }
        }

        return whereBuffer.toString();
    }

    private void getDataFilterWhereClause(DataFilter dataFilter, StringBuffer whereBuffer)
                throws UnmappedLogicalFieldException, UndefinedLogicalFieldIdException
    {
        List fieldConstraints = dataFilter.getFieldConstraints();
        // Measuring from the starting length lets AND be placed only between this filter's own
        // conditions, not after text already in the buffer.
        long startLength = whereBuffer.length();

        for (int i=0; i < fieldConstraints.size(); i++) {
            FieldConstraint fieldConstraint = (FieldConstraint) fieldConstraints.get(i);

            if(dataTable.mapsLogicalField(fieldConstraint.getLogicalFieldId())){
                if (whereBuffer.length() > startLength) {
                    whereBuffer.append(" AND ");
                }
                whereBuffer.append("(");
                getFieldConstraintWhereClause(fieldConstraint, whereBuffer);
                whereBuffer.append(")");
            }
        }

    }

    private void getFieldConstraintWhereClause(FieldConstraint fieldConstraint,
                                               StringBuffer whereBuffer)
        throws UnmappedLogicalFieldException, UndefinedLogicalFieldIdException
    {

        long logicalFieldId = fieldConstraint.getLogicalFieldId();
        // The lookup comes before the mapping check, so an unknown id throws even for fields the
        // table does not map.
        LogicalField logicalField = logicalFields.get(logicalFieldId);

        // fields not mapped by the data table produce no condition
        if(!dataTable.mapsLogicalField(logicalFieldId))
            return;

        TableField tableField = dataTable.getTableFieldFromLogicalField(logicalField);

        String qualifiedFieldName = null;

        // With no logical table name the physical table and column names are used; otherwise the
        // logical table and logical field names, e.g. "T.age" versus "CUST.AGE_COL".
        if (logicalTableName == null) {
            qualifiedFieldName = dataTable.getName() + "." + tableField.getName();
        } else {
            qualifiedFieldName = logicalTableName + "." + logicalField.getName();
        }

        // Only fields typed java.lang.String get quoted; all other values are emitted as written,
        // e.g. age=42 versus name='O''Neil'.
        boolean quoteExpression =
            logicalField.getType().equalsIgnoreCase("java.lang.String");

        whereBuffer.append(qualifiedFieldName);
        whereBuffer.append("=");
        if (quoteExpression) whereBuffer.append("'");
        // String.valueOf turns a null expression into the text "null".
        String expression = String.valueOf(fieldConstraint.getExpression());
        // escape quotes inside string literals
        if (quoteExpression) expression = expression.replace("'", "''");
        whereBuffer.append(expression);

        if (quoteExpression) whereBuffer.append("'");
    }

     /**
     * A <code>LogicalFieldList</code> implementation using a
     * <code>List</code> to store logical fields.
     */
    private static class LogicalFieldListAdapter implements LogicalFieldList {
        private List logicalFieldList;

        public LogicalFieldListAdapter(List logicalFieldList){
            this.logicalFieldList = logicalFieldList;
        }

        public LogicalField get(long logicalFieldId) throws UndefinedLogicalFieldIdException {
            LogicalField logicalField = null;

            for(int i=0; logicalFieldList != null && i < logicalFieldList.size(); i++){
                logicalField = (LogicalField) logicalFieldList.get(i);

                // Linear search by id; the first match wins if ids repeat, and a null list always
                // ends in the exception.
                if(logicalField.getId() == logicalFieldId){
                    return logicalField;
                }
            }

            throw UndefinedLogicalFieldIdException.createInstance(logicalFieldId);
        }
    }
}
