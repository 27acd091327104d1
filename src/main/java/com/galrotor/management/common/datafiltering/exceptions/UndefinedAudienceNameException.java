package com.galrotor.management.common.datafiltering.exceptions;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;

import java.io.Serializable;

/**
 * Thrown when no audience is defined under the given name (or id).
 */
public class UndefinedAudienceNameException extends DatamodelException {
    private static final long serialVersionUID = 1L;

    public UndefinedAudienceNameException(Serializable[] arguments) {
        super(AMSExceptionEnum.DF_UNDEFINED_AUDIENCE_NAME, arguments);
    }

    /**
     * @param audienceName the audience name (or id as text) that was not found.
     * @return a new exception naming it.
     */
    public static UndefinedAudienceNameException createInstance(String audienceName) {
        return new UndefinedAudienceNameException(new Serializable[] { String.valueOf(audienceName) });
    }
}
