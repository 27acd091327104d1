package com.pridaria.auth.forms;

import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.local.ConfigMaster;

/**
 * This is a utility class with utility methods used for the Jsp Form beans
 */
public class FormUtils {
	/** Replacement for a double quote */
	private static final String HTMLQUOTE = "&quot;";

	/** Double quote */
	private static final String QUOTE = "\"";
	
	/** Reports_Enabled config */
	public static final String REPORTS_ENABLED = "Report|reportsEnabled";
	
	public FormUtils() {
	}
	
	public static String convertToHTML_Quotes(String strVal) {
		String retVal = null;
		
		if (strVal!=null) {
			// replaceAll takes a regular expression, but neither a double quote nor "&quot;"
			// contains special characters, so a plain text replace is what happens.
			retVal = strVal.replaceAll(QUOTE,HTMLQUOTE);	
		}
		
		return retVal;
	}
	
	public static String convertFromHTML_Quotes(String strVal) {
		String retVal = null;
		
		if (strVal!=null) {
			retVal = strVal.replaceAll(HTMLQUOTE, QUOTE);	
		}
		
		return retVal;
	}
	
	/**
	 * Only reads the reports-enabled setting; a missing property or a missing value gives false,
	 * and any text other than "true" (case-insensitive) also gives false.
	 */
	public static boolean isAnyExtensionsRegistered() {		
	   ConfigMaster cm = ConfigMaster.getInstance("Affinium");
       Property reportsEnabled = (Property)cm.getElementByPath(FormUtils.REPORTS_ENABLED);
       if (reportsEnabled == null) {
       	return false;
       }
       String value = reportsEnabled.getValue();
       if (value==null) {
       	return false;
       }
       return Boolean.valueOf(value).booleanValue();
	}
	
}
