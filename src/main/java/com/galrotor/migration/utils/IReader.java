package com.galrotor.migration.utils;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.MigConfig;

/**
 * The interface IReader provides an interface to implement methods to read config files
 * such as dbconfig.xml or dbconfig.Lis and format the output into a normalized
 * array list data element.
 *
 */
public interface IReader
{
    public boolean init();
    public boolean init(MigConfig migConfig);
    /**
     * Appends entries read from fileName to migData; returns false when the file cannot be read.
     */
    public boolean Read(String fileName, IMigData migData) throws AbortException;
}
// eof IReader.java
