/*
 * Stand-in for com.spss.repository.ws.jaxws.ContentRepositoryService, the service class of the
 * SPSS content repository web-service client (not served by any package registry). Opens ports on
 * the in-memory repository kept for the server the WSDL address points at.
 */
package com.spss.repository.ws.jaxws;

import java.net.URL;

import javax.xml.namespace.QName;

public class ContentRepositoryService {

    private final URL wsdlLocation;

    /**
     * The service name is that of the WSDL; the in-memory repository is chosen by the address.
     */
    public ContentRepositoryService(URL wsdlLocation, QName serviceName) {
        this.wsdlLocation = wsdlLocation;
    }

    public ContentRepository getContentRepository() {
        return new ContentRepository(RepositoryStore.forServer(wsdlLocation));
    }
}
