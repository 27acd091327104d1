/*
 * Stand-in for com.spss.repository.ws.jaxws.ResourceNotFoundException, a fault of the SPSS content repository
 * web-service client (not served by any package registry): no resource exists at the given path.
 */
package com.spss.repository.ws.jaxws;

public class ResourceNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
