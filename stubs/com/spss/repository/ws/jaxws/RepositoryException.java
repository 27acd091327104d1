/*
 * Stand-in for com.spss.repository.ws.jaxws.RepositoryException, a fault of the SPSS content repository
 * web-service client (not served by any package registry): a repository call failed (e.g. a resource of that path already exists).
 */
package com.spss.repository.ws.jaxws;

public class RepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }
}
