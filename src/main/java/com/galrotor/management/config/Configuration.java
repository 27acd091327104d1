package com.galrotor.management.config;

import com.galrotor.manager.utils.StringUtil;

/**
 * Represents a named configuration.
 */
public class Configuration extends CategoryContainer
{
    /**
     * Constructor to create a configuration with a name.
     * @param configurationName The name identifying the configuration.
     */
    public Configuration(String configurationName) {
        // The configuration name is kept as the container name, so getConfigurationName and
        // getName return the same value.
        super(configurationName);
    }

    // ----------------------------------------------------------------
    //   Public methods
    // ----------------------------------------------------------------

    /**
     * Gets the name of this configuration.
     */
    public String getConfigurationName() {
        return getName();
    }

    // ----------------------------------------------------------------
    //   Other implementation methods
    // ----------------------------------------------------------------

    /**
     * Returns an empty string for an empty path; otherwise makes sure the
     * path begins with the separator.
     */
    protected String prepCategoryPath(String categoryPath) {
        // Null and empty paths both become "", so callers can append the result directly, as in
        // "suite" + "" giving "suite".
        if (StringUtil.isEmpty(categoryPath)) {
            categoryPath = "";
        }
        else if (!categoryPath.startsWith("/")) {
            // For example, "db/main" becomes "/db/main", while "/db/main" is returned unchanged.
            categoryPath = "/" + categoryPath;
        }

        return categoryPath;
    }

}
