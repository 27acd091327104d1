package com.galrotor.manager.tools;

import org.junit.BeforeClass;

/**
 * Base of the tests that run the managers against the platform database: loads the Spring
 * contexts of the command-line tools once (manager-service.xml, manager-persistence.xml,
 * manager-persistence-StandAlone.xml), after which the managers are reached through their
 * getInstance() methods as the program reaches them.
 */
public abstract class ManagerContextTestBase
{
    @BeforeClass
    public static void loadContext()
    {
        AbstractCliTools.loadContext();
    }

    /** A name no other test run uses. */
    protected static String unique(String prefix)
    {
        return prefix + "_" + Long.toString(System.nanoTime(), 36);
    }
}
