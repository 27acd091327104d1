/*
 * Picks a URL builder from the prefix of the portlet's system ref and puts the application base
 * URL in front of its result. Cognos portlets go to the BIRT builder when the configuration flag
 * is true; the flag is reread on each call. The class is itself a URLBuilder and is reached
 * through the shared instance returned by getInstance.
 */
package com.galrotor.platform.dashboard.url;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.forms.RegisterPageHelper;
import com.galrotor.platform.dashboard.dto.PortletDTO;

import org.apache.log4j.Logger;

public class PortletURLBuilderFactory implements URLBuilder{
	private static final String TRUE = "true";
	private static final String BIRT_ENABLE_FLAG_PATH = "Affinium|UnicaInsights|navigation|enabled";
	private static PortletURLBuilderFactory factory = new PortletURLBuilderFactory();
	/**
	 * Creating these builders at class load runs their static bundle loading, so a missing bundle
	 * surfaces here.
	 */
	private static final CognosURLBuilder cBuilder = new CognosURLBuilder();
	private static final BirtURLBuilder bBuilder = new BirtURLBuilder();
	private static final ListPageURLBuilder lBuilder = new ListPageURLBuilder();
	private static final QuicklinksURLBuilder qlBuilder = new QuicklinksURLBuilder();
	
	static {
		// Adds an extra message bundle to I18nUtility once, when this class is initialized.
		I18nUtility.addMessageBundles("resourcebundles/com/galrotor/dashboard/Language-ext");
	}
	
	private static final Logger logger = Logger.getLogger(PortletURLBuilderFactory.class);
	
	public static PortletURLBuilderFactory getInstance(){
		return factory;
	}

	@Override
	public String buildURL(PortletDTO dto) {
		String baseURL = RegisterPageHelper.getInstance().getBaseURL();
		String systemPortletRef = dto.getSystemPortletRef();
		URLBuilder urlBuilder = null;
		// The checks are made in order: cognosportlet, then listportlet, then quicklinks. A null
		// or unmatched ref leaves urlBuilder null.
		if(systemPortletRef != null && systemPortletRef.startsWith("cognosportlet")) {
			if(isBirtEnabled()) {
				urlBuilder = bBuilder;
			}
			else {
				urlBuilder = cBuilder;
			}
		}
		else if(systemPortletRef != null && systemPortletRef.startsWith("listportlet")) {
			urlBuilder = lBuilder;
		}
		else if(systemPortletRef != null && systemPortletRef.startsWith("quicklinks")) {
			urlBuilder = qlBuilder;
		}
		// With no matching builder, the result is just the base URL.
		String buildURL = "";
		if(urlBuilder != null ) {
			buildURL = urlBuilder.buildURL(dto);
		}
		return baseURL + buildURL;
	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any case. A missing element, a non-radio element
	 * or an exception leaves the flag false, which selects the Cognos builder.
	 */
	private boolean isBirtEnabled() {
		ConfigurationElement configurationElement;
		boolean birtEnabled = false;
		try {
			configurationElement = ConfigurationManager.getInstance().getElementByPath(BIRT_ENABLE_FLAG_PATH);
			if(configurationElement != null && configurationElement instanceof RadioProperty) { 
				RadioProperty radioProperty = (RadioProperty)configurationElement;
				birtEnabled = Boolean.valueOf(radioProperty.getValue());
			}
		} catch (ConfigurationElementException | AMSCheckedException e) {
			logger.debug("Excepiton while reading Birt enable flag on path "+ BIRT_ENABLE_FLAG_PATH);
		}
		return birtEnabled;
	}

}
