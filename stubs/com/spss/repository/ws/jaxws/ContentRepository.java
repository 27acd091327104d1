/*
 * Stand-in for com.spss.repository.ws.jaxws.ContentRepository, the port of the SPSS content
 * repository web service (not served by any package registry). It works on the in-memory
 * repository of the server its service was opened for: resources are looked up and created by
 * path.
 */
package com.spss.repository.ws.jaxws;

import com.spss.repository.schema.jaxb.IdentificationSpecifier;
import com.spss.repository.schema.jaxb.ResourceSpecifier;
import com.spss.security.ws.jaxws.SecuredPort;

public class ContentRepository extends SecuredPort {

    private static final String VERSION = "in-memory content repository 1.0";

    private final RepositoryStore store;

    ContentRepository(RepositoryStore store) {
        this.store = store;
    }

    /**
     * The resource at the path the specifier names.
     */
    public ResourceSpecifier getResource(IdentificationSpecifier spec) throws ResourceNotFoundException,
            RepositoryException, ResourceAuthorizationException, RepositoryDatabaseException {
        ResourceSpecifier result = new ResourceSpecifier();
        result.setResource(store.get(RepositoryStore.pathOf(spec)));
        return result;
    }

    /**
     * Creates the resource in the folder the parent specifier names and returns the new
     * resource's path.
     */
    public String createResource(IdentificationSpecifier parentSpec, ResourceSpecifier resourceSpec)
            throws ResourceNotFoundException, RepositoryException, ResourceAuthorizationException,
            RepositoryDatabaseException {
        if (resourceSpec == null) {
            throw new RepositoryException("INVALID_RESOURCE: no resource given");
        }
        return store.create(RepositoryStore.pathOf(parentSpec), resourceSpec.getResource());
    }

    public String getVersion() throws RepositoryException {
        return VERSION;
    }
}
