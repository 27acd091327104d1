package com.galrotor.management.common.datafiltering.exceptions;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;

import java.io.Serializable;
import java.util.List;

/**
 * Thrown when one or more logical field names are not defined.
 */
public class UndefinedLogicalFieldNameException extends DatamodelException {
    private static final long serialVersionUID = 1L;

    public UndefinedLogicalFieldNameException(Serializable[] arguments) {
        super(AMSExceptionEnum.DF_UNDEFINED_LOGICALFIELD_NAME, arguments);
    }

    /**
     * @param logicalFieldNames the names that were not found.
     * @return a new exception naming them, as a comma separated list.
     */
    public static UndefinedLogicalFieldNameException createInstance(List logicalFieldNames) {
        return new UndefinedLogicalFieldNameException(new Serializable[] { DfExceptionUtil.join(logicalFieldNames) });
    }
}
