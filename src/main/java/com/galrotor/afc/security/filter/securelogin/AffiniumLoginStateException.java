/*
 * Carries a login-state failure as an AfcSecurityException keyed by an ErrorCodeEnum. Each
 * constructor passes its code, and any message arguments and cause it was given, straight to the
 * matching superclass constructor.
 */
package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.ErrorCodeEnum;

public class AffiniumLoginStateException extends AfcSecurityException {

    private static final long serialVersionUID = 7;

    public AffiniumLoginStateException(ErrorCodeEnum code) {
        super(code);

    }

    public AffiniumLoginStateException(ErrorCodeEnum code, Object[] args) {
        super(code, args);
    }

    public AffiniumLoginStateException(ErrorCodeEnum code, Throwable t) {
        super(code, t);
    }

    public AffiniumLoginStateException(ErrorCodeEnum code, Object[] args,
            Throwable t) {
        super(code, args, t);
    }

}
