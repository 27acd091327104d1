package com.galrotor.manager.tools;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Base of this package's command-line tools: the shared option set, localized message lookup and
 * Log4J setup of the common tool base class, and the Spring context the tools work in.
 */
abstract public class AbstractCliTools extends com.pridaria.auth.install.AbstractCliTools
{
    /** Service and stand-alone persistence configuration of the command-line tools. */
    private static final String[] CONTEXT_LOCATIONS = { "classpath:manager-service.xml",
            "classpath:manager-persistence.xml", "classpath:manager-persistence-StandAlone.xml" };

    private static ClassPathXmlApplicationContext applicationContext = null;

    /**
     * Configures Log4J from the conf directory of the platform (see the base class); public so
     * that the stand-alone tools of this package and its subpackages can call it.
     */
    public static void configureLog4J()
    {
        com.pridaria.auth.install.AbstractCliTools.configureLog4J();
    }

    /**
     * Loads the tools' Spring context once; the managers of the platform (ConfigurationManager,
     * UserManager, ...) are reachable through their getInstance() methods afterwards.
     */
    public static synchronized void loadContext()
    {
        if (applicationContext == null)
        {
            applicationContext = new ClassPathXmlApplicationContext(CONTEXT_LOCATIONS);
        }
    }
}
