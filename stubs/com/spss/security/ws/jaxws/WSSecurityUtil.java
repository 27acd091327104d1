/*
 * Stand-in for com.spss.security.ws.jaxws.WSSecurityUtil of the SPSS security web-service client
 * (not served by any package registry): builds principal user names and puts a username token on
 * a service port.
 */
package com.spss.security.ws.jaxws;

public class WSSecurityUtil {

    private WSSecurityUtil() {
    }

    /**
     * The principal name of a user: the provider part ("//u" and the provider id), the security
     * domain and the user name, joined by "/". With an empty domain, "//uNative" and "jdoe" give
     * "//uNative//jdoe".
     */
    public static String buildUserName(String provider, String domain, String userName) {
        return provider + "/" + (domain == null ? "" : domain) + "/" + userName;
    }

    /**
     * Makes the port's later calls carry this user name and password.
     */
    public static void addUsernameToken(Object port, String userName, String password) {
        if (!(port instanceof SecuredPort)) {
            throw new IllegalArgumentException("Not a service port: " + port);
        }
        ((SecuredPort) port).setUsernameToken(userName, password);
    }
}
