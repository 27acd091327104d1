/*
 * Tests configuration upgrades and migration. One imports a small category built by xml(),
 * upgrades it with new defaults and checks that the user's values are still there. The other makes
 * a scratch MariaDB database and a scratch platform home whose jdbc.properties point at it, loads
 * the schema with the mariadb client, runs MigrateConfiguration in a child JVM on a hand-written
 * 7.x XML, and reads the migrated LDAP search filter back with SQL. Each test removes what it made
 * in finally.
 */
package com.galrotor.manager.migration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class UpgradeConfigurationTest extends ManagerContextTestBase
{
    /** An upgrade to new defaults keeps the user's text, number and dropdown values. */
    @Test
    public void keepsTheUsersValues() throws Exception
    {
        // A generated name, so the category added under Affinium|Manager is the test's own.
        String name = unique("upgrade");
        String path = "Affinium|Manager|" + name;
        IConfigurationManager config = ConfigurationManager.getInstance();
        // The user's values: title "my title", size 42, dropdown "slow" with "fast" as the other
        // choice.
        config.importFromXmlFile("Affinium|Manager", xml(name, "my title", "42", "slow", ""));
        try {
            // Every new default differs from the user's value and the dropdown gains a third value
            // "auto", so a value that was overwritten shows up below.
            new UpgradeConfiguration(path, "Affinium|Manager",
                    xml(name, "new default", "20", "fast", "<value selected=\"false\">auto</value>")).upgrade();

            assertEquals("my title", ((Property) config.getElementByPath(path + "|title")).getValue());
            // Compared as a number, so "42" and "42.0" both pass.
            assertEquals(42.0, Double.parseDouble(((Property) config.getElementByPath(path + "|size")).getValue()), 0);
            // Only "slow" may be selected after the upgrade.
            assertEquals("[slow]", ((MultivalueProperty) config.getElementByPath(path + "|mode")).getSelectedValues().toString());
        } finally {
            config.delete(path);
        }
    }

    /**
     * MigrateConfiguration, run as the README runs it (its own JVM, a platform home naming the
     * database), brings a 7.x configuration into a new database whose configuration is empty.
     */
    @Test
    public void migratesIntoAnEmptyConfiguration() throws Exception
    {
        String platformHome = System.getProperty("UNICA_PLATFORM_HOME");
        Properties jdbc = new Properties();
        // The real home's JDBC settings supply the login and other properties; only the data
        // source URL is changed.
        try (InputStream in = new FileInputStream(platformHome + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        String db = jdbc.getProperty("uasm.data_source").replaceAll(".*/", "") + "_migcfg";
        File home = Files.createTempDirectory("migcfg").toFile();
        new File(home, "tools/bin").mkdirs();
        jdbc.setProperty("uasm.data_source", "jdbc:mariadb://localhost:3306/" + db);
        try (OutputStream out = new FileOutputStream(new File(home, "tools/bin/jdbc.properties"))) {
            jdbc.store(out, null);
        }
        File old = new File(home, "old.xml");
        // The old userSearchFilter is "(uid=%s)"; after migration it must read "(uid={0})".
        Files.write(old.toPath(), ("<suite name=\"Affinium\"><application name=\"Manager\"/><category name=\"suite\">"
                + "<category name=\"partitions\"><category name=\"partition1\"/></category><category name=\"security\">"
                + "<category name=\"loginModes\"><category name=\"windowsIntegratedPartitionLogin\"/>"
                + "<category name=\"siteMinderPartitionLogin\"/><category name=\"LDAPPartitionLogin\"><property"
                + " name=\"unica.ldap.userSearchFilter\" type=\"string\"><value>(uid=%s)</value></property></category></category>"
                + "<category name=\"ldapSynchronization\"><category name=\"ldapProperties\"/></category></category></category></suite>")
                .getBytes("UTF-8"));
        // Connects without selecting a database so it can create and drop the scratch one.
        try (Connection root = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             Statement st = root.createStatement()) {
            try {
                // A database left by an aborted run is dropped first so CREATE does not fail.
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db);
                for (String host : new String[] {"localhost", "127.0.0.1"}) {
                    st.execute("GRANT ALL ON " + db + ".* TO '" + jdbc.getProperty("uasm.data_source_login") + "'@'" + host + "'");
                }
                // schema.sql is fed to the mariadb client on standard input, with its path
                // relative to the working directory; exit code 0 is required.
                assertEquals(0, new ProcessBuilder("mariadb", "-u", "root", db).inheritIO()
                        .redirectInput(new File("src/main/resources/db/mariadb/schema.sql")).start().waitFor());
                // Same Java and class path in a child JVM, whose platform home is the scratch one;
                // the arguments are the old XML and the upgrade75to80 directory of the real home.
                assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                        "-DUNICA_PLATFORM_HOME=" + home, MigrateConfiguration.class.getName(), old.getPath(),
                        platformHome + "/conf/upgrade75to80").inheritIO().start().waitFor());
                // Values are joined to their configuration rows by CONFIGURATION_ID and looked up
                // by the property's internal name.
                try (ResultSet rs = st.executeQuery("SELECT v.STRING_VALUE FROM " + db + ".USM_CONFIGURATION c JOIN " + db
                        + ".USM_CONFIGURATION_VALUES v ON v.CONFIGURATION_ID = c.ID WHERE c.INTERNAL_NAME = 'unica.ldap.userSearchFilter'")) {
                    rs.next();
                    assertEquals("(uid={0})", rs.getString(1));
                }
            } finally {
                // Runs even when an assertion fails, so the scratch database is not left behind.
                st.execute("DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    private static String xml(String name, String title, String size, String mode, String moreModes) throws Exception
    {
        // The file is only removed when the JVM exits, so the path stays readable while the import
        // or upgrade runs.
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            // Example: mode "slow" writes "slow" unmarked then "fast" with selected="false"; mode
            // "fast" writes "fast" then "slow"; moreModes goes inside the same property.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category name=\"" + name + "\">"
                    + "<property type=\"string\" name=\"title\"><value>" + title + "</value></property>"
                    + "<property type=\"integer\" name=\"size\"><value>" + size + "</value></property>"
                    + "<property type=\"dropdown\" name=\"mode\"><value>" + mode + "</value>"
                    + "<value selected=\"false\">" + ("fast".equals(mode) ? "slow" : "fast") + "</value>" + moreModes
                    + "</property></category>");
        }
        return xml.getPath();
    }
}
