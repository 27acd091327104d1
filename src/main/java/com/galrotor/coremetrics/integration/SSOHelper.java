/*
 * Builds the request parameters for single sign-on to Coremetrics. getSignOnParamMap reads the
 * authenticated user from the security manager and per-user settings from ConfigHelper. It then
 * signs the client id, user name, shared secret and a skewed timestamp with getSignedInfo, which
 * hashes them and hex-encodes the digest through toHexChars. getNonSignOnParamMap separately
 * collects request parameters that carry a proxy prefix and strips that prefix off, so a caller
 * can forward both maps. One eagerly created instance with no instance fields is shared through
 * getInstance.
 */
package com.galrotor.coremetrics.integration;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.utils.StringUtil;

import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.log4j.Logger;

public class SSOHelper {

    /**
     * If an exception is thrown after some entries are added, it is logged and the partly filled
     * map is returned; with no authenticated user the map comes back empty.
     */
    public Map<String, String> getSignOnParamMap() {
        Map<String, String> signOnParams = new HashMap<String, String>();
        String sharedSecret = "";
        String clientId = "";
        long timestamp = 0;
        String unicaUserName = "";
        LOG.debug("In getSignOnParamMap...");
        try {
            AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
            if (user != null) {
                String userName = user.getUserName();
                unicaUserName = userName;
                sharedSecret = ConfigHelper.getInstance().getSharedSecret(user);
                clientId = ConfigHelper.getInstance().getClientId(user);
                long clockSkew = ConfigHelper.getInstance().getClockSkew();
                // Seconds since the epoch shifted by the configured skew, e.g. 5,800 ms and a skew
                // of 2 give 5 + 2 = 7.
                timestamp = (System.currentTimeMillis()/1000) + clockSkew;
                signOnParams.put(SSOParams.CLIENT_ID_PARAM_NAME, clientId);
                signOnParams.put(SSOParams.TIMESTAMP_PARAM_NAME, timestamp + "");
                // The stored Coremetrics name, trimmed, replaces the login name only when it is
                // non-empty; the same value goes into both the username parameter and the token,
                // so the two always match.
                if (user.getUser() != null && user.getUser().getCoremetricsUsername() != null) {
                	String coremetricsUsername = user.getUser().getCoremetricsUsername().trim();
                	if (LOG.isDebugEnabled())
                		LOG.debug("Found Coremetrics username in the database [" + unicaUserName + "] : [" + coremetricsUsername + "]");
                	if(!StringUtil.isEmpty(coremetricsUsername)){
                		userName=coremetricsUsername;
                	}else{
                		LOG.debug("Coremetrics username for unica  user  [" + unicaUserName + "] : is Empty string in database");
                	}
                	if (LOG.isDebugEnabled())
                		LOG.debug("For Coremetrics integration unica user  [" + unicaUserName + "] :will be considered as coremetric user [" + userName + "]");
                	
                }
                signOnParams.put(SSOParams.USERNAME_PARAM_NAME, userName);
                signOnParams.put(SSOParams.USER_LOCALE_PARAM_NAME, user.getUserLocale().toString());
                signOnParams.put(SSOParams.AUTH_SRC_PARAM_NAME, SSOParams.AUTH_SRC_PARAM_VAL);
                signOnParams.put(SSOParams.SSO_TOKEN_PARAM_NAME, getSignedInfo(clientId, userName, timestamp, sharedSecret));
            }
            else {
                LOG.error("Cannot generate Sign On information. Affinium User not found in session.");
            }
        }
        catch (Exception amse) {
            LOG.error(amse);
        }

        // Logs a copy so that the returned map keeps its token.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Coremetrics SSO parameters for user [" + unicaUserName + "]");
            // the sign-on token is left out of the log
            Map<String, String> loggedParams = new HashMap<String, String>(signOnParams);
            loggedParams.remove(SSOParams.SSO_TOKEN_PARAM_NAME);
            LOG.debug(loggedParams);
        }

        return signOnParams;
    }

    /**
     * Each parameter named prefix plus a suffix is stored under the suffix with all its values; a
     * name equal to the prefix alone gives an empty suffix and is dropped, and parameters without
     * the prefix are ignored.
     */
    public Map<String, String[]> getNonSignOnParamMap(ServletRequest req) {
        Map<String, String[]> nonSignOnParams = new HashMap<String, String[]>();
        LOG.debug("In getNonSignOnParamMap...");
        Enumeration paramNamesEnum = req.getParameterNames();
        while (paramNamesEnum.hasMoreElements()) {
            String paramName = (String) paramNamesEnum.nextElement();
            if (paramName.startsWith(SSOParams.CM_PROXY_POST_PARAM_PREFIX)) {
                LOG.debug("Found CM candidate parameter [" + paramName + "]");
                String paramNameLessPrefix = paramName.substring(SSOParams.CM_PROXY_POST_PARAM_PREFIX.length());
                if (paramNameLessPrefix.length() > 0) {
                    nonSignOnParams.put(paramNameLessPrefix, req.getParameterValues(paramName));
                }
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Coremetrics SSO additional parameters to be proxied");
            LOG.debug(nonSignOnParams);
        }
        return nonSignOnParams;
    }

    /**
     * The field order and the colon separators are part of the hashed text, so changing either
     * changes every token produced.
     */
    private String getSignedInfo(String clientId, String userName, long timestamp, String sharedSecret) throws Exception {
         assert sharedSecret != null;
         
        // For client "c1", user "u", secret "s" and timestamp 7 this yields "c1:u:s:7".
        String plaintext = clientId + ':' + userName + ':' + sharedSecret + ':' + timestamp;

        MessageDigest md = null;
        // hash it using SHA1
        md = MessageDigest.getInstance(MSG_DIGEST_ALGORITHM);
        md.update(plaintext.getBytes("UTF-8"));
        // SHA-1 produces 20 bytes, which become 40 hex characters.
        byte[] raw = md.digest();

        // convert the bytes to uppercase hex
        return new String(toHexChars(raw));
    }

    /**
     * Each input byte becomes two output bytes, high nibble first.
     */
    private static byte[] toHexChars(byte[] src) {
        byte[] result = new byte[src.length * 2];
        for (int i = 0; i < src.length; i++) {
            // The byte widens to a sign-extended int; masking with 0xF0 and 0x0F keeps both
            // indexes within 0..15, e.g. byte 0xAB gives indexes 10 and 11.
            int current = src[i];
            result[i * 2] = HEX_LOOKUP[(current & 0xF0) >> 4];
            result[i * 2 + 1] = HEX_LOOKUP[(current & 0x0F)];
        }
        return result;
    }


    /**
     * Returns the single instance created when the class loads; the private constructor stops
     * other code from making more.
     */
    public static SSOHelper getInstance() {
        return me;
    }


    private SSOHelper() {
    }


    private static final Logger LOG = Logger.getLogger(SSOHelper.class);
    private static SSOHelper me = new SSOHelper();

    private static final String MSG_DIGEST_ALGORITHM = "SHA-1";

    // ASCII codes of the hex digits 0-9A-F
    private static final byte[] HEX_LOOKUP = {
        0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
        0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46
    };
}
