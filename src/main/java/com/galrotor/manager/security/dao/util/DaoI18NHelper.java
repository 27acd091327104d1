package com.galrotor.manager.security.dao.util;

import com.galrotor.manager.security.datamodel.Displayable;
import com.galrotor.manager.web.auth.server.CallContext;
import com.galrotor.manager.web.auth.util.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * DaoI18NHelper is a Singleton utility class to assist the localization of
 * server string. It enables user to set configure the getDisplayName() of
 * a Displayable object
 *
 */
public class DaoI18NHelper {

	/**
	 * ResourceBundle.getBundle resolves this base name against the classpath and adds locale
	 * suffixes, for example resourcebundles/datamodel_fr_FR and then resourcebundles/datamodel_fr.
	 */
	private final String resourceBundleFile = "resourcebundles/datamodel";
	//prefix for all attributes: com.galrotor.auth.manager.security.datamodel.<objectName>
	private final String PREFIX = "com.galrotor.auth.manager.security.datamodel.";
	 
	// singleton instance
	private static final DaoI18NHelper instance = new DaoI18NHelper();

	//for caching our resource bundle - hashmaps of locale and resource bundles
	private Map localeMap = Collections.synchronizedMap(new HashMap());

	//Singleton instance getter
	public static DaoI18NHelper getInstance() {
		// The instance is created when the class is initialised, so every caller shares one
		// instance and one bundle cache.
		return instance;
	}

	//private constructor to prevent instantializing.
	private DaoI18NHelper() {
	}

	/**
	 * Take the name of a Displayable object - if the name refers to a defined 
	 * string in resourcebundles, then the defined string is put as the
	 * display name - otherwise, the name become display name.
	 * @param displayable is the Displayable object
	 * @param locale is the desired Locale
	 */
	  public void setDisplayName(Displayable displayable, Locale locale) {
	    // A null entry is skipped without error, so setDisplayNamesForList can pass through
	    // elements that failed the cast.
	    if(displayable != null) {
	      String displayName = displayable.getName();
	      // The key is built from the raw name. For example, "Admin Role" gives the key
	      // com.galrotor.auth.manager.security.datamodel.Admin_Role.
	      String key = getKey(displayable.getName());
	      if(key != null) {
	        try {
	          // If the key is missing, or the bundle itself cannot be found, a
	          // MissingResourceException is thrown and the display name stays equal to the object
	          // name.
	          displayName = getMessage(key, locale);
	        } catch(MissingResourceException ex) {
	          //resource key substitution does not exist.  Default back to the object name.
	        }
	      }    
	      // This always runs for a non-null object, so a null name becomes a null display name.
	      displayable.setDisplayName(displayName);
	    }
	  }
	  
	  /**
	   * Replaces the Name of all the Displayable objects in a java.util.List
	   * with messages from the resourcebundles
	   * @param list is the List of Displayable objects
	   * @param locale is the desired Locale.
	   */
	  public void setDisplayNamesForList(List list, Locale locale) { 
		if(list != null) {
  	      // The list is only read here, never changed; the elements themselves are updated in
  	      // place.
  	      for(Iterator it = list.iterator();it.hasNext();) {
    		Object o = it.next();
    		Displayable displayable = null;
    		try {
    			// An element that is not Displayable leaves displayable null, so setDisplayName ignores it
    			// instead of failing the whole list.
    			displayable = (Displayable)o;
    		} catch(ClassCastException ex) {
    			//the objects in List does not implement Displayable
    			//cast exception will occur
    		}
    		setDisplayName(displayable,locale);
  	      }
		}
	  }

	  /**
	   * getLocale returns the user's Locale from CallContext
	   * @return the user's locale.  If a Locale object is not available, which
	   * should not happen (has to use other API to generate Locale), a default 
	   * configured locale is returned. or "en_US" if there is problem with reading configuration
	   */
	    public Locale getLocale() {
	      // The locale of the current call is used first; the configured default is used only when
	      // that is null.
	      Locale res = CallContext.getContextLocale();
	      if(res==null) {
	          String localeStr;
	          try {
	            // Any failure reading the configuration falls back to en_US. A null return is not
	            // caught here and would fail at the split below.
	            localeStr = Configuration.getDefaultLocale();
	          } catch(Exception ex) {
	            localeStr = "en_US"; //defaulting here
	          }

	          // The string is split into at most three parts. For example, "en_US" gives language
	          // en and country US, and "fr" gives only language fr, with empty country and
	          // variant.
	          String[] localeParts = localeStr.split("_", 3);
	          res = new java.util.Locale(localeParts[0],
	                                     (localeParts.length > 1? localeParts[1] : ""),
	                                     (localeParts.length > 2? localeParts[2] : ""));
	      }
	      return res;
	    }
	    
	    /**
	     * getKey returns the string we are searching for in resourcebundles
	     * @param objName is the name of the object
	     * @return the object name with underscore _ replacing the space, prefixed
	     * by "com.galrotor.auth.manager.security.datamodel"
	     */
	    private String getKey(String objName) {
	      // A null name gives a null key, and setDisplayName then skips the bundle lookup.
	      String key = null;
	      if(objName != null) {
	        //1. replace " " with "_"
	        key = objName.replaceAll(" ", "_");
	        //2. prepend "com.galrotor.auth.manager.security.datamodel."
	        key = PREFIX + key;
	      }
	      return key;
	    }

	    /**
	     * getMessage searches for the key in the resourcebundles
	     * @param key is the key String in the target language
	     * @param locale is the desired Locale
	     * @return the String value in the resource bundle; throws
	     * MissingResourceException if key does not exist.
	     */
	    private String getMessage(String key, Locale locale) {
	      //check if resource bundle already exists
	      if(localeMap.containsKey(locale) == false) {
	        // getBundle throws MissingResourceException when no bundle is found, and nothing is
	        // cached in that case, so the next call tries again.
	        ResourceBundle rb = ResourceBundle.getBundle(resourceBundleFile, locale);
	        //cache the ResourceBundle in localeMap
	        localeMap.put(locale, rb);
	      }
	      // The map is shared by the singleton and the check and put are separate, so concurrent first lookups
	      // may load the same bundle twice.
	      ResourceBundle res = (ResourceBundle)localeMap.get(locale);
	      // getString throws MissingResourceException for an absent key, and setDisplayName relies
	      // on that to fall back to the name.
	      return res.getString(key);
	    }


}
