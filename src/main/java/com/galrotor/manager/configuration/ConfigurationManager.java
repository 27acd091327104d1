/*
 * Provides the services for reading and changing a tree of configuration elements that is stored
 * through a ConfigurationDao. It loads elements by id, path or pattern, and can personalize a
 * subtree for one user. It inserts, replaces, edits and deletes elements and their values, imports
 * and exports XML, registers applications, and derives locales, home directories and navigation
 * URLs. Writes go to the DAO first and are then audited through auditElement or auditElementValue,
 * which log an event only when global auditing and the configuration-change event are both
 * enabled. Structural changes go through insertElement or replaceElement, which renumber sibling
 * parent_order values and call validate once the parent is set. The static getInstance needs the
 * application context that setApplicationContext stores, so Spring must configure a bean before
 * any static lookup runs.
 */
package com.galrotor.manager.configuration;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.configuration.dao.ConfigurationDao;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.ElementData;
import com.galrotor.manager.configuration.datamodel.ICategory;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.configuration.jdom.XMLLink;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.ConfigurationException;
import com.galrotor.manager.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.AuditEventManager;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.watsonAssistant.integration.ConfigHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * Spring-managed bean that also acts as a static access point. The context is held in a static
 * field so that the static methods getInstance and getTransactionManager can reach beans without
 * having an instance.
 */
public class ConfigurationManager implements IConfigurationManager, ApplicationContextAware, InitializingBean {

	/**
	 * Bean names that getInstance chooses between. The choice depends on two system properties
	 * that select Hibernate caching or local caching.
	 */
	public static final String CONFIGURATION_MANAGER_BEAN = "ConfigurationManager";
	public static final String LOCAL_CACHE_CONFIGURATION_MANAGER_BEAN = "LocalCacheConfigurationManager";
	

	/**
	 * Cached result of getInstance. It stays null until a bean lookup succeeds, and it is set back
	 * to null after a failed lookup, so the next call tries again.
	 */
	private static IConfigurationManager configurationManager = null;
	private static Logger logger = Logger.getLogger(ConfigurationManager.class);

	/**
	 * Injected through the setter below. Every read and write in this class goes through it, so
	 * calls made before injection fail with a NullPointerException.
	 */
	private ConfigurationDao configurationDao;

	/**
	 * Static and shared by every instance. The value comes from whichever instance Spring
	 * configured last, and getInstance and getTransactionManager both depend on it being set.
	 */
	private static ApplicationContext appContext;

	/**
	 * Operation tags that the audit methods compare case-insensitively to pick the event name and
	 * the layout of the description.
	 */
	private static final String ADD = "Add";
	private static final String DELETE = "Delete";
	private static final String EDIT = "Edit";
	private static final String REPLACE = "Replace";


	public void setConfigurationDao(ConfigurationDao configurationDao) {
		this.configurationDao = configurationDao;
	}

	/**
	 * Writes the static field rather than an instance field, so every caller of the static
	 * accessors sees this context.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;

	}

	public ApplicationContext getApplicationContext() throws BeansException {
		return appContext;
	}

	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.afterPropertiesSet()...");
	}

	/**
	 * Picks the local-cache bean only when the first property equals "false" and the second equals
	 * "true", ignoring case. Any other combination picks the standard bean, including the case
	 * where either property is unset. For example, unset plus "true" selects
	 * CONFIGURATION_MANAGER_BEAN. A failed lookup is logged and null is returned, so callers must
	 * handle null.
	 */
	public static IConfigurationManager getInstance() {
		if (configurationManager == null) {
			String platformCacheEnabledProperty = System.getProperty("UNICA_PLATFORM_CACHE_ENABLED");
			String platformLocalCacheEnabledProperty = System.getProperty("UNICA_PLATFORM_LOCAL_CACHE_ENABLED");

			// Both null checks come before equalsIgnoreCase, so a missing system property falls
			// through to the else branch instead of throwing.
			if (null != platformCacheEnabledProperty && platformCacheEnabledProperty.equalsIgnoreCase("false")
					&& null != platformLocalCacheEnabledProperty && platformLocalCacheEnabledProperty.equalsIgnoreCase("true")) {
				// hibernate cache set to false, use local cache
				logger.warn("Hibernate cache setting is Disabled.  Local cache is turned on. ");

				try {
					configurationManager = (IConfigurationManager)appContext.getBean(LOCAL_CACHE_CONFIGURATION_MANAGER_BEAN);
				} catch (Exception e) {
					logger.warn("Cannot get the instance of LOCAL_CACHE_CONFIGURATION_MANAGER_BEAN, cause: " + e.getMessage() + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
					configurationManager = null;
				}
			} else {
				// hibernate cache set to true (default), use the standard Hibernate
				// methods for caching
				logger.warn("Local cache is turned off. Default behavior implies based on Hibernate cache parameter value ");
				try {
					configurationManager = (IConfigurationManager)appContext.getBean(CONFIGURATION_MANAGER_BEAN);
				} catch (Exception e) {
					logger.warn("Cannot get the instance of " + CONFIGURATION_MANAGER_BEAN + ", cause: " + e.getMessage() + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
					configurationManager = null;
				}
			}
		}
		return configurationManager;
	}

	/**
	 * Alias for getInstance with the same lazy lookup and the same possible null result.
	 */
	public static IConfigurationManager getManager() {
		return getInstance();
	}

	public ConfigurationElement getElement(long id) throws AMSCheckedException {
		// startTime is captured only when trace logging is on, and the elapsed time is logged
		// under the same check, so the default 0 never reaches a log line. Most public methods
		// below repeat this timing pattern.
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getElement(" + id + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement ce = configurationDao.getConfigurationElement(id);
		if (logger.isTraceEnabled())
			logger.trace("-----getElement(" + id + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	/**
	 * Integer.MAX_VALUE as the depth asks the DAO for the whole subtree under the element.
	 */
	public ConfigurationElement getElementHierarchy(long id) throws AMSCheckedException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.getElementHierarchy(" + id + ")...");
		return configurationDao.getConfigurationElementHierarchy(id, Integer.MAX_VALUE);
	}

	public ConfigurationElement getElementHierarchy(long id, int nLevels) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getElementHierarchy(" + id + "," + nLevels + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement ce = configurationDao.getConfigurationElementHierarchy(id, nLevels);
		if (logger.isTraceEnabled())
			logger.trace("-----getElementHierarchy(" + id + "," + nLevels + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	/**
	 * Paths use "|" between segments, as the literals elsewhere in this class show, for example
	 * the root path followed by "|suite|regionSetting".
	 */
	public ConfigurationElement getElementByPath(String path) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getElementByPath(" + path + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement ce = configurationDao.getConfigurationElementByPath(path);
		if (logger.isTraceEnabled())
			logger.trace("-----getElementByPath(" + path + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	public List<ConfigurationElement> getElementsByPathPattern(String pathPattern) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getElementsByPathPattern(" + pathPattern + ")...");
			startTime = System.currentTimeMillis();
		}
		List<ConfigurationElement> ceList = configurationDao.getConfigurationElementsByPathPattern(pathPattern);
		if (logger.isTraceEnabled())
			logger.trace("-----getElementsByPathPattern(" + pathPattern + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ceList;
	}

	/**
	 * Returns the same DAO path string as getPathName below. Both call
	 * getPathToConfigurationElement.
	 */
	public String getPathToElement(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getPathToElement(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		String path = configurationDao.getPathToConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----getPathToElement(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return path;
	}

	/**
	 * getParentPath calls this method, so every audit path string comes from here.
	 */
	public String getPathName(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getPathName(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		String path = configurationDao.getPathToConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----getPathName(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return path;
	}

	public ConfigurationElement getElementHierarchyByPath(String path) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getElementHierarchyByPath(" + path + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement ce = configurationDao.getConfigurationElementHierarchyByPath(path, Integer.MAX_VALUE);
		if (logger.isTraceEnabled())
			logger.trace("-----getElementHierarchyByPath(" + path + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	public ConfigurationElement getElementHierarchyByPath(String path, int nLevels) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getElementHierarchyByPath(" + path + ", " + nLevels + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement ce = configurationDao.getConfigurationElementHierarchyByPath(path, nLevels);
		if (logger.isTraceEnabled())
			logger.trace("-----getElementHierarchyByPath(" + path + ", " + nLevels + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	/**
	 * Loads the subtree with the values for userId and then adapts it for that user. The
	 * environment is fixed at DEFAULT_ENV_ID, so isDefault is true only when userId is
	 * DEFAULT_USER_ID, and in that case nothing is changed. A single Property only gets its
	 * display name localized for the current user. Any other element goes through personalize,
	 * which filters preference values and localizes display names recursively.
	 */
	public ConfigurationElement getElementHierarchyByPath(String path, long userId, int nLevels) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getElementHierarchyByPath(" + path + ", " + userId + ", " + nLevels + ")...");
			startTime = System.currentTimeMillis();
		}

		ConfigurationElement ce = configurationDao.getConfigurationElementHierarchyByPath(path, userId, nLevels);

		// isDefault takes Long parameters, so this long and userId are autoboxed when it is
		// called.
		long envId = DEFAULT_ENV_ID;

		if (null != ce && !isDefault(envId, userId)) {
			if (ce instanceof Property) {
				// a single property only needs its display name localized for the current user
				ce.setDisplay_name(ce.getLocalizedDisplayName(I18nUtility.getLanguageLocaleForCurrentUser()));
			} else {
				personalize(ce, envId, userId);
			}
		}

		if (logger.isTraceEnabled())
			logger.trace("-----getElementHierarchyByPath(" + path + ", " + userId + ", " + nLevels + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	/**
	 * Loads the whole tree at the root path and casts it to Suite. A null result passes through
	 * the cast as null, but a root element of another type throws ClassCastException.
	 */
	public Suite getSuite() throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getSuite()...");
			startTime = System.currentTimeMillis();
		}
		int nLevels = Integer.MAX_VALUE;

		ConfigurationElement ce = configurationDao.getConfigurationElementHierarchyByPath("Affinium", nLevels);
		if (logger.isTraceEnabled())
			logger.trace("-----getSuite(): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return (Suite) ce;
	}

	/**
	 * Same as getSuite but with a caller-chosen depth. The trace messages use the name getSuite.
	 */
	public Suite getSuiteHierarchy(int nLevels) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getSuite(" + nLevels + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement ce = configurationDao.getConfigurationElementHierarchyByPath("Affinium", nLevels);
		if (logger.isTraceEnabled())
			logger.trace("-----getSuiteHierarchy(" + nLevels + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return (Suite) ce;
	}

	public List<ConfigurationElement> getElementByName(String name) throws AMSCheckedException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.getElementByName(" + name + ")...");
		return configurationDao.getConfigurationElementByName(name);
	}

	/**
	 * Persists first and then audits ADD. The audit text includes getParentPath(ce), so ce should
	 * already have its parent set.
	 */
	public void addElement(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.addElement(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		configurationDao.addConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----addElement(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		auditElement(ce, ADD, null, null);
	}

	/**
	 * The old/new pairs are collected before the DAO write because getOldNewValue reads the stored
	 * old value back with getElement. After the write that stored value would already be the new
	 * one.
	 */
	public void editElement(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.editElement(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		// TreeMap keyed by element id, so the audit events below are logged in ascending id order.
		// Each inner map holds exactly one old-to-new pair.
		Map<Long, Map<String, String>> editedElements = new TreeMap<Long, Map<String, String>>();
		// Same gate that auditElement applies. Checking it here avoids the extra DAO reads of
		// addElementsForAudit when auditing is off.
		if (AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("configChangeEvent")) {
			this.addElementsForAudit(ce, editedElements);
		}

		configurationDao.editConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----editElement(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		if (!editedElements.isEmpty()) {
			Set<Map.Entry<Long, Map<String, String>>> entrySet = editedElements.entrySet();
			for (Iterator<Map.Entry<Long, Map<String, String>>> iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry<Long, Map<String, String>> entry = iterator.next();
				Long elementId = entry.getKey();
				Map<String, String> value = entry.getValue();
				// The element is read again by id after the write, so the audit uses the stored
				// name and parent. The single key and single value of the inner map are the old
				// and new strings.
				ConfigurationElement element = getElement(elementId.longValue());
				auditElement(element, EDIT, value.keySet().iterator().next(), value.values().iterator().next());
			}
		}
	}

	/**
	 * Writes the value, then reads back the value stored under the same element id, parent_order,
	 * user and environment. It audits when the string forms differ. The instanceof checks run in
	 * the order shown and the first match decides how both sides are turned into strings.
	 */
	public void editValue(ConfigurationValue cv) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.editValue(" + cv + ")...");
			startTime = System.currentTimeMillis();
		}
		configurationDao.editConfigurationValue(cv);
		if (logger.isTraceEnabled())
			logger.trace("-----editValue(" + cv + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		ConfigurationElement element = cv.getConfigurationElement();
		if (element instanceof Property) {
			String newValue = null;
			String oldValue = null;
			ConfigurationValue value = null;
			if (element instanceof NumericProperty) {
				value = getValueById(element.getId(), cv.getParent_order(), cv.getUser_id(), cv.getEnvironment_id());
				oldValue = String.valueOf(value.getNumeric_value());
				newValue = String.valueOf(cv.getNumeric_value());
			} else if (element instanceof TimeProperty) {
				value = getValueById(element.getId(), cv.getParent_order(), cv.getUser_id(), cv.getEnvironment_id());
				oldValue = String.valueOf(value.getDate_value());
				newValue = String.valueOf(cv.getDate_value());
			} else if (element instanceof MultivalueProperty) {
				value = getValueById(element.getId(), cv.getParent_order(), cv.getUser_id(), cv.getEnvironment_id());
				oldValue = value.getString_value();
				newValue = cv.getString_value();
				// A multivalue entry can change only its selection flag. That change is audited as
				// its own EDIT, separately from any change to the string value.
				if (cv.isSelected() != value.isSelected()) {
					auditElementValue(cv, EDIT, String.valueOf(value.isSelected()), String.valueOf(cv.isSelected()));
				}
			} else if (element instanceof StringProperty) {
				value = getValueById(element.getId(), cv.getParent_order(), cv.getUser_id(), cv.getEnvironment_id());
				oldValue = String.valueOf(value.getString_value());
				newValue = String.valueOf(cv.getString_value());
			}
			// The comparison ignores case, so "True" changed to "true" produces no audit entry.
			if (!oldValue.equalsIgnoreCase(newValue)) {
				auditElementValue(cv, EDIT, oldValue, newValue);
			}
		}

	}
	/**
	 * Same DAO write as editValue with no audit lookup or event. Its trace messages use the name
	 * editValue.
	 */
	public void editValuefromAPI(ConfigurationValue cv) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.editValue(" + cv + ")...");
			startTime = System.currentTimeMillis();
		}
		configurationDao.editConfigurationValue(cv);
		if (logger.isTraceEnabled())
			logger.trace("-----editValue(" + cv + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * A value is identified by four keys together: element id, parent_order within the element,
	 * user id and environment id.
	 */
	public ConfigurationValue getValueById(long elementId, int order, long userId, int envId) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getConfigurationValueById(" + elementId + ", " + order + ", " + userId + ", " + envId + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationValue cv = configurationDao.getConfigurationValueById(elementId, order, userId, envId);
		if (logger.isTraceEnabled())
			logger.trace("-----getConfigurationValueById(" + elementId + ", " + order + ", " + userId + ", " + envId + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return cv;
	}

	/**
	 * Persists and then audits ADD with the new value as a string. A Property that matches none of
	 * the three branches is audited with the empty string as its new value.
	 */
	public void addValue(ConfigurationValue value) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.addValue(" + value + ")...");
			startTime = System.currentTimeMillis();
		}
		configurationDao.addConfigurationValue(value);
		if (logger.isTraceEnabled())
			logger.trace("-----addValue(" + value + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		if (value.getConfigurationElement() instanceof Property) {
			String newValue = "";
			if (value.getConfigurationElement() instanceof NumericProperty) {
				newValue = String.valueOf(value.getNumeric_value());
			} else if (value.getConfigurationElement() instanceof TimeProperty) {
				newValue = String.valueOf(value.getDate_value());
			} else if (value.getConfigurationElement() instanceof MultivalueProperty) {
				newValue = value.getString_value();
			}
			auditElementValue(value, ADD, null, newValue);
		}
	}

	/**
	 * Identical to editElement: pairs are collected before the write and the audit events come
	 * after it in ascending id order.
	 */
	public void update(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.update(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		Map<Long, Map<String, String>> editedElements = new TreeMap<Long, Map<String, String>>();
		if (AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("configChangeEvent")) {
			this.addElementsForAudit(ce, editedElements);
		}
		configurationDao.editConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----update(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		if (!editedElements.isEmpty()) {
			Set<Map.Entry<Long, Map<String, String>>> entrySet = editedElements.entrySet();

			for (Iterator<Map.Entry<Long, Map<String, String>>> iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry<Long, Map<String, String>> entry = iterator.next();
				Long elementId = entry.getKey();
				Map<String, String> value = entry.getValue();
				ConfigurationElement element = getElement(elementId.longValue());
				auditElement(element, EDIT, value.keySet().iterator().next(), value.values().iterator().next());
			}
		}
	}

	/**
	 * The parent path is computed before the DAO delete and passed to auditElement as oldValue.
	 * The DELETE description prints that value as the location the element was removed from.
	 */
	public void deleteElement(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.deleteElement(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		String pathToElement = this.getParentPath(ce);
		configurationDao.deleteConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----deleteElement(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		auditElement(ce, DELETE, pathToElement, null);
	}

	public void delete(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.delete(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		String pathToElement = this.getParentPath(ce);
		configurationDao.deleteConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----delete(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		auditElement(ce, DELETE, pathToElement, null);
	}

	/**
	 * Resolves the element from its path and then follows the same delete and audit steps as
	 * delete(ConfigurationElement).
	 */
	public void delete(String path) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.delete(" + path + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement ce = configurationDao.getConfigurationElementByPath(path);
		String pathToElement = this.getParentPath(ce);
		configurationDao.deleteConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----delete(" + path + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		auditElement(ce, DELETE, pathToElement, null);
	}

	/**
	 * True only when both ids equal the default constants. Neither argument may be null, because
	 * longValue is called on both.
	 */
	public static boolean isDefault(Long envId, Long userId) {
		if (logger.isTraceEnabled())
			logger.trace("Entering isDefault(" + envId + ", " + userId + ")...");
		return DEFAULT_ENV_ID == envId.longValue() && DEFAULT_USER_ID == userId.longValue();
	}

	/**
	 * Calls the three-argument import with overwrite set to false, so an element whose name
	 * already exists under the target is rejected rather than replaced.
	 */
	public ConfigurationElement importFromXmlFile(String path, String xmlFile) throws AMSCheckedException, FileNotFoundException, ConfigurationElementException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering importFromXmlFile(" + path + ", " + xmlFile + ")...");
			startTime = System.currentTimeMillis();
		}
		boolean overwrite = false;
		ConfigurationElement ce = importFromXmlFile(path, xmlFile, overwrite);
		if (logger.isDebugEnabled())
			logger.debug("ce: " + ce);
		if (logger.isTraceEnabled())
			logger.trace("-----importFromXmlFile(" + path + ", " + xmlFile + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	/**
	 * Reads an element tree from an XML file and attaches it under the element at path, using the
	 * root path when path is blank. If the target exists, a blank path or a root-named element is
	 * refused with structureMismatch, otherwise the element is inserted or replaced. If the target
	 * does not exist, a blank path or root-named element is saved as a new root, and anything else
	 * is refused. For example, importing the root element into an empty store saves it, and a
	 * second import of it fails.
	 */
	public ConfigurationElement importFromXmlFile(String path, String xmlFile, boolean overwrite) throws AMSCheckedException, FileNotFoundException, ConfigurationElementException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering importFromXmlFile(" + path + ", " + xmlFile + ", " + overwrite + ")...");
			startTime = System.currentTimeMillis();
		}
		String insertPath = path;
		if (insertPath == null || insertPath.trim().length() == 0)
			insertPath = "Affinium";
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(xmlFile));
		// Sets the XML binding class globally on ConfigurationElement before parsing. The same
		// call appears before every XML read and write in this class.
		ConfigurationElement.setXMLLink(XMLLink.class);
		ConfigurationElement ce = ConfigurationElement.getXMLLink().fromXML(stream);
		if (logger.isDebugEnabled())
			logger.debug("ce: " + ce);
		ConfigurationElement parent = configurationDao.getConfigurationElementByPath(insertPath);
		String ceName = ce.getInternal_name();
		if (null != parent) {
			// ceName is compared to the root name ignoring case, so a file whose top element is
			// the root is never merged under an existing root.
			if (path == null || path.trim().length() == 0 || ceName.equalsIgnoreCase("Affinium")) {
				// Already  has the root 'Affinium' element defined, so
				// let's report
				// back the problem than just overwrite it
				logger.error("Could not complete operation: Affinium root element already exists.");
				throw ConfigurationElementException.structureMismatch(path);
			} else if (!overwrite) {
				// Integer.MAX_VALUE is clamped by insertElement to siblings+1, which appends the
				// element after the existing children.
				insertElement(parent.getId(), Integer.MAX_VALUE, ce);
			} else {
				// Looks up a child of the parent with the same name. When none exists, order stays
				// null and replaceElement appends the new element at the end.
				ConfigurationElement oldElement = parent.getElementByPath(ceName);
				Integer order = null;
				if (oldElement != null)
					order = oldElement.getParent_order();
				replaceElement((int) parent.getId(), order, ce);
			}
		} else {
			if (path == null || path.trim().length() == 0 || ceName.equalsIgnoreCase("Affinium")) {
				//
				// Affinium node is not in the database, so let's save
				// it
				//
				configurationDao.addConfigurationElement(ce);
			} else {
				//
				// There is an insertion point defined in the xml, but
				// the said insertion point is not defined in the
				// database, so let's report it back
				//
				logger.error("Can't find the element specified by path [" + path + "]");
				throw ConfigurationElementException.structureMismatch(path);
			}
		}
		if (logger.isTraceEnabled())
			logger.trace("-----importFromXmlFile(" + path + ", " + xmlFile + ", " + overwrite + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return ce;
	}

	/**
	 * Writes an XML declaration that says UTF-8 and opens the writer with the same encoding, so
	 * the declaration matches the bytes, and then serializes ce with the global XML binding class.
	 */
	public void exportToXmlFile(ConfigurationElement ce, String xmlFile) throws AMSCheckedException, IOException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ExportToXmlFile(" + ce + ", " + xmlFile + ")...");
			startTime = System.currentTimeMillis();
		}
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8");
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		ConfigurationElement.setXMLLink(XMLLink.class);
		ce.toXML(writer);
		writer.close();
		if (logger.isTraceEnabled())
			logger.trace("-----exportToXmlFile(" + ce + ", " + xmlFile + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Returns a new empty Category only for the exact string "Campaign/DataSources/7.0" and null
	 * for any other path. A null categoryPath throws, because equals is called on it.
	 */
	public Category getTemplateCategory(String categoryPath) {
		if (logger.isTraceEnabled())
			logger.trace("Entering getTemplateCategory(" + categoryPath + ")...");
		Category category = null;
		if (categoryPath.equals("Campaign/DataSources/7.0")) {
			category = new Category();
		}
		return (category);
	}

	/**
	 * Deletes the values of one element for an environment and user, then audits the removed
	 * values in one DELETE entry. The element is read again by id only to check that it exists and
	 * is a Property. The values listed in the audit come from the caller's object, not from the
	 * stored copy. Numeric, time and multivalue values are joined with "-^^-". Other property
	 * types add nothing, so deleting them is not audited.
	 */
	public void deleteValues(ConfigurationElement configurationElement, Integer envId, Long userId) throws ConfigurationElementException, AMSCheckedException {

		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.deleteValues(" + configurationElement.getInternal_name() + ", " + envId + ", " + userId + ")...");

		long id = configurationElement.getId();
		// A missing element makes this throw notFound before anything is deleted.
		ConfigurationElement ce = configurationDao.getConfigurationElement(id);
		if (ce == null) {
			throw ConfigurationElementException.notFound("ID", String.valueOf(id));
		}
		StringBuffer oldValue = new StringBuffer();

		if (ce instanceof Property) {
			Set<ConfigurationValue> values = configurationElement.getValues();
			for (ConfigurationValue value : values) {
				if (value.getConfigurationElement() instanceof NumericProperty) {
					oldValue.append(String.valueOf(value.getNumeric_value())).append("-^^-");
				} else if (value.getConfigurationElement() instanceof TimeProperty) {
					oldValue.append(String.valueOf(value.getDate_value())).append("-^^-");
				} else if (value.getConfigurationElement() instanceof MultivalueProperty) {
					oldValue.append(value.getString_value()).append("-^^-");
				}
			}
		}
		String delValues = "";
		if (oldValue.length() != 0) {
			delValues = oldValue.substring(0, oldValue.length() - 1);
		}
		List<Long> ids = new ArrayList<Long>(1);
		ids.add(new Long(id));

		//
		// remove from list of element values
		//
		configurationDao.deleteConfigurationValue(ids, envId, userId);

		if (StringUtils.isNotEmpty(delValues)) {
			String displayName = configurationElement.getDisplay_name();
			// A non-empty display-name key takes precedence over the display name in the audit
			// text.
			if (StringUtils.isNotEmpty(configurationElement.getDisplay_name_key())) {
				displayName = configurationElement.getDisplay_name_key();
			}
			// Packs the name and parent path as "name-##-path". auditElementValue splits that
			// string back into two parts for the DELETE description, because it receives a null
			// value here.
			String elementPath = displayName + "-##-";
			elementPath = elementPath + this.getParentPath(configurationElement);
			auditElementValue(null, DELETE, delValues, elementPath);
		}
	}

	/**
	 * Same as the three-argument deleteValues but calls the DAO delete without an environment or
	 * user filter.
	 */
	public void deleteValues(ConfigurationElement configurationElement) throws ConfigurationElementException, AMSCheckedException {

		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.deleteValues(" + configurationElement.getInternal_name() + ")...");

		long id = configurationElement.getId();
		ConfigurationElement ce = configurationDao.getConfigurationElement(id);

		if (ce == null) {
			throw ConfigurationElementException.notFound("ID", String.valueOf(id));
		}
		StringBuffer oldValue = new StringBuffer();

		if (ce instanceof Property) {
			Set<ConfigurationValue> values = configurationElement.getValues();
			for (ConfigurationValue value : values) {
				if (value.getConfigurationElement() instanceof NumericProperty) {
					oldValue.append(String.valueOf(value.getNumeric_value())).append("-^^-");
				} else if (value.getConfigurationElement() instanceof TimeProperty) {
					oldValue.append(String.valueOf(value.getDate_value())).append("-^^-");
				} else if (value.getConfigurationElement() instanceof MultivalueProperty) {
					oldValue.append(value.getString_value()).append("-^^-");
				}
			}
		}
		String delValues = "";
		if (oldValue.length() != 0) {
			delValues = oldValue.substring(0, oldValue.length() - 1);
		}
		List<Long> ids = new ArrayList<Long>(1);
		ids.add(new Long(id));

		//
		// remove from list of element values
		//
		configurationDao.deleteConfigurationValue(ids);

		if (StringUtils.isNotEmpty(delValues)) {
			String displayName = configurationElement.getDisplay_name();
			if (StringUtils.isNotEmpty(configurationElement.getDisplay_name_key())) {
				displayName = configurationElement.getDisplay_name_key();
			}
			String elementPath = displayName + "-##-";
			elementPath = elementPath + this.getParentPath(configurationElement);
			auditElementValue(null, DELETE, delValues, elementPath);
		}

	}

	/**
	 * Retrieve the ConfigurationElement hierarchy at the given path with the
	 * values of the given user, personalized for that user.
	 */
	public ConfigurationElement getElementForUserByPath(Long userId, String path) throws AMSCheckedException {

		// userId.longValue runs before any check, so a null userId throws NullPointerException.
		ConfigurationElement configurationElement;
		configurationElement = configurationDao.getConfigurationElementHierarchyByPath(path, userId.longValue(), Integer.MAX_VALUE);

		// The environment is fixed at the default, so personalization is skipped only for the
		// default user.
		long envId = DEFAULT_ENV_ID;

		if (null != configurationElement && !isDefault(envId, userId)) {
			personalize(configurationElement, envId, userId);
		}

		return configurationElement;
	}

	/**
	 * Resolves the parent by path and throws badName when the path does not exist. Ordering,
	 * checks and persistence are left to insertElement.
	 */
	public void insert(String path, Integer parentOrder, ConfigurationElement child) throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.insert(" + path + ", " + parentOrder + ", " + child + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement parent = configurationDao.getConfigurationElementByPath(path);
		if (null == parent) {
			throw ConfigurationElementException.badName(path);
		}
		insertElement(parent.getId(), parentOrder, child);
		if (logger.isTraceEnabled())
			logger.trace("-----insert(" + path + ", " + parentOrder + ", " + child + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	public void insert(long parentId, Integer parentOrder, ConfigurationElement child) throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.insert(" + parentId + ", " + parentOrder + ", " + child + ")...");
			startTime = System.currentTimeMillis();
		}
		insertElement(parentId, parentOrder, child);
		if (logger.isTraceEnabled())
			logger.trace("-----insert(" + parentId + ", " + parentOrder + ", " + child + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Adds child under the parent with the given id at position parentOrder, which counts from 1.
	 * A null order appends. Other values are clamped to 1..siblings+1; with three siblings, 0
	 * becomes 1, 10 becomes 4 and null becomes 4. It rejects a same-name sibling, ignoring case,
	 * then validates, then moves later siblings up one place, and finally persists and audits ADD.
	 */
	public void insertElement(long parentId, Integer parentOrder, ConfigurationElement child) throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.insertElement(" + parentId + ", " + parentOrder + ", " + child + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement parent = configurationDao.getConfigurationElement(parentId);
		if (null == parent) {
			logger.error("parent is not found in ConfigurationManager.insertElement(): parentID= " + parentId);
			throw ConfigurationElementException.notFound("ID", String.valueOf(parentId));
		}

		// The sibling list comes from the parent for this child. The shifting loop below assumes
		// the list is sorted by ascending parent_order.
		java.util.List<ConfigurationElement> siblings = parent.getChildList(child);
		int myspot;

		if (null == parentOrder)
			myspot = siblings.size() + 1;
		else {
			myspot = parentOrder.intValue();
			if (myspot <= 0)
				myspot = 1;
			else if (myspot > (siblings.size() + 1))
				myspot = siblings.size() + 1;
		}

		child.setParent_order(myspot);

		// The parent is set before validation because validation and the later audit path rely on
		// it.
		child.setParent(parent);

		// The duplicate check ignores case, so "Port" clashes with "port". The exception names the
		// path of the existing sibling.
		for (int scan = siblings.size() - 1; scan >= 0; scan--) {
			ConfigurationElement sibling = siblings.get(scan);
			if (child.getInternal_name().equalsIgnoreCase(sibling.getInternal_name())) {
				throw ConfigurationElementException.duplicatePath(getPathName(sibling));
			}
		}

		//
		// Run validation only once the child element has a parent set on it
		//
		validate(child);

		// Walks from the end and increments every order at or above myspot, stopping at the first
		// smaller one. With orders 1,2,3 and myspot 2, 3 becomes 4 and 2 becomes 3, then 1 stops
		// the walk.
		for (int scan = siblings.size() - 1; scan >= 0; scan--) {
			ConfigurationElement sibling = siblings.get(scan);
			int spot = sibling.getParent_order();
			if (spot < myspot)
				break;

			sibling.setParent_order(spot + 1);
		}

		parent.getChildren().add(child);
		// Only the child is passed to addConfigurationElement. The siblings' new orders are
		// changed on the loaded objects.
		configurationDao.addConfigurationElement(child);

		auditElement(child, ADD, null, null);
		if (logger.isTraceEnabled())
			logger.trace("-----insertElement(" + parentId + ", " + parentOrder + ", " + child + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Delegates to replaceElement with timing wrapped around it.
	 */
	public void replace(Integer parentId, Integer parentOrder, ConfigurationElement child) throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.replace(" + parentId + ", " + parentOrder + ", " + child + ")...");
			startTime = System.currentTimeMillis();
		}
		replaceElement(parentId, parentOrder, child);
		if (logger.isTraceEnabled())
			logger.trace("-----replace(" + parentId + ", " + parentOrder + ", " + child + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Puts child in place of the same-named sibling, ignoring case, or adds it when no such
	 * sibling exists. A null parentOrder always appends. A non-null order is replaced by the old
	 * element's order when one exists, and then clamped to 1..siblings+1. The old element is
	 * deleted, the later siblings are moved up, and the change is persisted by editing the parent,
	 * which is audited as REPLACE.
	 */
	public void replaceElement(Integer parentId, Integer parentOrder, ConfigurationElement child) throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.replaceElement(" + parentId + ", " + parentOrder + ", " + child + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement parent = configurationDao.getConfigurationElement(parentId.longValue());
		if (null == parent) {
			logger.error("parent is not found in ConfigurationManager.replaceElement(): parentID= " + parentId);
			throw ConfigurationElementException.notFound("ID", parentId.toString());
		}

		java.util.List<ConfigurationElement> siblings = parent.getChildList(child);
		ConfigurationElement oldElement = null;
		// Each sibling that does not match resets oldElement to null, so the loop ends with the
		// match or with null.
		for (int scan = 0; scan < siblings.size(); scan++) {
			oldElement = siblings.get(scan);
			if (child.getInternal_name().equalsIgnoreCase(oldElement.getInternal_name())) {
				break;
			} else {
				oldElement = null;
			}
		}

		int myspot;

		if (null == parentOrder)
			myspot = siblings.size() + 1;
		else {
			myspot = parentOrder.intValue();
			// With a non-null order, the old sibling's position wins over the value the caller
			// supplied, so a replacement keeps its slot.
			if (null != oldElement)
				myspot = oldElement.getParent_order();
			if (myspot <= 0)
				myspot = 1;
			else if (myspot > (siblings.size() + 1))
				myspot = siblings.size() + 1;
		}

		child.setParent_order(myspot);

		child.setParent(parent);

		//
		// Run validation only once the child element has a parent set on it
		//
		validate(child);

		// After the old element is deleted the sibling list is read again, so the renumbering loop
		// works on the list as it stands after the delete.
		if (null != oldElement) {
			configurationDao.deleteConfigurationElement(oldElement);
			siblings = parent.getChildList(child);
		}

		for (int scan = siblings.size() - 1; scan >= 0; scan--) {
			ConfigurationElement sibling = siblings.get(scan);
			int spot = sibling.getParent_order();
			if (spot < myspot)
				break;

			sibling.setParent_order(spot + 1);
		}

		parent.getChildren().add(child);

		// The parent is saved rather than the child, and the audit entry is about the parent
		// element.
		configurationDao.editConfigurationElement(parent);
		auditElement(parent, REPLACE, null, null);
		if (logger.isTraceEnabled())
			logger.trace("-----replaceElement(" + parentId + ", " + parentOrder + ", " + child + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Collects problems from uniqueNames and validator into one list. Nothing happens when the
	 * list is empty. A single exception that already carries the failed-validation code is
	 * rethrown unchanged. Any other single exception, or several of them, is wrapped in a new
	 * notValidated exception for testing.
	 */
	public void validate(ConfigurationElement testing) throws ConfigurationElementException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.validate(" + testing + ")...");
		LinkedList exceptions = new LinkedList();

		// Check for duplicate names of siblings

		uniqueNames(testing, exceptions);

		// Check the appropriateness (validity) of the various properties

		validator(testing, exceptions);

		if (!exceptions.isEmpty()) {
			// Comparing ordinals matches the same enum constant, so this is an identity test on
			// the error code.
			if ((exceptions.size() == 1) && (exceptions.getFirst() instanceof ConfigurationElementException)
					&& ((ConfigurationElementException) exceptions.getFirst()).getErrorCodeEnum().ordinal() == FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION.ordinal())
				throw (ConfigurationElementException) exceptions.getFirst();
			else
				throw ConfigurationElementException.notValidated(testing, exceptions);
		}

	}

	/**
	 * Swallows every exception, including the NullPointerException from a null id, and returns
	 * null instead.
	 */
	public ConfigurationElement getElementById(Integer id) {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.getElementById(" + id + ")...");
		ConfigurationElement ce = null;
		try {
			ce = configurationDao.getConfigurationElement(id.longValue());
		} catch (Exception e) {
			ce = null;
		}
		return ce;
	}

	/**
	 * Same as the by-path user variant but looked up by id. Any non-default user gets full
	 * personalize, even when the result is a single Property.
	 */
	public ConfigurationElement getElementHierarchy(long id, long userId, int nLevels) throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getElementHierarchy(" + id + ", " + userId + ", " + nLevels + ")...");
			startTime = System.currentTimeMillis();
		}
		ConfigurationElement configurationElement = configurationDao.getConfigurationElementHierarchy(id, userId, nLevels);
		long envId = DEFAULT_ENV_ID;
		if (null != configurationElement && !isDefault(envId, userId)) {
			personalize(configurationElement, envId, userId);
		}
		if (logger.isTraceEnabled())
			logger.trace("-----getElementHierarchy(" + id + ", " + userId + ", " + nLevels + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return configurationElement;
	}

	/**
	 * Works depth-first: children are handled before the element itself. For a preference
	 * Property, only the values for this user and environment are kept, as clones. If there are
	 * none, the values of DEFAULT_USER_ID are used instead. Display names of the property and
	 * everything below it are then localized for the current user. Other elements are changed only
	 * through their children.
	 */
	private void personalize(ConfigurationElement element, long envId, long userId) throws AMSCheckedException {
		if (logger.isTraceEnabled())
			logger.trace("Entering personalize(" + element.getInternal_name() + ", " + envId + ", " + userId + ")...");
		for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
			personalize((ConfigurationElement) i.next(), envId, userId);
		}
		if (element instanceof Property && ((Property) element).isPreference()) {
			Property property = (Property) element;
			// The values are copied into a new list before clearChildValues, so both filtering
			// loops read the full original set whatever clearing does to the element's own
			// collection.
			List<ConfigurationValue> allValues = new ArrayList<ConfigurationValue>(element.getValues());
			property.clearChildValues();
			for (ConfigurationValue value : allValues) {
				// Example: values for DEFAULT_USER_ID "a" and for user 42 "b", in the same
				// environment. User 42 keeps "b", while user 7 matches nothing and falls back to
				// "a".
				if (value.getUser_id().longValue() == userId && value.getEnvironment_id().intValue() == envId) {
					property.addChildValue((ConfigurationValue) value.clone());
				}
			}
			// fall back to the values shared by all users
			if (property.getValues().size() == 0) {
				for (ConfigurationValue value : allValues) {
					if (value.getUser_id().longValue() == DEFAULT_USER_ID && value.getEnvironment_id().intValue() == envId) {
						property.addChildValue((ConfigurationValue) value.clone());
					}
				}
			}
			recurseLocale(property, I18nUtility.getLanguageLocaleForCurrentUser());
			return;
		}
	}
	
	/**
	 * @param element
	 * @param envId
	 * @param userId
	 * @return This method personalize environment values
	 * @throws AMSCheckedException
	 */
	private ConfigurationElement personalizeValues(ConfigurationElement element, Integer envId, Long userId) throws AMSCheckedException {
		
		// Also depth-first, but preference values are kept without cloning and with no fallback. A
		// property with no values for this user and environment ends up with none. Collecting into
		// a HashSet drops any ordering of the values.
		for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
			personalizeValues((ConfigurationElement) i.next(), envId, userId);
		}
		
		if (element instanceof Property && ((Property) element).isPreference()) {
			Property property = (Property) element;
				
				Collection<ConfigurationValue> allValues = element.getValues();
				Set<ConfigurationValue> values = new HashSet<ConfigurationValue>();
					for(ConfigurationValue v : allValues){
						if (v.getUser_id().longValue() == userId.longValue() && v.getEnvironment_id().intValue() == envId.intValue()){
							values.add(v);
						}		
				}
					if(values != null){
				property.clearChildValues();
				for (Iterator i = values.iterator(); i.hasNext();) {	
					property.addChildValue((ConfigurationValue)i.next());
					}
				}	
			}
		return element;
	}

	/**
	 * Finds a direct child of the element at path by name, ignoring case. It must be a
	 * StringProperty, otherwise notFound is thrown. The new string is saved, and the stored and
	 * in-memory values are then compared through getOldNewValue. An EDIT is audited when they
	 * differ, ignoring case.
	 */
	public void changeStringProperty(String path, String propertyName, String propertyValue) throws ConfigurationElementException, AMSCheckedException, ClassNotFoundException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.changeConfigProperty(" + path + ", " + propertyName + ", " + propertyValue + ")...");
		ConfigurationElement ceProp = null;
		ConfigurationElement element = configurationDao.getConfigurationElementByPath(path);
		if (element != null) {
			for (ConfigurationElement ce : element.getChildren()) {
				if (ce.getInternal_name().equalsIgnoreCase(propertyName)) {
					ceProp = ce;
					break;
				}
			}
			if (ceProp != null && ceProp instanceof StringProperty) {
				((StringProperty) ceProp).setString_value(propertyValue);
				configurationDao.editConfigurationElement(ceProp);
				String value = getOldNewValue(ceProp);
				if (!value.equalsIgnoreCase("-@@-")) {
					// getOldNewValue joins the two sides with "-@@-", so "5-@@-10" splits into old
					// "5" and new "10".
					String oldVal = value.split("-@@-")[0];
					String newVal = value.split("-@@-")[1];
					if (!oldVal.equalsIgnoreCase(newVal)) {
						auditElement(ceProp, EDIT, oldVal, newVal);
					}
				}
			} else {
				throw ConfigurationElementException.notFound("ConfigPath:", path);
			}
		} else {
			throw ConfigurationElementException.notFound("ConfigPath", path);
		}

	}

	/**
	 * Parses an application XML file and requires its top element to be an Application. With a
	 * non-empty newApplicationName, the element is renamed and looked up as root|name. Otherwise
	 * it is looked up by its bare internal name. An existing application is refused unless force
	 * is true, in which case it is deleted and inserted again at the end of the root's children. A
	 * new application is appended under the root.
	 */
	public void registerApplication(String newApplicationName, String pathToApplicationXmlFile, boolean force) throws FileNotFoundException, ConfigurationElementException, AMSCheckedException,
			ConfigurationException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.registerApplication(" + newApplicationName + ", " + pathToApplicationXmlFile + ", " + force + ")...");
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(pathToApplicationXmlFile));
		ConfigurationElement.setXMLLink(XMLLink.class);
		ConfigurationElement appElement = ConfigurationElement.getXMLLink().fromXML(stream);
		if (logger.isDebugEnabled())
			logger.debug("ce: " + appElement);
		ConfigurationElement existingAppElement = null;

		String applicationName = "";

		if (!(appElement instanceof Application)) {
			logger.error("Application tag is not found");
			throw ConfigurationElementException.notFound("TYPE", "Application");
		} else {
			try {
				if ((newApplicationName != null) && (!newApplicationName.equals(""))) {
					appElement.setInternalName(newApplicationName);
					applicationName = newApplicationName;
					existingAppElement = getElementByPath("Affinium|" + newApplicationName);
				} else {
					applicationName = appElement.getInternal_name();
					existingAppElement = getElementByPath(applicationName);
				}
				if (null != existingAppElement) {
					if (force == false) {
						logger.error("Application " + applicationName + " is already registered.");
						throw new ConfigurationException("Application " + applicationName + " is already registered.");
					} else {
						ConfigurationElement ce = configurationDao.getConfigurationElementByPath("Affinium|" + applicationName);
						configurationDao.deleteConfigurationElement(ce);
						ConfigurationElement parent = configurationDao.getConfigurationElementByPath("Affinium");
						if (null == parent) {
							throw ConfigurationElementException.badName("Affinium");
						}
						insertElement(parent.getId(), Integer.MAX_VALUE, appElement);
					}
				} else {
					insert("Affinium", Integer.valueOf(Integer.MAX_VALUE), appElement);
				}
			} catch (Exception e) {
				logger.error("Couldn't register the application, cause: " + e.getMessage());
				throw new ConfigurationException("Couldn't register the application, cause: " + e.getMessage());
			}

		}

	}

	/**
	 * Requires a non-empty name, an element at root|name, and an element of type Application.
	 * delete(...) then removes it and audits the deletion. Failures inside the try are rewrapped
	 * with an unregister prefix, so those messages are nested.
	 */
	public void unregisterApplication(String applicationName) throws ConfigurationException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.unregisterApplication(" + applicationName + ")...");

		if ((applicationName == null) || (applicationName.equals(""))) {
			logger.error("Application name is empty or null");
			throw new ConfigurationException("Application name is empty or null");
		} else {
			try {
				ConfigurationElement existingAppElement = getElementByPath("Affinium|" + applicationName);
				if (null == existingAppElement) {
					logger.error("Application " + applicationName + " does not exist.");
					throw new ConfigurationException("Application " + applicationName + " does not exist.");
				} else {
					if (!(existingAppElement instanceof Application)) {
						logger.error("Specified application name " + applicationName + " does not correspond to Application configuration element");
						throw new ConfigurationException("Specified application name " + applicationName + " does not correspond to Application configuration element");
					} else {
						delete(existingAppElement);
					}
				}
			} catch (Exception e) {
				logger.error("Couldn't unregister the application, cause: " + e.getMessage());
				throw new ConfigurationException("Couldn't unregister the application, cause: " + e.getMessage());
			}
		}
	}

	/**
	 * Any element found at root|name counts as registered. The type is not checked here, unlike
	 * unregisterApplication.
	 */
	public boolean isApplicationRegistered(String applicationName) throws ConfigurationException, AMSCheckedException, ClassNotFoundException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.isApplicationRegistered(" + applicationName + ")...");
			startTime = System.currentTimeMillis();
		}
		boolean applicationRegistered = false;
		if ((applicationName == null) || (applicationName.equals(""))) {
			throw new ConfigurationException("Application name is empty or null");
		} else {
			ConfigurationElement existingAppElement = getElementByPath("Affinium|" + applicationName);
			if (null == existingAppElement) {
				applicationRegistered = false;
			} else {
				applicationRegistered = true;
			}
			if (logger.isTraceEnabled())
				logger.trace("-----isApplicationRegistered(" + applicationName + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
			return applicationRegistered;
		}
	}

	public void setPreferences(ConfigurationElement updated, Long userId) throws AMSCheckedException {
	}

	/**
	 * Stores one string preference for a user. Only a preference StringProperty is accepted; any
	 * other type gives BAD_ELEMENT_TYPE, and null gives NOT_FOUND. The value is looked up with
	 * order 0 and environment 0. An existing value is changed in place; otherwise a new value with
	 * this user id is attached to the property and added through the DAO.
	 */
	public void setPreference(Property property, String value, long userId) throws ConfigurationElementException, AMSCheckedException {
		if (logger.isTraceEnabled())
			logger.trace("Entering setPreference(" + property + "," + value + "," + userId + ")...");
		if (property == null) {
			throw (new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_NOT_FOUND));
		}
		if (property.isPreference() && property instanceof StringProperty) {
			ConfigurationValue v = configurationDao.getConfigurationValueById(property.getId(), 0, userId, 0);
			if (v != null) {
				// Just modify it then if it exists
				v.setString_value(value);
			} else {
				ConfigurationValue stringValue = new ConfigurationValue();
				stringValue.setString_value(value);
				stringValue.setUser_id(userId);
				stringValue.setConfigurationElement(property);
				property.addChildValue(stringValue);
				configurationDao.addConfigurationValue(stringValue);
			}
			return;
		}
		throw (new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_BAD_ELEMENT_TYPE));
	}

	/**
	 * Copies each child value of the property into the stored values for userId, matched by
	 * parent_order with environment 0. The child values are read before the property is evicted
	 * from the DAO. Matches get their string and selection changed; missing ones are added as
	 * clones, keeping whatever user id the caller set on them. Only preference multivalue or
	 * string properties are accepted.
	 */
	public void setPreferences(Property updatedProperty, long userId) throws ConfigurationElementException, AMSCheckedException {
		if (logger.isTraceEnabled())
			logger.trace("Entering setPreferences(" + updatedProperty + "," + userId + ")...");
		if (updatedProperty == null) {
			throw (new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_NOT_FOUND));
		}
		if (updatedProperty.isPreference() && (updatedProperty instanceof MultivalueProperty || updatedProperty instanceof StringProperty)) {
			List<ConfigurationValue> values = updatedProperty.getChildValues();
			configurationDao.evictConfigurationElement(updatedProperty);
			for (ConfigurationValue cv : values) {
				ConfigurationValue v = configurationDao.getConfigurationValueById(updatedProperty.getId(), cv.getParent_order(), userId, 0);
				if (v != null) {
					// Just modify it then
					v.setString_value(cv.getString_value());
					v.setSelected(cv.isSelected());

				} else {
					ConfigurationValue newValue = (ConfigurationValue) cv.clone();
					configurationDao.addConfigurationValue(newValue);
				}
			}
			return;
		}
		throw (new ConfigurationElementException(FrameworkErrorCodeEnum.CONFIGURATION_BAD_ELEMENT_TYPE));
	}

	public Map getElements(String pathName, Collection userIds) throws AMSCheckedException {
		return null;
	}

	/**
	 * Resolves a locale for each requested user from the region-setting property, loaded with
	 * NO_USER_CHECK_ID so the values of every user come back. The default is the first selected
	 * value of DEFAULT_USER_ID, or "en_US" when there is none. Text after the first '.' is the
	 * locale code, so "x.fr_FR" gives "fr_FR", and a value without '.' is used whole. For each
	 * user the last selected value wins, and the result keeps the order of userIds.
	 */
	public Map<Long, Locale> getLocales(Collection<Long> userIds) throws AMSCheckedException {
		if (logger.isTraceEnabled())
			logger.trace("Entering getLocales(" + userIds + ")...");
		// No user check: the values of all users are kept.
		MultivalueProperty regionSettings = (MultivalueProperty) configurationDao.getConfigurationElementByPath("Affinium|suite|regionSetting", NO_USER_CHECK_ID);
		if (null != regionSettings) {
			Map<Long, Locale> resultMap = new LinkedHashMap<Long, Locale>(userIds.size());
			Set<ConfigurationValue> localeValues = regionSettings.getValues();
			Locale defaultLocale = I18nUtility.getLocale("en_US");
			for (ConfigurationValue value : localeValues) {
				if (value.isSelected() && (value.getUser_id().longValue() == DEFAULT_USER_ID)) {
					String localeString = value.getString_value();
					localeString = localeString.substring(localeString.indexOf('.') + 1);
					defaultLocale = I18nUtility.getLocale(localeString);
					break;
				}
			}
			for (Long userId : userIds) {
				Locale locale = defaultLocale;
				for (ConfigurationValue value : localeValues) {
					if (value.isSelected() && (value.getUser_id().longValue() == userId.longValue())) {
						String localeString = value.getString_value();
						localeString = localeString.substring(localeString.indexOf('.') + 1);
						locale = I18nUtility.getLocale(localeString);
					}
				}
				resultMap.put(userId, locale);
			}
			return resultMap;
		} else {
			// When the property is missing, the method returns the shared immutable empty map, so
			// callers must not add to the result.
			return Collections.EMPTY_MAP;
		}
	}

	/**
	 * Looks up an application's home directory through the bootstrap configuration. A lookup
	 * failure is logged and leaves null. When the path names an existing directory, it is also
	 * published as a system property under the name the bootstrap class builds. An empty
	 * application name returns null without a lookup.
	 */
	public String getApplicationHome(String applicationName) {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getApplicationHome(" + applicationName + ")...");
			startTime = System.currentTimeMillis();
		}
		String homePath = null;

		if (!StringUtil.isEmpty(applicationName)) {
			try {
				homePath = BootstrapConfiguration.getInstance().lookupApplicationHome(applicationName);
			} catch (NamingException nException) {
				logger.error("Couldn't find " + applicationName + " home bootstrap config property: " + nException);
			}
			if (!StringUtil.isEmpty(homePath)) {
				File homeDir = new File(homePath);
				if (homeDir.isDirectory()) {
					System.setProperty(BootstrapConfiguration.makeApplicationHomePropertyName(applicationName), homePath);
				}

			}
		}
		if (logger.isTraceEnabled())
			logger.trace("-----getApplicationHome(" + applicationName + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return homePath;
	}

	/**
	 * Returns the suite home from the bootstrap configuration, or null after logging a lookup
	 * failure.
	 */
	public String getSuiteHome() {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.getSuiteHome()...");
		String homePath = null;

		try {
			homePath = BootstrapConfiguration.getInstance().lookupAffiniumHome();
		} catch (NamingException nException) {
			logger.error("Couldn't find suite home (Affinium_Home) bootstrap config property: " + nException);
		}

		return homePath;
	}

	/**
	 * Same pattern for the platform home: null is returned when the lookup fails.
	 */
	public String getPlatformHome() {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.getPlatformHome()...");
		String homePath = null;

		try {
			homePath = BootstrapConfiguration.getInstance().getPlatformHome();
		} catch (NamingException nException) {
			logger.error("Couldn't find platform home bootstrap config property: " + nException);
		}

		return homePath;
	}

	/**
	 * Loads the tree three levels deep from the root and collects each application's "navigation"
	 * category when it has at least one property. Missing seedName, type and displayName
	 * properties are filled with the application name on the loaded objects only, because this
	 * method makes no DAO write. A null root throws NullPointerException at getChildApplications.
	 */
	public List<ICategory> getInstalledApplications() throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getInstalledApplications()...");
			startTime = System.currentTimeMillis();
		}
		List<ICategory> installedAppCategoryList = new ArrayList<ICategory>();

		int nLevels = 3;
		Suite suite = (Suite) configurationDao.getConfigurationElementHierarchyByPath("Affinium", nLevels);

		for (Iterator scan = suite.getChildApplications().iterator(); scan.hasNext();) {
			Application app = (Application) scan.next();
			if (logger.isDebugEnabled())
				logger.debug("Looking up " + app.getInternal_name());
			ICategory applicationNavigationCategory = app.getChildCategory("navigation");
			if (null != applicationNavigationCategory) {
				List properties = applicationNavigationCategory.getChildProperties();
				if ((null != properties) && (properties.size() != 0)) {
					if (applicationNavigationCategory.getStringProperty("seedName") == null) {
						applicationNavigationCategory.addProperty(new StringProperty("seedName", app.getName()));
					}
					if (applicationNavigationCategory.getStringProperty("type") == null) {
						applicationNavigationCategory.addProperty(new StringProperty("type", app.getName()));
					}
					if (applicationNavigationCategory.getStringProperty("displayName") == null) {
						applicationNavigationCategory.addProperty(new StringProperty("displayName", app.getName()));
					}
					installedAppCategoryList.add(applicationNavigationCategory);
				}
			}
		}

		if (logger.isTraceEnabled())
			logger.trace("-----getInstalledApplications(): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return installedAppCategoryList;
	}

	/**
	 * Same result as getInstalledApplications, but each application's navigation category is
	 * loaded by its own path one level deep. Each result is wrapped with its seedName property,
	 * which the defaulting step guarantees is present.
	 */
	public List<InstalledApplication> getInstalledApplicationsList() throws ConfigurationElementException, AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getInstalledApplicationsList()...");
			startTime = System.currentTimeMillis();
		}
		List<InstalledApplication> installedApplicationsList = new ArrayList<InstalledApplication>();
		ConfigurationElement suite = configurationDao.getConfigurationElementByPath("Affinium");
		Set<ConfigurationElement> children = suite.getChildren();
		List<ConfigurationElement> applications = new ArrayList<ConfigurationElement>();
		for (ConfigurationElement ce : children) {
			if (ce instanceof Application) {
				applications.add(ce);
			}
		}
		for (Iterator scan = applications.iterator(); scan.hasNext();) {
			int nLevels = 1;
			Application app = (Application) scan.next();
			if (logger.isDebugEnabled()) {
				logger.debug("Looking up " + app.getInternal_name());
			}

			// The path starts from app.getName() and not from the root path, so its result depends
			// on what getName returns for an application.
			ICategory applicationNavigationCategory = (ICategory) configurationDao.getConfigurationElementHierarchyByPath(app.getName() + "|"
					+ "navigation", nLevels);

			if (null != applicationNavigationCategory) {
				List properties = applicationNavigationCategory.getChildProperties();
				if ((null != properties) && (properties.size() != 0)) {
					if (applicationNavigationCategory.getStringProperty("seedName") == null) {
						applicationNavigationCategory.addProperty(new StringProperty("seedName", app.getName()));
					}
					if (applicationNavigationCategory.getStringProperty("type") == null) {
						applicationNavigationCategory.addProperty(new StringProperty("type", app.getName()));
					}
					if (applicationNavigationCategory.getStringProperty("displayName") == null) {
						applicationNavigationCategory.addProperty(new StringProperty("displayName", app.getName()));
					}
					installedApplicationsList.add(new InstalledApplication(applicationNavigationCategory.getStringProperty("seedName"),
							applicationNavigationCategory));
				}
			}
		}

		if (logger.isTraceEnabled())
			logger.trace("-----getInstalledApplicationsList(): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return installedApplicationsList;
	}

	/**
	 * Returns a map containing the logout url's of the installed
	 * applications
	 */
	public Map<String, String> getInstalledApplicationsLogoutURLMap() throws AMSCheckedException {
		// Builds a map from application name to a logout URL, made by joining the navigation
		// serverURL and logoutURL strings. An application without logoutURL is skipped, and one
		// with an empty serverURL is logged. When the assistant integration is enabled for the
		// authenticated user, an extra entry is added under a fixed key.
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getInstalledApplicationsLogoutURLMap()...");
			startTime = System.currentTimeMillis();
		}
		Map<String, String> logoutUrls = new HashMap<String, String>();
		Suite suite = (Suite) configurationDao.getConfigurationElementByPath("Affinium");
		Set<ConfigurationElement> children = suite.getChildren();
		List<ConfigurationElement> applications = new ArrayList<ConfigurationElement>();
		for (ConfigurationElement ce : children) {
			if (ce instanceof Application) {
				applications.add(ce);
			}
		}
		for (ConfigurationElement app : applications) {
			String appName = app.getName();

			// get the Logout URL for the application
			StringProperty logoutUrlProp = (StringProperty) configurationDao.getConfigurationElementByPath(appName + "|" + "navigation" + "|"
					+ "logoutURL");
			if (null != logoutUrlProp) {
				// get the serverURL for the application
				StringProperty serverUrlProp = (StringProperty) configurationDao.getConfigurationElementByPath(appName + "|" + "navigation" + "|"
						+ "serverURL");
				if ((null != serverUrlProp) && (serverUrlProp.getValue().length() > 0)) {
					String logoutUrl = serverUrlProp.getValue() + logoutUrlProp.getValue();
					logoutUrls.put(appName, logoutUrl);
				} else {
					// log error if server URL is blank or null
					logger.error("Server URL for the application " + appName + " is null or empty");
				}
			}
		}
		AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();

		try {
			if (ConfigHelper.getInstance().isIntegrationEnabled(user)) {
				String serviceURL = ConfigHelper.getInstance().getWatsonAssistantServiceURL(user);
				// Keeps the service URL up to the first "/static" and appends a fixed logout
				// suffix. A URL without "/static" makes substring throw, which the catch below
				// logs at info level.
				String EBALogoutURL = serviceURL.substring(0, serviceURL.indexOf("/static")) + "/unica/logout";
				logoutUrls.put("EBA", EBALogoutURL);
			} else {
				logger.info("EBA integration is not enabled");
			}

		} catch (Exception e) {
			logger.info("Cannot get the logout URL for EBA. Affinium User not found in session. " + e.getMessage());
		}

		if (logger.isTraceEnabled())
			logger.trace("-----getInstalledApplicationsLogoutURLMap(): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return logoutUrls;
	}

	/**
	 * Reads root|product|navigation|serverURL. The empty string is returned when the property is
	 * missing or when the lookup or cast throws.
	 */
	public String getProductBaseURL(String product) {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.getProductBaseURL(" + product + ")...");
			startTime = System.currentTimeMillis();
		}
		String path = "Affinium|" + product;
		String pathTail = "|navigation|serverURL";
		path = path + pathTail;

		String baseURL = "";

		try {
			StringProperty baseURLProperty = (StringProperty) configurationDao.getConfigurationElementByPath(path);
			if (baseURLProperty != null) {
				baseURL = baseURLProperty.getValue();
			}
		} catch (Exception e) {
			logger.error("Exception getting base URL for " + product, e);
		}
		if (logger.isDebugEnabled())
			logger.debug("baseURL: " + baseURL);
		if (logger.isTraceEnabled())
			logger.trace("-----getProductBaseURL(" + product + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
		return baseURL;
	}

	/**
	 * Replaces display_name with the localized name throughout the subtree, changing the elements
	 * in place.
	 */
	protected static void recurseLocale(ConfigurationElement element, Locale locale) {
		element.setDisplay_name(element.getLocalizedDisplayName(locale));
		Iterator<ConfigurationElement> kids = element.getChildren().iterator();
		while (kids.hasNext()) {
			ConfigurationElement child = kids.next();
			recurseLocale(child, locale);
		}
	}

	/**
	 * Starts resetOwner with a null owner, so ce derives its own owner and its children receive
	 * that value.
	 */
	public void resetElementOwner(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.resetElementOwner(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		this.resetOwner(ce, null);
		if (logger.isTraceEnabled())
			logger.trace("-----resetElementOwner(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Loads the whole tree, clears the owner on the root element and saves the root through the
	 * DAO.
	 */
	public void resetSuiteOwner() throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.resetSuiteOwner()...");
			startTime = System.currentTimeMillis();
		}
		Suite suite = (Suite) configurationDao.getConfigurationElementHierarchyByPath("Affinium", Integer.MAX_VALUE);
		suite.setOwner(null);
		configurationDao.editConfigurationElement(suite);
		if (logger.isTraceEnabled())
			logger.trace("-----resetSuiteOwner(): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * When owner is blank, an application or suite element uses its own internal name and any
	 * other element uses getElementOwner. Every child is then called with that derived owner, so
	 * an application "X" gives all its descendants "X". The element itself receives the owner
	 * argument it was given, not the derived one.
	 */
	private void resetOwner(ConfigurationElement ce, String owner) throws AMSCheckedException {
		String currentOwner = owner;
		if ((null == owner) || (owner.trim().length() == 0)) {
			if ((ce.getElement_type().intValue() == ElementData.APPLICATION_ELEMENT) || (ce.getElement_type().intValue() == ElementData.SUITE_ELEMENT))
				currentOwner = ce.getInternal_name();
			else
				currentOwner = getElementOwner(ce);
		}
		Set<ConfigurationElement> children = ce.getChildren();
		for (ConfigurationElement c : children) {
			resetOwner(c, currentOwner);
		}
		ce.setOwner2(owner);
	}

	/**
	 * Adds the element's own validate results, then checks for blank values unless allow_blank is
	 * set, and always recurses into child elements. Exactly MultivalueProperty needs one non-empty
	 * string value. Its subclasses need one selected value. NumericProperty needs a number and
	 * StringProperty needs a non-empty string. MultivalueProperty is tested before StringProperty,
	 * so that order decides which rule applies.
	 */
	protected void validator(ConfigurationElement testing, List<ConfigurationElementException> exceptions) {
		exceptions.addAll(testing.validate(this));
		// blanks are accepted when the element has allow_blank set
		if (testing.isAllow_blank()) {
			logger.debug("Do nothing when configuration element isAllow_blank() is TRUE...");
		} else if (testing instanceof MultivalueProperty) {
			// Special case for a MultivalueProperty and not an
			// subclass of that class....
			//
			if (testing.getClass() == MultivalueProperty.class) {
				Iterator i = testing.getChildValues().iterator();
				boolean blank = true;
				while (blank && i.hasNext()) {
					ConfigurationValue value = (ConfigurationValue) i.next();
					String stringValue = value.getString_value();
					if ((null != stringValue) && stringValue.length() != 0) {
						blank = false;
					}
				}
				if (blank) {
					exceptions.add(ConfigurationElementException.notValidated(testing, "blank is not allowed", "allow_blank"));
				}
			} else {
				Iterator scan = testing.getChildValues().iterator();
				boolean none = true;
				ConfigurationValue value = null;
				while (none && scan.hasNext()) {
					value = (ConfigurationValue) scan.next();
					none = !value.isSelected();
				}
				if (none) {
					exceptions.add(ConfigurationElementException.notValidated(testing, "(null)", "allow_blank"));
				}
			}
		} else if (testing instanceof NumericProperty) {
			if (((NumericProperty) testing).getNumeric_value() == null) {
				exceptions.add(ConfigurationElementException.notValidated(testing, "(null)", "allow_blank"));
			}
		} else if (testing instanceof StringProperty) {
			String tested = ((StringProperty) testing).getString_value();
			if ((null == tested) || tested.length() == 0) {
				exceptions.add(ConfigurationElementException.notValidated(testing, "blank is not allowed", "allow_blank"));
			}
		}
		Iterator<ConfigurationElement> scan = testing.getChildElements().iterator();
		while (scan.hasNext()) {
			ConfigurationElement kid = scan.next();
			validator(kid, exceptions);
		}
	}

	/**
	 * Adds an exception to the list for each duplicate internal_name found
	 * among the element's children or any of their children or ...
	 */

	protected void uniqueNames(ConfigurationElement testing, List exceptions) {
		// Works one parent at a time with a case-sensitive set, so "Port" and "port" pass here but
		// clash in insertElement. Each repeat adds an exception, so three children named "a"
		// produce two. The method recurses into every child.
		HashSet<String> names = new HashSet<String>();
		Iterator<ConfigurationElement> scan = testing.getChildElements().iterator();
		while (scan.hasNext()) {
			ConfigurationElement kid = scan.next();
			if (!names.add(kid.getInternal_name())) {
				try {
					exceptions.add(ConfigurationElementException.duplicatePath(kid.getInternal_name()));
				} catch (Exception cee) {
					// If building the duplicatePath exception throws instead, that thrown
					// exception is added to the list.
					logger.error("uniqueNames(): kid.getInternal_name(): " + kid.getInternal_name() + "; ConfigurationElementException: " + cee.getMessage());
					exceptions.add(cee);
				}
			}
			uniqueNames(kid, exceptions);
		}
	}

	/**
	 * Detaches the element through the DAO. refreshElement and evictElementById below delegate in
	 * the same way.
	 */
	public void evictElement(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.evictElement(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		configurationDao.evictConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----evictElement(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	public void refreshElement(ConfigurationElement ce) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.refreshElement(" + ce + ")...");
			startTime = System.currentTimeMillis();
		}
		configurationDao.refreshConfigurationElement(ce);
		if (logger.isTraceEnabled())
			logger.trace("-----refreshElement(" + ce + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	public void evictElementById(long id) throws AMSCheckedException {
		long startTime = 0;
		if (logger.isTraceEnabled())
		{
			logger.trace("Entering ConfigurationManager.evictElement(" + id + ")...");
			startTime = System.currentTimeMillis();
		}
			
		configurationDao.evictConfigurationElementById(id);
		
		if (logger.isTraceEnabled())
			logger.trace("-----evictElementById(" + id + "): elapsedTime = " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Find and return the owner for the specified ConfigurationElement. The
	 * candidate is the element's owner attribute, else the value of a child
	 * "product" StringProperty, else the application segment of the element's
	 * path. Returns the matching application name, or Affinium when none
	 * matches, and an empty string for an unsaved element or an empty path.
	 */

	public String getElementOwner(ConfigurationElement ce) throws AMSCheckedException {
		// An element with id 0 returns "" immediately. A non-blank owner attribute is used as the
		// candidate directly, which is why this if-branch is empty.
		if (ce.getId() == 0)
			return "";
		String owner = "Affinium";
		String path = "";
		boolean isOwnerFound = false;
		String ownerCandidate = ce.getOwner();
		if ((null != ownerCandidate) && ownerCandidate.trim().length() != 0) {
		} else {
			Set<ConfigurationElement> children = ce.getChildren();
			for (ConfigurationElement c : children) {
				if (c instanceof StringProperty) {
					if (c.getInternal_name().equalsIgnoreCase("product")) {
						ownerCandidate = ((StringProperty) c).getString_value();
						isOwnerFound = true;
						break;
					}
				}
			}
			if (!isOwnerFound) {
				// With no owner and no "product" child, the candidate is the second path segment,
				// or the only one. For example "root|Campaign|partitions" gives "Campaign".
				path = configurationDao.getPathToConfigurationElement(ce);
				if (path.length() > 0) {
					String[] pathArray = path.split("\\|");
					int index = 0;
					if (pathArray.length > 1) {
						index = 1;
					}
					ownerCandidate = pathArray[index];
				} else {
					return "";
				}
			}
		}
		// The candidate is matched against SuiteSecurityManager.APP_NAMES ignoring case, and the
		// spelling from that list is returned. No match leaves the default owner set above.
		for (String name : SuiteSecurityManager.APP_NAMES) {
			if (ownerCandidate.equalsIgnoreCase(name)) {
				owner = name;
				break;
			}
		}
		return owner;
	}

	/**
	 * Fetches the "transactionManager" bean from the stored context and casts it. The static
	 * appContext must already be set.
	 */
	public static HibernateTransactionManager getTransactionManager() {
		return (HibernateTransactionManager) appContext.getBean("transactionManager");
	}

	/**
	 * Method creates a map of elements which will be used for generating Audit
	 * Event on Admin Configuration
	 * 
	 * @param element
	 * @param editedElements
	 * @throws AMSCheckedException
	 */
	private void addElementsForAudit(ConfigurationElement element, Map<Long, Map<String, String>> editedElements) throws AMSCheckedException {
		// Category, Section and Application elements are recursed through their child elements.
		// Any other element, including a Suite, is treated as a leaf: its stored value is compared
		// with the in-memory one and its children are not visited. A pair is stored under the
		// element id only when old and new differ, ignoring case.
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.addElementsForAudit(" + element + "," + editedElements + ")...");
		if (element instanceof Category) {
			Category category = (Category) element;
			List<ConfigurationElement> childElements = category.getChildElements();
			for (ConfigurationElement childElement : childElements) {
				addElementsForAudit(childElement, editedElements);
			}
		} else if (element instanceof Section) {
			Section section = (Section) element;
			List<ConfigurationElement> childElements = section.getChildElements();
			for (ConfigurationElement childElement : childElements) {
				this.addElementsForAudit(childElement, editedElements);
			}
		} else if (element instanceof Application) {

			Application application = (Application) element;
			List<ConfigurationElement> childElements = application.getChildElements();
			for (ConfigurationElement childElement : childElements) {
				this.addElementsForAudit(childElement, editedElements);
			}
		} else {
			String value = getOldNewValue(element);
			if (!value.equalsIgnoreCase("-@@-")) {

				String oldVal = value.split("-@@-")[0];
				String newVal = value.split("-@@-")[1];
				if (!oldVal.equalsIgnoreCase(newVal)) {
					Map<String, String> valMap = new TreeMap<String, String>();
					valMap.put(oldVal, newVal);
					editedElements.put(element.getId(), valMap);
				}
			}
		}
	}

	/**
	 * Prefers the display-name key, then the display name, then the internal name. Only null is
	 * skipped, so an empty key is still used.
	 */
	private String getDisplayNameKeyForAuditing(ConfigurationElement element) {
		String displayNameKeyForAuditing = "";
		if (element.getDisplay_name_key() != null) {
			displayNameKeyForAuditing = element.getDisplay_name_key();
		} else if (element.getDisplay_name() != null) {
			displayNameKeyForAuditing = element.getDisplay_name();
		} else {
			displayNameKeyForAuditing = element.getInternal_name();
		}
		return displayNameKeyForAuditing;
	}

	/**
	 * 
	 * Audit an operation on a ConfigurationElement
	 * 
	 * @param element
	 * @param operation
	 * @param oldValue
	 * @param newValue
	 * @throws AMSCheckedException
	 */
	private void auditElement(ConfigurationElement element, String operation, String oldValue, String newValue) throws AMSCheckedException {
		// Builds and logs one audit event when auditing is on. The description is a key-like
		// prefix, then "-@@-", then arguments joined by "-##-". EDIT, for example, produces
		// prefix-@@-name-##-5-##-10-##-path. ADD, EDIT and REPLACE look up the parent path. DELETE
		// prints oldValue, which the delete methods fill with that path. An unrecognised operation
		// logs an ADD-named event with an empty description.
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.auditElement(" + element + "," + operation + "," + oldValue + "," + newValue + ")...");
		if (AuditUtil.isGlobalAuditingEnabled()
				&& !AMConfigDB.getInstance().isAuditEventDisabled("configChangeEvent")) {
			if (logger.isDebugEnabled()) {
				logger.debug("Configuration change event is enabled...");
			}
			String description = "";
			String elementPath = "";
			int eventType = 22;
			String eventName = "ConfigurationPropertyAdded";
			String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("configChangeEvent");
			String displayNameKeyForAuditing = getDisplayNameKeyForAuditing(element);
			if (ADD.equalsIgnoreCase(operation)) {
				elementPath = this.getParentPath(element);
				description = "audit.configurationAddDesc-@@-" + displayNameKeyForAuditing + "-##-" + elementPath;
			} else if (EDIT.equalsIgnoreCase(operation)) {
				eventName = "ConfigurationPropertyEdited";
				elementPath = this.getParentPath(element);
				description = "audit.configurationEditDesc-@@-" + displayNameKeyForAuditing + "-##-" + oldValue + "-##-"
						+ newValue + "-##-" + elementPath;
			} else if (DELETE.equalsIgnoreCase(operation)) {
				eventName = "ConfigurationPropertyDeleted";
				description = "audit.configurationRemovedDesc-@@-" + displayNameKeyForAuditing + "-##-" + oldValue;
			} else if (REPLACE.equalsIgnoreCase(operation)) {
				elementPath = this.getParentPath(element);
				eventName = "ConfigurationPropertyOverwritten";
				description = "audit.configurationReplacedDesc-@@-" + displayNameKeyForAuditing + "-##-" + elementPath;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Now auditing a configuration element");
			}
			String userName = "N/A";
			String remoteIpAddress = "N/A";
			// With no authentication in the security context, the user and host are "N/A".
			// Otherwise the principal must be an AffiniumUser and the details must be
			// WebAuthenticationDetails, or the casts throw.
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			if (authentication != null) {
				userName = ((AffiniumUser) authentication.getPrincipal()).getUserName();
				WebAuthenticationDetails details = (WebAuthenticationDetails) authentication.getDetails();
				remoteIpAddress = details.getRemoteAddress();
			}
			AuditEvent auditEvent = AuditEventManager.getInstance().makeAuditEvent(eventName);
			auditEvent.setRequest(AuditUtil.getRequest());
			auditEvent.setHostName(remoteIpAddress);
			auditEvent.setBrowser(AuditUtil.getBrowser());
			auditEvent.setUserName(userName);
			auditEvent.setSeverity(severity);
			auditEvent.setDescription(description);
			auditEvent.setType(eventType);
			auditEvent.setPartition(-2L);

			AuditEventManager.getInstance().logAuditEvent(auditEvent);
		}
	}

	/**
	 * 
	 * This method is used specifically to Audit the operation done on value and
	 * not on element.
	 * 
	 * For example:- Deleting Complex checked value of configuration property
	 * will audit the whole element display name along with description.
	 * 
	 * @param configValue
	 * @param operation
	 * @param oldValue
	 * @param newValue
	 * @throws AMSCheckedException
	 */

	private void auditElementValue(ConfigurationValue configValue, String operation, String oldValue, String newValue) throws AMSCheckedException {
		// Same event building as auditElement, but the description is about a value. configValue
		// may be null, as deleteValues passes it. The name and path are then null for ADD and
		// EDIT, while DELETE reads them from newValue. For example "Name-##-root|App" splits into
		// "Name" and "root|App".
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationManager.auditElement(" + configValue + "," + operation + "," + oldValue + "," + newValue + ")...");
		}
		if (AuditUtil.isGlobalAuditingEnabled()
				&& !AMConfigDB.getInstance().isAuditEventDisabled("configChangeEvent")) {
			if (logger.isDebugEnabled()) {
				logger.debug("Configuration change event name is enabled...");
			}
			String description = "";
			String elementPath = "";
			int eventType = 22;
			String eventName = "ConfigurationPropertyAdded";
			String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("configChangeEvent");
			ConfigurationElement configElement = null;
			String displayNameKeyForAuditing = null;
			if (null != configValue) {
				configElement = configValue.getConfigurationElement();
				displayNameKeyForAuditing = getDisplayNameKeyForAuditing(configElement);
			}
			if (ADD.equalsIgnoreCase(operation)) {
				elementPath = this.getParentPath(configElement);
				description = "audit.configValueAddDesc-@@-" + newValue + "-##-" + displayNameKeyForAuditing + "-##-"
						+ elementPath;
			} else if (EDIT.equalsIgnoreCase(operation)) {
				elementPath = this.getParentPath(configElement);
				eventName = "ConfigurationPropertyEdited";
				description = "audit.configValueEditDesc-@@-" + oldValue + "-##-" + newValue + "-##-"
						+ displayNameKeyForAuditing + "-##-" + elementPath;
			} else if (DELETE.equalsIgnoreCase(operation)) {
				eventName = "ConfigurationPropertyDeleted";
				description = "audit.configValueRemovedDesc-@@-" + oldValue + "-##-" + newValue.split("-##-")[0]
						+ "-##-" + newValue.split("-##-")[1];
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Now auditing a configuration element");
			}
			String userName = "N/A";
			String remoteIpAddress = "N/A";
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			if (authentication != null) {
				userName = ((AffiniumUser) authentication.getPrincipal()).getUserName();
				WebAuthenticationDetails details = (WebAuthenticationDetails) authentication.getDetails();
				remoteIpAddress = details.getRemoteAddress();
			}
			AuditEvent auditEvent = AuditEventManager.getInstance().makeAuditEvent(eventName);
			auditEvent.setRequest(AuditUtil.getRequest());
			auditEvent.setHostName(remoteIpAddress);
			auditEvent.setBrowser(AuditUtil.getBrowser());
			auditEvent.setUserName(userName);
			auditEvent.setSeverity(severity);
			auditEvent.setDescription(description);
			auditEvent.setType(eventType);
			auditEvent.setPartition(-2L);
			AuditEventManager.getInstance().logAuditEvent(auditEvent);
		}
	}

	/**
	 * Returns "old-@@-new". The old value is read from the DAO by id and the new value comes from
	 * the object passed in. A hidden element or a non-Property gives "null-@@-null" through string
	 * concatenation. For a checkbox whose values are both empty, the selection flag of its first
	 * child value gives "(enabled)" or "(disabled)". Any empty side becomes "(none)", so ""
	 * changed to "8080" gives "(none)-@@-8080".
	 */
	private String getOldNewValue(ConfigurationElement element) throws AMSCheckedException {
		if (logger.isTraceEnabled())
			logger.trace("Entering ConfigurationManager.getOldNewValue(" + element + ")...");
		String oldVal = null;
		String newVal = null;
		if (!element.isHidden()) {
			if (element instanceof Property) {
				Property newProperty = (Property) element;
				Property oldProperty = (Property) getElement(newProperty.getId());
				oldVal = oldProperty.getValue();
				newVal = newProperty.getValue();
				if (element instanceof CheckboxProperty) {
					logger.debug("Found Checkbox property..");
					CheckboxProperty newProp = (CheckboxProperty) newProperty;
					CheckboxProperty oldProp = (CheckboxProperty) oldProperty;
					if (StringUtils.isEmpty(oldVal) && StringUtils.isEmpty(newVal)) {
						if (oldProp.getChildValues().iterator().hasNext()) {
							if (oldProp.getChildValues().iterator().next().isSelected()) {
								oldVal = "(enabled)";
							} else {
								oldVal = "(disabled)";
							}
						}
						if (newProp.getChildValues().iterator().hasNext()) {
							if (newProp.getChildValues().iterator().next().isSelected()) {
								newVal = "(enabled)";
							} else {
								newVal = "(disabled)";
							}
						}
					}
				}
				if (StringUtils.isEmpty(oldVal)) {
					oldVal = "(none)";
				}
				if (StringUtils.isEmpty(newVal)) {
					newVal = "(none)";
				}
			}
		}
		logger.debug("Old value: " + oldVal + " new Value: " + newVal);
		return oldVal + "-@@-" + newVal;
	}

	/**
	 * Walks up past Section ancestors to the nearest element that is not a Section and returns its
	 * path. If the chain of Sections reaches the top, the topmost Section is used. A Property
	 * under two Sections inside a Category gives the Category's path. An element without a parent
	 * gives its own path, and a null element gives null.
	 */
	private String getParentPath(ConfigurationElement element) throws AMSCheckedException {
		logger.trace("Entering ConfigurationManager.getParentPath(" + element + ")...");
		String path = null;
		ConfigurationElement parent = null;
		if (null != element) {
			parent = element.getParent();
			if (parent != null) {
				while (parent instanceof Section) {
					ConfigurationElement prevElement = parent;
					parent = parent.getParent();
					if (parent == null) {
						parent = prevElement;
						break;
					}
				}
				path = this.getPathName(parent);
			} else {
				path = this.getPathName(element);
			}
		}
		logger.debug("Returned path: " + path);
		return path;
	}

}
