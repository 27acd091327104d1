/*
 * Stand-in for com.spss.security.ws.jaxws.AuthenticationService, the service class of the SPSS
 * authentication web-service client (not served by any package registry). Opens ports on the
 * in-memory directory kept for the server the WSDL address points at.
 */
package com.spss.security.ws.jaxws;

import java.net.URL;

import javax.xml.namespace.QName;

public class AuthenticationService {

    private final URL wsdlLocation;

    /**
     * The service name is that of the WSDL; the in-memory directory is chosen by the address.
     */
    public AuthenticationService(URL wsdlLocation, QName serviceName) {
        this.wsdlLocation = wsdlLocation;
    }

    public Authentication getAuthentication() {
        return new Authentication(Directory.forServer(wsdlLocation));
    }
}
