package com.galrotor.migration.utils;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.MigConfig;

/**
 * The interface IWriter provides methods to write a normalized data collection
 * into a target entity such as a Platform AMS or LIS file.
 *
 */
public interface IWriter
{
    public boolean init();
    public boolean init(MigConfig migrationConfig);
    /**
     * Writes every entry of migData to the target; AbortException stops the run part way.
     */
    public boolean Write(IMigData migData) throws AbortException;
}
// eof IWriter.java
