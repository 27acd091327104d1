/*
 * Loads every key and value of a properties resource bundle once, when the class is first
 * initialized, into a static map. getObjectTypeMap hands that same map out, so any change a caller
 * makes to it is seen by every other caller.
 */
package com.galrotor.manager.personalization;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class PersonaliableObjectTypeURLBuilder
{

    private static final Logger logger = Logger.getLogger(PersonaliableObjectTypeURLBuilder.class);

    private static final String BUNDLE = "resourcebundles.com.unica.personalization.PersonalizableObjectType";

    private static Map<String, String> objectTypeMap = new HashMap<String, String>();

    static {
        logger.debug("Loading properties file PersonalizableObjectType.properties");
        initObjectTypePath();
        logger.debug("successfully loaded the properties file");
    }

    public static Map<String, String> getObjectTypeMap()
    {
        return objectTypeMap;
    }

    private static void initObjectTypePath()
    {
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
        if (bundle != null) {
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // Each value is cast to String, so every bundle entry must be a string. getKeys also
            // returns keys inherited from parent bundles.
            objectTypeMap.put(key, (String) bundle.getObject(key));
        }
        } else {
            logger.error("Unable to locate the Bundle" + BUNDLE);
        }
    }

}
