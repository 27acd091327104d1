package com.galrotor.manager.configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;

/**
 * Puts configuration elements the seed data lacks into the configuration tree, as the
 * configuration tool imports them.
 */
public final class ConfigurationTestSupport {

    private ConfigurationTestSupport() {
    }

    /**
     * Imports the element given as XML at the category path, together with those categories of
     * the path that do not exist yet; does nothing when the element is there already.
     */
    public static void importAt(String categoryPath, String name, String elementXml) throws Exception {
        IConfigurationManager config = ConfigurationManager.getInstance();
        if (config.getElementByPath(categoryPath + "|" + name) != null) {
            return;
        }
        String parent = categoryPath;
        String xmlText = elementXml;
        while (config.getElementByPath(parent) == null) {
            String category = parent.substring(parent.lastIndexOf('|') + 1);
            xmlText = "<category name=\"" + category + "\">" + xmlText + "</category>";
            parent = parent.substring(0, parent.lastIndexOf('|'));
        }
        File xml = File.createTempFile("config", ".xml");
        xml.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xmlText);
        }
        config.importFromXmlFile(parent, xml.getPath(), false);
    }

    /** Checks or unchecks the check box setting at the path. */
    public static void check(String path, boolean checked) throws Exception {
        IConfigurationManager config = ConfigurationManager.getInstance();
        CheckboxProperty checkbox = (CheckboxProperty) config.getElementByPath(path);
        for (ConfigurationValue value : checkbox.getValues()) {
            value.setSelected(checked);
            config.editValuefromAPI(value);
        }
    }
}
