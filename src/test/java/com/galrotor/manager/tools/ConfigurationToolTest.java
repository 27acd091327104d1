/*
 * Drives ConfigurationTool.execute with command-line argument arrays and checks the outcome
 * through ConfigurationManager, addressing elements by pipe-separated paths. The first two tests
 * write a category XML to a temporary file, import it under Affinium|Manager with -i, and remove
 * the category again with -d. Category names come from unique, so a category left by an earlier
 * failed run does not collide with a new one. The bulk-update test instead works on a seeded
 * property.
 */
package com.galrotor.manager.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.Property;

public class ConfigurationToolTest extends ManagerContextTestBase
{
    /** configTool -i imports a category with nested categories under a path; -d deletes it. */
    @Test
    public void importAndDeleteNestedCategories() throws Exception
    {
        // A new name each run, so that the import never meets an existing category of the same
        // name.
        String name = unique("tool");
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        // Written as UTF-8 to match the encoding the XML declaration names.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category name=\"" + name + "\">"
                    + "<category name=\"outer\"><category name=\"inner\">"
                    + "<property name=\"greeting\" type=\"string\"><value>hello</value></property>"
                    + "</category></category></category>");
        }
        // The import places the file's top category under the -p parent, so greeting ends up at
        // path|outer|inner|greeting.
        String path = "Affinium|Manager|" + name;
        IConfigurationManager config = ConfigurationManager.getInstance();

        new ConfigurationTool().execute(new String[] { "-i", "-p", "Affinium|Manager", "-f", xml.getPath() });
        assertEquals("hello", ((Property) config.getElementByPath(path + "|outer|inner|greeting")).getValue());

        // Deleting the top category takes its nested categories with it, so afterwards the path
        // itself resolves to null.
        new ConfigurationTool().execute(new String[] { "-d", "-p", path, "-o" });
        assertNull(config.getElementByPath(path));
    }

    /** configTool -vp with values that are there already keeps the value the customer selected. */
    @Test
    public void syncKeepsTheSelectedValue() throws Exception
    {
        String name = unique("sync");
        String path = "Affinium|Manager|" + name;
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        // The first import stores large as the selected value.
        writeDropdown(xml, name, "<value selected=\"false\">small</value><value selected=\"false\">medium</value>"
                + "<value selected=\"true\">large</value>");
        new ConfigurationTool().execute(new String[] { "-i", "-p", "Affinium|Manager", "-f", xml.getPath() });
        // The finally block removes the category even when the assertion fails.
        try {
            // The same file is overwritten with a list that leaves out large and selects nothing,
            // which is the case the sync must not disturb.
            writeDropdown(xml, name, "<value selected=\"false\">small</value><value selected=\"false\">medium</value>");
            new ConfigurationTool().execute(new String[] { "-vp", "-p", "Affinium|Manager", "-f", xml.getPath() });
            // "[large]" shows that the selection from the first import survived the -vp sync.
            assertEquals("[large]", ((MultivalueProperty) ConfigurationManager.getInstance()
                    .getElementByPath(path + "|size")).getSelectedValues().toString());
        } finally {
            new ConfigurationTool().execute(new String[] { "-d", "-p", path, "-o" });
        }
    }

    /**
     * Each call truncates and rewrites the file, so a second call replaces the first content
     * entirely.
     */
    private static void writeDropdown(File xml, String category, String values) throws Exception
    {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category name=\"" + category + "\">"
                    + "<property name=\"size\" type=\"dropdown\">" + values + "</property></category>");
        }
    }

    /** configTool -bu on a dropdown already at the value keeps it (and the program running). */
    @Test
    public void bulkUpdateOfADropdownAlreadyAtTheValue() throws Exception
    {
        // A seeded property rather than a temporary one; the test writes false into it and leaves
        // it at false.
        String path = "Affinium|suite|security|loginModes|LDAPPartitionLogin|unica.ldap.forceSSLLogin";
        new ConfigurationTool().execute(new String[] { "-bu", "-p", path, "-nv", "false" });
        assertEquals("[false]", ((MultivalueProperty) ConfigurationManager.getInstance().getElementByPath(path))
                .getSelectedValues().toString());
    }
}
