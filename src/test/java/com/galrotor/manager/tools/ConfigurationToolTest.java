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
        String name = unique("tool");
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category name=\"" + name + "\">"
                    + "<category name=\"outer\"><category name=\"inner\">"
                    + "<property name=\"greeting\" type=\"string\"><value>hello</value></property>"
                    + "</category></category></category>");
        }
        String path = "Affinium|Manager|" + name;
        IConfigurationManager config = ConfigurationManager.getInstance();

        new ConfigurationTool().execute(new String[] { "-i", "-p", "Affinium|Manager", "-f", xml.getPath() });
        assertEquals("hello", ((Property) config.getElementByPath(path + "|outer|inner|greeting")).getValue());

        new ConfigurationTool().execute(new String[] { "-d", "-p", path, "-o" });
        assertNull(config.getElementByPath(path));
    }

    /** configTool -bu on a dropdown already at the value keeps it (and the program running). */
    @Test
    public void bulkUpdateOfADropdownAlreadyAtTheValue() throws Exception
    {
        String path = "Affinium|suite|security|loginModes|LDAPPartitionLogin|unica.ldap.forceSSLLogin";
        new ConfigurationTool().execute(new String[] { "-bu", "-p", path, "-nv", "false" });
        assertEquals("[false]", ((MultivalueProperty) ConfigurationManager.getInstance().getElementByPath(path))
                .getSelectedValues().toString());
    }
}
