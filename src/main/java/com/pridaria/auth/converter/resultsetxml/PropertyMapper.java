package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base class for all property mappers. Each datamodel class that is written
 * out as resultset XML requires a custom property mapper. Note: No
 * checking is done to ensure that all properties of the data object are mapped
 */
public abstract class PropertyMapper
{

    /**
     * The classes under which PropertyMapperManager registers this mapper.
     */
    private Class[] objectClasses;
    /**
     * A HashMap keyed by ObjectProperty, which does not override equals, so every registration
     * adds an entry; column order in the output follows hash order, not registration order.
     */
    private Map propertyToColumnMap = new HashMap();

    /**
     * initMappings runs inside the constructor, so subclass field initializers have not yet run
     * when it is called.
     */
    protected PropertyMapper(Class objectClass)
    {
        objectClasses = new Class[1];
        objectClasses[0] = objectClass;
        initMappings();
    }

    /**
     * The array is kept as passed, without a copy.
     */
    protected PropertyMapper(Class[] objectClasses)
    {
        this.objectClasses = objectClasses;
        initMappings();
    }

    /**
     * Returns the live entry set of the mapping.
     */
    public Set getEntrySet()
    {
        return propertyToColumnMap.entrySet();
    }

    public Class[] getObjectClasses()
    {
        return objectClasses;
    }

    /**
     * Called from initMappings to add one property-to-column pair.
     */
    protected void registerMapping(ObjectProperty objectProperty,
            DbColumn dbColumn)
    {
        propertyToColumnMap.put(objectProperty, dbColumn);
    }

    /** Init the mappings for this property mapper. */
    protected abstract void initMappings();
}
