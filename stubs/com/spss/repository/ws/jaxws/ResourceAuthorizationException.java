/*
 * Stand-in for com.spss.repository.ws.jaxws.ResourceAuthorizationException, a fault of the SPSS content repository
 * web-service client (not served by any package registry): the caller may not use the resource.
 */
package com.spss.repository.ws.jaxws;

public class ResourceAuthorizationException extends Exception {

    private static final long serialVersionUID = 1L;
}
