package com.galrotor.afc.security.filter.securelogin;

/**
 * Exception to throw when a servlet filter fails to obtain a copy of the
 * current request from a servlet filter.
 * 
 */
public class AffiniumRequestException extends Exception {

    private static final long serialVersionUID = 7;

    /**
     * Instantiates a new affinium request exception.
     * 
     * @param msg
     *            details of error
     */
    public AffiniumRequestException(String msg) {
        // The message text reaches callers directly; LdapLoginModule rethrows it as the
        // LoginException message.
        super(msg);
    }

    /**
     * Instantiates a new affinium request exception.
     * 
     * @param t
     *            original exception thrown
     */
    public AffiniumRequestException(Throwable t) {
        // Wraps the underlying failure as the cause, so its message becomes this exception's
        // message.
        super(t);
    }

    /**
     * Instantiates a new affinium request exception.
     * 
     * @param msg
     *            details of error
     * @param t
     *            original exception thrown
     */
    public AffiniumRequestException(String msg, Throwable t) {
        super(msg, t);
    }

}
