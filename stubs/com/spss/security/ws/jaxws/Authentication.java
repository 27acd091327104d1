/*
 * Stand-in for com.spss.security.ws.jaxws.Authentication, the port of the SPSS authentication web
 * service (not served by any package registry). It signs in the user of the port's username token
 * against the in-memory security directory of the server its service was opened for.
 */
package com.spss.security.ws.jaxws;

import com.spss.security.schema.jaxb.ChangePassword;

public class Authentication extends SecuredPort {

    private static final String VERSION = "in-memory authentication 1.0";

    private final Directory directory;

    Authentication(Directory directory) {
        this.directory = directory;
    }

    /**
     * Signs in the token's user; a fault "NOT_AUTHENTICATED" when the user is unknown or the
     * password is wrong.
     */
    public void doLogin() throws SecurityServiceException {
        directory.authenticate(getTokenUserName(), getTokenPassword());
    }

    /**
     * Changes the password of the token's user, after checking the old password.
     */
    public void changePassword(ChangePassword changePassword) throws SecurityServiceException {
        directory.authenticate(getTokenUserName(), changePassword.getOldPassword());
        if (changePassword.getNewPassword() == null) {
            throw new SecurityServiceException("INVALID_PASSWORD: no new password given");
        }
        directory.setPassword(getTokenUserName(), changePassword.getNewPassword());
        setUsernameToken(getTokenUserName(), changePassword.getNewPassword());
    }

    public String getVersion() {
        return VERSION;
    }
}
