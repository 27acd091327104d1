package com.galrotor.platform.dashboard.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.tools.ManagerContextTestBase;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The dashboard migration tool, run as the README runs the tools (its own JVM on the platform
 * home), on the former portal's tables of liferay.sql in the platform database: it moves the global
 * dashboard and the two named ones with their portlets and users; without those tables it fails,
 * saying why.
 */
public class DashboardMigrationMainTest extends ManagerContextTestBase
{
    private static final String[] LIFERAY_TABLES = { "group_", "Layout", "User_", "Role_", "UserGroupRole", "PortletPreferences" };

    private JdbcTemplate db;

    @Before
    public void connect()
    {
        db = new JdbcTemplate(((ConfigurationManager) ConfigurationManager.getInstance()).getApplicationContext()
                .getBean("dataSource", DataSource.class));
        dropLiferayTables();
    }

    @After
    public void dropLiferayTables()
    {
        for (String table : LIFERAY_TABLES)
        {
            db.execute("DROP TABLE IF EXISTS " + table);
        }
    }

    @Test
    public void movesTheGlobalAndTwoNamedDashboards() throws Exception
    {
        String run = load();

        assertEquals(0, runTool().exitValue);

        assertEquals(Integer.valueOf(1), db.queryForObject(
                "SELECT MAIN_DASHBOARD FROM USM_DASHBOARD WHERE DISPLAY_NAME = ?", Integer.class, "Welcome " + run));
        assertEquals(Integer.valueOf(2), portlets("Marketing overview " + run));
        assertEquals("demo", db.queryForObject("SELECT u.NAME FROM USM_DASHBOARD_USER_MAP m JOIN USM_DASHBOARD d ON d.ID = m.DASHBOARD_ID"
                + " JOIN USM_USER u ON u.ID = m.USER_ID WHERE d.DISPLAY_NAME = ?", String.class, "Sales overview " + run));
    }

    /** An iframe portlet saved without its URL is moved without one; the dashboards after it are moved too. */
    @Test
    public void movesAnIframePortletWithoutItsUrl() throws Exception
    {
        String run = load("<preference><name>src</name><value>/unica/jsp/sales.jsp</value></preference>", "");

        assertEquals(0, runTool().exitValue);

        assertEquals(Integer.valueOf(2), portlets("Sales overview " + run));
        assertEquals(Integer.valueOf(2), portlets("Marketing overview " + run));
    }

    /** A community page named as the global one is left as it is; the dashboards after it are moved. */
    @Test
    public void movesTheDashboardsAfterOneThatIsThere() throws Exception
    {
        String run = load(">Sales overview<", ">Welcome<");

        assertEquals(0, runTool().exitValue);

        assertEquals(Integer.valueOf(2), portlets("Marketing overview " + run));
    }

    @Test
    public void saysWhatFailedWithoutThePortalTables() throws Exception
    {
        Result result = runTool();
        assertNotEquals(0, result.exitValue);
        assertTrue(result.output, result.output.contains("no Liferay dashboard tables in the supplied database"));
    }

    /** Loads liferay.sql, changed by the pairs of texts given, with the dashboard names made unique; returns the run's name. */
    private String load(String... changes) throws Exception
    {
        String run = unique("run");
        try (InputStream in = getClass().getResourceAsStream("liferay.sql"))
        {
            String sql = IOUtils.toString(in, StandardCharsets.UTF_8);
            for (int i = 0; i < changes.length; i += 2)
            {
                sql = sql.replace(changes[i], changes[i + 1]);
            }
            sql = sql.replace(">Welcome<", ">Welcome " + run + "<").replace(" overview<", " overview " + run + "<");
            for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
            {
                if (statement.trim().length() > 0)
                {
                    db.execute(statement);
                }
            }
        }
        return run;
    }

    private Integer portlets(String dashboard)
    {
        return db.queryForObject("SELECT COUNT(*) FROM USM_DASH_PORT_PREF_MAP p JOIN USM_DASHBOARD d"
                + " ON d.ID = p.DASHBOARD_ID WHERE d.DISPLAY_NAME = ? AND p.PORTLET_ID IS NOT NULL", Integer.class, dashboard);
    }

    private static Result runTool() throws Exception
    {
        Process tool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-DUNICA_PLATFORM_HOME=" + System.getProperty("UNICA_PLATFORM_HOME"),
                DashboardMigrationMain.class.getName()).redirectErrorStream(true).start();
        Result result = new Result();
        result.output = IOUtils.toString(tool.getInputStream(), StandardCharsets.UTF_8);
        result.exitValue = tool.waitFor();
        return result;
    }

    private static class Result
    {
        String output;
        int exitValue;
    }
}
