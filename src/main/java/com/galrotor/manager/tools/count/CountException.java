/*
 * Carries a user-facing message together with an ERROR_CODE value that says why a count operation
 * failed. The nested enum's getInstance turns a USMHttpException into a CountException. It picks
 * the code and a localized message from the count resource bundle, and keeps the HTTP exception's
 * cause when one exists.
 */
package com.galrotor.manager.tools.count;

import com.galrotor.manager.tools.http.USMHttpException;
import com.galrotor.manager.utils.i18n.I18nUtility;

/** This class is thrown from the se methods in the com.galrotor.manager.tools.count;
* This exception class keeps the user friendly message and the actual error code of the operation
*/

public class CountException extends Exception
{
    //Constants
    public enum ERROR_CODE{
        TOKEN_EXPIRED,
        UNAUTHORIZED,
        UNKNOWN,
        TOO_MANY_AUTH_FAILED_ATTEMPT,
        ERROR_READING_RESPONSE,
        ERROR_SECURING_COMMUNICATION,
        ERROR_NO_ACTIVE_ENTITLEMENT,
        ERROR_PLAN_COUNT_MISMATCH,
        ERROR_NO_ACTIVE_PLATFORM_ENTITLEMENT,
        ERROR_CLIENTS_ALREADY_CONNECTED_TO_LICENSES_SERVER,
        ERROR_CLIENTS_NOT_REGISTERED,
        ERROR_MULTIPLE_CLIENTS_CONNECTED,
        ERROR_SENDING_REQUEST,
        ERROR_ENTITLEMENT_EXPIRED,
        UNABLE_TO_CONNECT,INVALID_URL,USER_NULL,UNABLE_TO_INCREMENT_COUNT,INSUFFICIENT_LICENSE, PASSWORD_NULL, NOT_FOUND,INVALID_MASTER_PLATFORM_URL;
        public static CountException getInstance(USMHttpException ex)
        {
            // The code starts as UNKNOWN and the message as the HTTP exception's own text, but
            // every branch, default included, overwrites both, so that original text never reaches
            // the result.
            ERROR_CODE code = UNKNOWN;
            String message = ex.getMessage();            
            switch (ex.getErrorCode()) {
                // SESSION_EXPIRED is reported as TOKEN_EXPIRED yet shares the unauthorized message
                // key with UNAUTHORIZED, so callers that must tell them apart have to check
                // getErrorCode rather than the message.
                case SESSION_EXPIRED:
                    code = TOKEN_EXPIRED;
                    message = I18nUtility.createMsg("count.error.unauthorized",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
                case UNAUTHORIZED:
                    code = UNAUTHORIZED;
                    message = I18nUtility.createMsg("count.error.unauthorized",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
                case ERROR_READING_RESPONSE:
                    code = ERROR_READING_RESPONSE;
                    message = I18nUtility.createMsg("count.error.errorReadingResponse",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
                case ERROR_SENDING_REQUEST:
                    code = ERROR_SENDING_REQUEST;
                    message = I18nUtility.createMsg("count.error.errorSendingRequest",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
                case ERROR_SECURING_COMMUNICATION:
                    code = ERROR_SECURING_COMMUNICATION;
                    message = I18nUtility.createMsg("count.error.errorSecuringConnection",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
                case UNABLE_TO_CONNECT:
                // TIMEOUT falls through to the connection-failure branch, so a timeout and a
                // refused connection both yield UNABLE_TO_CONNECT.
                case TIMEOUT:
                    code = UNABLE_TO_CONNECT;
                    message = I18nUtility.createMsg("count.error.unableToConnect",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
                case NOT_FOUND:
                    code = NOT_FOUND;
                    // NOT_FOUND keeps its own code but shows the unable-to-connect text.
                    message = I18nUtility.createMsg("count.error.unableToConnect",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
                // Constants such as INSUFFICIENT_LICENSE or USER_NULL are never produced by this
                // mapping; they arise only from direct constructor calls.
                default:
                    code = UNKNOWN;
                    message = I18nUtility.createMsg("count.error.unknown",null,"resourcebundles/com/galrotor/manager/tools/count/count");
                    break;
            }
            if(ex != null)
            {
                ex.printStackTrace();
            }
            // When the HTTP exception wraps a cause, that cause is chained into the new exception;
            // otherwise the result has no cause at all, not even the USMHttpException itself.
            return ex.getCause() != null ? new CountException(code, message, ex.getCause()) : new CountException(code, message);
        }
    }
    /**
     * Set once by whichever constructor runs and only read back through getErrorCode.
     */
    private ERROR_CODE errorCode;


    public ERROR_CODE getErrorCode() {
        return errorCode;
    }

    /**
     * Parameterized constructor.
     * @param errorCode error code.
     * @param message user friendly error message.
     */
    public CountException(ERROR_CODE errorCode,String message,Throwable throwable)
    {
        // The message becomes getMessage() and the throwable becomes getCause().
        super(message,throwable);
        this.errorCode = errorCode;
    }
    public CountException(ERROR_CODE errorCode,String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

}
