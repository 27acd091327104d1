/*
 * Builds the src URL for a report portlet. It maps the portlet reference to a product folder key
 * through a static, bundle-loaded map, resolves that key and a report name key through the report
 * name bundle, and passes both to getSrc. The map is filled in the static initializer and shared
 * by all instances.
 */
package com.galrotor.platform.dashboard.url;

import com.galrotor.afc.security.util.URLUTF8Encoder;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.platform.dashboard.dto.PortletDTO;
import com.galrotor.platform.dashboard.util.DashboardConstants;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class CognosURLBuilder implements URLBuilder {

	private static final Logger logger = Logger.getLogger(CognosURLBuilder.class);

	private static final String suffix = "-reportname";
	private static final String IS_VIEW_PARAM_YES = "&isView=true";
	private static final String COGNOS_FOLDER_MAPPING_BUNDLE_ = "resourcebundles.com.unica.dashboard.CognosPortletProductFolderMapping";
	private static final String REPORT_NAME_BUNDLE = "resourcebundles.com.unica.dashboard.CognosPortletReportNames";
	private static Map<String, String> portletFolderMap = new HashMap();

	static {
		logger.debug("Loading properties file CognosPortletProductFolderMapping.properties");
		initPortletPath();
		logger.debug("successfully loaded the properties file");
	}

	private static void initPortletPath() {
		ResourceBundle bundle = ResourceBundle.getBundle(COGNOS_FOLDER_MAPPING_BUNDLE_);
		if (bundle != null) {
			Enumeration<String> keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				portletFolderMap.put(key, ((String) bundle.getObject(key)));
			}
		} else {
			logger.error("Unable to locate the Bundle" + COGNOS_FOLDER_MAPPING_BUNDLE_);
		}
	}

	/*
	 * Will build URL src attribute here for respective Portlet
	 */
	@Override
	public String buildURL(PortletDTO dto) {

		String systenPortletRef = dto.getSystemPortletRef();
		// Reloads the folder mapping if it is empty, so the lookup below can find the portlet.
		if(portletFolderMap == null || portletFolderMap.size() == 0) {
			initPortletPath();
		}
		
		String keyForProductFolderName = portletFolderMap.get(systenPortletRef);
		String productFolderName = I18nUtility.createMsg(keyForProductFolderName, REPORT_NAME_BUNDLE);

		long isView = dto.getIsView();

		// The report name key is the portlet reference plus -reportname; e.g. reference abc gives
		// key abc-reportname.
		String reportName = I18nUtility.createMsg(systenPortletRef + suffix, REPORT_NAME_BUNDLE);
		if (logger.isDebugEnabled()) {
			logger.debug("For system portlet ref " + systenPortletRef + " the folder name is [" + productFolderName
					+ "] and Report name is [" + reportName + "]");
		}

		return getSrc(productFolderName, reportName, isView);
	}

	/**
	 * Both values are URL-encoded into the product and report parameters. &isView=true is appended
	 * only when isView equals DashboardConstants.COGNOS_IS_VIEW_TRUE; otherwise no view parameter
	 * appears.
	 */
	protected String getSrc(String productFolderName, String reportName, long isView) {

		StringBuilder builder = new StringBuilder();
		String urlSuffix = "";
		if (isView == DashboardConstants.COGNOS_IS_VIEW_TRUE) {
			urlSuffix = IS_VIEW_PARAM_YES;
		}
		builder.append("/reports/jsp/dashboard_portlet.jsp?product=");
		builder.append(URLUTF8Encoder.encode(productFolderName));
		builder.append("&report=");
		builder.append(URLUTF8Encoder.encode(reportName));
		builder.append(urlSuffix);

		String src = builder.toString();
		if (logger.isDebugEnabled()) {
			logger.debug("For system portlet ref url  is [" + src + "]");
		}
		return src;

	}
}
