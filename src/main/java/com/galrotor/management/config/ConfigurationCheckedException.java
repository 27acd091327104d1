package com.galrotor.management.config;

/**
 * Checked exception thrown by the configuration clients and tools when a configuration
 * request can't be carried out (missing or invalid category, registration failure, connection
 * failure, missing permission).
 */
public class ConfigurationCheckedException extends Exception
{
    public ConfigurationCheckedException(String message) {
        super(message);
    }

    public ConfigurationCheckedException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public ConfigurationCheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    // Serialization version
    private static final long serialVersionUID = 7L;
}
