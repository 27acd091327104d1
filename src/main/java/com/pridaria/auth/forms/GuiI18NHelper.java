package com.pridaria.auth.forms;

import com.galrotor.afc.security.AffiniumUser;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 
 * Helper class to read localized messages from ResourceBundles for managergui
 * Currently this class just wraps ResourceBundles
 *
 */
public class GuiI18NHelper {
	
	private static Logger logger = Logger.getLogger(GuiI18NHelper.class);
	/**
	 * Created eagerly once per class loader; the constructor is private, so getInstance is the
	 * only way to get it.
	 */
	private static final GuiI18NHelper instance = new GuiI18NHelper();
	/**
	 * This is the name of the resource bundle used in getLocalizedMessage
	 */
	private static final String RESOURCE_BUNDLE = "resourcebundles/managerGui";
	/**
	 * This is the key used to save the locale in a jsp session 
	 */
	public static final String LOCALE_SESSION_KEY="com.pridaria.auth.managergui.locale"; 

	
	private GuiI18NHelper() {
		super();
	}
	
	public static GuiI18NHelper getInstance() {
		return instance;
	}
	
	/**
	 * finds the current locale from the session
	 * Returns locale
	 */
	public Locale getLocale(HttpServletRequest request) {
	    // false keeps this lookup from creating a session as a side effect.
	    HttpSession ses = request.getSession(false);
	    if (ses != null) {
	    	Locale loc = (Locale) ses.getAttribute(LOCALE_SESSION_KEY);
	    	if (loc!=null) return loc;
	    	else { 
	    		AffiniumUser user = (AffiniumUser) ses.getAttribute("AffiniumUser");
	    		// A failure while reading the user preference returns null at once and skips the
	    		// request and default locale fallbacks, so callers must be ready for null.
	    		if (user!=null) try {
	    			loc=(Locale) user.getObject("pref.language");
	    		} catch (Exception e) {
	    			logger.error(e);
	    			return null;
				}
	    		if  (loc!=null) return loc;
	    	}
	
	    }
	    
	    //last ditch effort 
	    Locale loc=request.getLocale();
	    // Order: locale stored in the session, then the user's preference, then the request
	    // locale, then the JVM default.
	    if (loc!=null) return loc;
	    return Locale.getDefault();
	}
	

	public String getLocalizedMessage(Locale loc, String key) {
		return getLocalizedMessage(loc, key, null);
	}
	/**
	 *  This method is the the wrapper used in the jsps
	 * @param loc  a non-null locale
	 * @param key  a non-null String containing the key
	 * @return The value associated with the key in the resource bundle for the locale
	 */
	public String getLocalizedMessage(Locale loc, String key, Object[] args) {
		String result = "";
		try{
			ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, loc);
			// getString throws MissingResourceException instead of returning null, so a missing
			// key is handled by the catch below.
			String format = bundle.getString(key);
			
			// if we do have a resource bundle/locale, but no entry for the key
			// we should log this, so we can correct the problem.
			if (format == null) {
				logger.error("no entry found in "+RESOURCE_BUNDLE + " for key " +key);
				return key;
			}
			// With args null, patterns are still run through MessageFormat, so single quotes in
			// bundle text follow its quoting rules.
			result=MessageFormat.format(format, args);
			
		} catch (NullPointerException e) {
			logger.error("null resource bundle or locale");
			// Every failure path returns the key itself, so pages show the key rather than
			// breaking.
			return key;
		} catch (MissingResourceException e) {
			// if no bundles available, we'll just return the key
			logger.error("resource not found: " +RESOURCE_BUNDLE);
			return key;
		} catch (IllegalArgumentException e) {
			logger.error("error formatting message for key " + key);
			return key;
		}

		return result;
	}

}
