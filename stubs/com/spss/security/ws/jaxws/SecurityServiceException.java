/*
 * Part of the stand-in for the SPSS security web-service client (not served by any package
 * registry): the fault its calls raise. The message starts with the fault code the callers look
 * for, e.g. "NO_PRINCIPAL" or "NOT_AUTHENTICATED".
 */
package com.spss.security.ws.jaxws;

public class SecurityServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecurityServiceException(String message) {
        super(message);
    }
}
