/*
 * Checks bootstrap Category settings. The base URL must be non-blank and must parse as a URL. When
 * the trusted-application flag is "true", the URL must also use https. A null category passes
 * without any check, and each problem is raised as ConfigurationException.
 */
package com.galrotor.management.config.util;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.Category;

import java.net.MalformedURLException;
import java.net.URL;

public class BootstrapConfigurationValidator {
	
	/** the Category key of the trusted application flag */
    private static final String PROP_TRUSTEDAPP = "trustedApplication";
    
	/** the Category key of the configuration server base URL */
    private static final String PROP_BASEURL = "configurationServerBaseURL";

	public static void validateConfiguration(Category cat) throws ConfigurationException{

		if (cat != null)
		{
		 	String baseUrl = cat.getStringProperty( PROP_BASEURL );
			if ( baseUrl == null || baseUrl.trim().equals("") )
				throw new ConfigurationException( "empty URL string for property " + PROP_BASEURL + 
												  ". Check bootstrap configuration in AFFINIUM_HOME/conf/config.xml" );
			
			// The parsed URL is kept so that its protocol can be checked below.
			URL testUrl;
			try {
				testUrl = new URL( baseUrl );
			} catch ( MalformedURLException me) {
				throw new ConfigurationException( "invalid URL string for property "  + PROP_BASEURL +
												  ". Check bootstrap configuration in AFFINIUM_HOME/conf/config.xml");
			}
				
			String taFlag = cat.getStringProperty(PROP_TRUSTEDAPP);
			// A missing or blank flag counts as false. Only a trimmed, case-insensitive "true"
			// (for example " TRUE ") turns on the https rule; "yes" does not.
			if ( taFlag == null || taFlag.trim().equals("") )
				taFlag = "false";
			if ( taFlag.trim().equalsIgnoreCase( "true" ) ) {
				// if TA is true, then url protocol must be https
				String proto = testUrl.getProtocol();
				if ( !proto.equalsIgnoreCase("https"))
					throw new ConfigurationException( "invalid bootstrap configuration. Trusted app requires HTTPS URL. " + 
							                          "Check bootstrap configuration in AFFINIUM_HOME/conf/config.xml" );
			}
		}

	}

}
