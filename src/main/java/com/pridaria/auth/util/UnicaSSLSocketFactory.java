package com.pridaria.auth.util;

import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.management.config.util.BootstrapConfigurationValidator;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * Affinium Specific SSLSocketFactory
 */
public class UnicaSSLSocketFactory {

    /**
     * Affinium config property for
     * unicaClientKeystore.
     */
    protected static final String PROP_KSFILE = "unicaClientKeystore";
    
    /**
     * Unica config property name for
     * unicaClientKeystorePwd.
     */
    public static final String PROP_KSPWD = "unicaClientKeystorePwd";
    
    /**
     * Unica config property for
     * trustedApplication. 
     */
    protected static final String PROP_TRUSTEDAPP = "trustedApplication";

    /**
     * Default relative path for client keystore.
     */
    protected static final String DEFAULT_KSFILE = "/security/unicaClientIdentity.jks";

    /**
     * Default client keystore password
     */
    protected static final String DEFAULT_KSPWD = "clientkeystore";

    /**
     * The SSLSocketFactory object.
     */
    protected static SSLSocketFactory sockFactory_ = null;
    
    /**
     * The logger to have information added.
     */
    private static Logger logger_ = Logger.getLogger(UnicaSSLSocketFactory.class.getName());

    /**
     * Method to get the Affinium SSLSocketFactory
     * @return SSLSocketFactory an Affinium Specific SSLSocketFactory
     * @throws Exception Throws an exception if an error occurs
     */
    public static SSLSocketFactory getSSLSocketFactory() throws Exception {
    	logger_.trace("Entering getSSLSocketFactory()...");
        if (sockFactory_ == null) {
            sockFactory_ = getInstance();
        }
        return sockFactory_;
    }

    /**
     * Builds the SSLSocketFactory.
     * @return SSLSocketFactory
     * @throws Exception Throws an exception if an error occurs
     */
    private static synchronized SSLSocketFactory getInstance() throws Exception {

    	logger_.trace("Entering getInstance()...");
        // platform trust managers backed by the default trust store
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);

        javax.net.ssl.KeyManager[] km = null;
        TrustManager[] tma = tmf.getTrustManagers();

        // initialize SSLContext
        SSLContext sc = null;
        sc = SSLContext.getInstance("SSL");

        Provider prov = sc.getProvider();
        // NLS comment - developer debug message, do not externalize
        logger_.debug("Using SSL Provider: " + prov.getName());
        // NLS comment - developer debug message, do not externalize
        logger_.debug("Provider properties:");
        logger_.debug(getProviderProperties(prov));


        ConfigurationClient confClient = ConfigurationClientFactory.createConfigurationClient(null);
		if(confClient==null) throw new Exception("configuration client error");
		BootstrapConfigurationValidator.validateConfiguration(confClient.getBootstrapCategory());

        String taFlag = confClient.getBootstrapCategory().getStringProperty(PROP_TRUSTEDAPP);
        if ((taFlag == null) || (taFlag.equals(""))) {
        	// NLS comment - developer debug message, do not externalize
            logger_.debug("no value specified for affinium config property [" + PROP_TRUSTEDAPP + "], defaulting to 'false'");
            taFlag = "false";
        } else {
        	// NLS comment - developer debug message, do not externalize
            logger_.debug("affinium config property [" + PROP_TRUSTEDAPP + "] = " + taFlag);
        }

        if (taFlag.equalsIgnoreCase("true")) {
            KeyStore ks = KeyStore.getInstance("JKS");

            String keystoreFile = confClient.getBootstrapCategory().getStringProperty(PROP_KSFILE);
            if ((keystoreFile == null) || (keystoreFile.equals(""))) {
                String affHome = System.getProperty("AFFINIUM_HOME");
                if ((affHome == null) || (affHome.equals(""))) {
                    throw new Exception("AFFINIUM_HOME property not defined");
                } else {
                    keystoreFile = affHome + DEFAULT_KSFILE;
                    
                	// NLS comment - developer debug message, do not externalize
                    logger_.debug("no value specified for affinium config property [" + PROP_KSFILE + "], defaulting to " + keystoreFile);
                }
            } else {
            	// NLS comment - developer debug message, do not externalize
                logger_.info("affinium config property [" + PROP_KSFILE + "] = " + keystoreFile);
            }

            String keystorePwd = getKeystorePwd();
            
            ks.load(new FileInputStream(keystoreFile), keystorePwd.toCharArray());

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        	// NLS comment - developer debug message, do not externalize
            logger_.debug("using platform keymanager algorithm: " + KeyManagerFactory.getDefaultAlgorithm());

            kmf.init(ks, keystorePwd.toCharArray());
            km = kmf.getKeyManagers();
        }

        sc.init(km, tma, new SecureRandom());

        return sc.getSocketFactory();
    }

    /**
     * Return the password for the keystore
     * @return Keystore password
     * @throws Exception Thrown when an exception that cannot be recovered from has occurred
     */
    protected static String getKeystorePwd() throws Exception {
    	logger_.trace("Entering getKeystorePwd()...");

        PasswordManager passwordManager = new PasswordManager();
        String keystorePwd = passwordManager.getKeystorePassword(Configuration.getManagerHome() + File.separator);

        if ((keystorePwd == null) || (keystorePwd.equals(""))) {
            keystorePwd = DEFAULT_KSPWD;
            // NLS comment - developer debug message, do not externalize
            logger_.info("no value specified for affinium config property [" + PROP_KSPWD + "], using default");
        }

        return keystorePwd;
    }

    private static String getProviderProperties(Provider p) {
    	logger_.trace("Entering getProviderProperties()...");
        StringBuffer res = new StringBuffer("");
        if (p != null) {
            Set keySet = p.keySet();
            Iterator setIt = keySet.iterator();
            res.append("[");
            while (setIt.hasNext()) {
                String key = (String) setIt.next();
                String val = p.getProperty(key);
                res.append("(" + key + "," + val + ")");
                if (setIt.hasNext()) {
                    res.append(",");
                }
            }
            res.append("]");
        }
        return res.toString();
    }
}
