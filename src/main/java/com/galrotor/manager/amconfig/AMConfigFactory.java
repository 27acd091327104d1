package com.galrotor.manager.amconfig;

import org.apache.log4j.Logger;

public class AMConfigFactory {

    /**
     * The configuration type for the db.
     */
    public static final int MANAGER_CONFIG_DB_TYPE = 1;

    /**
     * The logger for this class.
     */
    private static final Logger logger = Logger.getLogger(AMConfigFactory.class);

    /**
     * Factory pattern
     * 
     * Gets an instance AMConfig depending on predefined type.
     * 
     * @param type
     *            the type of the configuration object to create
     * 
     * @return AMConfig at the right runtime type
     */
    public static AMConfig getInstance(final int type) {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering create(" + type + ")...");
        }

        AMConfig result;

        switch (type) {
        case MANAGER_CONFIG_DB_TYPE:
            result = AMConfigDB.getInstance();
            break;
        default:
            result = AMConfigDB.getInstance();
            logger.warn("Invalid configuration type [" + type + "], using the default [" + MANAGER_CONFIG_DB_TYPE + "]");
        }

        return result;
    }

    /**
     * Return the default <code>AMConfigDB</code> instance.
     * 
     * @return AMConfig at the right runtime type
     */
    public static AMConfig getInstance() {

        return getInstance(MANAGER_CONFIG_DB_TYPE);
    }
}
