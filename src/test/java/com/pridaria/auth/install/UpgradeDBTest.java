package com.pridaria.auth.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

import com.galrotor.manager.web.auth.util.InitConfig;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.util.Configuration;

public class UpgradeDBTest
{
    /**
     * upgradedb reads the tables of upgradeSQL.xml from the database to upgrade from and writes
     * them into the new one. The source here is the test database opened read-only, the new one
     * the same database: the writes must go over a connection of the new database. The
     * configuration, copied with the shipped statement, keeps its empty validation classes empty
     * (NULL), which the platform's configuration reads as none.
     */
    @Test
    public void writesOverTheNewDatabasesConnection() throws Exception
    {
        assertEquals("olduser", upgrade("#name#"));
        DBConnector connector = new DBConnector();
        DBConnection c = connector.getConnection();
        try (Statement s = c.conn.createStatement();
                ResultSet empty = s.executeQuery("SELECT COUNT(*) FROM USM_CONFIGURATION WHERE VALIDATION_CLASS = ''")) {
            empty.next();
            assertEquals(0, empty.getInt(1));
        } finally {
            connector.releaseConnection(c);
        }
    }

    /** An option before "test" (here the locale) still selects the test mode, which writes nothing. */
    @Test
    public void testModeAfterAnOption() throws Exception
    {
        assertEquals("olduser", upgrade("'copied'", "-L", "en_US", "test"));
    }

    /** A connector given a password signs in with it, not with the password file's. */
    @Test
    public void connectorSignsInWithTheGivenPassword() throws Exception
    {
        String platformHome = System.getProperty("UNICA_PLATFORM_HOME");
        System.setProperty("AFFINIUM_HOME", platformHome);
        System.setProperty("uasm.config_file", platformHome + "/tools/bin/jdbc.properties");
        InitConfig.go(null);
        DBConnector.closeConnections();
        DBConnector connector = new DBConnector(Configuration.getDataSource(), Configuration.getDataSourceLogin(), "not the password");
        try {
            connector.releaseConnection(connector.getConnection());
            fail("signed in with the password file's password");
        } catch (SQLException expected) {
        } finally {
            new DBConnector(Configuration.getDataSource(), Configuration.getDataSourceLogin(), null);
        }
    }

    /**
     * Runs upgradedb with args on UPGRADE_DB_TEST (row 1, olduser) and USM_CONFIGURATION, writing
     * name as each row's NAME, and returns the NAME of UPGRADE_DB_TEST's row after the run.
     */
    private static String upgrade(String name, String... args) throws Exception
    {
        // as the README runs the tools: the platform home serves as the suite home
        String platformHome = System.getProperty("UNICA_PLATFORM_HOME");
        System.setProperty("AFFINIUM_HOME", platformHome);
        System.setProperty("uasm.config_file", platformHome + "/tools/bin/jdbc.properties");
        InitConfig.go(null);
        String root = Configuration.getApplicationRoot();
        File home = new File(System.getProperty("java.io.tmpdir"), "upgradedb" + System.nanoTime());
        new File(home, "install").mkdirs();
        String shipped = new String(Files.readAllBytes(new File(platformHome, "install/upgradeSQL.xml").toPath()), "UTF-8");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(home, "install/upgradeSQL.xml")), "UTF-8")) {
            w.write(shipped.replaceAll("(?s)<upgradetables>.*</upgradetables>",
                    "<upgradetables><table name=\"UPGRADE_DB_TEST\"/><table name=\"USM_CONFIGURATION\"/></upgradetables>")
                    .replace("</statements>", "<statement name=\"write_UPGRADE_DB_TEST\">INSERT INTO UPGRADE_DB_TEST (ID, NAME)"
                    + " VALUES (#id#, " + name + ")</statement></statements>"));
        }
        String[] keys = { "data_source", "data_source_type", "data_source_login", "jdbc_driver", "pw_file", "key_file" };
        for (String key : keys) {
            Configuration.setValue("uasm.upgrade_" + key, Configuration.getValue("uasm." + key));
        }
        Configuration.setValue("uasm.upgrade_data_source", Configuration.getDataSource() + "?sessionVariables=tx_read_only=1");
        sql("CREATE TABLE IF NOT EXISTS UPGRADE_DB_TEST (ID INT, NAME VARCHAR(40))", "INSERT INTO UPGRADE_DB_TEST VALUES (1, 'olduser')");
        DBConnector.closeConnections(); // as in a new run of the tool
        try {
            Configuration.setApplicationRoot(home.getPath() + "/");
            new UpgradeDB().execute(args);
        } finally {
            Configuration.setApplicationRoot(root);
        }
        DBConnector connector = new DBConnector();
        DBConnection c = connector.getConnection();
        try (Statement s = c.conn.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME FROM UPGRADE_DB_TEST")) {
            rs.next();
            return rs.getString(1);
        } finally {
            connector.releaseConnection(c);
            sql("DROP TABLE UPGRADE_DB_TEST");
        }
    }

    private static void sql(String... statements) throws Exception
    {
        DBConnector connector = new DBConnector();
        DBConnection c = connector.getConnection();
        try (Statement s = c.conn.createStatement()) {
            for (String statement : statements) {
                s.executeUpdate(statement);
            }
        } finally {
            connector.releaseConnection(c);
        }
    }
}
