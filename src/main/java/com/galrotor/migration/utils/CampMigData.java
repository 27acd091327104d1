/*
 * An ordered, list-backed store of objects, holding KeyValue pairs in this code, which readers and
 * migrators append to and read back by index.
 */
package com.galrotor.migration.utils;

import java.util.ArrayList;

/**
 * CampMigData - Storage for parsed source and mapped destination property and values
 */
public class CampMigData implements IMigData
{
    protected ArrayList<Object> arrayConfig;
    public CampMigData()
    {
        arrayConfig = new ArrayList<Object>();
    }

    public boolean init()
    {
        // Discards every object appended so far.
        arrayConfig = new ArrayList<Object>();
        return true;
    }


    public int Count()
    {
        if (arrayConfig == null)
            return 0;
        return arrayConfig.size(); 
    }

    public Object GetObject(int nIndex)
    {
        if (arrayConfig == null)
            return null;

        // An index out of range throws, as ArrayList.get does.
        return arrayConfig.get(nIndex);
    }

    public boolean AppendObject(Object NewObject)
    {
        arrayConfig.add(NewObject);
        return true;
    }
}
