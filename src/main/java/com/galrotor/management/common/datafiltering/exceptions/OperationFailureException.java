package com.galrotor.management.common.datafiltering.exceptions;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSExceptionEnum;

import java.io.Serializable;

/**
 * Thrown when a data filtering client operation can't be carried out, for example because the
 * JDBC driver of the customer database can't be loaded or connected.
 */
public class OperationFailureException extends AMSCheckedException {
    private static final long serialVersionUID = 1L;

    public OperationFailureException(AMSExceptionEnum errorCode, Serializable[] arguments, Throwable cause) {
        super(errorCode, arguments, cause);
    }
}
