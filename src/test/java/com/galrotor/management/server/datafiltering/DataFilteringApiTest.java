/*
 * Tests of the data filtering API against the live manager context that ManagerContextTestBase
 * provides. Each test creates its own configuration, logical field and filters under names from
 * unique(), so runs do not collide with data already stored. The first test follows one filter
 * through add, assignment to a user, read-back with the user parameter resolved, and removal in
 * the reverse order of creation. The second drives GenerateDataFilters against a scratch table,
 * reached with the JDBC settings of the tool's properties file, and counts the filters it stored.
 */
package com.galrotor.management.server.datafiltering;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;

import com.galrotor.management.client.datafiltering.operations.GenerateDataFilters;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class DataFilteringApiTest extends ManagerContextTestBase
{
    /**
     * A data configuration with a logical field and a filter on it, assigned to a user (as the
     * data filter tool and the filter servlet do), read back for that user, then removed.
     */
    @Test
    public void filterAssignedToUserIsFoundThenRemoved() throws Exception
    {
        DataFilteringApi api = new DataFilteringApi();
        DataConfiguration config = new DataConfiguration();
        config.setName(unique("dc"));
        // The returned id is checked against a lookup by name, so the id that the add returns and
        // the name lookup must agree.
        long configId = api.addDataConfiguration(config);
        assertEquals(configId, api.getDataConfigurationByName(config.getName()).getId());

        LogicalField field = new LogicalField();
        field.setName(unique("lf"));
        field.setType("java.lang.String");
        ArrayList fields = new ArrayList();
        fields.add(field);
        // addLogicalFields takes a list and returns a list of the new ids; with one field added,
        // the first entry is its id.
        long fieldId = (Long) api.addLogicalFields(fields).get(0);

        FieldConstraint constraint = new FieldConstraint();
        constraint.setLogicalFieldId(fieldId);
        // The constraint's expression is the user-login parameter, not a literal value; the read
        // for a user below resolves it.
        constraint.setExpression(DataFilteringApi.PARAM_FILTER_USER_LOGIN);
        DataFilter filter = new DataFilter();
        filter.setConfigId(configId);
        filter.getFieldConstraints().add(constraint);
        ArrayList filters = new ArrayList();
        filters.add(filter);
        // The filters follow the same list-in, ids-out pattern as the fields; this filter belongs
        // to configId and carries the one constraint.
        long filterId = (Long) api.addDataFilters(filters).get(0);

        Assignment assignment = new Assignment();
        // The assignment uses the configuration id as its namespace and the filter id as its data
        // object, which is how isAssigned and removeAssignments below find it.
        assignment.setNamespaceId(configId);
        assignment.setDataObjectId(filterId);
        assignment.setPrincipalId(3L);
        assignment.setPrincipalType(Assignment.PrincipalType.USER);
        ArrayList assignments = new ArrayList();
        assignments.add(assignment);
        // addAssignments returns a count, so one assignment added gives 1.
        assertEquals(1L, (long) api.addAssignments(assignments));
        assertTrue(api.isAssigned(configId, filterId, 3L, Assignment.PrincipalType.USER));

        ArrayList forUser = api.getDataFiltersForUser(configId, 3L);
        assertEquals(1, forUser.size());
        DataFilter read = (DataFilter) forUser.get(0);
        assertEquals(filterId, read.getId());
        // The stored expression was the user-login parameter, yet the filter read for principal 3
        // is expected to carry "demo", so getDataFiltersForUser puts that user's login into the
        // expression.
        assertEquals("demo", ((FieldConstraint) read.getFieldConstraints().get(0)).getExpression());

        // Teardown undoes creation in reverse: first the assignment, then the filter, then the
        // configuration, each checked before the next step.
        api.removeAssignments(configId, assignments);
        assertFalse(api.isAssigned(configId, filterId, 3L, Assignment.PrincipalType.USER));
        ArrayList ids = new ArrayList();
        ids.add(filterId);
        api.removeDataFilters(configId, ids);
        // An empty list, not null, is expected once the only filter of the configuration is gone.
        assertEquals(0, api.getDataFiltersForConfiguration(configId).size());
        api.removeDataConfiguration(configId);
        // After removal the name lookup yields null rather than throwing.
        assertNull(api.getDataConfigurationByName(config.getName()));
    }

    /**
     * The data filter tool's GenerateDataFilters on a table whose profile column is NULL in one
     * row: a filter for each other value, none for the NULL one.
     */
    @Test
    public void generateDataFiltersSkipsARowWithANullProfileValue() throws Exception
    {
        Properties jdbc = new Properties();
        // The JDBC URL, login, password and driver come from the tool's jdbc.properties under the
        // directory in that system property; if the property is unset or the file is missing, the
        // test ends with an exception here.
        jdbc.load(new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties"));
        String table = unique("DF_REGIONS");
        DataFilteringApi api = new DataFilteringApi();
        DataConfiguration config = new DataConfiguration();
        config.setName(unique("dc"));
        long configId = api.addDataConfiguration(config);
        LogicalField field = new LogicalField();
        field.setName(unique("region"));
        field.setType("java.lang.String");
        ArrayList fields = new ArrayList();
        fields.add(field);
        // The returned ids are not needed, because GenerateDataFilters is given the field by its
        // logical name.
        api.addLogicalFields(fields);
        // Try-with-resources closes both the connection and the statement once the table has been
        // dropped.
        try (Connection c = DriverManager.getConnection(jdbc.getProperty("uasm.data_source"),
                jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             Statement s = c.createStatement()) {
            // The table name comes from unique(), so concatenating it into the SQL does not clash
            // with tables of other runs.
            s.executeUpdate("CREATE TABLE " + table + " (REGION VARCHAR(20))");
            // The inner finally drops the table even when the insert, the generation or the
            // assertion fails, so no scratch table outlives the test.
            try {
                // Three rows are inserted: East, NULL and West; the NULL row is the case under
                // test.
                s.executeUpdate("INSERT INTO " + table + " VALUES ('East'), (NULL), ('West')");
                GenerateDataFilters generate = new GenerateDataFilters();
                generate.setConfigurationName(config.getName());
                generate.setTableName(table);
                generate.setJdbcUrl(jdbc.getProperty("uasm.data_source"));
                generate.setJdbcDriverClass(jdbc.getProperty("uasm.jdbc_driver"));
                generate.setJdbcUser(jdbc.getProperty("uasm.data_source_login"));
                generate.setJdbcPassword(jdbc.getProperty("uasm.data_source_password"));
                GenerateDataFilters.ProfileField region = new GenerateDataFilters.ProfileField();
                region.setLogicalFieldName(field.getName());
                region.setPhysicalFieldName("REGION");
                generate.getProfileFields().add(region);
                // execute writes its filters through the api instance passed in, under the
                // configuration named above.
                generate.execute(api);
                // Three rows give three candidate values, minus the NULL one, so 2 filters are
                // expected: one for East and one for West.
                assertEquals(2, api.getDataFiltersForConfiguration(configId).size());
            } finally {
                s.executeUpdate("DROP TABLE " + table);
            }
        }
    }
}
