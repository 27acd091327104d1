package com.galrotor.manager.tools.http;

/**
 * Failure of an HTTP exchange made by USMHttpHelper, with a code telling what went wrong.
 */
public class USMHttpException extends Exception
{
    public enum HTTP_ERROR_CODE {
        SESSION_EXPIRED,
        UNAUTHORIZED,
        NOT_FOUND,
        TIMEOUT,
        UNABLE_TO_CONNECT,
        ERROR_SENDING_REQUEST,
        ERROR_READING_RESPONSE,
        ERROR_SECURING_COMMUNICATION,
        UNKNOWN;

        /**
         * Maps an HTTP status code of a failed response to an error code: 401 and 403 to
         * UNAUTHORIZED, 404 to NOT_FOUND, 408 and 504 to TIMEOUT, 502 and 503 to
         * UNABLE_TO_CONNECT, anything else to UNKNOWN.
         */
        public static HTTP_ERROR_CODE getHttpErrorCode(int httpStatusCode)
        {
            switch (httpStatusCode) {
                case 401:
                case 403:
                    return UNAUTHORIZED;
                case 404:
                    return NOT_FOUND;
                case 408:
                case 504:
                    return TIMEOUT;
                case 502:
                case 503:
                    return UNABLE_TO_CONNECT;
                default:
                    return UNKNOWN;
            }
        }
    }

    private HTTP_ERROR_CODE errorCode;

    public USMHttpException(HTTP_ERROR_CODE errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public HTTP_ERROR_CODE getErrorCode()
    {
        return errorCode;
    }
}
