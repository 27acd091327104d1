/*
 * Resolves localized display names for alert types and alert type groups from resource bundles
 * named by a fixed prefix plus the application. Bundles of applications other than Manager load
 * through a database resource bundle class loader; Manager's bundle uses the default lookup. A
 * null locale becomes the current user's language locale. A missing bundle or key falls back to
 * the raw name, with a warning.
 */
package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * This is a helper class providing functionality specific to
 * the {@link com.galrotor.manager.notification.datamodel.AlertType} object.
 */
public class AlertTypeHelper {
	
	/**
	 * The full bundle name is this prefix followed by the ApplicationEnum's string form.
	 */
	public final static String RESOURCE_BUNDLE_PREFIX = "resourcebundles.com.unica.manager.notification.types."; 
	
	// Access via static helper methods only
	private AlertTypeHelper() {}

	/**
	 * Decides which class loader getAlertTypeDisplayName uses for the bundle.
	 */
	private static boolean isManagerOwned(
			com.galrotor.manager.notification.datamodel.AlertType alertType) {
		return (alertType.getAppId() == (ApplicationEnum.Manager.getAppId()));
	}
	
	private static String getResourceBundleName(ApplicationEnum app) {
		return RESOURCE_BUNDLE_PREFIX + app ;
	}
	
	public static String getAlertTypeGroupDisplayName(String groupName, ApplicationEnum app, Locale locale) {
		
		
		if (locale == null) {
			locale = I18nUtility.getLanguageLocaleForCurrentUser();
		}
		
		String resourceBundleName = 
			getResourceBundleName(app);
				
		// The group name itself is the bundle key and also the fallback result.
		String lookup = groupName;
		
		ResourceBundle bundle = null;
		try {
			if (app != ApplicationEnum.Manager)
				bundle = ResourceBundle.getBundle(
						resourceBundleName, 
						locale,
						I18nUtility.getDbResourceBundleClassLoader());
			else
				bundle = ResourceBundle.getBundle(
						resourceBundleName,
						locale);
		} catch (MissingResourceException mre) {
			// no bundle; falls back to the group name below
		}
		
		String localizedDisplayName = null;
		// A missing key throws MissingResourceException, which is logged and leaves the value null
		// for the fallback below.
		try {
			if (bundle != null)
				localizedDisplayName = bundle.getString(lookup);
		} catch (MissingResourceException mre) {
			logger.warn(mre);			
		}

		if (localizedDisplayName == null) {
			// Could not look up a localized name, look up failed
			logger.warn("localizedDisplayName could not be looked up for alert type group: "
							+ groupName);
			localizedDisplayName = groupName;
		}
		if(logger.isDebugEnabled()) 
			logger.debug("localizedDisplayName: " + localizedDisplayName);
		return localizedDisplayName;
	}
		
	
	public static String getAlertTypeDisplayName(
		com.galrotor.manager.notification.datamodel.AlertType alertType, Locale locale) {
		
		if (locale == null) {
			locale = I18nUtility.getLanguageLocaleForCurrentUser();
		}
		
		// The key is displayNameKey when set and the name otherwise; for example, a type named X
		// with no key looks up X. The fallback always returns the name, even when the key was
		// used.
		String lookup = ((alertType.getDisplayNameKey() == null) ? 
				alertType.getName() : alertType.getDisplayNameKey());	
		
		// The alert type's app id selects which application's bundle is searched.
		ApplicationEnum app = ApplicationEnum.getById(alertType.getAppId());
		
        String resourceBundleName = getResourceBundleName(app);
                
		ResourceBundle bundle = null;
		try {
			if (!isManagerOwned(alertType))
				bundle = ResourceBundle.getBundle(
						resourceBundleName, 
						locale,
						I18nUtility.getDbResourceBundleClassLoader());
			else
				bundle = ResourceBundle.getBundle(
						resourceBundleName,
						locale);
		} catch (MissingResourceException mre) {
			// no bundle; falls back to the alert type name below
		}
		
		String localizedDisplayName = null;
		try {
			if (bundle != null)
				localizedDisplayName = bundle.getString(lookup);
		} catch (MissingResourceException mre) {
			logger.warn(mre);			
		}

		if (localizedDisplayName == null) {
			// Could not look up a localized name, look up failed
			logger.warn("localizedDisplayName could not be looked up for alertType : " + alertType);
			localizedDisplayName = alertType.getName();
		}
		if(logger.isDebugEnabled()) 
			logger.debug("localizedDisplayName: " + localizedDisplayName);
		return localizedDisplayName;
	}
	
	/**
	 * Shared by the static lookups for warnings and debug output.
	 */
	private final static Logger logger = Logger
			.getLogger(AlertTypeHelper.class);

}
