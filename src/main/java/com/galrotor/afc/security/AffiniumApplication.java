/*
 * Builds single sign-on URLs that carry a token from the ASM service, for jumping from this
 * application to another installed one. The constructor records this application's type in static
 * state. On first use, init() turns that type into this application's GUID and loads the list of
 * installed applications. getAffiniumSignOnUrl looks up the target's server URL, type and welcome
 * page in that list and builds the target URL. getSuiteSignOnUrl then fetches a token for the user
 * and appends it to the URL. Every instance shares the same static GUID, type and configuration.
 */
package com.galrotor.afc.security;

import com.galrotor.afc.configuration.BootstrapConfiguration;
import com.galrotor.afc.configuration.NamingException;
import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.security.AffiniumConstants;
import com.galrotor.manager.security.utils.AffiniumHelper;
import com.galrotor.manager.security.AffiniumMessages;
import com.galrotor.afc.security.util.URLUTF8Encoder;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.galrotor.management.config.InstalledApplication;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class AffiniumApplication implements
        AffiniumConstants,
        AffiniumMessages
{

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    // D E F I N I T I O N
    // --------------------------------------------------------------------------------------------------------------------------------------------------
	private static String appGuid_;
	/**
	 * Written by every constructor call, so the last instance created decides which type init()
	 * resolves; once init() has run, changing it no longer affects the cached GUID or
	 * configuration.
	 */
	private static String appSeed_;
    private static Logger _logger              = Logger.getLogger(AffiniumApplication.class.getName());
    private static final String ASMAPI_URL = "/servlet/com.pridaria.auth.server.ApiServer";

    private static final  String PROP_BASEURL = "configurationServerBaseURL";

    /**
     * Set only after a successful lookup, so a failed init() leaves it false and the next call
     * retries.
     */
    private static boolean initConfig_ = false;
    private static Collection appConfig_ = null;


    public AffiniumApplication(String appType) {
    	appSeed_ = appType;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    // public
    // --------------------------------------------------------------------------------------------------------------------------------------------------


    /***
     * method generates callback URL to another webapp. this method constructs the URL and gets a token from the asm.
     *
     * @param usr username
     * @param asmUrl asm API URL
     * @param srcSeed source application seed (for determining token validity)
     * @param targetSeed target application seed
     * @param targetUrl target URL (excluding any parameters)
     * @return fully generated and qualified URL
     * @throws AfcSecurityException
     */
    public String getSuiteSignOnUrl( String usr, String asmUrl, String srcSeed, String targetSeed, String targetUrl )
            throws AfcSecurityException
    {
        // Stays empty only on paths that throw, so a returned value is always a full URL.
        String url = "";

        // get token
        if ( ( !AffiniumHelper.equalToNullOrEmpty( usr ) )
                && ( !AffiniumHelper.equalToNullOrEmpty( asmUrl ) )
                && ( !AffiniumHelper.equalToNullOrEmpty( srcSeed ) )
                && ( !AffiniumHelper.equalToNullOrEmpty( targetSeed ) )
             )
        {
            _logger.debug( "generating token for (" + usr + "," + targetSeed + "," + targetUrl + ")" );
            _logger.debug( "using: (" + asmUrl  + "," + srcSeed + ")" );
            String tok = "";

            try {
            	// The token is requested with the source seed and scoped to the target seed, so
            	// the target application can validate it.
            	IASMAccess asm = ASMAccessFactory.newInstance(asmUrl, srcSeed);
            	tok = asm.getToken(usr, null, targetSeed).getTokenId();
            }
            catch (Exception e)
            {
                // Any failure from the factory or the token request, checked or not, is wrapped in
                // a single SUSO generation error.
                throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_FAILED_SUSO_GENERATE, e);
			}

            // Only the user name is passed through URLUTF8Encoder; the token goes into the query
            // string as returned.
            String urlUser = URLUTF8Encoder.encode( usr );
            String tokQS = "token" + "=" + tok + "&" + "username" + "=" + urlUser;

            String appendChar = "?";
            if ( targetUrl.indexOf( '?' ) >= 0 )
            {
                appendChar = "&";
            }

            url = targetUrl + appendChar + tokQS;

            _logger.debug( "generatedUrl for target: " + targetUrl );
        }

        // either of request parameter are null or empty.
        else
        {
        	// Joins the four checked values into the error arguments; a null value appears as the
        	// text "null".
        	String msg = usr + "," + asmUrl + "," + srcSeed + "," + targetSeed;
        	throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_PARAMS, new Object[]{msg});
        }

        return url;
    }

    public String getAffiniumSignOnUrl(AffiniumUser usr, String targetAppGuid )
    		throws AfcSecurityException
    {
    	return getAffiniumSignOnUrl(usr, targetAppGuid, null);
    }

    /**
     * Builds the suite sign-on URL for the given user to the target application.
     *
     * @param usr
     * @param targetAppGuid
     * @param relativePath path below the target root; the welcome page is used when empty
     * @return
     * @throws AfcSecurityException
     */
    public String getAffiniumSignOnUrl(AffiniumUser usr, String targetAppGuid, String relativePath )
            throws AfcSecurityException
    {
        String url = "";
        String asmApiUrl = getASMURL();
        // Loads the shared GUID and installed-application list before the lookups below read them.
        init();

        String targetRoot  = getServerUrlForGuid(targetAppGuid);
        String targetSeed = getAppTypeForGuid(targetAppGuid);
        String targetWelcomeUri = getWelcomePageUriForGuid(targetAppGuid);
        String srcSeed = getAppTypeForGuid(appGuid_);
        // The login name comes from the user's "userLogin" property and is checked for emptiness
        // later, in getSuiteSignOnUrl.
        String userName = usr.getProperty("userLogin");

        if (asmApiUrl == null)
        	throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_AM_URL);

        // An unknown GUID makes the lookups return "", so this rejects GUIDs that are not in the
        // installed-application list.
        if (targetRoot == null || targetRoot.equals(""))
        	throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_SERVER_URL, new Object[]{ AffiniumHelper.filterMaliciousScript(targetAppGuid) });

        if (targetSeed == null || targetSeed.equals(""))
        	throw new  AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_SEED, new Object[]{ AffiniumHelper.filterMaliciousScript(targetAppGuid) });

        // The source seed is this application's own type, found by looking up its GUID in the same
        // installed-application list.
        if (srcSeed == null || srcSeed.equals(""))
        	throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_INVALID_SEED, new Object[]{ appGuid_ });

        String suffix;

        if (relativePath != null && !relativePath.equals(""))
        {
            suffix = "/" + relativePath;
        }
        else
        {
            suffix = "/" + targetWelcomeUri;
        }

        String targetUrl = targetRoot + suffix;
        url = getSuiteSignOnUrl(userName, asmApiUrl, srcSeed, targetSeed, targetUrl);

        return url;
    }


    public static String getASMURL() throws AfcSecurityException
    {
    	String asmUrl = null;
    	init();

    	// The configuration server base URL comes from the bootstrap category of the configuration
    	// for this application's GUID; the fixed servlet path is appended to it.
    	String baseUrl = SuiteSignOnConfiguration.getInstance(appGuid_).
    									getBootstrapCategory().
    									getStringProperty(PROP_BASEURL);

    	asmUrl = (baseUrl + ASMAPI_URL);
    	_logger.debug("ASM URL: " + asmUrl);

    	return asmUrl;
    }

    private String getServerUrlForGuid(String guid)
    	throws AfcSecurityException
    {
    	init();

    	String result = "";
    	// There is no break, so if several entries share the GUID the last one wins; with no match
    	// the result stays "".
    	for (Iterator appIt = appConfig_.iterator(); appIt.hasNext();){
    		InstalledApplication installedApp = (InstalledApplication)appIt.next();
    		if (installedApp.getApplicationName().equals(guid)){
    			result = installedApp.getServerURL();
    		}
    	}
    	return result;
    }


    private String getWelcomePageUriForGuid(String guid)
    	throws AfcSecurityException
    {
    	init();

    	String result = "";
    	for (Iterator appIt = appConfig_.iterator(); appIt.hasNext();){
    		InstalledApplication installedApp = (InstalledApplication)appIt.next();
    		if (installedApp.getApplicationName().equals(guid)){
    			result = installedApp.getWelcomePageURI();
    		}
    	}
    	return result;
    }

    private String getAppTypeForGuid(String guid)
    	throws AfcSecurityException
    {
    	init();

    	String result = "";
    	for (Iterator appIt = appConfig_.iterator(); appIt.hasNext();){
    		InstalledApplication installedApp = (InstalledApplication)appIt.next();
    		if (installedApp.getApplicationName().equals(guid)){
    			result = installedApp.getType();
    		}
    	}
    	return result;
    }

    protected String getGuidForAppType(String appType)
    	throws AfcSecurityException
    {
    	init();

    	String result = "";
    	// This application's own type is matched without regard to case and answered from the
    	// cached GUID. Any other type is matched exactly against the installed list, and the last
    	// match wins.
    	if (appType.equalsIgnoreCase(appSeed_)){
    		result = appGuid_;
    	}
    	else{
    		for (Iterator appIt = appConfig_.iterator(); appIt.hasNext();){
    			InstalledApplication installedApp = (InstalledApplication)appIt.next();
    			if (installedApp.getType().equals(appType)){
    				result = installedApp.getApplicationName();
    			}
    		}
    	}
    	return result;
    }

    /**
     * Idempotent lazy loader that always returns true; the work runs only until the first success.
     */
    private static boolean init() throws AfcSecurityException
    {

    	if (!initConfig_)
    	{
			try
			{
				// Resolves this application's GUID from the seed set by the constructor, so an
				// instance must be created before any static call.
				appGuid_ = BootstrapConfiguration.getInstance().lookupApplicationGUID(appSeed_);
				appConfig_ = SuiteSignOnConfiguration.getInstance(appGuid_).getInstalledApplications();
			} catch (NamingException ne)
			{
				_logger.warn("error initializing AffiniumApplication object");
				_logger.debug("Stack Trace\n",ne);
				// The naming failure is logged and rethrown as a configuration error; initConfig_
				// stays false.
				throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, new Object[]{ne.getMessage()});
			}

			initConfig_ = true;
    	}


    	return true;
    }


}
