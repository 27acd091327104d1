package com.galrotor.management;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.manager.configuration.BootstrapConfiguration;
import com.galrotor.manager.configuration.NamingException;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * The management (Platform) application itself: gives its home directory, as set in the
 * bootstrap configuration, to the tools that need to find its files.
 */
public class ManagementApp
{
    private static Logger logger = Logger.getLogger(ManagementApp.class.getName());

    private static ManagementApp instance = null;

    private final File applicationHome;

    private ManagementApp(File applicationHome)
    {
        this.applicationHome = applicationHome;
    }

    /**
     * @return the single instance, created on first use.
     * @throws ConfigurationException if the platform home is not configured.
     */
    public static synchronized ManagementApp getInstance()
    {
        if (instance == null)
        {
            String home;
            try
            {
                home = BootstrapConfiguration.getInstance().getPlatformHome();
            }
            catch (NamingException ne)
            {
                throw new ConfigurationException("The platform home is not configured.", ne);
            }
            if (home == null || home.trim().length() == 0)
            {
                throw new ConfigurationException("The platform home is not configured.");
            }
            logger.debug("platform home: " + home);
            instance = new ManagementApp(new File(home));
        }
        return instance;
    }

    /**
     * @return the home directory of the application.
     */
    public File getApplicationHome()
    {
        return applicationHome;
    }
}
