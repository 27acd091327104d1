package com.galrotor.management.common.datafiltering;

import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;

import java.util.List;
import java.util.Map;

/**
* Generator for the SQL of a data filtering configuration
* (objects from the package <code>com.galrotor.management.common.datafiltering.objectmodel</code>).
*/
public class DfGenerator
{

    /**
    * Not implemented: always returns null.
    *
    * @param dataConfiguration the data configuration
    * @param connProp connection properties
    * @return null
    */
    public static List generate(DataConfiguration dataConfiguration, Map connProp)
    {
        // Callers receive null, not an empty list, and must check for it.
        return null;
    }
}
