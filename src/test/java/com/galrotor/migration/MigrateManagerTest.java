/*
 * Runs the upgrade tool end to end against MariaDB. The test builds a temporary home holding a
 * conf directory, an SQL file and an XML config, and fills a source database next to the platform
 * database. It then calls MigrateManager.main with two system properties that point at this home
 * and config, and counts the rows copied. Everything the test creates is removed in finally.
 */
package com.galrotor.migration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * The upgrade tool, started as the README starts it, runs the statements of its SQL file after the
 * source version's marker on the platform database: here they move two tables' rows from a source
 * database the test makes.
 */
public class MigrateManagerTest {

    @Test
    public void migratesTwoTablesFromASourceDatabase() throws Exception {
        String platformHome = System.getProperty("UNICA_PLATFORM_HOME");
        Properties jdbc = new Properties();
        try (InputStream in = new FileInputStream(platformHome + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        String url = jdbc.getProperty("uasm.data_source");
        // The database name is the text after the URL's last slash. For example, a URL ending in
        // /platform gives platform, and the source database becomes platform_migsrc.
        String db = url.substring(url.lastIndexOf('/') + 1);
        String src = db + "_migsrc";

        File home = Files.createTempDirectory("upgradehome").toFile();
        File conf = new File(home, "conf");
        conf.mkdir();
        // Both files are copied from the platform home into the new conf directory, beside the
        // uasm.conf written below.
        for (String f : new String[] {"pfile", "kfile"}) {
            Files.copy(new File(platformHome, "conf/" + f).toPath(), new File(conf, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        write(new File(conf, "uasm.conf"), "uasm.data_source=" + url + "\nuasm.jdbc_driver=" + jdbc.getProperty("uasm.jdbc_driver")
                + "\nuasm.data_source_login=" + jdbc.getProperty("uasm.data_source_login") + "\n");
        File sql = new File(home, "upgrade.sql");
        // The marker carries 12.1, the value the config gives as sourceVersionNumber, so the two
        // INSERT ... SELECT statements after it are the ones run. They reach the source tables by
        // the database name.
        write(sql, "-- 12.1 --\n"
                + "INSERT INTO USM_USER (ID, NAME, PARTITION_ID) SELECT ID, NAME, PARTITION_ID FROM " + src + ".USM_USER;\n"
                + "INSERT INTO USM_USER_ROLE_MAP (USER_ID, ROLE_ID) SELECT USER_ID, ROLE_ID FROM " + src + ".USM_USER_ROLE_MAP;\n");
        File config = new File(home, "upgrade_config.xml");
        // The mariadb entry points at the platform's upgrade shell script and at the SQL file
        // above, with the platform catalog and login.
        write(config, "<upgradeTool>"
                + "<category name='migrationInfo'><property name='sourceVersionNumber'><value>12.1</value></property>"
                + "<property name='systemTableDBType'><value>mariadb</value></property></category>"
                + "<category name='amPropertyValues'/>"
                + "<category name='dbTableUpgradeScriptDetails'><category name='mariadb'>"
                + "<property name='migrationScriptPath'>" + new File(platformHome, "tools/upgrade/db_upgrade_mariadb.sh").getAbsolutePath() + "</property>"
                + "<property name='dbUpgradeScriptPath'>" + sql.getAbsolutePath() + "</property>"
                + "<property name='server'>localhost</property><property name='catalog'>" + db + "</property>"
                + "<property name='userName'>" + jdbc.getProperty("uasm.data_source_login") + "</property>"
                + "<property name='password'>" + jdbc.getProperty("uasm.data_source_password") + "</property>"
                + "</category></category></upgradeTool>");

        try (Connection root = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             Statement st = root.createStatement()) {
            try {
                st.execute("DROP DATABASE IF EXISTS " + src);
                st.execute("CREATE DATABASE " + src);
                st.execute("CREATE TABLE " + src + ".USM_USER LIKE " + db + ".USM_USER");
                st.execute("CREATE TABLE " + src + ".USM_USER_ROLE_MAP LIKE " + db + ".USM_USER_ROLE_MAP");
                st.execute("INSERT INTO " + src + ".USM_USER (ID, NAME, PARTITION_ID) VALUES (2601, 'mig_ann', 1), (2602, 'mig_bob', 1)");
                st.execute("INSERT INTO " + src + ".USM_USER_ROLE_MAP (USER_ID, ROLE_ID) VALUES (2601, 4), (2602, 4)");
                // The platform login needs read access to the source database because the config
                // runs the statements as that login.
                st.execute("GRANT SELECT ON " + src + ".* TO '" + jdbc.getProperty("uasm.data_source_login") + "'@'localhost'");

                // Both properties must be set before main runs. They are cleared in finally so
                // that later code in this JVM does not see this home.
                System.setProperty("AFFINIUM_HOME", home.getPath());
                System.setProperty("UPGRADE_TOOL_CON_FILE_PATH", config.getPath());
                MigrateManager.main(new String[0]);

                assertEquals(2, count(st, db + ".USM_USER WHERE ID IN (2601, 2602)"));
                assertEquals(2, count(st, db + ".USM_USER_ROLE_MAP WHERE USER_ID IN (2601, 2602)"));
            } finally {
                System.clearProperty("AFFINIUM_HOME");
                System.clearProperty("UPGRADE_TOOL_CON_FILE_PATH");
                // Cleanup runs whether or not the tool succeeded. It deletes the role-map rows
                // before the user rows they name, then drops the source database.
                st.execute("DELETE FROM " + db + ".USM_USER_ROLE_MAP WHERE USER_ID IN (2601, 2602)");
                st.execute("DELETE FROM " + db + ".USM_USER WHERE ID IN (2601, 2602)");
                st.execute("DROP DATABASE IF EXISTS " + src);
            }
        }
    }

    /**
     * Returns the single COUNT(*) value for the given FROM clause; an aggregate without GROUP BY
     * always yields one row.
     */
    private static int count(Statement st, String from) throws Exception {
        try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + from)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }
}
