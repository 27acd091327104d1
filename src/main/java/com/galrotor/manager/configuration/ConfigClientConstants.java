package com.galrotor.manager.configuration;

/**
 * Constants shared between the Configuration Server and any Clients of the Configuration Server
 */
public class ConfigClientConstants
{
    /**
     * Names of the "about" category and its properties. Client and server must use identical
     * strings for the lookups to match.
     */
    public class CategoryAbout
    {
        public static final String CATEGORY_NAME = "about";
        
        public static final String PROP_VERSION = "version";
        public static final String PROP_COPYRIGHT = "copyright";
        public static final String PROP_DISPLAYNAME = "displayName";
        public static final String PROP_OTHER = "other";
        public static final String PROP_SUPPORTURL = "supportWeb";
        public static final String PROP_RELEASENUMBER = "releaseNumber";
    }
}
