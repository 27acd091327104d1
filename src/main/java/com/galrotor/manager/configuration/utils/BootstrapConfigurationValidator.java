/*
 * Checks a bootstrap configuration category and throws ConfigurationException on the first problem
 * it finds. The configurationServerBaseURL property must be non-blank and must parse as a
 * java.net.URL, and when trustedApplication is "true" that URL must use HTTPS. A null category
 * passes without any check.
 */
package com.galrotor.manager.configuration.utils;

import com.galrotor.manager.configuration.datamodel.ICategory;
import com.galrotor.manager.exceptions.ConfigurationException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Validation of client protected bootstap configuration values
 * Failure results in a ConfigurationException
 */
public class BootstrapConfigurationValidator {
	
	private static final String PROP_TRUSTEDAPP = "trustedApplication";
	private static final String PROP_BASEURL = "configurationServerBaseURL";
	
	public static void validateConfiguration(ICategory cat) throws ConfigurationException
	{
		if (cat == null) return;
		
		String urlString = cat.getStringProperty(PROP_BASEURL);			//config.xml
		if (urlString == null || urlString.trim().equals(""))
			throw new ConfigurationException("empty URL string for property " 
					+ PROP_BASEURL + ". Check bootstrap configuration in AFFINIUM_HOME/conf/config.xml");

		URL url = null;
		try {
			// Only the syntax and a known protocol handler are checked here; no connection is
			// opened.
			url = new URL(urlString);							//invalid if fails
		} catch (MalformedURLException me) {
			throw new ConfigurationException("invalid URL string for property " 
					+ PROP_BASEURL + ". Check bootstrap configuration in AFFINIUM_HOME/conf/config.xml");
		}

		String taFlag = cat.getStringProperty(PROP_TRUSTEDAPP);		//config.xml
		// A missing or blank flag counts as false, and any value other than "true" (ignoring case
		// and surrounding spaces) also skips the HTTPS check.
		if (taFlag == null || taFlag.trim().equals(""))
			taFlag = "false";
		if (taFlag.trim().equalsIgnoreCase("true"))
		{
			String proto = url.getProtocol();
			if (!proto.equalsIgnoreCase("https"))
				throw new ConfigurationException("invalid bootstrap configuration. Trusted app requires HTTPS URL. Check bootstrap configuration in AFFINIUM_HOME/conf/config.xml"); 
		}
		
		return;
	}

}
