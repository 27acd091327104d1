/*
 * Part of the stand-in for the SPSS content repository web service (not served by any package
 * registry): the repository of one server, kept in memory. Resources are kept by their path; the
 * root folder "/" always exists. One store is kept per server address (host and port), so every
 * port opened on the same address sees the same resources.
 */
package com.spss.repository.ws.jaxws;

import com.spss.repository.schema.jaxb.Folder;
import com.spss.repository.schema.jaxb.IdentificationSpecifier;
import com.spss.repository.schema.jaxb.Resource;
import com.spss.repository.schema.jaxb.Title;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class RepositoryStore {

    private static final Map<String, RepositoryStore> STORES = new HashMap<String, RepositoryStore>();

    private final Map<String, Resource> resources = new HashMap<String, Resource>();

    private RepositoryStore() {
        Folder root = new Folder();
        Title title = new Title();
        title.setValue("");
        root.setTitle(title);
        resources.put("/", root);
    }

    /**
     * The store of the server the given service address points at.
     */
    static RepositoryStore forServer(URL address) {
        String key = (address == null) ? "" : (address.getHost() + ":" + address.getPort()).toLowerCase();
        synchronized (STORES) {
            RepositoryStore store = STORES.get(key);
            if (store == null) {
                store = new RepositoryStore();
                STORES.put(key, store);
            }
            return store;
        }
    }

    /**
     * The path an identification specifier names, without a trailing "/" (except for the root).
     */
    static String pathOf(IdentificationSpecifier spec) throws RepositoryException {
        if (spec == null || spec.getIdentifier() == null || spec.getIdentifier().getValue() == null) {
            throw new RepositoryException("INVALID_IDENTIFIER: no resource path given");
        }
        String path = spec.getIdentifier().getValue().trim();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    synchronized Resource get(String path) throws ResourceNotFoundException {
        Resource resource = resources.get(path);
        if (resource == null) {
            throw new ResourceNotFoundException("RESOURCE_NOT_FOUND: " + path);
        }
        return resource;
    }

    /**
     * Adds the resource to the folder at parentPath, under its title, and returns its path.
     */
    synchronized String create(String parentPath, Resource resource) throws ResourceNotFoundException,
            RepositoryException {
        Resource parent = get(parentPath);
        if (!(parent instanceof Folder)) {
            throw new RepositoryException("NOT_A_FOLDER: " + parentPath);
        }
        if (resource == null || resource.getTitle() == null || resource.getTitle().getValue() == null
                || resource.getTitle().getValue().trim().length() == 0 || resource.getTitle().getValue().contains("/")) {
            throw new RepositoryException("INVALID_TITLE: a resource needs a title without '/'");
        }
        String path = ("/".equals(parentPath) ? "" : parentPath) + "/" + resource.getTitle().getValue().trim();
        if (resources.containsKey(path)) {
            throw new RepositoryException("RESOURCE_EXISTS: " + path);
        }
        resources.put(path, resource);
        return path;
    }
}
