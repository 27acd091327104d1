/*
 * Runs the regapp command, RegisterApplication, against the test database. It registers a
 * generated application from a temporary XML file, re-registers it with -f to change a value, and
 * unregisters it. Values are read back both through the configuration master and through the
 * platform's ConfigurationManager. After removal, the platform's nested-set check of the
 * configuration tree must pass once Hibernate's cache is emptied. A second test registers an
 * application with no ports and reads the http and https ports the configuration client reports
 * for it. useTestDatabase sets system properties once, before any test, so the data source comes
 * from jdbc.properties.
 */
package com.galrotor.management.config.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.config.InstalledApplication;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Property;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.dao.hibernate.ConfigurationDaoImpl;
import com.galrotor.manager.tools.ManagerContextTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * regapp: -r registers the application of a file, -r -f overwrites it, -u removes it, through the
 * configuration client and the configuration master that ImplFactory hands out; the platform's
 * configuration reads the registered application.
 */
public class RegisterApplicationTest extends ManagerContextTestBase {

    @BeforeClass
    public static void useTestDatabase() throws Exception {
        // uasm.conf names the default database; the test database is that of jdbc.properties
        Properties jdbc = new Properties();
        // UNICA_PLATFORM_HOME must be set; otherwise the path starts with "null" and the file is
        // not found.
        try (InputStream in = new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        System.setProperty("uasm.data_source", jdbc.getProperty("uasm.data_source"));
        System.setProperty("uasm.data_source_login", jdbc.getProperty("uasm.data_source_login"));
        // the platform home serves as the suite home, as the README runs the tools
        System.setProperty("AFFINIUM_HOME", System.getProperty("UNICA_PLATFORM_HOME"));
    }

    /**
     * Writes a minimal application tree under Affinium|<id>. It holds a navigation category with
     * welcome page, type, seed name, server URL and display name but no port entries. It also
     * holds a settings category with one greeting property whose value tells the registrations
     * apart.
     */
    private static File appFile(String id, String greeting) throws Exception {
        File xml = File.createTempFile("regapp", ".xml");
        // Removed at JVM exit, so each file stays readable for the whole run.
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            // id and greeting are pasted into the XML unescaped, so they must not contain markup;
            // the id built in registerUpdateAndUnregister has only letters, digits and an
            // underscore.
            w.write("<configuration name=\"Affinium\"><category name=\"" + id + "\"><category name=\"navigation\">"
                    + "<property name=\"welcomePageURI\"><value>/index.jsp</value></property>"
                    + "<property name=\"type\"><value>web</value></property>"
                    + "<property name=\"seedName\"><value>" + id + "</value></property>"
                    + "<property name=\"serverURL\"><value>http://localhost/app</value></property>"
                    + "<property name=\"displayName\"><value>Test application</value></property></category>"
                    + "<category name=\"settings\"><property name=\"greeting\"><value>" + greeting + "</value></property>"
                    + "</category></category></configuration>");
        }
        return xml;
    }

    @Test
    public void registerUpdateAndUnregister() throws Exception {
        // Base 36 of the nanosecond clock gives a short per-run name, e.g. 1000000 becomes "lfls",
        // so a run does not meet an application left by an earlier one.
        String id = "app_" + Long.toString(System.nanoTime(), 36);
        // Configuration paths join nested names with '|': suite root, application, settings
        // category, property.
        String greeting = "Affinium|" + id + "|settings|greeting";
        IConfigMaster master = (IConfigMaster) ImplFactory.getImplInstance(IConfigMaster.class, null);

        new RegisterApplication().execute(new String[] { "-r", appFile(id, "hello").getPath() });
        assertEquals("hello", ((Property) master.getElementByPath(greeting)).getValue());
        // The same value is read a second way, through the platform's element hierarchy, where
        // paths below the application are relative ("settings|greeting").
        ConfigurationManager platform = (ConfigurationManager) ConfigurationManager.getInstance();
        assertEquals("hello", ((com.galrotor.manager.configuration.datamodel.Property) platform
                .getElementHierarchyByPath("Affinium|" + id).getElementByPath("settings|greeting")).getValue());

        // With -f a second -r of the same id replaces the stored values, so the greeting becomes
        // bonjour.
        new RegisterApplication().execute(new String[] { "-r", appFile(id, "bonjour").getPath(), "-f" });
        assertEquals("bonjour", ((Property) master.getElementByPath(greeting)).getValue());

        // -u removes the application by its id (-i) rather than from a file.
        new RegisterApplication().execute(new String[] { "-u", "-i", id });
        assertNull(master.getElementByPath("Affinium|" + id));
        // the platform's own check of its tree (whose cached bounds the tool moved): no gap is left
        SessionFactory sessions = platform.getApplicationContext().getBean("sessionFactory", SessionFactory.class);
        // Every cache region is emptied so the session opened below reads the tree from the
        // database, not from entries cached before the tool ran.
        sessions.getCache().evictAllRegions();
        try (Session session = sessions.openSession()) {
            // checkAffiniumNestedSet must report true for the tree with the application's rows
            // gone.
            assertTrue(platform.getApplicationContext().getBean(ConfigurationDaoImpl.class).checkAffiniumNestedSet(session));
        }
    }

    /**
     * A registered application whose navigation names no ports, as the filters of the suite's
     * applications read it (FilterConfiguration): its https port is not its plain one.
     */
    @Test
    public void applicationWithoutPortsHasAnHttpsPortOfItsOwn() throws Exception {
        String id = unique("app");
        new RegisterApplication().execute(new String[] { "-r", appFile(id, "hello").getPath() });
        try {
            InstalledApplication registered = null;
            // The last entry whose application name equals the id is kept; if none matches,
            // registered stays null and the next line fails with a NullPointerException, not an
            // assertion message.
            for (InstalledApplication app : ConfigurationClientFactory.createConfigurationClient(id).getInstanceNavigationInfo()) {
                if (app.getApplicationName().equals(id)) {
                    registered = app;
                }
            }
            // The values expected when the navigation names no ports: 7001 for plain http and 7002
            // for https.
            assertEquals(7001, registered.getHttpPort());
            assertEquals(7002, registered.getHttpsPort());
        } finally {
            // Unregistered in finally so a failed assertion leaves no application behind.
            new RegisterApplication().execute(new String[] { "-u", "-i", id });
        }
    }
}
