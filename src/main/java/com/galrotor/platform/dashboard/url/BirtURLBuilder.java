/*
 * Builds the src URL for a report portlet. buildURL maps the portlet reference through two static,
 * bundle-loaded maps to get a product folder key and a report path key. It resolves a database
 * type prefix through getDbType and, for the CAMPAIGN, INTERACT and DELIVER products, a partition
 * name through getPartitionName, then assembles the report design path. getBirtURL reads the
 * report server base URL from configuration, and getSrc joins everything into a
 * dashboard_portlet.jsp URL with an error flag when a piece is empty. The static maps are shared
 * by all instances and filled in the static initializer, while the partition cache belongs to each
 * instance.
 */
package com.galrotor.platform.dashboard.url;

import com.galrotor.afc.security.util.URLUTF8Encoder;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.DropdownProperty;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.platform.dashboard.dto.PortletDTO;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class BirtURLBuilder implements URLBuilder {

	private static final String BIRT_URL_PATH = "Affinium|UnicaInsights|navigation|serverURL";
	private static final String INTERACT = "Interact";
	private static final String DELIVER = "Deliver";
	private static final String PLAN = "Plan";
	private static final String CAMPAIGN = "Campaign";
	private static final Logger logger = Logger.getLogger(BirtURLBuilder.class);
	private static final String suffix = "-reportname";
	private static final String COGNOS_FOLDER_MAPPING_BUNDLE_ = "resourcebundles.com.unica.dashboard.CognosPortletProductFolderMapping";
	private static final String COGNOS_BIRT_PORTLET_MAPPING_BUNDLE_ = "resourcebundles.com.unica.dashboard.CognosBirtPortletMapping";
	private static final String REPORT_NAME_BUNDLE = "resourcebundles.com.unica.dashboard.CognosPortletReportNames";
	/**
	 * Maps a portlet reference to a product folder key loaded from COGNOS_FOLDER_MAPPING_BUNDLE_;
	 * that key is later resolved to a product name through REPORT_NAME_BUNDLE.
	 */
	private static Map<String, String> portletFolderMap = new HashMap();
	/**
	 * Maps a portlet reference to a report path key; a portlet with no entry here gets an empty
	 * report path, which getSrc turns into an error flag.
	 */
	private static Map<String, String> cognosBirtPortletMap = new HashMap();
	/**
	 * Maps a lower-cased configured database type to the prefix placed before the report file
	 * name; several types share a prefix, e.g. oracle, oracle8 and oracle9 all give ora_.
	 */
	private static Map<String, String> dbTypeMap;
	/**
	 * Maps partition id to display name; it is filled on the first getPartitionName call and kept
	 * for the life of this instance.
	 */
	private Map partitionIdNameMap = null;

	static {
		logger.debug("Loading properties file CognosPortletProductFolderMapping.properties");
		initPortletPath();
		initCognosBirtPortletMapping();
		logger.debug("successfully loaded the properties file");

		dbTypeMap = new HashMap<String, String>();

		dbTypeMap.put("sqlserver", "sqlsvr_");
		dbTypeMap.put("db2", "db2_");
		dbTypeMap.put("oracle", "ora_");
		dbTypeMap.put("oracle9", "ora_");
		dbTypeMap.put("oracle8", "ora_");
		dbTypeMap.put("mariaodbc", "mariadb_");
		dbTypeMap.put("mariadb", "mariadb_");
		dbTypeMap.put("informix", "informix_");
		dbTypeMap.put("onedb", "onedb_");
	}

	private static void initPortletPath() {
		
		ResourceBundle bundle = ResourceBundle.getBundle(COGNOS_FOLDER_MAPPING_BUNDLE_);
		
		if (bundle != null) {
			Enumeration<String> keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				portletFolderMap.put(key, (String) bundle.getObject(key));
			}
		} else {
			logger.error("Unable to locate the Bundle " + COGNOS_FOLDER_MAPPING_BUNDLE_);
		}
		
	}

	private static void initCognosBirtPortletMapping() {
		
		ResourceBundle bundle = ResourceBundle.getBundle(COGNOS_BIRT_PORTLET_MAPPING_BUNDLE_);
		
		if (bundle != null) {
			Enumeration<String> keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				cognosBirtPortletMap.put(key, (String) bundle.getObject(key));
			}
		} else {
			logger.error("Unable to locate the Bundle " + COGNOS_BIRT_PORTLET_MAPPING_BUNDLE_);
		}
		
	}

	/*
	 * Will build URL src attribute here for respective Portlet
	 */
	@Override
	public String buildURL(PortletDTO dto) {

		String systenPortletRef = dto.getSystemPortletRef();
		String keyForProductFolderName = portletFolderMap.get(systenPortletRef);
		// Reloads the mapping if the static initializer left it empty, since an empty map would
		// make the lookup below return null for every portlet.
		if (cognosBirtPortletMap == null || cognosBirtPortletMap.size() == 0) {
			initCognosBirtPortletMapping();
		}

		String birtReportPathKey = cognosBirtPortletMap.get(systenPortletRef);
		logger.info("Birt Report folder path key " + birtReportPathKey);
		String dbType = getDbType(dto, systenPortletRef);
		logger.info("Database type " + dbType);
		StringBuilder birtReportPath = new StringBuilder();
		boolean dbNotSupported = false;

		// Without a report path key the path stays empty, and getSrc then adds &error=true.
		if (null != birtReportPathKey) {
			birtReportPath.append(I18nUtility.createMsg(birtReportPathKey, REPORT_NAME_BUNDLE));
			String productName = I18nUtility.createMsg(keyForProductFolderName, REPORT_NAME_BUNDLE);
			if (productName.equalsIgnoreCase(CAMPAIGN) || productName.equalsIgnoreCase(INTERACT)
					|| productName.equalsIgnoreCase(DELIVER)) {
				// For these products the partition display name and a slash come before the
				// database prefix.
				birtReportPath.append(getPartitionName(dto.getPartitionId()));
				birtReportPath.append("/");
			}
			// The path is the resolved report folder text, the optional partition segment, the
			// database prefix, the key with its first 12 characters dropped, then .rptdesign; e.g.
			// prefix ora_ gives ...ora_<rest of key>.rptdesign.
			birtReportPath.append(dbType.toLowerCase());
			birtReportPath.append(birtReportPathKey.substring(12));
			birtReportPath.append(".rptdesign");
			// This compares the mapped prefixes, not raw config values, so informix and onedb
			// settings mark PLAN reports as unsupported while the URL is still built.
			if ((dbType.equalsIgnoreCase("onedb_") || dbType.equalsIgnoreCase("informix_")) && productName.equalsIgnoreCase(PLAN)) {
				dbNotSupported = true;
			}
		}
		String reportName = I18nUtility.createMsg(systenPortletRef + suffix, REPORT_NAME_BUNDLE);
		logger.info(
				"For system portlet ref " + systenPortletRef + " the Birt folder name is [" + birtReportPath + "] and Report name is [" + reportName + "]");

		String birtURL = getBirtURL();
		return getSrc(birtReportPath.toString(), reportName, dbType, birtURL, dbNotSupported);
	}

	/**
	 * Returns the configured base URL, or an empty string when the property is missing or any
	 * exception occurs; getSrc treats the empty string as an error.
	 */
	private String getBirtURL() {
		IConfigurationManager configManager;
		String birtUrl = "";
		try {
			logger.info("Reading Birt server URL from " + BIRT_URL_PATH);
			configManager = ConfigurationManager.getInstance();
			StringProperty dbTypeProperty = (StringProperty) configManager.getElementByPath(BIRT_URL_PATH);
			if (dbTypeProperty != null) {
				birtUrl = dbTypeProperty.getValue();
			}
		} catch (Exception e) {
			logger.error("Exception getting Birt URL for path " + BIRT_URL_PATH, e);
		}
		logger.info("Birt server URL is " + birtUrl);
		return birtUrl;
	}

	/**
	 * Reads the raw database type from a product-specific configuration location, then maps it
	 * through dbTypeMap; e.g. a partition type of Oracle9 lowercases to oracle9 and returns ora_.
	 * A type absent from the map is returned unchanged, and any other product or a failure leaves
	 * an empty string.
	 */
	private String getDbType(PortletDTO dto, String systenPortletRef) {
		String dbType = "";
		StringBuilder path = new StringBuilder();
		try {
			String keyForProductFolderName = portletFolderMap.get(systenPortletRef);
			String productName = I18nUtility.createMsg(keyForProductFolderName, REPORT_NAME_BUNDLE);
			if (productName.equalsIgnoreCase(CAMPAIGN) || productName.equalsIgnoreCase(INTERACT)
					|| productName.equalsIgnoreCase(DELIVER)) {
				String partitionName = getPartitionName(dto.getPartitionId());
				// The partition name is a segment of the configuration path, so each partition's
				// system table datasource supplies its own type.
				path.append("Affinium|Campaign|partitions|");
				path.append(partitionName);
				path.append("|dataSources|UA_SYSTEM_TABLES|type");
				StringProperty dbTypeProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath(path.toString());
				if (dbTypeProperty != null) {
					dbType = dbTypeProperty.getValue();
				}
			} else if (productName.equalsIgnoreCase(PLAN)) {
				path.append("Affinium|Plan|umoConfiguration|DBType");
				DropdownProperty dbTypeProperty = (DropdownProperty) ConfigurationManager.getInstance()
						.getElementByPath(path.toString());

				// For PLAN the type is a dropdown, and only its first selected value is used.
				if (dbTypeProperty != null && !dbTypeProperty.getSelectedValues().isEmpty()) {

					dbType = (String) dbTypeProperty.getSelectedValues().get(0);
				}
			}
			logger.info("Getting database type from config path- " + path);
		} catch (Exception e) {
			logger.error("Exception getting DB type for " + path, e);
		}
		if (null != dbType) {
			if (null != dbTypeMap.get(dbType.toLowerCase())) {
				return dbTypeMap.get(dbType.toLowerCase());
			} else {
				logger.info("database type " + dbType + " is not supported by Birt");
			}
		}
		return dbType;
	}

	/**
	 * The cache is built from all partition roles on first use; if that fails with
	 * DbAccessException the empty map stays, later calls do not retry, and every lookup returns
	 * null.
	 */
	private String getPartitionName(Long partitionId) {
		if (null == partitionIdNameMap) {
			partitionIdNameMap = new HashMap();
			RoleManager roleManager = RoleManager.getInstance();
			List<com.galrotor.manager.security.datamodel.Role> partitionRoles = null;
			try {
				partitionRoles = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);
				for (Role role : partitionRoles) {
					partitionIdNameMap.put(role.getPartitionId(), role.getDisplayName());
				}
			} catch (DbAccessException e) {
				logger.error("Exception getting partitions(Roles) for role type = 100 ", e);
			}
		}
		logger.info("Partition name for partition id " + partitionId + " is " + (String) partitionIdNameMap.get(partitionId));
		return (String) this.partitionIdNameMap.get(partitionId);
	}

	/**
	 * The report path and report name are URL-encoded as parameter values, but birtURL is inserted
	 * as is. An empty dbType, birtURL or report path gives &error=true; otherwise dbNotSupported
	 * adds &error=dbNotSupported, so at most one error parameter appears.
	 */
	protected String getSrc(String birtReportPath, String reportName, String dbType, String birtURL, boolean dbNotSupported) {

		StringBuilder builder = new StringBuilder();
		builder.append("/reports/jsp/dashboard_portlet.jsp?product=BirtReport");
		builder.append("&birtreport=");
		builder.append(birtURL);
		builder.append("/preview?__report=");
		builder.append(URLUTF8Encoder.encode(birtReportPath));
		builder.append("&report=");
		builder.append(URLUTF8Encoder.encode(reportName));

		if (dbType.isEmpty() || birtURL.isEmpty() || birtReportPath.isEmpty()) {
			builder.append("&error=true");
		} else {
			if (dbNotSupported) {
				builder.append("&error=dbNotSupported");
			}
		}

		String src = builder.toString();
		logger.info("For Birt system portlet ref url  is [" + src + "]");
		return src;

	}
}
