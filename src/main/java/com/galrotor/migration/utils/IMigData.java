package com.galrotor.migration.utils;

/**
 * The interface IMigData provides methods for the normalized data collection.
 * It is a simple array list data array.
 *
 */
public interface IMigData
{
    /**
     * Prepares the collection; Count and GetObject then index it from zero to Count minus one.
     */
    public boolean init();
    public int Count();
    public Object GetObject(int idx);
    public boolean AppendObject(Object obj);
}
// eof IMigData.java
