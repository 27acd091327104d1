package com.galrotor.manager.configuration.datamodel;

import com.galrotor.manager.configuration.IConfigurationManager;

import java.util.List;
import java.util.Map;

/**
 * The Interface IConfigurationElementValidator Implementations of this method
 * can be called by the Configuration Manager before the element is updated to
 * persistance to ensure that the element is valid.
 * 
 */
public interface IConfigurationElementValidator {

    /**
     * Validate.
     * 
     * @param manager
     *            the manager
     * @param element
     *            the element
     * @param params
     *            the params
     * @return the list
     */
    public List validate(IConfigurationManager manager,
            ConfigurationElement element, Map params);
}
