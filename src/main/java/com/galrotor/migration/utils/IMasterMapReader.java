package com.galrotor.migration.utils;

import java.util.Hashtable;

/**
 * The interface IMasterMapReader provides a separate interface that can be used
 * to provide methods to process a master map data feed and format the feed into a Hashtable.
 *
 */
public interface IMasterMapReader
{
    /**
     * Returns false when the reader cannot be prepared; readMasterMap should then not be called.
     */
    public boolean init();
    public Hashtable<?, ?> readMasterMap();
}

// eof IMasterMapReader.java
