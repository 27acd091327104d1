/*
 * Wraps one property name and reads that property from a given object by reflection; mappers use
 * each instance as a key.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.utils.ReflectionUtil;

public class ObjectProperty
{

    private String propertyName;

    public ObjectProperty(String propName)
    {
        propertyName = propName;
    }

    public Object getValue(Object objInstance)
    {
        return ReflectionUtil.getPropertyValue(objInstance, propertyName);
    }
}
