package com.galrotor.manager.migration;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.jdom.XMLLink;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.tools.AbstractCliTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 *
 * The Class MigrateConfiguration.
 *
 */
public class MigrateConfiguration {

	/** The Constant LDAPSYNCHRONIZATION_PATH. */
	protected static final String LDAPSYNCHRONIZATION_PATH = "suite|security|ldapSynchronization";

	/** The Constant PARTITIONS_PATH. */
	protected static final String PARTITIONS_PATH = "suite|partitions";

	/** The Constant PARTITIONS_DESCRIPTION. */
	protected static final String PARTITIONS_DESCRIPTION = "mgr_suite_partitions";

	/** The upgrade folder. */
	private String upgradeFolder = "";

	/** The source configuration file. */
	private String sourceConfigurationFile = "";

	/** The description paths. */
	private String[] descriptionPaths = { "suite", "suite|security", "suite|security|loginModes|windowsIntegratedPartitionLogin",
			"suite|security|loginModes|LDAPPartitionLogin", "suite|security|loginModes|siteMinderPartitionLogin",
			MigrateConfiguration.LDAPSYNCHRONIZATION_PATH, "suite|security|ldapSynchronization|ldapReferencesForAmUserCreation",
			"suite|security|ldapSynchronization|ldapReferenceToAmGroupMap", "Manager|navigation", "Manager|scheduler", "Manager|datafiltering" };

	/** The descriptions. */
	private String[] descriptions = { "mgr_suite_top_level", "mgr_security_top_level", "mgr_windows_integrated_login", "mgr_ldap", "mgr_web_access_control",
			"mgr_ldap_synch_top_level", "mgr_ldap_ref_for_am_user", "mgr_ldap_ref_to_am_group_map", "mgr_navigation", "mgr_scheduler", "mgr_data_filtering" };

	/** The upgrade files. */
	private String[] upgradeFiles = { "helpServer_property.xml", "UMO_UC_integration_property.xml", "startPage_property.xml", "domainName_property.xml",
			"disablePageTagging_property.xml", "scheduler_category.xml", "password_category.xml", "miscellaneous_category.xml",
			"jcifs.smb.client.ssnLimit_property.xml", "jcifs.util.loglevel_property.xml", "retryOnAuthFailure_property.xml", "stripDomain_property.xml",
			"unica.sm.logouturl_property.xml", "ldapSyncDelay_property.xml", "ldapRobustIntervalSyncEnabled_property.xml", "ldapSyncTimeOut_property.xml",
			"ldapLastSyncStart_property.xml" };

	/** The upgrade paths. */
	private String[] upgradePaths = { "suite", "suite", "suite", "suite", "suite", "suite", "Manager", "Manager",
			"suite|security|loginModes|windowsIntegratedPartitionLogin", "suite|security|loginModes|windowsIntegratedPartitionLogin",
			"suite|security|loginModes|windowsIntegratedPartitionLogin", "suite|security|loginModes|windowsIntegratedPartitionLogin",
			"suite|security|loginModes|siteMinderPartitionLogin", "suite|security|ldapSynchronization|ldapProperties",
			"suite|security|ldapSynchronization|ldapProperties", "suite|security|ldapSynchronization|ldapProperties",
			"suite|security|ldapSynchronization|ldapProperties" };

	/** The logger. */
	private static Logger logger = Logger.getLogger(MigrateConfiguration.class.getName());

	/**
	 * Gets the upgrade folder.
	 *
	 * @return the upgrade folder
	 */
	public String getUpgradeFolder() {
		return this.upgradeFolder;
	}

	/**
	 * Sets the upgrade folder.
	 *
	 * @param upgradeFolder
	 *            the new upgrade folder
	 */
	public void setUpgradeFolder(String upgradeFolder) {
		this.upgradeFolder = upgradeFolder;
	}

	/**
	 * Gets the source configuration file.
	 *
	 * @return the source configuration file
	 */
	public String getSourceConfigurationFile() {
		return this.sourceConfigurationFile;
	}

	/**
	 * Sets the source configuration file.
	 *
	 * @param sourceConfigurationFile
	 *            the new source configuration file
	 */
	public void setSourceConfigurationFile(String sourceConfigurationFile) {
		this.sourceConfigurationFile = sourceConfigurationFile;
	}

	/**
	 * Gets the description paths.
	 *
	 * @return the description paths
	 */
	public String[] getDescriptionPaths() {
		return this.descriptionPaths;
	}

	/**
	 * Sets the description paths.
	 *
	 * @param descriptionPaths
	 *            the new description paths
	 */
	public void setDescriptionPaths(String[] descriptionPaths) {
		this.descriptionPaths = descriptionPaths;
	}

	/**
	 * Gets the descriptions.
	 *
	 * @return the descriptions
	 */
	public String[] getDescriptions() {
		return this.descriptions;
	}

	/**
	 * Sets the descriptions.
	 *
	 * @param descriptions
	 *            the new descriptions
	 */
	public void setDescriptions(String[] descriptions) {
		this.descriptions = descriptions;
	}

	/**
	 * Gets the upgrade files.
	 *
	 * @return the upgrade files
	 */
	public String[] getUpgradeFiles() {
		return this.upgradeFiles;
	}

	/**
	 * Sets the upgrade files.
	 *
	 * @param upgradeFiles
	 *            the new upgrade files
	 */
	public void setUpgradeFiles(String[] upgradeFiles) {
		this.upgradeFiles = upgradeFiles;
	}

	/**
	 * Gets the upgrade paths.
	 *
	 * @return the upgrade paths
	 */
	public String[] getUpgradePaths() {
		return this.upgradePaths;
	}

	/**
	 * Sets the upgrade paths.
	 *
	 * @param upgradePaths
	 *            the new upgrade paths
	 */
	public void setUpgradePaths(String[] upgradePaths) {
		this.upgradePaths = upgradePaths;
	}

	/**
	 * Migrate.
	 *
	 * @throws ConfigurationElementException
	 *             the configuration element exception
	 * @throws AMSCheckedException
	 *             the aMS checked exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void migrate() throws ConfigurationElementException, AMSCheckedException, IOException {
		IConfigurationManager cm = ConfigurationManager.getInstance();

		if (logger.isTraceEnabled()) {
			logger.trace("Entering MigrateConfiguration.migrate...");
		}

		if (this.sourceConfigurationFile == null || this.sourceConfigurationFile.trim().length() == 0) {
			throw new IllegalArgumentException("MigrateConfiguration.migrate: source configuration file is invalid!");
		}

		if (this.upgradeFolder == null || this.upgradeFolder.trim().length() == 0) {
			throw new IllegalArgumentException("MigrateConfiguration.migrate: upgrade folder is invalid!");
		}

		// loads old configuration
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(this.sourceConfigurationFile));

		// The XML link class must be set before getXMLLink is used, both here and inside the
		// upgrade loop.
		ConfigurationElement.setXMLLink(XMLLink.class);

		ConfigurationElement configuration = ConfigurationElement.getXMLLink().fromXML(stream);

		// resets validation class for the ldapSynchronization hierarchy
		Category ldapSynchronization = (Category) configuration.getElementByPath(MigrateConfiguration.LDAPSYNCHRONIZATION_PATH);

		// Clears the validation class on the ldapSynchronization category and on every category
		// beneath it before the tree is stored. This throws if that path is missing from the
		// source file.
		resetValidationClass(ldapSynchronization);

		int size = this.descriptionPaths.length;

		// adds description key to specific categories
		for (int i = 0; i < size; i++) {

			Category category = (Category) configuration.getElementByPath(this.descriptionPaths[i]);

			if (category != null) {
				category.setDescription_key(this.descriptions[i]);
			}

		}

		// adds description key to all partitions categories
		Category category = (Category) configuration.getElementByPath(MigrateConfiguration.PARTITIONS_PATH);

		// The source file must contain the partitions category, and every child of it gets the
		// same description key.
		List<Category> childCategories = category.getAllChildCategories();

		for (Category childCategory : childCategories) {

			childCategory.setDescription_key(MigrateConfiguration.PARTITIONS_DESCRIPTION);

		}

		// replaces old set of parameters from userSearchFilter
		StringProperty userSearchFilterProperty = (StringProperty) configuration
				.getElementByPath("suite|security|loginModes|LDAPPartitionLogin|unica.ldap.userSearchFilter");

		String searchFilter = userSearchFilterProperty.getString_value();

		// Rewrites the filter placeholder from the printf style "%s" to the MessageFormat style
		// "{0}". For example, "(uid=%s)" becomes "(uid={0})". Every occurrence is replaced.
		searchFilter = searchFilter.replace("%s", "{0}");

		userSearchFilterProperty.setString_value(searchFilter);

		// insert new structure from old configuration
		cm.addElement(configuration);

		int nLevels = 2;

		// The tree is reloaded from the manager two levels deep below "Affinium". The paths looked
		// up below therefore resolve against the stored hierarchy rather than against the file
		// that was just parsed.
		configuration = cm.getElementHierarchyByPath("Affinium", nLevels);

		// removes Scheduler, partitions and ldapSynchronization -> ldapProperties -> ldapSyncDetailScope
		// if they are present in the old configuration folder, so the migration tool can be run twice
		ConfigurationElement oldSchedulerElement = configuration.getElementByPath("Manager|scheduler");

		if (oldSchedulerElement != null) {
			cm.delete(oldSchedulerElement);
		}

		ConfigurationElement oldPartitionsElement = configuration.getElementByPath("suite|partitions");

		if (oldPartitionsElement != null) {
			cm.delete(oldPartitionsElement);
		}

		ConfigurationElement oldLdapSyncDetailScope = configuration
				.getElementByPath("suite|security|ldapSynchronization|ldapProperties|ldapSyncDetailScope");

		if (oldLdapSyncDetailScope != null) {
			cm.delete(oldLdapSyncDetailScope);
		}

		// if configuration already contains ldapReferencesForAmUserCreation, remove it
		// from the configuration tree before inserting the new configuration
		ConfigurationElement oldLdapReferencesForAmUserCreation = configuration
				.getElementByPath("suite|security|ldapSynchronization|ldapReferencesForAmUserCreation");

		if (oldLdapReferencesForAmUserCreation != null) {
			cm.delete(oldLdapReferencesForAmUserCreation);
		}

		ConfigurationElement oldForceSSLLogin = configuration
				.getElementByPath("suite|security|loginModes|LDAPPartitionLogin|unica.ldap.forceSSLLogin");

		if (oldForceSSLLogin != null) {
			cm.delete(oldForceSSLLogin);
		}

		// upgrades categories and properties whose position on the tree structure has changed
		size = this.upgradeFiles.length;

		ConfigurationElement parent;

		BufferedInputStream streamTmp;

		ConfigurationElement newConfigurationElement;

		String path;

		for (int i = 0; i < size; i++) {

			path = this.upgradePaths[i];

			// upgradePaths[i] is the parent path for upgradeFiles[i]. The two arrays must stay
			// index-aligned and at least as long as each other, or this line either throws or
			// places a file under the wrong parent.
			parent = configuration.getElementByPath(path);

			streamTmp = new BufferedInputStream(new FileInputStream(this.upgradeFolder + File.separator + this.upgradeFiles[i]));

			newConfigurationElement = ConfigurationElement.getXMLLink().fromXML(streamTmp);

			// An upgrade element is inserted only if the parent has no child with the same
			// internal name. This lets the tool be run more than once without duplicating
			// elements. Integer.MAX_VALUE as the position asks for the element to go after the
			// existing children.
			if (parent.getElementByPath(newConfigurationElement.getInternal_name()) == null) {
				cm.insert((int) parent.getId(), Integer.MAX_VALUE, newConfigurationElement);
			}

		}
	}

	/**
	 * Reset validation class.
	 *
	 * @param category
	 *            the category
	 * @throws ConfigurationElementException
	 *             the configuration element exception
	 */
	public void resetValidationClass(Category category) throws ConfigurationElementException {

		// Recurses depth-first, so child categories are cleared before their parent.
		List<Category> childCategories = category.getAllChildCategories();

		for (Category childCategory : childCategories) {

			resetValidationClass(childCategory);

		}

		category.setValidation_class(null);

	}

	/**
	 * The main method.
	 *
	 * @param args
	 *            the arguments
	 * @throws Exception
	 *             the exception
	 */
	public static void main(String[] args) throws Exception {
		try {
			AbstractCliTools.configureLog4J();
			String[] configLocations = {
					"classpath:manager-service.xml",
					"classpath:manager-persistence.xml",
					"classpath:manager-persistence-StandAlone.xml"};
			new ClassPathXmlApplicationContext(configLocations);

			MigrateConfiguration mc = new MigrateConfiguration();
			mc.setSourceConfigurationFile(args[0]);
			mc.setUpgradeFolder(args[1]);

	        mc.migrate();
	        // The short pause comes before System.exit; System.exit(-1) on the error path does not
	        // return, so the exit in finally is reached on success only.
	        Thread.sleep(500L);
		} catch (Exception ex) {
			logger.error(ex);
			System.exit(-1);
		} finally {
			System.exit(0);

		}
	}

	/**
	 * Same flow as main, but without exiting the JVM. Errors are rethrown to the caller.
	 */
	public static void mainForIA(String[] args) throws Exception {
		try {
			AbstractCliTools.configureLog4J();

			String[] configLocations = {
					"classpath:manager-service.xml",
					"classpath:manager-persistence.xml",
					"classpath:manager-persistence-StandAlone.xml"};
			new ClassPathXmlApplicationContext(configLocations);

			MigrateConfiguration mc = new MigrateConfiguration();
			mc.setSourceConfigurationFile(args[0]);
			mc.setUpgradeFolder(args[1]);
	        mc.migrate();
	        Thread.sleep(500L);
		} catch (Exception ex) {
			logger.error(ex);
			throw ex;
		}
	}
}
