/*
 * Exercises the installer's configuration tool directly against the database named in
 * jdbc.properties. It connects a ConfigMaster through the iBatis link, checks a known value,
 * imports a category parsed from XML under the Affinium root and deletes it. After each step it
 * counts the category's rows in USM_CONFIGURATION with plain JDBC. Two smaller tests read a NULL
 * and a decimal through StringToDoubleTypeHandler and export an element to a closed writer.
 * ConfigurationElement holds its DB and XML links statically, so each test sets the link it uses
 * before connecting or parsing.
 */
package com.galrotor.management.configuration.local;

import static org.junit.Assert.*;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

import com.ibatis.sqlmap.engine.type.ResultGetterImpl;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.DBInterface;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.ibatis.DBLink;
import com.galrotor.management.configuration.ibatis.StringToDoubleTypeHandler;
import com.galrotor.management.configuration.jdom.XMLLink;
import com.galrotor.management.exceptions.AMSIOException;

/**
 * The configuration tool of the installer: the configuration tree read over the iBatis maps
 * (DBLink), a category imported under the root and removed.
 */
public class ConfigMasterTest
{
    @Test
    public void importAndDeleteCategory() throws Exception
    {
        // Each test reads jdbc.properties itself, since no fixture is shared between them.
        Properties jdbc = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        // The link class is set first so that getDBLink yields the link whose properties template
        // is filled below.
        ConfigurationElement.setDBLink(DBLink.class);
        DBInterface dbLink = ConfigurationElement.getDBLink();
        Properties props = dbLink.getPropertiesTemplate();
        // The template is filled key by key from jdbc.properties: driver, URL, login, password,
        // and the dialect from uasm.data_source_type.
        props.put("JDBC.Driver", jdbc.getProperty("uasm.jdbc_driver"));
        props.put("JDBC.ConnectionURL", jdbc.getProperty("uasm.data_source"));
        props.put("JDBC.Username", jdbc.getProperty("uasm.data_source_login"));
        props.put("JDBC.Password", jdbc.getProperty("uasm.data_source_password"));
        props.put("SQL.dialect", jdbc.getProperty("uasm.data_source_type"));
        // Opens the tree rooted at the Affinium category with these connection settings.
        ConfigMaster master = ConfigMaster.getInstance("Affinium", props);
        // Reading a known property shows the connection works before anything is written.
        assertEquals("en_US", ((Property) master.getElementByPath("Affinium|Manager|miscellaneous|defaultLocale")).getValue());

        // Base 36 of the nanosecond clock gives a name unlikely to exist already, e.g. 1000000
        // becomes "lfls".
        String name = "cat_" + Long.toString(System.nanoTime(), 36);
        ConfigurationElement.setXMLLink(XMLLink.class);
        ConfigurationElement element = ConfigurationElement.getXMLLink().fromXML(new ByteArrayInputStream((
                "<category name=\"" + name + "\"><displayName>Test</displayName>"
                + "<property name=\"greeting\" type=\"string\"><displayName>Greeting</displayName>"
                + "<value>hello</value></property></category>").getBytes("UTF-8")));
        // The parsed category has no place in the tree yet; its parent becomes the root, looked up
        // by path.
        element.setParent_id(master.getElementByPath("Affinium").getId());
        element.setParent_order(new Integer(-1));
        master.insert("Affinium", element.getParent_order(), element);

        assertEquals("hello", ((Property) master.getElementByPath("Affinium|" + name + "|greeting")).getValue());
        // Only the category's own row carries the generated name, because its property is named
        // greeting, so exactly one row counts.
        assertEquals(1, rows(jdbc, name));

        master.delete(master.getElementByPath("Affinium|" + name));
        assertNull(master.getElementByPath("Affinium|" + name));
        // 0 after the delete shows the row is gone from the table, not only from what
        // getElementByPath returns.
        assertEquals(0, rows(jdbc, name));
    }

    /** A NULL number read through the string-to-double handler stays null. */
    @Test
    public void nullNumberReadsBackAsNull() throws Exception
    {
        Properties jdbc = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        try (Connection c = DriverManager.getConnection(jdbc.getProperty("uasm.data_source"),
                jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT NULL AS N, 2.5 AS D")) {
            rs.next();
            // A NULL column must read back as null.
            assertNull(new StringToDoubleTypeHandler().getResult(new ResultGetterImpl(rs, "N")));
            // The handler answers strings: the decimal 2.5 comes back as "2.5".
            assertEquals("2.5", new StringToDoubleTypeHandler().getResult(new ResultGetterImpl(rs, "D")));
        }
    }

    /** An element exported to a writer that fails reports the failure. */
    @Test(expected = AMSIOException.class)
    public void exportToAClosedWriterFails() throws Exception
    {
        ConfigurationElement.setXMLLink(XMLLink.class);
        ConfigurationElement element = ConfigurationElement.getXMLLink().fromXML(new ByteArrayInputStream(
                "<category name=\"closed\"><displayName>Test</displayName></category>".getBytes("UTF-8")));
        // Closing the BufferedWriter makes every later write throw an IOException, which toXML
        // must surface as AMSIOException.
        BufferedWriter closed = new BufferedWriter(new StringWriter());
        closed.close();
        element.toXML(closed);
    }

    /**
     * Counts configuration rows by internal name on a fresh JDBC connection, apart from the
     * master.
     */
    private static int rows(Properties jdbc, String name) throws Exception
    {
        try (Connection c = DriverManager.getConnection(jdbc.getProperty("uasm.data_source"),
                jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM USM_CONFIGURATION WHERE INTERNAL_NAME = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always yields exactly one row, so the result of next is not checked.
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
