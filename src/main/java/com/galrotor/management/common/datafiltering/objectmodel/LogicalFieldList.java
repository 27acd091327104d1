package com.galrotor.management.common.datafiltering.objectmodel;

import com.galrotor.management.common.datafiltering.exceptions.UndefinedLogicalFieldIdException;

/**
 * A set of logical fields that can be looked up by id.
 */
public interface LogicalFieldList {

    /**
     * @param logicalFieldId the logical field id.
     * @return the logical field with the given id.
     * @throws UndefinedLogicalFieldIdException if the list holds no field with that id.
     */
    LogicalField get(long logicalFieldId) throws UndefinedLogicalFieldIdException;
}
