package com.galrotor.manager.migration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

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
        String name = unique("upgrade");
        String path = "Affinium|Manager|" + name;
        IConfigurationManager config = ConfigurationManager.getInstance();
        config.importFromXmlFile("Affinium|Manager", xml(name, "my title", "42", "slow", ""));
        try {
            new UpgradeConfiguration(path, "Affinium|Manager",
                    xml(name, "new default", "20", "fast", "<value selected=\"false\">auto</value>")).upgrade();

            assertEquals("my title", ((Property) config.getElementByPath(path + "|title")).getValue());
            assertEquals(42.0, Double.parseDouble(((Property) config.getElementByPath(path + "|size")).getValue()), 0);
            assertEquals("[slow]", ((MultivalueProperty) config.getElementByPath(path + "|mode")).getSelectedValues().toString());
        } finally {
            config.delete(path);
        }
    }

    private static String xml(String name, String title, String size, String mode, String moreModes) throws Exception
    {
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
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
