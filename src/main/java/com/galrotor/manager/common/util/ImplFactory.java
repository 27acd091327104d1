/*
 * Resolves which class implements a given interface, or which factory builds instances of it, from
 * class-path properties files. The static initializer picks one class file and one factory file,
 * using the server path unless client-only mode is on or the server file is absent, and then loads
 * each into a Properties object. If a load fails, it keeps the IOException instead. getImplClass
 * and getImplInstance read those properties lazily and cache what they find per interface.
 * getImplInstance delegates the actual construction to the cached IImplFactory.
 */
package com.galrotor.manager.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>A factory to get implementation classes and instances for known interfaces.
 * </p>
 * <p>The implementation classes and factories are listed in properties files,
 * looked up first under "com/galrotor/manager/server/" and then under
 * "com/galrotor/manager/client/".  The property named after the interface, or the
 * interface name followed by ".1", ".2", ..., gives the candidate class names.</p>
 */
public class ImplFactory
{
	/**
	 * Read once at class load from a system property; when true, the server properties files are
	 * never tried.
	 */
	public static final boolean USE_CLIENT_IMPLS_ONLY;
	
	public static final String SERVER_IMPL_CLASS_PROPERTIES_FILE = "com/galrotor/manager/server/implClasses.properties";
	public static final String CLIENT_IMPL_CLASS_PROPERTIES_FILE = "com/galrotor/manager/client/implClasses.properties";
	
	public static final String SERVER_IMPL_FACTORY_PROPERTIES_FILE = "com/galrotor/manager/server/implFactories.properties";
	public static final String CLIENT_IMPL_FACTORY_PROPERTIES_FILE = "com/galrotor/manager/client/implFactories.properties";
	
	
	/** A map from interfaces to the classes that implement those interfaces. */
	private static final Map implClasses;
	/** A map from interfaces to the factory that constructs objects implementing those interfaces. */
	private static final Map implFactories;
	
	/**
	 * Declared above the static block so that it is already set when the block logs load or close
	 * errors; field and static initializers run in textual order.
	 */
	private static final Logger logger = Logger.getLogger(ImplFactory.class);
	/**
	 * Holds the path that was last tried, so it is the client path when neither file exists; error
	 * messages use it to name the missing file.
	 */
	public static final String IMPL_CLASS_PROPERTIES_FILE;
	private static final Properties CLASS_PROPERTIES;
	/**
	 * Non-null only when a file was found but loading it threw; CLASS_PROPERTIES is then null,
	 * which lets getImplClass report the cause rather than a missing file.
	 */
	private static final IOException CLASS_PROPERTIES_EXCEPTION;
	public static final String IMPL_FACTORY_PROPERTIES_FILE;
	private static final Properties FACTORY_PROPERTIES;
	private static final IOException FACTORY_PROPERTIES_EXCEPTION;
	
	static
	{
		// Boolean.getBoolean is true only when the property's value equals "true", ignoring case;
		// unset or any other value means false.
		USE_CLIENT_IMPLS_ONLY = Boolean.getBoolean("com.galrotor.manager.common.util.ImplFactory.useClientImplsOnly");
		
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		
		String tmpPropertiesFile = null;
		InputStream is = null;
		Properties tmpProperties = null;
		IOException tmpException = null;
		
		if (!USE_CLIENT_IMPLS_ONLY) 
		{
			tmpPropertiesFile = SERVER_IMPL_CLASS_PROPERTIES_FILE;
			is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
		}
		// Also reached when client-only mode is off but the server file is not on the class path.
		if (is == null) 
		{
			tmpPropertiesFile = CLIENT_IMPL_CLASS_PROPERTIES_FILE;
			is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
		}
		
		IMPL_CLASS_PROPERTIES_FILE = tmpPropertiesFile;
		if (is != null)
		{
			tmpProperties = new Properties();
			
			try 
			{
				tmpProperties.load(is);
			}
			catch (IOException ioe) 
			{
				logger.error("Couldn't load the properties, cause: " + ioe.getMessage());
				// Discards a partially loaded table so that every later lookup fails with this
				// exception attached.
				tmpProperties = null;
				tmpException = ioe;
			}
			
			try 
			{
				// Closed whether or not loading succeeded.
				is.close();
			}
			catch (IOException ioe) 
			{
				logger.error("Couldn't close input stream, cause: " + ioe.getMessage());
				ioe.printStackTrace();
			}
		}
		CLASS_PROPERTIES = tmpProperties;
		CLASS_PROPERTIES_EXCEPTION = tmpException;
		
		is = null;
		tmpProperties = null;
		tmpException = null;
		if (!USE_CLIENT_IMPLS_ONLY) 
		{
			tmpPropertiesFile = SERVER_IMPL_FACTORY_PROPERTIES_FILE;
			is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
		}
		if (is == null) 
		{
			tmpPropertiesFile = CLIENT_IMPL_FACTORY_PROPERTIES_FILE;
			is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
		}
		
		IMPL_FACTORY_PROPERTIES_FILE = tmpPropertiesFile;
		if (is != null)
		{
			tmpProperties = new Properties();
			
			try 
			{
				tmpProperties.load(is);
			}
			catch (IOException ioe) 
			{
				logger.error("Couldn't load the properties, cause: " + ioe.getMessage());
				tmpProperties = null;
				tmpException = ioe;
			}
			
			try 
			{
				is.close();
			}
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
			}
		}
		FACTORY_PROPERTIES = tmpProperties;
		FACTORY_PROPERTIES_EXCEPTION = tmpException;
		
		if (logger.isDebugEnabled())
		{
			logger.debug("USE_CLIENT_IMPLS_ONLY        = '" + USE_CLIENT_IMPLS_ONLY       + "'");
			logger.debug("IMPL_CLASS_PROPERTIES_FILE   = '" + IMPL_CLASS_PROPERTIES_FILE   + "'");
			logger.debug("IMPL_FACTORY_PROPERTIES_FILE = '" + IMPL_FACTORY_PROPERTIES_FILE + "'");
		}
		
		// Initial capacity is the number of properties, or 1 when the file is missing or empty.
		// implClasses is a synchronized map, while implFactories is a plain HashMap that
		// getImplInstance guards with its own synchronized block.
		implClasses = Collections.synchronizedMap(new HashMap((CLASS_PROPERTIES != null && !CLASS_PROPERTIES.isEmpty()) ? CLASS_PROPERTIES.size() : 1));
		implFactories = new HashMap((FACTORY_PROPERTIES != null && !FACTORY_PROPERTIES.isEmpty()) ? FACTORY_PROPERTIES.size() : 1);
	}

	/**
	 * Get the default class that implements a known interface.
	 * @param	intf the known interface.
	 * @return	the default class that implements the known interface, intf.
	 * @throws	ClassNotFoundException if the class that implements intf could not be found.
	 */
	public static Class getImplClass(Class intf) throws ClassNotFoundException
	{
		logger.trace("Entering getImplClass(intf)...");
		
		// A cache hit skips the properties file entirely.
		Class implClass = (Class)implClasses.get(intf);
		if (implClass == null) 
		{
			// A null table has two causes: the file was never found (no exception) or it failed to
			// load (exception kept as the cause).
			if (CLASS_PROPERTIES == null) 
			{
				if (CLASS_PROPERTIES_EXCEPTION == null) 
				{
					logger.error("Could not find impl class for " + intf.getName() + ": Could not find " + IMPL_CLASS_PROPERTIES_FILE);
					throw new ClassNotFoundException("Could not find impl class for " + intf.getName() + ": Could not find " + IMPL_CLASS_PROPERTIES_FILE);
				}
				else
				{
					logger.error("Could not find impl class for " + intf.getName() + ": " + CLASS_PROPERTIES_EXCEPTION.getMessage());
					throw new ClassNotFoundException("Could not find impl class for " + intf.getName() + ": " + CLASS_PROPERTIES_EXCEPTION.getMessage(), CLASS_PROPERTIES_EXCEPTION);
				}
			}
			String intfClassName = intf.getName();
			ClassLoader cl = Thread.currentThread().getContextClassLoader();

			String checkedClasses = "";
			// Candidate keys are the interface name, then name.1, name.2, and so on, up to
			// name.255. The first missing key ends the search. For com.x.Foo, if com.x.Foo.1 is
			// absent, com.x.Foo.2 is never read.
			for (int i = 0; i < 256; i++) 
			{
				String implClassName = CLASS_PROPERTIES.getProperty(i == 0 ? intfClassName : intfClassName + "." + i);
				if (implClassName == null) break;
				
				try 
				{
					// The first candidate that loads wins; names that fail to load are skipped.
					implClass = cl.loadClass(implClassName);
				}
				catch (ClassNotFoundException e) 
				{
					// Builds a comma-separated list of the names that failed to load, for the
					// error message.
					if (checkedClasses.length() == 0) checkedClasses = implClassName; else checkedClasses = checkedClasses + ", " + implClassName;
					continue;
				}
				break;
			}
	
			// Also true when not even the first key exists; the message then ends in "()".
			if (implClass == null)
			{
				logger.error("Could not find impl class for " + intf.getName() + " in (" + checkedClasses + ")");
				throw new ClassNotFoundException("Could not find impl class for " + intf.getName() + " in (" + checkedClasses + ")");
			}
			
			// Only a class that actually loaded is cached, so a failure is retried on the next
			// call.
			implClasses.put(intf, implClass);
			
			return implClass;
		}
		else
		{
			return implClass;
		}
	}

	/**
	 * Get an instance of a default class that implements a known interface.
	 * @param intf the known interface.
	 * @param url the URL passed on to the factory.
	 * @return an instance of the default class that implements the known interface, intf.
	 * @throws ClassNotFoundException if the factory for intf could not be found.
	 */
	public static Object getImplInstance(Class intf, URL url) throws ClassNotFoundException
	{
		if(logger.isTraceEnabled())
		{
			logger.trace("Entering getImplInstance(intf, "+url+")...");
		}  
		
		// The whole lookup, including the factory's own getImplInstance call, runs while holding
		// the implFactories lock, so concurrent callers are serialized.
		synchronized (implFactories)
		{
			// Get the factory.
			com.galrotor.manager.common.util.IImplFactory factory = (com.galrotor.manager.common.util.IImplFactory)implFactories.get(intf);
			
			if (factory == null) 
			{
				if (FACTORY_PROPERTIES == null) 
				{
					if (FACTORY_PROPERTIES_EXCEPTION == null) 
					{
						logger.error("Could not find impl class for " + intf.getName() + ": Could not find " + IMPL_FACTORY_PROPERTIES_FILE);
						throw new ClassNotFoundException("Could not find impl class for " + intf.getName() + ": Could not find " + IMPL_FACTORY_PROPERTIES_FILE);
					}
					else
					{
						logger.error("Could not find impl class for " + intf.getName() + ": " + FACTORY_PROPERTIES_EXCEPTION.getMessage());
						throw new ClassNotFoundException("Could not find impl class for " + intf.getName() + ": " + FACTORY_PROPERTIES_EXCEPTION.getMessage(), FACTORY_PROPERTIES_EXCEPTION);
					}
				}
				String intfClassName = intf.getName();
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
	
				String checkedClasses = "";
				for (int i = 0; i < 256; i++) 
				{
					// Uses the same key sequence as getImplClass, here naming factory classes.
					String implClassName = FACTORY_PROPERTIES.getProperty(i == 0 ? intfClassName : intfClassName + "." + i);
					if (implClassName == null) break;
					
					Class implFactoryClass;
					try 
					{
						implFactoryClass = cl.loadClass(implClassName);
						// newInstance needs an accessible no-argument constructor. Any exception
						// from loading, constructing or casting to IImplFactory is caught below,
						// and the next candidate is tried.
						factory = (com.galrotor.manager.common.util.IImplFactory)implFactoryClass.newInstance();
						// Cached only after construction and the cast succeed.
						implFactories.put(intf, factory);
					}
					catch (Exception e) 
					{
						if (checkedClasses.length() == 0) checkedClasses = implClassName; else checkedClasses = checkedClasses + ", " + implClassName;
						continue;
					}
					break;
				}
	
				// Either no key was present or every listed factory failed; checkedClasses names
				// the failures.
				if (factory == null)
				{
					logger.error("Could not find impl factory for " + intf.getName() + " in (" + checkedClasses + ")");
					throw new ClassNotFoundException("Could not find impl factory for " + intf.getName() + " in (" + checkedClasses + ")");
				}
			}
			
			// Assert: factory was found.
			
			return factory.getImplInstance(intf, url);
		}
	}
}
