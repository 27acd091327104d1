package com.pridaria.auth.converter.resultsetxml;

import java.util.HashMap;
import java.util.Map;

/**
 * Based on the Factory Pattern. This class is used to obtain a property
 * mapper for a specific datamodel object. The property mappers are used to
 * determine what database columns to set in the resultset for a specific
 * datamodel object.
 * 
 */

public class PropertyMapperManager
{
    /**
     * Lazily created singleton, guarded by the synchronized getManager.
     */
    private static PropertyMapperManager theManager = null;
    /**
     * When two mappers claim the same class, the later registration replaces the earlier one.
     */
    private Map classToPropertyMapper = new HashMap();

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static PropertyMapperManager getManager()
    {
        if (theManager == null)
            theManager = new PropertyMapperManager();
        return theManager;
    }

    /**
     * Builds every mapper once; each mapper's constructor calls its initMappings.
     */
    private PropertyMapperManager()
    {
        // register existing property mappers
        registerPropertyMapper(new UserPropertyMapper());
        // Each mapper is registered under every class it lists.
        registerPropertyMapper(new DbAccessPropertyMapper());
        // Registers the function mapper.
        registerPropertyMapper(new FunctionPropertyMapper());
        // Registers the partition mapper.
        registerPropertyMapper(new PartitionPropertyMapper());
        // Registers the group mapper.
        registerPropertyMapper(new GroupPropertyMapper());
        // Registers the role permissions mapper.
        registerPropertyMapper(new RolePermissionsBeanMapper());
        // Registers the role mapper.
        registerPropertyMapper(new RolePropertyMapper());
    }

    /**
     * Exact class match only; a subclass that was not registered gets null.
     */
    public PropertyMapper getPropertyMapper(Class datamodelObjectClass)
    {
        return (PropertyMapper) classToPropertyMapper.get(datamodelObjectClass);
    }

    /**
     * Register a property mapper under each of the datamodel classes it
     * handles.
     */
    private void registerPropertyMapper(PropertyMapper propertyMapper)
    {
        // Puts each listed class into the lookup map, pointing at this mapper.
        for (int i = 0; i < propertyMapper.getObjectClasses().length; ++i)
        {
            // Registers this mapper under one of its listed classes.
            classToPropertyMapper.put(propertyMapper.getObjectClasses()[i], propertyMapper);
        }
    }
}
