/*
 * Stand-in for com.spss.repository.ws.jaxws.RepositoryDatabaseException, a fault of the SPSS content repository
 * web-service client (not served by any package registry): the repository could not reach its database.
 */
package com.spss.repository.ws.jaxws;

public class RepositoryDatabaseException extends Exception {

    private static final long serialVersionUID = 1L;
}
