/*
 * Reads per-partition settings for an assistant integration from the configuration tree, each at
 * root|partitions|<user's partition>|WatsonAssistant|<property>. One eagerly created instance is
 * reached through getInstance. Each getter looks up one element by path, casts it to the expected
 * property type, and returns its value or a fallback when the element is missing. The shared
 * secret also resolves a credential holder and datasource and asks the security manager for that
 * account's decrypted password.
 */
package com.galrotor.watsonAssistant.integration;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import org.apache.log4j.Logger;

public class ConfigHelper {
	
    /**
     * Returns null unless both the credential holder and datasource properties exist and the
     * security manager returns an access record whose password decrypts; a decryption failure is
     * logged and also yields null.
     */
    public String getSharedSecret(AffiniumUser user) throws AMSCheckedException, ConfigurationElementException {
    	String sharedSecret = null;
    	String partitionName = user.getUserPartitionName();
    	
    	StringProperty credHolderUsernameProperty = (StringProperty) ConfigurationManager.getInstance()
				.getElementByPath(WATSON_ASSISTANT_CONFIGURATION_ROOT + "|" 
    								    + PARTITION_CONTAINER_NODE + "|"
				                        + partitionName + "|" 
				                        + WATSON_ASSISTANT + "|"
				                        + WATSON_ASSISTANT_CREDENTIAL_HOLDER);
    	String credHolder = null;
    	if (credHolderUsernameProperty != null) {
    		credHolder = credHolderUsernameProperty.getString_value();
    	}

    	StringProperty credDatasourceProperty = (StringProperty) ConfigurationManager.getInstance()
				.getElementByPath(WATSON_ASSISTANT_CONFIGURATION_ROOT + "|" 
									+ PARTITION_CONTAINER_NODE + "|"
				                    + partitionName + "|" 
				                    + WATSON_ASSISTANT + "|"
				                    + WATSON_ASSISTANT_CREDENTIAL_DATASOURCE);
    	String credDatasource = null;
    	if (credDatasourceProperty != null) {
    		credDatasource = credDatasourceProperty.getString_value();
    	}
    	
    	if (credHolder != null && credDatasource != null) {
	    	// The holder and datasource together identify one stored credential record; its
	    	// password is the shared secret.
	    	USMDBAccess watsonAssistantAccess = BaseSecurityManager.getInstance().getDbAccess(credHolder, credDatasource);
	
			if(watsonAssistantAccess != null) {
				String sharedSecretEnc = watsonAssistantAccess.getDbPassword(); 
				if (sharedSecretEnc != null) {
					// Only the presence of an encrypted value is logged, with the value masked.
					LOG.info("Using CM Salt - encrypted value [ENC(****)]");
				}
				try {
					sharedSecret = watsonAssistantAccess.getDecryptedDbPassword();
				} catch (Exception e) {
					LOG.error("Unable to decrypt the CM Salt value.", e);
				}
			}  		
    	}
    	return sharedSecret;
    }
    
	/**
	 * Returns the configured URL string for the user's partition, or null when the property is
	 * absent.
	 */
	public String getWatsonAssistantServiceURL(AffiniumUser user) throws AMSCheckedException, ConfigurationElementException {
		String partitionName = user.getUserPartitionName();
		StringProperty watsonAssistantServiceURLProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(
				WATSON_ASSISTANT_CONFIGURATION_ROOT + "|" 
					+ PARTITION_CONTAINER_NODE + "|"
					+ partitionName + "|" 
					+ WATSON_ASSISTANT + "|" 
					+ WATSON_ASSISTANT_SERVICE_URL);
		
		String watsonAssistantServiceURL = null;
		if (watsonAssistantServiceURLProperty != null) { 
			watsonAssistantServiceURL = watsonAssistantServiceURLProperty.getString_value();
		}
							
		return watsonAssistantServiceURL;
	}
    
    /**
     * True only when the property exists, has a selected value, and that value equals 'TRUE'
     * ignoring case; for example 'true' gives true, while 'Yes' or no selection gives false.
     */
    public boolean isIntegrationEnabled(AffiniumUser user) throws AMSCheckedException, ConfigurationElementException {
    	String partitionName = user.getUserPartitionName();
    	RadioProperty watsonAssistantIntegrationEnabledProperty = (RadioProperty) ConfigurationManager.getInstance().getElementByPath(
    			WATSON_ASSISTANT_CONFIGURATION_ROOT + "|" 
				+ PARTITION_CONTAINER_NODE + "|"
				+ partitionName + "|" 
				+ WATSON_ASSISTANT + "|" 
				+ ENABLE_WATSON_ASSISTANT);

    	boolean watsonAssistantIntegrationEnabled = false;
    	if (watsonAssistantIntegrationEnabledProperty != null 
    			&& watsonAssistantIntegrationEnabledProperty.getSelectedValue() != null) {
    		watsonAssistantIntegrationEnabled = ("TRUE".equalsIgnoreCase(watsonAssistantIntegrationEnabledProperty.getSelectedValue()));
    	}
                
        return watsonAssistantIntegrationEnabled;
    }

	/**
	 * Defaults to 10 when the property is absent; otherwise the string is parsed as a double and
	 * longValue truncates it, so '15.9' gives 15. SSOHelper treats the result as minutes. A
	 * non-numeric value throws NumberFormatException out of this method.
	 */
	public long getExpirationDuration(AffiniumUser user) throws AMSCheckedException, ConfigurationElementException {
		Long expirationDuration = 10l;
		String partitionName = user.getUserPartitionName();
		StringProperty expirationDurationProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(
				WATSON_ASSISTANT_CONFIGURATION_ROOT + "|" 
					+ PARTITION_CONTAINER_NODE + "|"
					+ partitionName + "|" 
					+ WATSON_ASSISTANT + "|" 
					+ TOKEN_EXPIRATION_DURATION);
		
		if(expirationDurationProperty !=null){
			 Double d = Double.parseDouble(expirationDurationProperty.getString_value());
			 if(d !=null){
			    expirationDuration = d.longValue();
			 }
		}
	    return expirationDuration;
		}

    /**
     * All callers share the single instance created when the class loads.
     */
    public static ConfigHelper getInstance() {
    	return me;
    }
    
    /**
     * Private, so the static instance below is the only one.
     */
    private ConfigHelper() {
    	
    }
    
    private static final Logger LOG = Logger.getLogger(ConfigHelper.class);
    private static ConfigHelper me = new ConfigHelper();

    /**
     * Public so other code can build paths under the same root: 'Affinium' followed by the
     * application name from ApplicationEnum.Campaign.
     */
    public static final String WATSON_ASSISTANT_CONFIGURATION_ROOT = "Affinium|" + ApplicationEnum.Campaign.getAppName();
    /**
     * Path segment names; combined they give, for example,
     * root|partitions|partition1|WatsonAssistant|WatsonAssistantServiceURL.
     */
    private static final String PARTITION_CONTAINER_NODE = "partitions";
    private static final String WATSON_ASSISTANT = "WatsonAssistant";
    private static final String WATSON_ASSISTANT_SERVICE_URL = "WatsonAssistantServiceURL";
    private static final String WATSON_ASSISTANT_CREDENTIAL_HOLDER = "WatsonAssistantCredentialHolder";
    private static final String WATSON_ASSISTANT_CREDENTIAL_DATASOURCE = "WatsonAssistantCredentialDatasource";
    private static final String ENABLE_WATSON_ASSISTANT = "enableWatsonAssistant";
    private static final String TOKEN_EXPIRATION_DURATION = "tokenExpirationDuration";
    
    

}
