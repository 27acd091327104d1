/*
 * Static helpers for dashboard views that read the authenticated user's partition id, user id and
 * locale from the platform security and i18n services and look up dashboard messages in one fixed
 * resource bundle. The base URL is cached in a static field that is first filled when the class
 * loads and refilled by getContextUrl while it is still null.
 */
package com.galrotor.platform.dashboard.util;

import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.forms.RegisterPageHelper;

import java.io.Serializable;
import java.util.Locale;

public class DashboardViewHelper implements Serializable {

	private static final long serialVersionUID = 64010707042957902L;


	//BASE URL
	private static String contextUrl = RegisterPageHelper.getInstance().getBaseURL();

	private static final String BUNDLE = "resourcebundles.com.unica.dashboard.dashboard";


	public static long getUserPartitionId(){
		return BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser().getUserPartitionId();
	}

	public static long getUserId(){
		return BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser().getUserId();
	}

	/**
	 * This method returns the locale for currently authenticated user.
	 * @return locale of currently authenticated user.
	 */
	public static Locale getCurrentUserLocale() {
		return I18nUtility.getLanguageLocaleForCurrentUser();
	}

	public static String getLocaleText(String key){
		return I18nUtility.createMsg(key, BUNDLE);
	}

	public static String getSystemPortletLocaleText(String key){
		// Portlet title keys live in the same bundle under this prefix, so a key of "x" is looked
		// up as "javax.portlet.title.x".
		return I18nUtility.createMsg("javax.portlet.title."+key, BUNDLE);

	}

	public static String getUserLocale(){

		// Locale.toString gives the language and country joined by an underscore, for example
		// "en_US".
		return getCurrentUserLocale().toString(); 
	}


	public static String getContextUrl(){
		if(contextUrl != null){
			return contextUrl ;
		}
		else {
			// If the base URL is still null, the field stays null and the next call retries the
			// lookup.
			contextUrl = RegisterPageHelper.getInstance().getBaseURL();
			return contextUrl ;
		}
	}


}
