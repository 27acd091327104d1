package com.pridaria.auth.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * Implementation class for HTTPS hostname verifier that applies the
 * platform's default rules for accepting a hostname.
 */
public class VerifyAllHostnameVerifier implements HostnameVerifier {

    /**
     * The logger to have information added.
     */
    private static Logger logger_ = Logger.getLogger(VerifyAllHostnameVerifier.class.getName());
    
    @Override
    public boolean verify(String name, SSLSession s) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(name, s);
    }
}
