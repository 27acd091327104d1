package com.galrotor.management.common.datafiltering.exceptions;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;

import java.io.Serializable;

/**
 * Thrown when a logical field is not mapped to a field of the given data table.
 */
public class UnmappedLogicalFieldException extends DatamodelException {
    private static final long serialVersionUID = 1L;

    public UnmappedLogicalFieldException(Serializable[] arguments) {
        super(AMSExceptionEnum.DF_UNMAPPED_LOGICALFIELD_IN_DATATABLE, arguments);
    }

    /**
     * @param logicalFieldName the logical field.
     * @param tableName the data table that doesn't map it.
     * @return a new exception naming both.
     */
    public static UnmappedLogicalFieldException createInstance(String logicalFieldName, String tableName) {
        return new UnmappedLogicalFieldException(new Serializable[] { String.valueOf(logicalFieldName), String.valueOf(tableName) });
    }
}
