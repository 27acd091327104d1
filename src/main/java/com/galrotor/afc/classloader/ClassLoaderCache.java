package com.galrotor.afc.classloader;

import java.util.HashMap;

/**
 * @summary ClassLoaderCache
 * 
 * PURPOSE: PUBLIC METHODS: This class represents the cache of the class loaders
 * per key
 * 
 */
public class ClassLoaderCache {

    /**
     * Created eagerly during class initialization, so getInstance never sees a half-built cache.
     */
    private static final ClassLoaderCache instance = new ClassLoaderCache();
    /**
     * Static but assigned by the private constructor, so it exists only after the single instance
     * has been built.
     */
    private static HashMap<String, AffiniumURLClassLoader> loaderMap;

    private ClassLoaderCache() {
        loaderMap = new HashMap<String, AffiniumURLClassLoader>();
    }

    /**
     * Return the instance of the cache
     * 
     * @return the singleton cache instance
     * 
     */
    public static ClassLoaderCache getInstance() {
        return instance;
    }

    /**
     * Caches the class loader object for the client key
     * 
     * @param clientKey
     * @param affiniumClassLoader
     * @param errorOnDuplicate throws DuplicateEntry exception if an entry already exists and this flag is set to true;
     *            otherwise the existing entry is overwritten
     * @throws AffiniumDuplicateEntryException 
     */
    public synchronized void put(String clientKey, AffiniumURLClassLoader affiniumClassLoader, boolean errorOnDuplicate) throws AffiniumDuplicateEntryException {
        // A key mapped to null counts as absent here, so put never throws for it.
        AffiniumURLClassLoader existing = loaderMap.get(clientKey);
    	if(existing != null && errorOnDuplicate){
        	//duplicate entry is not allowed
        	throw new AffiniumDuplicateEntryException("Client with key: \'"+clientKey +"\' has already been added to the cache" );
        }
    	// With errorOnDuplicate false, an existing loader for the key is replaced without notice.
    	loaderMap.put(clientKey, affiniumClassLoader);
    }

    /**
     * Return the cached class loader object for the given client key
     * 
     * @param clientKey
     * @param defaultFlag if true and nothing is cached for the key, a new loader
     *            wrapping this class's class loader is returned
     * @return object of type {@link AffiniumURLClassLoader}
     */
    public AffiniumURLClassLoader get(String clientKey, boolean defaultFlag) {
        // Unlike put, get reads the map without holding the cache lock.
        AffiniumURLClassLoader value = loaderMap.get(clientKey);
        // A default loader is built on every miss and is never stored, so two calls return
        // different loaders.
        if ((value == null) && defaultFlag)
            value = new AffiniumURLClassLoader(ClassLoaderCache.class.getClassLoader());
        return value;
    }

    /**
     * Removes the cached class loader object for the given client key
     * 
     * @param clientKey
     */
    public synchronized void remove(String clientKey) {
        // Holds the cache lock, so it cannot run at the same time as a synchronized put on the same map.
        loaderMap.remove(clientKey);
    }

}
