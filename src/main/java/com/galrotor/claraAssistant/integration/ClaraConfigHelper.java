/*
 * Reads the Clara Assistant service URL and on/off switch from the shared ConfigurationManager,
 * under pipe-separated paths such as "Affinium|suite|ClaraAssistant|enableClaraAssistant". A
 * missing property gives null for the URL and false for the switch rather than an error. The
 * constructor is private, so callers reach both methods through getInstance.
 */
package com.galrotor.claraAssistant.integration;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import org.apache.log4j.Logger;

public class ClaraConfigHelper {
	private ClaraConfigHelper() {
	}
	
	
	/**
	 * Retrieves Clara Assistant Service URL.
	 */
	public String getClaraAssistantServiceURL() throws AMSCheckedException, ConfigurationElementException {
		// The cast expects a StringProperty at this path, so any other element type stored there
		// raises ClassCastException; a null result is handled below.
		StringProperty claraAssistantServiceURLProperty = (StringProperty) ConfigurationManager.getInstance()
				.getElementByPath(CLARA_ASSISTANT_CONFIGURATION_ROOT + "|" + CLARA_ASSISTANT + "|"
						+ CLARA_ASSISTANT_SERVICE_URL);

		// if property is not configured then return null
		String claraAssistantServiceURL = null;
		if (claraAssistantServiceURLProperty != null) {
			claraAssistantServiceURL = claraAssistantServiceURLProperty.getString_value();
		}
		return claraAssistantServiceURL;
	}
	
	/**
	 * Retrieves isIntegrationEnabled
	 */
	public boolean isIntegrationEnabled() throws AMSCheckedException, ConfigurationElementException {
		RadioProperty claraAssistantIntegrationEnabledProperty = (RadioProperty) ConfigurationManager.getInstance()
				.getElementByPath(CLARA_ASSISTANT_CONFIGURATION_ROOT + "|" + CLARA_ASSISTANT + "|"
						+ ENABLE_CLARA_ASSISTANT);

		// if property is not configured then return disabled
		boolean claraAssistantIntegrationEnabled = false;
		if (claraAssistantIntegrationEnabledProperty != null
				&& claraAssistantIntegrationEnabledProperty.getSelectedValue() != null) {
			// The match against "TRUE" ignores case, so "true" or "True" enables the integration,
			// while any other selection, such as "yes", leaves it disabled.
			claraAssistantIntegrationEnabled = "TRUE"
					.equalsIgnoreCase(claraAssistantIntegrationEnabledProperty.getSelectedValue());
		}
		return claraAssistantIntegrationEnabled;
	}
	
	 /**
     * Get the instance of the ClaraConfigHelper.
     *
     * @return ClaraConfigHelper the instance
     */
    public static ClaraConfigHelper getInstance()
    {
        return me;
    }

    private static final Logger LOG = Logger.getLogger(ClaraConfigHelper.class);
    /**
     * Built during class initialization, so getInstance always returns this same object.
     */
    private static ClaraConfigHelper me = new ClaraConfigHelper();
    public static final String CLARA_ASSISTANT_CONFIGURATION_ROOT = "Affinium|suite";
    private static final String CLARA_ASSISTANT = "ClaraAssistant";
    private static final String CLARA_ASSISTANT_SERVICE_URL = "claraAssistantServiceURL";
    private static final String ENABLE_CLARA_ASSISTANT = "enableClaraAssistant";
}
