/*
 * Stand-in for com.spss.security.ws.jaxws.DirectoryManagementService, the service class of the
 * SPSS directory management web-service client (not served by any package registry). Opens ports
 * on the in-memory directory kept for the server the WSDL address points at.
 */
package com.spss.security.ws.jaxws;

import java.net.URL;

import javax.xml.namespace.QName;

public class DirectoryManagementService {

    private final URL wsdlLocation;

    /**
     * The service name is that of the WSDL; the in-memory directory is chosen by the address.
     */
    public DirectoryManagementService(URL wsdlLocation, QName serviceName) {
        this.wsdlLocation = wsdlLocation;
    }

    public DirectoryManagement getDirectoryManagement() {
        return new DirectoryManagement(Directory.forServer(wsdlLocation));
    }
}
