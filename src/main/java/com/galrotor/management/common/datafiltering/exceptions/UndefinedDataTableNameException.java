package com.galrotor.management.common.datafiltering.exceptions;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;

import java.io.Serializable;

/**
 * Thrown when no data table is defined under the given name (or id).
 */
public class UndefinedDataTableNameException extends DatamodelException {
    private static final long serialVersionUID = 1L;

    public UndefinedDataTableNameException(Serializable[] arguments) {
        super(AMSExceptionEnum.DF_UNDEFINED_DATATABLE_NAME, arguments);
    }

    /**
     * @param tableName the data table name (or id as text) that was not found.
     * @return a new exception naming it.
     */
    public static UndefinedDataTableNameException createInstance(String tableName) {
        return new UndefinedDataTableNameException(new Serializable[] { String.valueOf(tableName) });
    }
}
