package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.utils.i18n.I18nUtility;

/**
 * Registers the security message bundle used within the JSP pages.
 */
public class SecurityMsgKeys {
    
    static{
        /**
         * Add the message bundles for this class.
         */
        I18nUtility.addMessageBundles("resourcebundles/com/galrotor/afc/webcomponents/security/securitymsgs");
    }

    /**
     * Prevent instantiation
     */
    protected SecurityMsgKeys() {
        // No-op
    }
    
    /**
     * Dummy method used to force the static initialization of this class.
     */
    public static void getInstance() {
        // No-op
    }
}
