package com.galrotor.manager.web.auth.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Turns the numeric status codes of the manager's request protocol (see
 * RequestInterface.CODE_*) into a message for the user. The message is read from the resource
 * bundle {@link #RESOURCE_BUNDLE} for the given locale, under the code as key (for example
 * "-1026"); where the bundle or the key is missing, the English text below is used.
 */
public class ClientCodeTranslator {

    private static final Logger logger = Logger.getLogger(ClientCodeTranslator.class);

    /** Resource bundle holding the localized texts, keyed by status code. */
    public static final String RESOURCE_BUNDLE = "resourcebundles/clientCodes";

    private static final ClientCodeTranslator instance = new ClientCodeTranslator();

    private final Map<Integer, String> defaultTexts = new HashMap<Integer, String>();

    private ClientCodeTranslator() {
        defaultTexts.put(0, "Success");
        defaultTexts.put(-1001, "Login is invalid");
        defaultTexts.put(-1002, "Error while inserting into db");
        defaultTexts.put(-1003, "Error while trying to map asm objects");
        defaultTexts.put(-1004, "Error because object already exists");
        defaultTexts.put(-1005, "Password Expired");
        defaultTexts.put(-1006, "Password is too short");
        defaultTexts.put(-1007, "Password not properly formed");
        defaultTexts.put(-1008, "Valid login required");
        defaultTexts.put(-1009, "Group name required");
        defaultTexts.put(-1010, "Action not supported");
        defaultTexts.put(-1011, "Exceeded maximum allowable pw attempts");
        defaultTexts.put(-1012, "Password does not contain minimum number of numerics");
        defaultTexts.put(-1013, "Password cannot be same as login");
        defaultTexts.put(-1014, "Password cannot be reused from before");
        defaultTexts.put(-1015, "User logon is disabled");
        defaultTexts.put(-1016, "Password does not contain minimum number of letters");
        defaultTexts.put(-1018, "Password cannot be blank");
        defaultTexts.put(-1019, "Password is incorrect");
        defaultTexts.put(-1020, "Internal System Error");
        defaultTexts.put(-1021, "Invalid Token");
        defaultTexts.put(-1022, "Expired Token");
        defaultTexts.put(-1023, "Authentication is managed by LDAP - local authentication is disabled.");
        defaultTexts.put(-1024, "The specified name is in use.");
        defaultTexts.put(-1025, "Data exceeds maximum allowed characters");
        defaultTexts.put(-1026, "Invalid date format");
        defaultTexts.put(-1027, "Invalid number format");
        defaultTexts.put(-1028, "Password has been reset");
        defaultTexts.put(-1029, "Password is too long");
        defaultTexts.put(-1030, "Password does not contain minimum number of lowercase letters");
        defaultTexts.put(-1031, "Password does not contain minimum number of uppercase letters");
        defaultTexts.put(-1032, "Minimum number of letters is lower than the minimum numbers of lowercase and uppercase letters");
        defaultTexts.put(-1033, "Password does not contain minimum number of special characters");
        defaultTexts.put(-1034, "Password contains special characters that are not allowed");
    }

    public static ClientCodeTranslator getInstance() {
        return instance;
    }

    /**
     * @param locale the locale of the message; null means the server default
     * @param code the status code
     * @return the message for the code in the locale, else its English text, else
     *         "Unknown status code" followed by the code
     */
    public String getLocalizedMessage(Locale locale, int code) {
        String key = String.valueOf(code);
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE,
                    locale == null ? Locale.getDefault() : locale);
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("no entry " + key + " in " + RESOURCE_BUNDLE + " for " + locale);
            }
        }
        String text = defaultTexts.get(code);
        return text != null ? text : "Unknown status code " + code;
    }
}
