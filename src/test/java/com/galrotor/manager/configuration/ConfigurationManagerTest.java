/*
 * Tests of ConfigurationManager in the running context. Elements come in through importFromXmlFile
 * from temporary UTF-8 XML files under the root category Affinium, and are read back by
 * pipe-separated path, changed and deleted again. One test reads a per-user preference through the
 * ConfigurationDao bean inside a Spring transaction; another exports to a closed writer and
 * expects an AMSIOException.
 */
package com.galrotor.manager.configuration;

import static org.junit.Assert.*;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.galrotor.manager.configuration.dao.ConfigurationDao;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.jdom.XMLLink;
import com.galrotor.manager.exceptions.AMSIOException;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class ConfigurationManagerTest extends ManagerContextTestBase
{
    /** A category imported under the root (as the configuration tool does), changed, removed. */
    @Test
    public void importChangeAndDeleteCategory() throws Exception
    {
        IConfigurationManager config = ConfigurationManager.getInstance();
        String name = unique("cat");
        // The file is deleted when the JVM exits; importFromXmlFile takes its path.
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category name=\"" + name + "\">"
                    + "<displayName>Test</displayName>"
                    + "<property name=\"greeting\" type=\"string\"><displayName>Greeting</displayName>"
                    + "<value>hello</value></property></category>");
        }
        // The category is placed under Affinium, so its path is Affinium|name.
        config.importFromXmlFile("Affinium", xml.getPath(), false);

        String path = "Affinium|" + name;
        assertEquals("hello", ((Property) config.getElementByPath(path + "|greeting")).getValue());

        // changeStringProperty takes the category path and the property name separately.
        config.changeStringProperty(path, "greeting", "bye");
        assertEquals("bye", ((Property) config.getElementByPath(path + "|greeting")).getValue());

        config.deleteElement(config.getElementByPath(path));
        // After deletion the path lookup returns null.
        assertNull(config.getElementByPath(path));
    }

    /** A string preference read in one session for a user with his own value, then for one without. */
    @Test
    public void preferenceIsReadPerUserInOneSession() throws Exception
    {
        IConfigurationManager config = ConfigurationManager.getInstance();
        String name = unique("pref");
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category name=\"" + name + "\">"
                    + "<property name=\"greeting\" type=\"string\" preference=\"true\"><value>hello</value></property>"
                    + "</category>");
        }
        config.importFromXmlFile("Affinium", xml.getPath(), false);
        String path = "Affinium|" + name + "|greeting";
        // User 7 gets his own value "hi"; user 5 is given none.
        config.setPreference((Property) config.getElementByPath(path), "hi", 7);

        ApplicationContext context = ((ConfigurationManager) config).getApplicationContext();
        ConfigurationDao dao = context.getBean("ConfigurationDao", ConfigurationDao.class);
        // Both DAO reads run inside one transaction from the transactionManager bean, which is the
        // single-session case under test; checked exceptions are wrapped because the callback
        // cannot throw them.
        new TransactionTemplate(context.getBean("transactionManager", PlatformTransactionManager.class)).execute(status -> {
            try {
                assertEquals("hi", ((Property) dao.getConfigurationElementByPath(path, 7)).getValue());
                // User 5 has no value of his own and gets the default "hello" from the XML.
                assertEquals("hello", ((Property) dao.getConfigurationElementByPath(path, 5)).getValue());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        });
        config.deleteElement(config.getElementByPath("Affinium|" + name));
    }

    /** An element exported to a writer that fails reports the failure. */
    @Test(expected = AMSIOException.class)
    public void exportToAClosedWriterFails() throws Exception
    {
        ConfigurationElement element = ConfigurationManager.getInstance().getElementByPath("Affinium|Manager|miscellaneous");
        // The XML link class is set before toXML is called.
        ConfigurationElement.setXMLLink(XMLLink.class);
        BufferedWriter closed = new BufferedWriter(new StringWriter());
        // Once a BufferedWriter is closed, any later write throws an IOException, which toXML is
        // expected to report as AMSIOException.
        closed.close();
        element.toXML(closed);
    }
}
