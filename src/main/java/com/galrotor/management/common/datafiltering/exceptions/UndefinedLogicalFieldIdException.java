package com.galrotor.management.common.datafiltering.exceptions;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;

import java.io.Serializable;
import java.util.List;

/**
 * Thrown when one or more logical field ids are not defined.
 */
public class UndefinedLogicalFieldIdException extends DatamodelException {
    private static final long serialVersionUID = 1L;

    public UndefinedLogicalFieldIdException(Serializable[] arguments) {
        super(AMSExceptionEnum.DF_UNDEFINED_LOGICALFIELD_ID, arguments);
    }

    /**
     * @param logicalFieldId the id that was not found.
     * @return a new exception naming it.
     */
    public static UndefinedLogicalFieldIdException createInstance(long logicalFieldId) {
        return new UndefinedLogicalFieldIdException(new Serializable[] { Long.toString(logicalFieldId) });
    }

    /**
     * @param logicalFieldIds the ids that were not found.
     * @return a new exception naming them, as a comma separated list.
     */
    public static UndefinedLogicalFieldIdException createInstance(List logicalFieldIds) {
        return new UndefinedLogicalFieldIdException(new Serializable[] { DfExceptionUtil.join(logicalFieldIds) });
    }
}
