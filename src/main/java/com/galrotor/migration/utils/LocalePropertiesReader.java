package com.galrotor.migration.utils;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.MigLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This is used for reading locale config File.
 *
 */
public class LocalePropertiesReader {
    private static final String NAME = "name";
    private static final String CURRENTLOCALE = "currentLocale";
    private static final String SUPPORTEDLOCALES = "supportedLocales";
    private static final String VALUE = "value";
    private static final String ENGLISH_NAME = "englishName";
    private static final String LOCALE_NAME = "localeName";

    private static LocalePropertiesReader instance = null;
    private Map<String, String> configPropertiesMap = null;
    /**
     * Messages passed to l7dlog are keys looked up as localized text, not literal text.
     */
    static MigLogger logger = (MigLogger) MigLogger.getLogger(LocalePropertiesReader.class);

    /**
     * Private constructor of the singleton.
     *
     */
    private LocalePropertiesReader() {
        /**
         * configPropertiesMap is a map to store the contents of the config file.
         * This will be accessible by key value pair.
         */
        configPropertiesMap = new HashMap<String, String>(10);
    }

    /**
     * getInstance() is a singlton method. It is used the get the single instance of
     * this class and also at the same time it read the confgi file and store
     * it in map.
     * @return : an instance of LocalePropertiesReader is returned
     * @exception AbortException is thrown when, LocalePropertiesReader class is
     * not initialized due to reading config file failures.
     */
    public static LocalePropertiesReader getInstance() throws AbortException {
        // IF THE INSTANCE IS NOT AVAILABLE THEN INSTANTIATE
        if (instance == null) {
            // CREATE THE INSTANCE
            instance = new LocalePropertiesReader();
            // SPECIFY THE CONFIG FILE PATH, WHICH IS TO BE READ
            String configFilePath = System
                    .getProperty("STRING_MAP_INFO_FILE");
            // READ THE CONFIG FILE
            boolean status = instance.readConfigFile(configFilePath);
            // IF ANY PROBLEM WITH CONFIG FILE THE ABORT IT
            if (!status) {
                logger.l7dlog(
                                Level.ERROR,
                                "LocaleConfigFileReadErrorArg",
                                new Object[] {configFilePath}, null);
                logger.l7dlog(Level.ERROR, "LocaleConfigAbortMsg", null);
                // The instance is already assigned, so after this throw a later call returns the
                // half-filled reader instead of retrying.
                throw new AbortException();
            }
        }
        return instance;
    }

    /**
     * readConfigFile() is reading the locale config file given by configFilePath.
     * This is triggerd by getInstance method, at the time of instantiation.
     * The xml file is expected to contain the following sections:
     * <ul>
     * <li>Section: currentLocale, holding a "value" entry with the current locale</li>
     * <li>Section: supportedLocales, holding one category per locale with
     * "englishName" and "localeName" entries</li>
     * </ul>
     * @param configFilePath path of the config file
     * @return boolean stating operation succes
     */
    private boolean readConfigFile(String configFilePath) {
        boolean status = true;
        if (!FileUtility.isFileReadable(configFilePath)) {
            return false;
        }

        SAXBuilder builder = null;
        Document doc = null;
        // SAXBuilder IS USED TO PARSE THE XML FILE
        builder = new SAXBuilder();
        // DO NOT RESOLVE EXTERNAL ENTITIES
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // BUILD THE XML DOC, POSSIBLE EXCEPTION IS PARSING ERROR OR
        // IO EXCEPTION 
        try {
            doc = builder.build(configFilePath);
        } catch (JDOMException e) {
            logger.error(e, e);
            logger.l7dlog(Level.ERROR,"LocaleConfigParsingError", null);
            return false;
        } catch(IOException e) {
            logger.error(e, e);
            return false;
        }

        // GET THE ROOT ELEMENT
        Element root = doc.getRootElement();
        // GET ALL THE NODES PRESENT IN THE ROOT
        List<?> sysTableList = root.getChildren();
        // FETCH EACH NODE PRESENT IN THE ROOT AND EXTRACT THE INFORMATION
        Iterator<?> sysTableIter = sysTableList.iterator();
        Element supportedLocaleNode = null;
        String currentLocaleName = null;
        while (sysTableIter.hasNext()) {
            // GET EACH CATEGORY, BOTH CURRENT LOCALE AND SUPPORTED LOCALES CATEGORY
            Element categortTag = (Element) sysTableIter.next();
            String tagName = categortTag.getAttributeValue(NAME);
            // A child without a name attribute gives null here and the call throws, so every
            // section element must carry one.
            if (tagName.equalsIgnoreCase(CURRENTLOCALE)) {
                currentLocaleName = getCurrentLocaleName(categortTag);
            } else if (tagName.equalsIgnoreCase(SUPPORTEDLOCALES)) {
                supportedLocaleNode = categortTag;
            }
        }
        // IF LOCALE NODE IS NOT FOUND MARK AS FAILED
        if (supportedLocaleNode == null) {
            status = false;
            logger.error("supportedLocales section not found in" +  configFilePath);
        } else {
            // currentLocale may appear after supportedLocales, because the section is only kept
            // here and read once the loop has seen every section.
            status = readSupportedLocalesInfo(supportedLocaleNode, currentLocaleName);
        }
        return status;
    }

    /**
     * readSupportedLocalesInfo() goes and populates the map configPropertiesMap. 
     * In the map, key is the English name and value is of the current locale.
     * With the help of this map one can get current locale name for an
     * english name.
     * @param categortTag : it is reference to supportedLocales section of the config file
     * @param currentLocaleName : it is the current locale
     * @return : boolean saying the status
     */
    private boolean readSupportedLocalesInfo(Element categortTag, String currentLocaleName) {
        boolean status = true;
        List<?> categoryList = categortTag.getChildren();
        Iterator<?> sysTableIter = categoryList.iterator();
        while (sysTableIter.hasNext()) {
            Element tag = (Element) sysTableIter.next();
            String catName = tag.getAttributeValue(NAME);
            // Only the category whose name matches the current locale is read; if the current
            // locale is null or matches nothing, the map stays empty and the method still reports
            // success.
            if (!catName.equalsIgnoreCase(currentLocaleName)) {
                continue;
            }
            List<?> childList = tag.getChildren();
            Iterator<?> propIter = childList.iterator();
            int count = 0;
            String key = null, value = null;
            while (propIter.hasNext()) {
                Element childTag = (Element) propIter.next();
                String childTagName = childTag.getAttributeValue(NAME);
                String childTagValue = childTag.getValue();
                childTagName = childTagName.trim();
                childTagValue = childTagValue.trim();
                if (childTagName.equalsIgnoreCase(ENGLISH_NAME)) {
                    key = childTagValue;
                }
                if (childTagName.equalsIgnoreCase(LOCALE_NAME)) {
                    value = childTagValue;
                }
                count++;
                if (count == 2) {
                    // A pair is stored after every second child whatever its names, so children
                    // must come in adjacent englishName/localeName pairs; a missing one leaves the
                    // previous value in key or value, and a null key is stored as the text "null".
                    configPropertiesMap.put(key + "", value);
                    count = 0;
                }
            } // INNER WHILE
        } // OUTER WHILE
        return status;
    }

    /**
     * getCurrentLocaleName() reads the current locale from the
     * "currentLocale" section of the config file.
     * @param categoryTag the currentLocale section
     * @return the current locale name, or null if not found
     */
    private String getCurrentLocaleName(Element categoryTag) {
        List<?> categoryList = categoryTag.getChildren();
        Iterator<?> sysTableIter = categoryList.iterator();
        while (sysTableIter.hasNext()) {
            Element tag = (Element) sysTableIter.next();
            String tagName = tag.getAttributeValue(NAME);
            List<?> childList = tag.getChildren();
            Iterator<?> propIter = childList.iterator();
            while (propIter.hasNext()) {
                Element childTag = (Element) propIter.next();
                // The check is on the outer tag's name, so the first child of the first "value"
                // entry is returned untrimmed; a "value" entry with no children is skipped.
                if (tagName.equalsIgnoreCase(VALUE)) {
                    return childTag.getValue();
                }
            } // INNER WHILE
        } // OUTER WHILE
        return null;
    }

    /**
     * getPropertyAsString() returns the String value for the key property
     * present in the configPropertiesMap
     * @param propertyName String value for the key
     * @return String value in the configPropertiesMap for the given key
     */
    public String getPropertyAsString(String propertyName) {
        // Appending "" turns a null name into the key "null", matching how a null English name was
        // stored.
        return configPropertiesMap.get(propertyName + "");
    }

    /**
     * getPropertyAsObject() returns the Object for the key property
     * present in the configPropertiesMap
     * @param propertyName String value for the key
     * @return Object value in the configPropertiesMap for the given key
     */
    public Object getPropertyAsObject(String propertyName) {
        return configPropertiesMap.get(propertyName + "");
    }

    /**
     * main() initializes the reader and logs an error if that fails.
     * @param argv
     */
    public static void main(String[] argv) {
        // As MigConfig.main: a console log whose l7dlog keys are read from the Common bundle.
        BasicConfigurator.configure();
        Logger.getRootLogger().setResourceBundle(ResourceBundle.getBundle("Common"));
        try {
            LocalePropertiesReader.getInstance();
        } catch (AbortException e) {
            logger.l7dlog(Level.ERROR,"LocaleConfigReaderInitError", null);
        }
    }
}
