/*
 * Turns a portlet reference into a suiteSignOn URL for a listing page. It uses a static map loaded
 * from a bundle whose values hold a product name and a target URL separated by -##-.
 */
package com.galrotor.platform.dashboard.url;

import com.galrotor.afc.security.util.URLUTF8Encoder;
import com.galrotor.platform.dashboard.dto.PortletDTO;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ListPageURLBuilder implements URLBuilder {

	private static final Logger logger = Logger.getLogger(ListPageURLBuilder.class);
	private static final String BUNDLE = "resourcebundles.com.unica.dashboard.ListingProductPortletURL";
	private static Map<String, String> portletFolderMap = new HashMap();

	static {
		logger.debug("Loading properties file ListingProductPortletURL.properties");
		initPortletPath();
		logger.debug("successfully loaded the properties file");
	}

	private static void initPortletPath() {
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
		if (bundle != null) {
			Enumeration<String> keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				portletFolderMap.put(key, ((String) bundle.getObject(key)));
			}
		} else {
			logger.error("Unable to locate the Bundle" + BUNDLE);
		}
	}

	/*
	 * Will build URL src attribute here for respective Portlet
	 */
	@Override
	public String buildURL(PortletDTO dto) {

		String systenPortletRef = dto.getSystemPortletRef();
		
		// On a miss the map is replaced and reloaded from the bundle before the lookup; if the key
		// is still absent, buildURL returns null.
		if(!portletFolderMap.containsKey(systenPortletRef)) {
			portletFolderMap = new HashMap();
			initPortletPath();
		}
		String value = portletFolderMap.get(systenPortletRef);
		if (value != null) {
			// Each value must contain -##-; e.g. P-##-/list.jsp yields product P and target
			// /list.jsp, while a value with no separator makes arr[1] throw
			// ArrayIndexOutOfBoundsException.
			String arr[] = value.split("-##-");
			String reportURL = arr[1];
			String productName = arr[0];
			return getSrc(reportURL, productName);
		} else {
			return null;
		}
	}

	/**
	 * Both values are URL-encoded as parameters, and emm_portlet_mode=true is always appended.
	 */
	protected String getSrc(String reportURL, String productName) {
		String listPortletURL = "/suiteSignOn?target="
				+ URLUTF8Encoder.encode(reportURL) + "&"
				+ "product" + "="
				+ URLUTF8Encoder.encode(productName)
				+ "&emm_portlet_mode=true";

		return listPortletURL;
	}
}
