package com.galrotor.manager.web.auth.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * A default implementation of the HostnameVerifier, which applies the platform's
 * default rules for accepting a name, and is used by default.
 */
public class VerifyAllHostnameVerifier implements HostnameVerifier{

	private static Logger logger_ = Logger.getLogger(VerifyAllHostnameVerifier.class.getName());
	
	/**
	 * Verfies the hostname as valid.
	 * 
	 * @return boolean true if the platform's default verifier accepts the name
	 */
	public boolean verify(String name, SSLSession s){
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(name, s);
	}
}
