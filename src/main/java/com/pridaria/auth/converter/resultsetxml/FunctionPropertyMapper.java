/*
 * Maps the properties of the function datamodel type to result-set columns, giving each column
 * name and datatype label used when function rows are written as XML.
 */
package com.pridaria.auth.converter.resultsetxml;

import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.impl.FunctionImpl;

public class FunctionPropertyMapper
    extends PropertyMapper
{
    public FunctionPropertyMapper()
    {
        super(new Class[] {Function.class, FunctionImpl.class});
    }

    @Override
    protected void initMappings()
    {
        // Each call makes a new ObjectProperty key, and ObjectProperty keeps identity equality, so
        // no mapping ever replaces another, even when a property name repeats.
        registerMapping(new ObjectProperty("functionID"), new DbColumn(
                "func_id", "Integer"));
        registerMapping(new ObjectProperty("applicationID"), new DbColumn(
                "app_id", "Integer"));
        registerMapping(new ObjectProperty("name"), new DbColumn("func_name",
                "VarChar"));
        registerMapping(new ObjectProperty("description"), new DbColumn(
                "func_desc", "VarChar"));
        registerMapping(new ObjectProperty("displayName"), new DbColumn(
                "display_name", "VarChar"));
    }
}
