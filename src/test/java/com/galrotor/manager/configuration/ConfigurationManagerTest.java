/*
 * Imports a one-property category from a temporary XML file under the Affinium root through
 * ConfigurationManager. The test changes the property value and then deletes the category, reading
 * the tree after each step.
 */
package com.galrotor.manager.configuration;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;

import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class ConfigurationManagerTest extends ManagerContextTestBase
{
    /** A category imported under the root (as the configuration tool does), changed, removed. */
    @Test
    public void importChangeAndDeleteCategory() throws Exception
    {
        IConfigurationManager config = ConfigurationManager.getInstance();
        String name = unique("cat");
        // Removed when the JVM exits, not at the end of the test.
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            // The XML declaration matches the UTF-8 writer, and the category name is unique per
            // run.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category name=\"" + name + "\">"
                    + "<displayName>Test</displayName>"
                    + "<property name=\"greeting\" type=\"string\"><displayName>Greeting</displayName>"
                    + "<value>hello</value></property></category>");
        }
        config.importFromXmlFile("Affinium", xml.getPath(), false);

        String path = "Affinium|" + name;
        assertEquals("hello", ((Property) config.getElementByPath(path + "|greeting")).getValue());

        // Addresses the property by its category path and its own name.
        config.changeStringProperty(path, "greeting", "bye");
        assertEquals("bye", ((Property) config.getElementByPath(path + "|greeting")).getValue());

        config.deleteElement(config.getElementByPath(path));
        // A deleted path reads back as null.
        assertNull(config.getElementByPath(path));
    }
}
