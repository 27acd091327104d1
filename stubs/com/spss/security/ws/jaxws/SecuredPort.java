/*
 * Part of the stand-in for the SPSS web-service clients (not served by any package registry):
 * what every port of these services shares, the user name and password that WSSecurityUtil puts
 * into the WS-Security username token of its calls.
 */
package com.spss.security.ws.jaxws;

public abstract class SecuredPort {

    private String tokenUserName;

    private String tokenPassword;

    void setUsernameToken(String userName, String password) {
        this.tokenUserName = userName;
        this.tokenPassword = password;
    }

    protected String getTokenUserName() {
        return tokenUserName;
    }

    protected String getTokenPassword() {
        return tokenPassword;
    }
}
