package com.galrotor.migration.utils;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.MigConfig;

/**
 * The interface IMigrator provides a means to convert a source collection of normalized
 * data into a target collection.
 *
 */
public interface IMigrator
{
    public boolean init();
    public boolean init(MigConfig migrationConfig);
    /**
     * Fills targetData from sourceData; AbortException ends the whole migration, not only this
     * call.
     */
    public boolean Migrate(IMigData sourceData, IMigData targetData) throws AbortException;
}
// eof IMigrator.java
