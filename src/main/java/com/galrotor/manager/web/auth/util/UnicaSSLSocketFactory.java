package com.galrotor.manager.web.auth.util;

import com.galrotor.manager.utils.PasswordManager;

import java.io.File;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;

/**
 * Utility class for configuring how HTTPS URL connections are managed.
 *
 */
public class UnicaSSLSocketFactory {
	// standard Affinium Config property identifiers
	protected static final String PROP_KSFILE = "unicaClientKeystore";
	public static final String PROP_KSPWD = "unicaClientKeystorePwd";
    protected static final String PROP_TRUSTEDAPP = "trustedApplication";

	// defaults used, if config values are not filled in
	protected static final String DEFAULT_KSFILE = File.separator+"security"+File.separator+"unicaClientIdentity.jks";
	protected static final String DEFAULT_KSPWD = "clientkeystore";

	// keeps an instance of the socket factory
	protected static SSLSocketFactory sockFactory_ = null;

	private static Logger logger_ = Logger.getLogger(UnicaSSLSocketFactory.class.getName());
	
	/**
	 * Creates a SSLSocketFactory object to help configure the SSL connection on a
	 * socket-level basis.  If a cached sockFactory exists, it will be returned.
	 * 
	 * @return the SSLSocketFactory
	 * @throws Exception if the SSL context cannot be initialized
	 * 
	 */
	public static SSLSocketFactory getSSLSocketFactory() throws Exception{
		logger_.trace("Entering getSSLSocketFactory()...");
		if(sockFactory_ == null){
			sockFactory_ = getInstance();
		}
		return sockFactory_;
	}

	/**
	 * Creates a SSLSocketFactory object to help configure the SSL connection on a
	 * socket-level basis.
	 * 
	 * @return the SSLSocketFactory
	 * @throws Exception if the SSL context cannot be initialized
	 * 
	 */
	 private synchronized static SSLSocketFactory getInstance()	throws Exception {
		logger_.trace("Entering getInstance()...");
		// Init a SSL Context with the platform's default Trust Managers and no Key Managers.
		KeyManager[] km = null;
		TrustManager[] tma = null;

		SSLContext sc = null;
	    sc = SSLContext.getInstance("SSL");
	    Provider prov = sc.getProvider();
	    
	    logger_.debug( "Using SSL Provider: "+prov.getName());
	    logger_.debug( "Provider properties:");
	    logger_.debug( getProviderProperties(prov));
	    
	    sc.init(km, tma, new SecureRandom());
	    return sc.getSocketFactory();
	}

	/**
	 * Obtains the Keystore password from the PasswordManager, or uses a default if the value
	 * cannot be found.
	 * 
	 * @return the keystore password
	 * @throws Exception 
	 */
	protected static String getKeystorePwd()
	throws Exception
	{
		logger_.trace("Entering getKeystorePwd()...");
		PasswordManager passwordManager = new PasswordManager();
		String keystorePwd = passwordManager.getKeystorePassword(PasswordManager.getPlatformHome());
		if( keystorePwd == null || keystorePwd.equals("") ){
			keystorePwd = DEFAULT_KSPWD;
			logger_.info("no value specified for affinium config property [unicaClientKeystorePwd], using default");
		}
		return keystorePwd;
	}

	
	private static String getProviderProperties( Provider p ){
		logger_.trace("Entering getProviderProperties()...");
		StringBuffer res = new StringBuffer("");
		if( p != null ){
			Set keySet = p.keySet();
			Iterator setIt = keySet.iterator();
			res.append("[");
			while(setIt.hasNext()){
				String key = (String)setIt.next();
				String val = p.getProperty(key);
				res.append("("+key+","+val+")");
				if( setIt.hasNext()){
					res.append(",");
				}
			}
			res.append("]");
		}
		return res.toString();
	}
	
}
