package com.galrotor.management.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * For use for getting server or client loaded implementation classes
 * If an application wants to use client-only loaded implementations then they 
 * can set the property <code>com.galrotor.management.common.util.ImplFactory.useClientImplsOnly</code>
 * to <code>true</code>. This will cause ImplFactory to load the client version of the
 * properties file, possibly making it so that client-only classes loaded.
 * 
 * 
 * 
 */
public class ImplFactory {
    /** Logger */
    private static final Logger logger = Logger.getLogger(ImplFactory.class);

    /**
     * USE_CLIENT_IMPLS_ONLY indicate if we should only use client classes Client classes are simply classes that we want
     * to deploy to the client only and we want to ignore the server implementation for, if it exists
     */
    public static final boolean USE_CLIENT_IMPLS_ONLY = Boolean
            .getBoolean("com.galrotor.management.common.util.ImplFactory.useClientImplsOnly");
    
    public static final String SERVER_IMPL_CLASS_PROPERTIES_FILE = "com/galrotor/management/server/implClasses.properties";
    public static final String CLIENT_IMPL_CLASS_PROPERTIES_FILE = "com/galrotor/management/client/implClasses.properties";
    
    public static final String SERVER_IMPL_FACTORY_PROPERTIES_FILE = "com/galrotor/management/server/implFactories.properties";
    public static final String CLIENT_IMPL_FACTORY_PROPERTIES_FILE = "com/galrotor/management/client/implFactories.properties";


    /**
     * Holds whichever path was tried last. If neither file was found, it names the client file.
     */
    public static final String IMPL_CLASS_PROPERTIES_FILE;

    private static final Properties CLASS_PROPERTIES;

    /**
     * When loading fails, the exception is kept so later lookups can report the cause instead of
     * only "not found".
     */
    private static final IOException CLASS_PROPERTIES_EXCEPTION;

    public static final String IMPL_FACTORY_PROPERTIES_FILE;

    private static final Properties FACTORY_PROPERTIES;

    private static final IOException FACTORY_PROPERTIES_EXCEPTION;

    private static final Map implClasses;

    private static final Map implFactories;

    static {
        // We need to load the properties files depending on whether we want to load the server specific files
        // or the client files
        
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        String tmpPropertiesFile = null;
        InputStream is = null;
        Properties tmpProperties = null;
        IOException tmpException = null;
        
        // First find where we want to load the file from and whether it exists
        
        if (!USE_CLIENT_IMPLS_ONLY) {
            // The server file is preferred. The client file is tried only when server lookup is
            // disabled or the server file is absent.
            tmpPropertiesFile = SERVER_IMPL_CLASS_PROPERTIES_FILE;
            is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
        }
        if (is == null) {
            tmpPropertiesFile = CLIENT_IMPL_CLASS_PROPERTIES_FILE;
            is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
        }
        IMPL_CLASS_PROPERTIES_FILE = tmpPropertiesFile;
        
        // Load the classes from the appropriate properties file
        
        if (is != null) {
            tmpProperties = new Properties();
            try {
                tmpProperties.load(is);
            } catch (IOException ioe) {
            	logger.error("Couldn't load the properties, cause: "  + ioe.getMessage());
                // A file that exists but can't be read is treated like a missing one; only the
                // stored exception tells the two apart.
                tmpProperties = null;
                tmpException = ioe;
            }
            try {
                is.close();
            } catch (IOException ioe) {
            	logger.error("Couldn't close input stream, cause: "  + ioe.getMessage());
                ioe.printStackTrace();
            }
        }
        CLASS_PROPERTIES = tmpProperties;
        CLASS_PROPERTIES_EXCEPTION = tmpException;

        is = null;
        tmpProperties = null;
        tmpException = null;
        
        // Do the same for the factory classes
        
        if (!USE_CLIENT_IMPLS_ONLY) {
            tmpPropertiesFile = SERVER_IMPL_FACTORY_PROPERTIES_FILE;
            is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
        }
        if (is == null) {
            tmpPropertiesFile = CLIENT_IMPL_FACTORY_PROPERTIES_FILE;
            is = contextClassLoader.getResourceAsStream(tmpPropertiesFile);
        }
        IMPL_FACTORY_PROPERTIES_FILE = tmpPropertiesFile;

        if (is != null) {
            tmpProperties = new Properties();
            try {
                tmpProperties.load(is);
            } catch (IOException ioe) {
            	
            	logger.error("Couldn't load the properties, cause: "  + ioe.getMessage());
                tmpProperties = null;
                tmpException = ioe;
            }
            try {
                is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        FACTORY_PROPERTIES = tmpProperties;
        FACTORY_PROPERTIES_EXCEPTION = tmpException;
        
        if (logger.isDebugEnabled()) {
        	logger.debug("USE_CLIENT_IMPLS_ONLY        = '" + USE_CLIENT_IMPLS_ONLY        + "'");
        	logger.debug("IMPL_CLASS_PROPERTIES_FILE   = '" + IMPL_CLASS_PROPERTIES_FILE   + "'");
        	logger.debug("IMPL_FACTORY_PROPERTIES_FILE = '" + IMPL_FACTORY_PROPERTIES_FILE + "'");
        }
        

        /*
         * Size the caches from the number of entries in the properties files.
         */
        implClasses = Collections.synchronizedMap(new HashMap(CLASS_PROPERTIES != null && !CLASS_PROPERTIES.isEmpty() ? CLASS_PROPERTIES.size() : 1));
        // This map is not synchronized on its own. Every access goes through the synchronized
        // block in getImplInstance.
        implFactories = new HashMap(FACTORY_PROPERTIES != null && !FACTORY_PROPERTIES.isEmpty() ? FACTORY_PROPERTIES.size() : 1);
    }

    
    /**
     * Get the correct implementation class for the interface
     * @param intf
     * @return the implementation class for intf
     * @throws ClassNotFoundException
     */
    public static Class getImplClass(final Class intf) throws ClassNotFoundException {
        logger.trace("Entering getImplClass(intf)...");

        // See if we already create an impl class for this interface
        Class implClass = (Class) implClasses.get(intf);
        // A cache miss can happen in two threads at once; both resolve the class, and the last put
        // wins, which gives the same result.
        if (implClass == null) {

            // first check if our properties file exists. If it doesn't then we'll just give up
            if (CLASS_PROPERTIES == null) {
                
                // If the specific exception is null then we really couldn't find the file
                
                if (CLASS_PROPERTIES_EXCEPTION == null) {
                logger.error("Could not find impl class for " + intf.getName()
                        + ": Could not find " + IMPL_CLASS_PROPERTIES_FILE);
                // With no properties file, every lookup fails the same way, and none of them is
                // cached.
                throw new ClassNotFoundException("Could not find impl class for "
                        + intf.getName() + ": Could not find " + IMPL_CLASS_PROPERTIES_FILE);
                } else {
                    logger.error("Could not find impl class for " + intf.getName()
                            + ": " + CLASS_PROPERTIES_EXCEPTION.getMessage());
                    throw new ClassNotFoundException("Could not find impl class for "
                            + intf.getName() + ": " + CLASS_PROPERTIES_EXCEPTION.getMessage(),
                            CLASS_PROPERTIES_EXCEPTION);
                }
            }

            // the property name is the name of the interface we want to implement
            // so that we can find it in the properties file
            String intfClassName = intf.getName();
            // Uses the caller's context class loader at lookup time, which may differ from the
            // loader used for the properties file.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();

            String checkedClasses = ""; // collection of class names that could not be loaded

            // up to 256 different implementation classes can be configured in the properties file
            // using the form interface.n where n is the index of the class, starting with 0. interface.0 will be stored
            // as interface
            for (int i = 0; i < 256; i++) {

                // find the property that specifies the class to implement the interface we want to provide.
                String implClassName = CLASS_PROPERTIES.getProperty(i == 0 ? intfClassName : intfClassName
                        + "." + i);

                // if null then no more were configured.
                if (implClassName == null) {
                    break;
                }

                // try loading the class using the interface name as the property name
                try {
                    implClass = cl.loadClass(implClassName);
                    // Only successful lookups are cached, so a failed interface is looked up again
                    // on each call.
                    implClasses.put(intf, implClass); // found the class, put it in the cache
                    return implClass;
                } catch (ClassNotFoundException e) {
                    if (checkedClasses.length() == 0) {
                        checkedClasses = implClassName;
                    } else {
                        checkedClasses += ", " + implClassName;
                    }
                }
            }

            logger.error("Could not find impl class for " + intf.getName() + " in (" + checkedClasses + ")");
            throw new ClassNotFoundException("Could not find impl class for " + intf.getName() + " in ("
                    + checkedClasses + ")");
        } else {
            return implClass;
        }

    }
    
    /**
     * Get implementation class instance for the provided interface. This looks up the factory configured for
     * the specified interface and uses it to create the implementation instance.
     * @param intf interface to get implementation for.
     * @param configUrl configuration URL passed to the factory.
     * @return instance of the implementation class.
     * @throws ClassNotFoundException
     */
    public static Object getImplInstance(final Class intf, final URL configUrl) throws ClassNotFoundException {
        logger.trace("Entering getImplInstance(intf, " + configUrl + ")...");

        
        // The whole lookup, and the factory's own getImplInstance, run under this lock, so all
        // factory calls are serialized.
        synchronized (implFactories) {
        	
        	
            IImplFactory factory = (IImplFactory) implFactories.get(intf);
            if (factory == null) {

                // first check if our properties file exists. If it doesn't then we'll just give up
                if (FACTORY_PROPERTIES == null) {
                    
                    // If the specific exception is null then we really couldn't find the file
                    
                    if (FACTORY_PROPERTIES_EXCEPTION == null) {
                    logger.error("Could not find impl class for " + intf.getName()
                            + ": Could not find " + IMPL_FACTORY_PROPERTIES_FILE);
                    throw new ClassNotFoundException("Could not find impl class for "
                            + intf.getName() + ": Could not find " + IMPL_FACTORY_PROPERTIES_FILE);
                    } else {
                        logger.error("Could not find impl class for " + intf.getName()
                                + ": " + FACTORY_PROPERTIES_EXCEPTION.getMessage());
                        throw new ClassNotFoundException("Could not find impl class for "
                                + intf.getName() + ": " + FACTORY_PROPERTIES_EXCEPTION.getMessage(),
                                FACTORY_PROPERTIES_EXCEPTION);
                    }
                }

                // the property name is the name of the interface we want to implement
                // so that we can find it in the properties file
                String intfClassName = intf.getName();
                ClassLoader cl = Thread.currentThread().getContextClassLoader();

                String checkedClasses = "";

                // up to 256 different implementation classes can be configured in the properties file
                // using the form interface.n where n is the index of the class, starting with 0. interface.0 will be
                // stored as interface
                for (int i = 0; i < 256; i++) {

                    // find the property that specifies the class to implement the interface we want to provide.
                    String implClassName = FACTORY_PROPERTIES.getProperty(i == 0 ? intfClassName
                            : intfClassName + "." + i);

                    // if null then no more were configured.
                    if (implClassName == null) {
                        break;
                    }

                    // try loading the class using the interface name as the property name
                    try {
                        // get a class for this name
                        Class implFactoryClass = cl.loadClass(implClassName);

                        // create an instance of the class
                        factory = (IImplFactory) implFactoryClass.newInstance();

                        // found its class, put it in the cache
                        implFactories.put(intf, factory);

                        // Stops at the first factory that can be created. Later keys are tried
                        // only if it fails.
                        break;
                    } catch (Exception e) {
                        if (checkedClasses.length() == 0) {
                            checkedClasses = implClassName;
                        } else {
                            checkedClasses += ", " + implClassName;
                        }
                    }
                }
                if (factory == null) {
                	logger.error("Could not find impl factory for " + intf.getName() + " in ("
                            + checkedClasses + ")");
                    throw new ClassNotFoundException("Could not find impl factory for " + intf.getName() + " in ("
                            + checkedClasses + ")");
                }
            }

            // A new instance is produced on every call. Only the factory object is cached.
            return factory.getImplInstance(intf, configUrl);
        }
    }
}
