package com.galrotor.management.security.dao.sqlmap;

import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.management.security.datamodel.DisplayableEntity;
import com.pridaria.auth.server.CallContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Helper class for DAO classes for I18N issues to set default names.
 *
 */

public class DaoI18NHelper {

    private static final Logger logger = Logger.getLogger(DaoI18NHelper.class);

    /**
     * Base name of the resource bundle resolved on the classpath; the locale suffix is added by
     * ResourceBundle.getBundle.
     */
    private static final String RESOURCE_BUNDLE_FILE = "resourcebundles/datamodel";
    /**
     * Every lookup key is this prefix plus the entity name with spaces replaced by underscores.
     */
    private static final String PREFIX = "com.galrotor.auth.management.security.datamodel.";

    
    /**
     * Eagerly created singleton. The constructor is private, so getInstance is the only way to
     * obtain it.
     */
    private static final DaoI18NHelper instance = new DaoI18NHelper(); 
    
    public static DaoI18NHelper getInstance() {
    	return instance;
    }
    
    //
    // One ResourceBundle per Locale
    //
    private Map _localeMap = Collections.synchronizedMap(new HashMap());
    
    private DaoI18NHelper() { }

    /**
     * Set the default displayName from the data model.
     *
     * @param e Entity object
     * @param l Locale
     */
    public void setDisplayName(DisplayableEntity e, Locale l) {
        if (e != null) {
        	// If no key can be built or the bundle lacks it, the raw name is used as the display
        	// name.
        	String displayName = e.getName();   // Name will be displayName, default
        	String key = getKey(e.getName());
            if (key != null) {
                try {
                    displayName = getMessage(key, l);
                }
                catch (MissingResourceException mre) {
                    // getString also throws MissingResourceException for a missing key, not only a
                    // missing bundle, so both cases fall back to the raw name.
                    logger.warn("Resource bundle not found, defaulting to key ["+key+"]");
                }
            }
            logger.debug("DaoI18NHelper.setDisplayName(): displayName: "+displayName);
            e.setDisplayName(displayName);
        }
    }
    
    /**
     * Sets the default displayNames for each entity in a list.
     *
     * @param list A list of entities.
     * @param l Locale
     */     
    public void setDisplayNamesForList(List list, Locale l) {
        logger.trace("Entering setDisplayNamesForList(list, "+l+")...");
    
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                // Elements that are not DisplayableEntity stay null here, and setDisplayName
                // ignores null, so such elements are skipped without error.
                DisplayableEntity e = null;
                try {
                    e = (DisplayableEntity)o;
                }
                catch (ClassCastException cce) {
                	// Not a displayable entity; left as null and skipped
                }
                setDisplayName(e, l);
            }
        }
    }
    
    /**
     * Get the default Locale.
     *
     * @return Locale from the context or default Locale
     */
    public Locale getLocale()
    {
        Locale res = CallContext.getContextLocale();
        if (res == null) {
        	String localeStr = null;
        	
        	try {
                // Any exception from the configuration lookup falls back to en_US.
                localeStr = AMConfigFactory.getInstance().getDefaultLocale();
            }
            catch (Exception e) {
                // Wasn't set ?
                localeStr = "en_US";
            }
            // The split limit is 3, so a variant may keep further underscores. For example,
            // "de_DE" gives language "de", country "DE" and an empty variant.
            String []localeParts = localeStr.split("_",3);
            res = new Locale(localeParts[0],
                             localeParts.length>1 ? localeParts[1] : "",
                             localeParts.length>2 ? localeParts[2] : "");        		
        }
        return res;
    }

    //
    // Get the key in the i18n properties file
    //
    private String getKey(String objName) {
        String key = null;
        if (objName != null) {
            key = objName.replaceAll(" ", "_");
            key = PREFIX + key;
        }
        return key;
    }

    //
    // Get the message for the specified key in the specified Locale
    //
    private String getMessage(String key, Locale l) {
        // The map is synchronized. Concurrent first lookups for one locale may both load the
        // bundle, and the last put wins.
        if (!_localeMap.containsKey(l)) {
            ResourceBundle rb = ResourceBundle.getBundle(RESOURCE_BUNDLE_FILE, l);
            _localeMap.put(l, rb);
        }
        ResourceBundle res = (ResourceBundle)_localeMap.get(l);
        return res.getString(key);
    }
}
