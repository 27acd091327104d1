package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Property;

import org.apache.log4j.Logger;

/**
 * Gives the pages the settings they are built with: the base URL of the
 * platform web application and the domain name the pages share.
 */
public class RegisterPageHelper {

    private static Logger logger = Logger.getLogger(RegisterPageHelper.class);

    /** Configuration path of the domain name that the suite's pages set as document.domain. */
    public static final String DOMAIN_NAME_PATH = "Affinium|suite|domainName";

    private static final RegisterPageHelper instance = new RegisterPageHelper();

    private RegisterPageHelper() {
    }

    public static RegisterPageHelper getInstance() {
        return instance;
    }

    /**
     * @return the base URL of the platform web application, as configured for the Manager
     *         (Platform) product
     */
    public String getBaseURL() {
        return ConfigurationManager.getInstance().getProductBaseURL(IConfigurationManager.MANAGER_NAME);
    }

    /**
     * @return the configured domain name, or null when none is set
     */
    public String getDomainName() {
        try {
            ConfigurationElement element = ConfigurationManager.getInstance().getElementByPath(DOMAIN_NAME_PATH);
            if (element instanceof Property) {
                String value = ((Property) element).getValue();
                if (value != null && value.trim().length() > 0) {
                    return value.trim();
                }
            }
        } catch (Exception e) {
            logger.error("Cannot read the domain name [" + DOMAIN_NAME_PATH + "]: " + e.getMessage(), e);
        }
        return null;
    }
}
