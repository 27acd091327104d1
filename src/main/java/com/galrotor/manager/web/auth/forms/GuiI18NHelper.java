package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Helper class for GUI i18n functionality.
 *
 *
 */
public class GuiI18NHelper {

    /**
     * Logger for use in this class
     */
    private static Logger logger = Logger.getLogger(GuiI18NHelper.class);

    /**
     * Singleton instance
     */
    private static final  GuiI18NHelper instance = new GuiI18NHelper();
    
    private static final String RESOURCE_BUNDLE ="resourcebundles/managerGui";

    /**
     * Session attribute key holding the locale.
     */
    public static final String LOCALE_SESSION_KEY = 
        "com.galrotor.manager.web.auth.managergui.locale";
     
    /**
     * Private Constructor
     */
    private GuiI18NHelper() {
    }

    /**
       * Return the Singleton instance.
       */
    public static GuiI18NHelper getInstance() {
        return instance;
    }
    
    /**
     * Get the Locale to be used for this request.
     * @param request
     * @return Locale
     */
    public Locale getLocale(HttpServletRequest request) {
      // Lookup order: the session locale, then the logged-in user's profile locale, then the
      // browser's locale, then the server default.
      Locale loc;
        // try session attribute
        HttpSession ses = request.getSession(false);
        
        if(ses != null) {
            loc = (Locale) ses.getAttribute(LOCALE_SESSION_KEY); 
            if(loc != null)
                return loc;
            else {
                // try user profile
                AffiniumUser user = (AffiniumUser) ses.getAttribute("AffiniumUser");
                if(user != null) {
                    try {
                        // On a profile lookup error this returns null without trying the browser
                        // or server default, so callers can receive null.
                        loc = I18nUtility.getLanguageLocaleForCurrentUser();
                    } catch (Exception notFound) {
                        logger.error(notFound);
                        return null;
                    }
                    if(loc != null)
                        return loc;  
                }
            }      
        }
        // try browser settings
        loc = request.getLocale();
        if(loc != null)
            return loc;

    // try server default
        return Locale.getDefault();
    
    }
    
     /**
     * 
     * @param loc
     * @param key
     * @return String Returns a localized message or the key if lookup fails.
     */
    public String getLocalizedMessage(Locale loc, String key) {
        return getLocalizedMessage(loc, key, null);
    }
    
    /**
     * 
     * @param loc
     * @param key
     * @param args
     * @return String Returns a localized message using java.text.MessageFormat or the key if lookup or formatting fails.
     */
    public String getLocalizedMessage(Locale loc, String key, Object[] args) {
        // Every failure path returns the key itself, so a missing translation shows the key rather
        // than an error.
        try {
            ResourceBundle bundle = 
            ResourceBundle.getBundle(RESOURCE_BUNDLE, loc);
            String format = bundle.getString(key);
            if (format == null) {
                logger.error("no entry found in " + RESOURCE_BUNDLE + " for key " + key);
                return key;
            }
            // With null args, the pattern is still parsed, so quote and brace rules apply.
            return MessageFormat.format(format, args);
        } catch (NullPointerException e) {
            logger.error("null resource bundle or locale");
            return key;            
        } catch (MissingResourceException e) {
            logger.error("resource not found: " + RESOURCE_BUNDLE);
            return key;
        } catch (IllegalArgumentException e) {
            logger.error("error formatting message for key " + key);
            return key;
        }
    }
        

}
