package com.galrotor.migration.framework.canonical;

import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

/**
 * Migrations result from the joining of the input Configuration and target Configuration in a variety of ways.
 * This top interface abstraction allows to treat them polymorphically of type.
 * <br><br>
 * Generally, an operator will know how to perform its own ConfigurationElement migration.  This
 * contract will perform the operation, setting all attributes specific to the migration in the passed
 * configuration master object.
 */
public interface ConfigurationMigrationOperator {
    /**
     * Applies this one change through the given master, which determines where the change is
     * written.
     */
    void migrate(IConfigMaster configMaster) throws ConfigurationElementException, AMSCheckedException;
}
