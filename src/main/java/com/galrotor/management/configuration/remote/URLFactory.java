/*
 * Builds, caches and hands out the URLs of the server's services, all derived from one base URL
 * read from the configuration. The first getURL call, or the first after resetURLs, reads that
 * base, appends a servlet path for each service and stores the results in static fields and in a
 * name-keyed map; later calls only look up the map. Building runs under a static lock, and the
 * last failure is kept for the convenience getters, which turn a null lookup into an
 * AMSIOException carrying it.
 */
package com.galrotor.management.configuration.remote;

import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.StringProperty;

import java.net.URL;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Provides the URLs for accessing the various services (Configuration, Security, etc.) that the server delivers.
 */
public class URLFactory
{
    private static final Logger logger = Logger.getLogger( URLFactory.class );

    /**
     * Shared monitor for getURL's build step; created with the Integer constructor, so it is a
     * distinct object.
     */
    private static        Integer   lock              = new Integer(0);
    /**
     * Besides holding the configuration URL, a null value here tells getURL that the URLs must be
     * built.
     */
    private static        URL       configURL         = null;
    private static        URL       securityURL       = null;
    private static        URL       helpURL           = null;
    private static        URL       prefURL           = null;
    private static        URL       dfURL           = null;
    /**
     * Maps the service name constants below to their URLs; resetURLs leaves it in place.
     */
    private static        HashMap   hash              = null;
    /**
     * Exception from the latest build attempt; a successful build sets it back to null.
     */
    private static        Exception lastError         = null;
    
    /**
     * getURL accepts any access key that, trimmed and lowercased, ends with this text, such as
     * "Bootstrap " or "my.bootstrap".
     */
    public  static final String   BOOTSTRAP_FILE      = "bootstrap";
    public  static final String   CONFIGURATION       = "configuration";
    public  static final String   SECURITY            = "security";
    public  static final String   INLINE_HELP         = "inlineHelp";
    public  static final String   PREFERENCES         = "perferences";// spelling kept as-is; used as a lookup key
    public  static final String   DATAFILTERING       = "datafiltering";
    
    /**
     * This will reset all the URLs; at the next call they are looked up again
     * (refresh configuration)
     */
    public static void resetURLs()
    {
        // Nulling configURL makes the next getURL read the base URL from the configuration again.
        configURL   = null;
        securityURL = null;
        helpURL     = null;
        prefURL     = null;
        dfURL       = null;
    }
    
     /**
      * Null before any build, after a successful build, or when the last attempt succeeded.
      */
     public static Exception getLastError()
    {
        return lastError;
    }
    
    /**
     * Returns the service URL registered under the given key, building all service URLs from the
     * configured server base URL on first use. Returns null if they could not be built.
     */
    public static URL getURL( String urlKey, String key )
    {
    	logger.trace("Entering getURL(" + urlKey + ", " + key + ")...");
        // The check and the build happen under one lock, so concurrent first callers build once;
        // the map lookup at the end runs outside it.
        synchronized( lock )                    // only do this in 1 thread at a time
        {
            if ( configURL == null )
            {
                try
                {
                    URL urlTmp=null;
                    StringProperty stringProperty = null;
                    // urlKey is consulted only while a build is needed; once the URLs exist, any
                    // access key returns the cached map entries.
                    if (urlKey.trim().toLowerCase().endsWith(BOOTSTRAP_FILE))
                    {
                    	// get the server base URL from the configuration
	                    try 
	                    {
	                    	// The base URL comes from this configuration path; a missing property
	                    	// leaves urlTmp null and leads to the NullPointerException below.
	                    	stringProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath("Affinium|Manager|navigation|serverURL");
	    					if(stringProperty !=null)
	                    		urlTmp = new URL(stringProperty.getString_value());
	    					
						} catch (Exception t) {
							logger.error(t);
							// This is caught by the outer catch, so it ends up in lastError
							// instead of leaving getURL.
							throw new RuntimeException("Failed to lookup the DataFiltering service URL", t);
						} 
		            } 
                    else // unsupported access method
                    {
                        lastError = new IllegalArgumentException( "Unknown URL access method: " + urlKey );
                    }
                    
                    if (urlTmp==null)
                    {
                        // Thrown to reach the shared catch, which records it in lastError; getURL
                        // then returns null if no map was built before.
                        throw new NullPointerException( "Could not find the configurationServerBaseURL property" );
                    }
                    
                    String baseStr = urlTmp.toExternalForm();
                                
                    // The separator is added only when missing, so a base ending "app" and one
                    // ending "app/" both give "app/servlet/ConfigServer".
                    if ( baseStr.endsWith( "/" ) )
                    {
                        configURL   = new URL( baseStr + "servlet/"+ "ConfigServer" );
                        securityURL = new URL( baseStr + "servlet/"+ "com.pridaria.auth.server.ApiServer" );
                        helpURL     = new URL( baseStr + "servlet/"+ "InlineHelp" );
                        prefURL     = new URL( baseStr + "servlet/"+ "Preferences" );
                        dfURL     = new URL( baseStr + "servlet/"+ "DataFiltering" );
                    }
                    else
                    {
                        configURL = new URL( baseStr + "/servlet/"+ "ConfigServer" );
                        securityURL = new URL( baseStr + "/servlet/"+ "com.pridaria.auth.server.ApiServer" );
                        helpURL = new URL( baseStr + "/servlet/"+ "InlineHelp" );
                        prefURL = new URL( baseStr + "/servlet/"+ "Preferences" );
                        dfURL = new URL( baseStr + "/servlet/"+ "DataFiltering" );
                    }
                    
                    // The map is replaced only after all five URLs were built; if any URL
                    // constructor throws, the earlier map stays.
                    hash = new HashMap();           // use a HashMap to hold the service URLs
                    hash.put( CONFIGURATION,            configURL );  // clients ask for them by name
                    hash.put( SECURITY,                 securityURL );
                    hash.put( INLINE_HELP,              helpURL );
                    hash.put( PREFERENCES,              prefURL );
                    hash.put( DATAFILTERING,              dfURL );
                    
                    // A successful build clears any earlier error.
                    lastError = null;
                }
                catch ( Exception e )
                {
                    lastError = e;
                }
            }
        }
        // Returns null when no map was ever built and also for a key not in the map.
        return hash == null ? null : (URL) hash.get( key );
    }
    
    public static String getURLString( String urlKey, String key )
    {
    	logger.trace("Entering getURLString(" + urlKey + ", " + key + ")...");
        URL url =  getURL( urlKey, key );
        
        // Null when getURL returns null; otherwise the URL's full external string.
        return ( url == null ? null : url.toExternalForm() );
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // Convenience methods
    //-----------------------------------------------------------------------------------------------------------------
    
    static public URL getConfigurationURL() throws AMSIOException
    {
    	logger.trace("Entering getConfigurationURL()...");
        // Passing BOOTSTRAP_FILE lets the first use read the base URL from the configuration; a
        // null result becomes a checked AMSIOException carrying lastError, which may be null.
        final URL configURL = URLFactory.getURL( BOOTSTRAP_FILE, CONFIGURATION );
        if ( configURL == null )
        {
            // Only this getter logs the failure; the other getters just throw.
            logger.error("Couldn't get the URL, cause: server may not be running");
            throw AMSIOException.urlUnavailable( URLFactory.getLastError() );
        }
        return configURL;
    }

    static public URL getSecurityURL() throws AMSIOException
    {
    	logger.trace("Entering getSecurityURL()...");
        final URL securityURL = URLFactory.getURL( BOOTSTRAP_FILE, SECURITY );
        if ( securityURL == null )
            throw AMSIOException.urlUnavailable( URLFactory.getLastError() );
        return securityURL;
    }

    static public URL getInlineHelpURL()throws AMSIOException
    {
    	logger.trace("Entering getInlineHelpURL()...");
        final URL helpURL = URLFactory.getURL( BOOTSTRAP_FILE, INLINE_HELP );
        if ( helpURL == null )
            throw AMSIOException.urlUnavailable( URLFactory.getLastError() );
        return helpURL;
    }

    static public URL getPreferencesURL()throws AMSIOException
    {
    	logger.trace("Entering getPreferencesURL()...");
        final URL prefURL = URLFactory.getURL( BOOTSTRAP_FILE, PREFERENCES );
        if ( prefURL == null )
            throw AMSIOException.urlUnavailable( URLFactory.getLastError() );
        return prefURL;
    }
    
    static public URL getDataFilteringURL()throws AMSIOException
    {
    	logger.trace("Entering getDataFilteringURL()...");
        // Same pattern as getConfigurationURL, looked up under the DATAFILTERING key.
        final URL dfURL = URLFactory.getURL( BOOTSTRAP_FILE, DATAFILTERING );
        if ( dfURL == null )
            throw AMSIOException.urlUnavailable( URLFactory.getLastError() );
        return dfURL;
    }
}
