package com.galrotor.management.config.client;

/**
 * Enumerates all special constants concerning configuration elements.
 *
 */
public class ConfigClientConstants {
    /**
     * Names of the "about" category and its properties; they must match the keys used in stored
     * configuration.
     */
    public class CategoryAbout {
        public static final String CATEGORY_NAME = "about";
        public static final String PROP_VERSION = "version";
        public static final String PROP_COPYRIGHT = "copyright";
        public static final String PROP_DISPLAYNAME = "displayName";
        public static final String PROP_OTHER = "other";
        public static final String PROP_SUPPORTURL = "supportWeb";
        public static final String PROP_RELEASENUMBER = "releaseNumber";
    }
}
