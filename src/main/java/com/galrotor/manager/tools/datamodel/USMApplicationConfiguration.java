package com.galrotor.manager.tools.datamodel;

/**
 * One stored application setting of the count and license services: a key (such as
 * "serverUrl") and its value; id 0 means not yet saved.
 */
public class USMApplicationConfiguration {
    private long id = 0;
    private String configurationArgument;
    private String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getConfigurationArgument() {
        return configurationArgument;
    }

    public void setConfigurationArgument(String configurationArgument) {
        this.configurationArgument = configurationArgument;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
