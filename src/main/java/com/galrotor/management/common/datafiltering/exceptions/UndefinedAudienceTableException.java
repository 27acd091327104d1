package com.galrotor.management.common.datafiltering.exceptions;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;

import java.io.Serializable;

/**
 * Thrown when no data configuration is associated with the given audience and data table.
 */
public class UndefinedAudienceTableException extends DatamodelException {
    private static final long serialVersionUID = 1L;

    public UndefinedAudienceTableException(Serializable[] arguments) {
        super(AMSExceptionEnum.DF_UNDEFINED_AUDIENCETABLE, arguments);
    }

    /**
     * @param audienceName the audience name.
     * @param tableName the data table name.
     * @return a new exception naming the pair.
     */
    public static UndefinedAudienceTableException createInstance(String audienceName, String tableName) {
        return new UndefinedAudienceTableException(new Serializable[] { String.valueOf(audienceName), String.valueOf(tableName) });
    }

    /**
     * @param audienceId the audience id.
     * @param tableId the data table id.
     * @return a new exception naming the pair.
     */
    public static UndefinedAudienceTableException createInstance(long audienceId, long tableId) {
        return createInstance(Long.toString(audienceId), Long.toString(tableId));
    }
}
