package com.galrotor.manager.utils;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * This class is a JNDI cache that stores objects locally for faster retrieval.
 */
public class JNDICache {
	// ***
	// *** Private properties
	// *** ///////////////////////////////////////////////////////////////////
	
	/** The singleton instance of this class. */
	private static JNDICache _instance = new JNDICache();
	
	/** The synchronization lock. */
	private final Object _lock = new Object();
	
	/** Whether objects can be looked up from outside the cache. */
	private boolean _useCacheOnly;
	
	/** The cache map. */
	private Map _cache = new HashMap();
	
	// ***
	// *** Constructor methods
	// *** ///////////////////////////////////////////////////////////////////
	
	/**
	 * This is a private constructor.
	 * 
	 * <p> Programmers should use the getInstance() method to retrieve the singleton.</p>
	 */
	private JNDICache() {
	}

	// ***
	// *** Public methods
	// *** ///////////////////////////////////////////////////////////////////
	
	/**
	 * This method returns the singleton instance.
	 * 
	 * @return the singleton instance.
	 */
	public static JNDICache getInstance() {
		return _instance;
	}

	/**
	 * This method looks up an object by its name and caches it locally for future retrieval.
	 * 
	 * @param jndiName the JNDI name of the object
	 * @return the object that was cached
	 * @throws NamingException if the lookup fails
	 */
	public Object cacheObject(String jndiName) throws NamingException {
		//  May as well do lookup outside of lock
		Context c = new InitialContext();
		// The lookup runs before taking the lock, so a slow naming service does not block other
		// cache users.
		Object o = c.lookup(jndiName);
		
		synchronized(_lock) {
			// A later call for the same name replaces the cached object.
			_cache.put(jndiName, o);
		}
		
		return o;
	}
	
	/**
	 * Returns an object from the cache. If the cache does not contain the
	 * object and setUseCacheOnly(true) has not been called, the JNDI NameSpace is
	 * queried for the object.
	 * 
	 * If jndiName argument is null, an IllegalArgumentException occurs
	 * 
	 * @param jndiName the JNDI name of the object
	 * @return an object from the cache or JNDI NameSpace
	 * @throws NamingException if the .lookup() fails
	 */
	public Object lookup(String jndiName) throws NamingException {
		if(jndiName == null) {
			throw new IllegalArgumentException("jndiName argument cannot be null");
		}
		
		Object ret = null;
		boolean cacheOnly;
		
		// The map entry and the flag are read together under the lock so both reflect one
		// consistent moment.
		synchronized(_lock) {
			ret = _cache.get(jndiName);
			cacheOnly = _useCacheOnly;
		}

		// Outside of mutex
		if(ret == null) {
			// In cache-only mode a miss raises NameNotFoundException instead of querying JNDI.
			if(cacheOnly) {
				throw new NameNotFoundException("name \""+jndiName+" is missing from the cache");
			}
			
			Context c = new InitialContext();
			// Objects found here are not stored in the cache; only cacheObject fills it.
			ret = c.lookup(jndiName);
		}
		
		return ret;
	}
	
	/**
	 * Use this when you want the cache lookup() method to only return values if it has the object in the cache.
	 * Default is false
	 * 
	 * @param useCache do not query the JNDI name space if the name cannot be found in the cache. 
	 */
	public void setUseCacheOnly(boolean useCache) {
		synchronized(_lock) {
			_useCacheOnly = useCache;
		}
	}
	
	/**
	 * Tells whether the cache lookup() method is forced to only return values found in the cache or to use the
	 * lookup() method from the InitialContext
	 * 
	 * @return whether objects can be retrieved directly from the cache
	 */
	public boolean isUseCacheOnly() {
		synchronized(_lock) {
			return _useCacheOnly;
		}
	}
	
	/**
	 * This is package-private, so it is callable only from within com.galrotor.afc.utils.
	 */
	void clearCache() {
		synchronized(_lock) {
			_cache.clear();
		}
	}
}
