/*
 * Checks how WhereClauseBuilder turns data filters into one SQL condition. The helpers build
 * logical fields, table columns mapped to logical field ids, and filters from id/value pairs. The
 * test then compares the generated text with the physical table name, with a logical table name,
 * and when no constraint maps to a column.
 */
package com.galrotor.management.common.datafiltering;

import static org.junit.Assert.assertEquals;

import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.datafiltering.objectmodel.TableField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The SQL condition of a user's data filters on a table: the filters are OR-ed, the constraints
 * of one filter AND-ed, text values quoted, and fields the table does not map left out.
 */
public class WhereClauseBuilderTest {

    /**
     * The type is a Java class name, which decides whether values are quoted, as the expected
     * clauses show.
     */
    private static LogicalField field(long id, String name, String type) {
        LogicalField field = new LogicalField();
        field.setId(id);
        field.setName(name);
        field.setType(type);
        return field;
    }

    /**
     * Links a physical column to a logical field by the field's id.
     */
    private static TableField column(long logicalFieldId, String name) {
        TableField column = new TableField();
        column.setLogicalFieldId(logicalFieldId);
        column.setName(name);
        return column;
    }

    /**
     * Arguments alternate between a Long field id and a String expression. An int literal fails
     * the Long cast, and an odd count throws at i + 1.
     */
    private static DataFilter filter(Object... fieldIdsAndValues) {
        ArrayList<FieldConstraint> constraints = new ArrayList<FieldConstraint>();
        for (int i = 0; i < fieldIdsAndValues.length; i += 2) {
            FieldConstraint constraint = new FieldConstraint();
            constraint.setLogicalFieldId((Long) fieldIdsAndValues[i]);
            constraint.setExpression((String) fieldIdsAndValues[i + 1]);
            constraints.add(constraint);
        }
        DataFilter filter = new DataFilter();
        filter.setFieldConstraints(constraints);
        return filter;
    }

    @Test
    public void filtersBecomeOneCondition() throws Exception {
        // Region (id 3) gets no column in the table below, so its constraints must vanish.
        List<LogicalField> fields = Arrays.asList(field(1, "Country", "java.lang.String"),
                field(2, "Age", "java.lang.Integer"), field(3, "Region", "java.lang.String"));
        DataTable table = new DataTable();
        table.setName("CUSTOMERS");
        table.setFields(new ArrayList<TableField>(Arrays.asList(column(1, "COUNTRY_CD"), column(2, "AGE"))));
        List<DataFilter> filters = Arrays.asList(
                filter(1L, "Cote d'Ivoire", 3L, "West", 2L, "42"),
                filter(3L, "North"),
                filter(2L, "30"));

        WhereClauseBuilder builder = new WhereClauseBuilder(filters, table, fields);
        // In filter one, Cote d'Ivoire is quoted with its apostrophe doubled, Region is dropped,
        // and 42 stays unquoted as an Integer. Filter two holds only Region, so it disappears with
        // no empty parentheses. Filter three gives AGE=30.
        assertEquals("((CUSTOMERS.COUNTRY_CD='Cote d''Ivoire') AND (CUSTOMERS.AGE=42)) OR ((CUSTOMERS.AGE=30))",
                builder.getWhereClause());

        // With a logical table name set, both the table and the column names switch to the logical
        // names.
        builder.setLogicalTableName("C");
        assertEquals("((C.Country='Cote d''Ivoire') AND (C.Age=42)) OR ((C.Age=30))", builder.getWhereClause());

        // When every constraint is on an unmapped field, the clause is the empty string.
        assertEquals("", new WhereClauseBuilder(Arrays.asList(filter(3L, "North")), table, fields).getWhereClause());
    }
}
